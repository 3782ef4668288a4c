// Stand-in for OkGo 3's request base (com.lzy.okgo.request.base.Request): headers, cache, retry.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

public abstract class Request<T, R extends Request> {
    private final String url;
    private Object tag;
    private CacheMode cacheMode = OkGo.getInstance().getCacheMode();
    private long cacheTime = OkGo.getInstance().getCacheTime();
    private Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request.Builder build(okhttp3.Request.Builder builder);

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode mode) {
        cacheMode = mode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheTime(long time) {
        cacheTime = time;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    /** The key the answer is cached under: the url. */
    public String getCacheKey() {
        return url;
    }

    public Call<T> adapt() {
        return new Call<>(this);
    }

    /** Runs the request on a background thread and reports to the callback on the main thread. */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = Request.this.run(callback);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            if (response.isFromCache()) callback.onCacheSuccess(response);
                            else callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                        callback.onFinish();
                    }
                });
            }
        }, "okgo").start();
    }

    /** Cache first when the mode says so, else the network with OkGo's retries; never throws. */
    @SuppressWarnings("unchecked")
    public Response<T> run(Converter<T> conv) {
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
            Object cached = CacheManager.getInstance().get(getCacheKey(), cacheTime);
            if (cached != null) return new Response<>((T) cached, null, true, "cache");
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        if (tag != null) builder.tag(tag);
        for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        okhttp3.Request request = build(builder).build();
        Throwable error = null;
        // Any IOException is retried here, up to the retry count; OkGo retries only on
        // SocketTimeoutException.
        for (int attempt = 0; attempt <= OkGo.getInstance().getRetryCount(); attempt++) {
            try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                // Any status outside 200-299 fails here; OkGo fails only 404 and 5xx and converts
                // the rest.
                if (!response.isSuccessful()) {
                    return new Response<>(null, new IOException("HTTP " + response.code()), false, response.message());
                }
                T body = conv.convertResponse(response);
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST && body != null) {
                    CacheManager.getInstance().replace(getCacheKey(), body);
                }
                return new Response<>(body, null, false, response.message());
            } catch (IOException e) {
                error = e;
            } catch (Throwable e) {
                return new Response<>(null, e, false, String.valueOf(e));
            }
        }
        return new Response<>(null, error, false, String.valueOf(error));
    }
}
