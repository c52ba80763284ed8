/*
 * Exposes the current account and the version check as Observables from the Retrofit service that
 * createService returns. Each request runs on the IO scheduler and delivers on the Android main
 * thread, so subscribers can update views directly.
 */
package com.dortevel.pianku.http.api;

import com.dortevel.pianku.bean.AppConfig;
import com.dortevel.pianku.bean.UserLibrary;
import com.dortevel.pianku.http.api.base.BaseApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.http.GET;

/**
 * 账户信息
 */

public class AccountApi extends BaseApi<AccountApi.AccountService> {

    interface AccountService {
        @GET("account/mine")
        Observable<UserLibrary> getUser();

        @GET("checkVersion")
        Observable<AppConfig.UpdateInfo> getVersion();

    }

    /**
     * Nothing is requested until the returned Observable is subscribed.
     */
    public Observable<UserLibrary> fetchUser() {
        return createService().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AppConfig.UpdateInfo> fetchVersion() {
        return createService().getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
