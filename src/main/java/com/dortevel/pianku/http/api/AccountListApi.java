/*
 * Pages through the account's collection and watch history, and deletes single entries from either
 * list. Each call builds the Retrofit service through createService and returns an Observable that
 * requests on the IO scheduler and delivers on the Android main thread. Nothing is cached, so
 * every subscription issues a new request.
 */
package com.dortevel.pianku.http.api;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.CollectionItem;
import com.dortevel.pianku.http.api.base.BaseApi;

/**
 * 集合，收藏，历史
 */
public class AccountListApi extends BaseApi<AccountListApi.AccountListService> {

    interface AccountListService {
        @GET("account/collect")
        Observable<List<CollectionItem>> listCollects(@Query("offset") int offset);

        @GET("account/history")
        Observable<List<CollectionItem>> listHistory(@Query("offset") int offset);

        /**
         * History entries are deleted by the playUrl query key while collections use url, so the
         * same string must be passed under the right key.
         */
        @DELETE("account/history")
        Observable<ActionResult> deleteHistory(@Query("playUrl") String url);

        @DELETE("account/collect")
        Observable<ActionResult> deleteCollect(@Query("url") String url);

    }

    /**
     * offset goes straight into the query string unchecked, so the paging arithmetic belongs to
     * the caller.
     */
    public Observable<List<CollectionItem>> fetchCollects(int offset) {
        return createService().listCollects(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<CollectionItem>> fetchHistory(int offset) {
        return createService().listHistory(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ActionResult> removeHistory(String url) {
        return createService().deleteHistory(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ActionResult> removeCollect(String url) {
        return createService().deleteCollect(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


}
