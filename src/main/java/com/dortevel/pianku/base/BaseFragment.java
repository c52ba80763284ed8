/*
 * Inflates the layout from getLayoutId and binds it with ButterKnife. It then creates the
 * lifecycle provider and the model, and runs initData, initView and initListener before returning
 * the view. The binding is released in onDestroy.
 */
package com.dortevel.pianku.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.util.RxHelper;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

public abstract class BaseFragment<T extends BaseApi> extends Fragment {
    public T model;

    /**
     * rxlifecycle管理生命周期
     */
    protected LifecycleProvider<Lifecycle.Event> lifecycleProvider;

    /**
     * io -> main thread schedulers for compose()
     */
    protected RxHelper rxHelper = new RxHelper();

    protected abstract int getLayoutId();
    protected abstract void initView(Bundle savedInstanceState);
    protected abstract void initData();

    protected abstract void initListener();

    protected T createModel() {
        return null;
    }
    /**
     * Set on each onCreateView and cleared in onDestroy, so it is null before the view exists.
     */
    Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);
        // A new provider is made on each onCreateView, so it replaces any earlier one.
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);
        unbinder = ButterKnife.bind(this, view);
        model = createModel();
        // initData runs before initView here, the reverse of BaseActivity's order; bound view
        // fields are already set.
        initData();
        initView(savedInstanceState);
        initListener();

        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        this.unbinder = null;
    }

}
