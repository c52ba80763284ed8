/*
 * Base observer that is also its own Disposable. It keeps the upstream Disposable in an atomic
 * reference, so dispose and isDisposed act on the live subscription. onError turns known failures
 * into toasts and an error code, then calls onHttpError, handleError and onFinish. onComplete
 * calls onFinish too, and onNext is left to subclasses.
 */
package com.dortevel.pianku.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.util.StringUtil;
import com.dortevel.pianku.util.ToastUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLHandshakeException;
import javax.security.auth.login.LoginException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> , Disposable {
    final AtomicReference<Disposable> disposableRef = new AtomicReference<>();

    @Override
    public void onSubscribe(Disposable disposable) {
        // If a Disposable is already stored or disposed, setOnce disposes the new one and returns
        // false, so onStart runs at most once.
        if(DisposableHelper.setOnce(disposableRef , disposable)) {
            onStart();
        }
    }

    protected void onStart() {

    }
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Stays -1 for every failure except HttpException, which sets it to 0.
        int error = -1;
        // A LoginException only reaches handleError with -1; there is no toast and onFinish is not
        // called.
        if (e instanceof LoginException) {
            handleError(e, -1);
            return;
        } else if (e instanceof HttpException) {
            error = 0;
            // Only a 406 body is read for a message; other HTTP codes show no toast here.
            if (((HttpException) e).code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                try {
                    // 406时错误体为JSON, 提示其中的msg
                    String res = new String(((HttpException) e).response().errorBody().bytes(), "UTF-8");
                    // Body parsed as ActionResult; an unreadable, empty or non-JSON body is only
                    // printed.
                    ActionResult result = new Gson().fromJson(res, ActionResult.class);
                    if (result != null && StringUtil.isNotEmpty(result.getMsg())) {
                        ToastUtils.showError(result.getMsg());
                    }
                } catch (IOException | JsonParseException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (e instanceof UnknownHostException) {
            ToastUtils.showError("域名解析错误, 请换个网络试试~");
        } else if (e instanceof SSLHandshakeException) {
            ToastUtils.showError("ssl链接异常, 1.国内用户请关闭代理软件, 2.国外用户请下载穿梭app使用国内代理");
        } else if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
            ToastUtils.showError("请求超时, 请稍后重新再试!");
        } else {
            // Anything else shows e.toString(), which gives the exception class and message.
            ToastUtils.showError(e.toString());
        }
        // onHttpError runs before handleError, and only for HttpException.
        if (error == 0) {
            onHttpError();
        }
        handleError(e, error);
        // onFinish is the last call on every error path except LoginException.
        onFinish();
    }

    public void handleError(Throwable throwable, int errorCode) {
    }

    public void onHttpError(){

    }

    @Override
    public void onComplete() {
        onFinish();
    }
    @Override
    public final boolean isDisposed() {
        // False before subscription; true once dispose has stored the DISPOSED marker.
        return disposableRef.get() == DisposableHelper.DISPOSED;
    }
    @Override
    public final void dispose() {
        // May run before onSubscribe; the Disposable that arrives later is then disposed by
        // setOnce.
        DisposableHelper.dispose(disposableRef);
    }

    public abstract void onFinish();
}
