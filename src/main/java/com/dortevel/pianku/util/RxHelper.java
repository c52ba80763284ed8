/*
 * Each call builds a new transformer to apply with compose, so emissions reach the thread where
 * views may be touched. The method is not static, so an RxHelper object is needed to use it.
 */
package com.dortevel.pianku.util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxHelper {
    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
