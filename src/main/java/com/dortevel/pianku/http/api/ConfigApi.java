/*
 * Loads the app configuration and persists it through ConfigStore as a side effect before handing
 * it to the main thread.
 */
package com.dortevel.pianku.http.api;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.http.GET;

import com.dortevel.pianku.bean.AppConfig;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.http.client.RetryHandler;
import com.dortevel.pianku.util.prefs.ConfigStore;

/**
 * app配置
 */
public class ConfigApi extends BaseApi<ConfigApi.ConfigService> {

    interface ConfigService {
        @GET("mobile/config")
        Observable<AppConfig> getConfig();
    }

    public Observable<AppConfig> fetchConfig() {
        // The 3-second timeout sits before retryWhen, so each attempt gets its own timeout and a
        // timeout error reaches RetryHandler. doOnNext then saves only a config that actually
        // arrived, still on the IO thread.
        return createService().getConfig()
                .timeout(3, TimeUnit.SECONDS)
                .retryWhen(new RetryHandler(1, 500, TimeUnit.MILLISECONDS))
                .doOnNext(config -> saveConfig(config))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void saveConfig(AppConfig result) throws Throwable {
        ConfigStore.save(result);
    }

}
