/*
 * Sets 6 second connect and 10 second read and write timeouts, no cookie jar, logging off and no
 * extra interceptors. It also installs an AppHandler that stamps outgoing requests with headers
 * and turns selected HTTP error codes into ApiException.
 */
package com.dortevel.pianku.http.provider;

import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.client.ClientConfig;
import com.dortevel.pianku.http.client.InterceptHandler;
import com.dortevel.pianku.http.exception.ApiException;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.DeviceIdUtil;
import com.dortevel.pianku.util.WebUtils;
import com.dortevel.pianku.util.prefs.LocalUserStore;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultClientConfig implements ClientConfig {
    @Override
    public long getConnectTimeout() {
        return 6;// 秒
    }

    @Override
    public long getReadTimeout() {
        return 10;// 秒
    }

    @Override
    public long getWriteTimeout() {
        return 10;// 秒
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public CookieJar getCookieJar() {
        return null;
    }

    @Override
    public void configure(OkHttpClient.Builder builder) {

    }

    @Override
    public Interceptor[] getInterceptors() {
        return null;
    }

    @Override
    public InterceptHandler createHandler() {
        // Each client built from this config gets its own AppHandler instance.
        return new AppHandler();
    }

    private class AppHandler implements InterceptHandler {
        /**
         * Reloaded from LocalUserStore on every API request, so a user saved after login is picked
         * up on the next call.
         */
        HostResult cachedUser = null;

        @Override
        public Request onRequest(Request request, Interceptor.Chain chain) {
            // 这里重写该方法，加入通用的header
            Request.Builder builder = request.newBuilder();
            // Requests whose URL ends in one of these image extensions are sent with no added
            // headers at all, not even User-Agent.
            if (request.url().toString().endsWith(".jpg")
                    || request.url().toString().endsWith(".jpeg")
                    || request.url().toString().endsWith(".png")
                    || request.url().toString().endsWith(".gif")) {
                return builder.build();
            }

            builder.addHeader("time", String.valueOf(System.currentTimeMillis()));
            // Device and session headers go only to URLs under apiUrl. The session is the uid in
            // hex, so uid 255 sends "ff". The session header is omitted when no user is stored.
            if (request.url().toString().startsWith(AppConstants.apiUrl)) {
                builder.addHeader("app-version", "2");
                builder.addHeader("deviceId", DeviceIdUtil.getDeviceId(AppContext.getContext()));
                cachedUser = LocalUserStore.load();
                if (cachedUser != null) {
                    builder.addHeader("session", Long.toHexString(cachedUser.getUid()));
                }
            }

            builder.addHeader("User-Agent", WebUtils.getUserAgent());

            return builder.build();
        }

        @Override
        public Response onResponse(Response response, Interceptor.Chain chain) throws IOException {
            // 这里重写该方法，可以加入通用的读取和错误处理
            if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code()) {
                // Only 401, 403, 404, 500 and 503 are turned into ApiException with a user-facing
                // message; other codes pass through unchanged. The exception is thrown from inside
                // the interceptor, so the call fails with it instead of returning a response.
                throw new ApiException(response.code(), "登录已过期,请重新登录!");
            } else if (HttpURLConnection.HTTP_FORBIDDEN == response.code()) {
                throw new ApiException(response.code(), "禁止访问!");
            } else if (HttpURLConnection.HTTP_NOT_FOUND == response.code()) {
                throw new ApiException(response.code(), "加载链接错误");
            } else if (HttpURLConnection.HTTP_UNAVAILABLE == response.code()) {
                throw new ApiException(response.code(), "服务器升级中, 请稍后再试!");
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == response.code()) {
                throw new ApiException(response.code(), "服务器内部错误!");
            }

            return response;
        }
    }
}
