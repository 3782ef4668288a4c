// Stand-in for OkGo 3's cache modes (com.lzy.okgo.cache.CacheMode), the two the app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is cached. */
    NO_CACHE,
    /** A valid cached answer if there is one, else the network (and the answer is cached). */
    IF_NONE_CACHE_REQUEST
}
