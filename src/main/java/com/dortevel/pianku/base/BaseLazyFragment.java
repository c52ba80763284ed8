/*
 * Holds loadData back until two things are true: the host activity is created and the fragment is
 * marked visible. Either callback sets its flag and calls lazyLoad, and the data loads once unless
 * a reload is asked for.
 */
package com.dortevel.pianku.base;

import android.os.Bundle;

import com.dortevel.pianku.http.api.base.BaseApi;

public abstract class BaseLazyFragment<T extends BaseApi> extends BaseFragment<T> {
    protected boolean isViewCreated;
    protected boolean isVisibleToUser;
    /**
     * Set to true only after loadData returns; if loadData throws, it stays false and the next try
     * loads again.
     */
    protected boolean isDataLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void loadData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        lazyLoad();
    }


    /**
     * Lazy load boolean.
     *
     * @return the boolean
     */
    public boolean lazyLoad() {
        return tryLazyLoad(false);
    }

    /**
     * Try lazy load boolean.
     *
     * @param isReLoad the is re load
     * @return the boolean
     */
    public boolean tryLazyLoad(boolean isReLoad) {
        // Example: the visible hint arrives first, so this returns false. onActivityCreated then
        // loads and returns true. A later visible hint returns false, because the data is already
        // loaded.
        if (!isVisibleToUser || !isViewCreated) {
            return false;
        }
        // tryLazyLoad(true) reloads on every call, but still only while both flags are true.
        if (!isDataLoaded || isReLoad) {
            loadData();
            isDataLoaded = true;
            return true;
        }
        return false;
    }

}
