// Stand-in for OkGo 3's POST request (com.lzy.okgo.request.PostRequest) with a JSON body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder build(okhttp3.Request.Builder builder) {
        // Without upJson this posts empty JSON; OkGo posts form parameters.
        return builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json));
    }
}
