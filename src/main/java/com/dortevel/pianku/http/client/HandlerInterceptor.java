/*
 * Adapts an InterceptHandler to an OkHttp interceptor: the handler may rewrite the request before
 * it is sent and may replace the response afterwards.
 */
package com.dortevel.pianku.http.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HandlerInterceptor implements Interceptor {

    private InterceptHandler handler;

    public HandlerInterceptor(InterceptHandler handler) {
        this.handler = handler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (handler != null) request = handler.onRequest(request, chain);
        Response response = chain.proceed(request);
        if (handler != null) {
            // A null from onResponse keeps the network response. Any exception it throws fails the
            // call.
            Response res = handler.onResponse(response, chain);
            if (res != null) return res;
        }
        return response;
    }

}
