/*
 * Defines the hooks HandlerInterceptor calls around every call: rewrite the outgoing request, then
 * optionally replace the response.
 */
package com.dortevel.pianku.http.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public interface InterceptHandler {
    Request onRequest(Request request, Interceptor.Chain chain);

    Response onResponse(Response response, Interceptor.Chain chain) throws IOException;
}
