/*
 * Sets up every screen the same way. It registers with the EventBus, makes a lifecycle provider,
 * tints a translucent status bar with the theme's primary colour, then sets and binds the layout.
 * After that it builds the model and calls initView, initData and initListener, in that order.
 * onDestroy undoes the EventBus registration and the ButterKnife binding.
 */
package com.dortevel.pianku.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dortevel.pianku.R;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.util.AppContext;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import org.simple.eventbus.EventBus;

public abstract class BaseActivity<T extends BaseApi> extends AppCompatActivity {
    /**
     * Stays null when getLayoutId returns 0, because binding is skipped; onDestroy checks for
     * this.
     */
    private Unbinder unbinder;
    /**
     * Holds the result of createModel, which is null unless a subclass overrides it.
     */
    public T model;
    /**
     * rxlifecycle管理生命周期
     */
    protected LifecycleProvider<Lifecycle.Event> lifecycleProvider;

    /**
     * Returning 0 skips setContentView and ButterKnife, so the subclass must set its own content.
     */
    protected abstract int getLayoutId(Bundle savedInstanceState);

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();

    protected T createModel() {
        return null;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every instance registers here; the unregister in onDestroy must stay paired with it.
        EventBus.getDefault().register(this);
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);
        // 设置状态栏颜色
        QMUIStatusBarHelper.translucent(this , QMUIResHelper.getAttrColor(AppContext.getInstance(), R.attr.app_primary_color));
        // Any exception from inflating, binding or status bar mode is printed and swallowed, so
        // the init hooks below still run, even with no content view.
        try{
            int layoutId = getLayoutId(savedInstanceState);
            //如果getLayoutId返回0,框架则不会调用setContentView(),当然也不会 Bind ButterKnife
            if (layoutId != 0) {
                //绑定到butterknife
                setContentView(layoutId);
                unbinder = ButterKnife.bind(this);
            }
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The model is built after views are bound and before initView, so all three hooks can use
        // both.
        model = createModel();
        initView(savedInstanceState);
        initData(savedInstanceState);
        initListener();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A non-null, non-EMPTY unbinder means bind really ran; only then is unbind called.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        this.unbinder = null;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
