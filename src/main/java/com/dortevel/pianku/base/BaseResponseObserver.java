/*
 * Times a request with a tag. It records the subscribe time, then passes the tag and the elapsed
 * milliseconds to onRequestFinished when a response arrives, or -1 on error.
 */
package com.dortevel.pianku.base;

import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class BaseResponseObserver extends BaseObserver {
    private String tag;

    long startTime = 0;
    public BaseResponseObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        super.onSubscribe(disposable);
        // Taken after super.onSubscribe, so onStart is not counted. Example: subscribed at 1000 ms
        // and answered at 1250 ms, it reports 250.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onNext(@io.reactivex.rxjava3.annotations.NonNull Object o) {
        // Unchecked cast: the upstream must emit Response<ResponseBody>, or this throws
        // ClassCastException.
        onResponse((Response<ResponseBody>) o);
    }

    @Override
    public void onError(Throwable e) {
        // Replaces the base onError entirely: no toast, handleError or onFinish, just -1 to mark
        // failure.
        onRequestFinished(tag , -1);
    }

    public void onResponse(@io.reactivex.rxjava3.annotations.NonNull Response<ResponseBody> response) {
        onRequestFinished(tag , System.currentTimeMillis() - startTime);
    }

    public abstract void onRequestFinished(String tag, long time);

    @Override
    public void onFinish() {

    }
}
