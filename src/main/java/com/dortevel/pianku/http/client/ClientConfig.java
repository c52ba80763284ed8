/*
 * Supplies the settings HttpClientManager reads once per base URL when it builds an OkHttpClient.
 * A zero timeout selects the manager's default.
 */
package com.dortevel.pianku.http.client;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface ClientConfig {
    long getConnectTimeout();
    long getReadTimeout();
    long getWriteTimeout();
    boolean isLoggingEnabled();

    CookieJar getCookieJar();
    void configure(OkHttpClient.Builder builder);

    Interceptor[] getInterceptors();
    InterceptHandler createHandler();
}
