// Stand-in for OkGo 3's transfer progress (com.lzy.okgo.model.Progress); the app only logs it.
package com.lzy.okgo.model;

public class Progress {
}
