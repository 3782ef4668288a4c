// Stand-in for OkGo 3's answer (com.lzy.okgo.model.Response): the converted body and where it came from.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final boolean fromCache;
    private final String message;

    public Response(T body, Throwable exception, boolean fromCache, String message) {
        this.body = body;
        this.exception = exception;
        this.fromCache = fromCache;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public String message() {
        return message;
    }
}
