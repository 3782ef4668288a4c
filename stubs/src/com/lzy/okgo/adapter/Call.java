// Stand-in for OkGo 3's synchronous call (com.lzy.okgo.adapter.Call).
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public class Call<T> {
    private final Request<T, ?> request;

    public Call(Request<T, ?> request) {
        this.request = request;
    }

    public Response<T> execute() throws Exception {
        return request.run(request.getConverter());
    }

    public Request getRequest() {
        return request;
    }
}
