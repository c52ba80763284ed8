/*
 * Fetches the local user record from the API and stores it through LocalUserStore before
 * delivering it on the main thread.
 */
package com.dortevel.pianku.http.api;

import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.util.prefs.LocalUserStore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.http.POST;

public class UserService extends BaseApi<UserService.UserEndpoint> {

    public Observable<HostResult> fetchLocalUser() {
        // The save runs in doOnNext ahead of observeOn, so the store is updated before any
        // subscriber sees the result. A failed request never reaches the save.
        return createService().requestLocalUser()
                .doOnNext(UserService::saveLocalUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void saveLocalUser(HostResult localUser) throws Throwable {
        LocalUserStore.save(localUser);
    }

    interface UserEndpoint {
        @POST("account/getLocalUser")
        Observable<HostResult> requestLocalUser();
    }
}
