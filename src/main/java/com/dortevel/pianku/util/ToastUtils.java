package com.dortevel.pianku.util;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtils {

    /**
     * The context argument is not used.
     */
    public static void initToasty(Context context){
        Toasty.Config.a().a(false).a(14).b();
    }

    /**
     * Every variant shows a long toast with the application context, so no Activity is needed.
     * showInfo and showNormal differ only in argument count.
     */
    public static void showSuccess(String msg){
        Toasty.c(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();

    }

    public static void showError(String msg){
        Toasty.d(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();
    }

    public static void showWarning(String msg){
        Toasty.b(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();
    }

    public static void showInfo(String msg){
        Toasty.a(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();
    }

    public static void showNormal(String msg){
        Toasty.a(AppContext.getContext(),msg, Toast.LENGTH_LONG).show();
    }

}
