/*
 * Holds one process-wide manager that builds and caches a Retrofit and an OkHttpClient per base
 * URL. The first getRetrofit for a URL resolves a ClientConfig and builds the client from it. It
 * then wraps that client in Retrofit with RxJava3 call adapters and a Gson converter. Later calls
 * return the cached objects untouched. setConfig must therefore run before the first request for
 * any URL, or building fails. A later setConfig does not affect URLs already built.
 */
package com.dortevel.pianku.http.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClientManager {
    private static HttpClientManager instance;
    private final long defaultConnectTimeout = 10;
    private final long defaultReadTimeout = 10;

    /**
     * Acts as the fallback config when neither the caller nor an earlier build supplied one for a
     * URL.
     */
    private ClientConfig config = null;

    /**
     * All three maps are keyed by the exact base URL string, so URLs that differ only by a
     * trailing slash get separate clients.
     */
    private Map<String, ClientConfig> configs = new HashMap<>();
    private Map<String, Retrofit> retrofits = new HashMap<>();
    private Map<String, OkHttpClient> clients = new HashMap<>();

    public HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public void setConfig(ClientConfig config) {
        this.config = config;
    }

    public Retrofit getRetrofit(String bUrl) {
        return buildRetrofit(bUrl, null);
    }

    public Retrofit buildRetrofit(String bUrl, ClientConfig config) {
        if (isEmptyUrl(bUrl)) {
            throw new IllegalStateException("baseUrl can not be null");
        }
        // 已经创建的 Retrofit 不能重复创建
        if (retrofits.get(bUrl) != null) {
            // A cached instance is returned even when a different config is passed in.
            return retrofits.get(bUrl);
        }

        // Config precedence is the argument first, then the config stored for this URL, then the
        // global one from setConfig.
        if (config == null) {
            config = configs.get(bUrl);
            if (config == null) {
                config = this.config;
            }
        }
        requireConfig(config);

        // 支持的日期格式
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        // The Gson instance above parses date fields written in the year-month-day
        // hour:minute:second pattern for every model this Retrofit converts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(bUrl)
                .client(buildClient(bUrl, config))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        retrofits.put(bUrl, retrofit);
        configs.put(bUrl, config);
        return retrofit;
    }

    private boolean isEmptyUrl(String bUrl) {
        return bUrl == null || bUrl.isEmpty();
    }

    private OkHttpClient buildClient(String bUrl, ClientConfig config) {
        if (isEmptyUrl(bUrl)) {
            throw new IllegalStateException("baseUrl can not be null");
        }
        // 已经创建的 OkHttpClient/Retrofit 不能重复创建
        if (clients.get(bUrl) != null) {
            return clients.get(bUrl);
        }

        requireConfig(config);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 指定超时
        builder.connectTimeout(config.getConnectTimeout() != 0 ? config.getConnectTimeout() : defaultConnectTimeout, TimeUnit.SECONDS);
        // A zero timeout from the config means the default applies: 0 becomes 10 seconds, while a
        // configured 6 stays 6 seconds. The write timeout falls back to the same 10 seconds.
        builder.readTimeout(config.getReadTimeout() != 0 ? config.getReadTimeout() : defaultReadTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(config.getWriteTimeout() != 0 ? config.getWriteTimeout() : defaultReadTimeout, TimeUnit.SECONDS);

        // 指定 CookieJar
        CookieJar cookieJar = config.getCookieJar();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }

        // 外部配置
        config.configure(builder);

        // 支持拦截
        InterceptHandler handler = config.createHandler();
        if (handler != null) {
            // Interceptors run in the order they are added: the handler's rewrite comes first,
            // then the config's interceptors, then body logging last. Logging last means the log
            // shows the headers the handler added.
            builder.addInterceptor(new HandlerInterceptor(handler));
        }

        // 其它拦截器
        Interceptor[] interceptors = config.getInterceptors();
        if (!isEmptyInterceptors(interceptors)) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        // 日志拦截器
        if (config.isLoggingEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        OkHttpClient client = builder.build();
        clients.put(bUrl, client);
        // The config is stored with the client, so later builds for this URL reuse it.
        configs.put(bUrl, config);

        return client;
    }

    private boolean isEmptyInterceptors(Interceptor[] interceptors) {
        return interceptors==null || interceptors.length == 0;
    }

    private void requireConfig(ClientConfig config) {
        // 需要配置器
        if (config == null) {
            // Thrown when no config was passed in, stored for the URL, or set globally.
            throw new IllegalStateException("must register provider first");
        }
    }
}
