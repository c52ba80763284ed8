/*
 * Thin wrappers around Toasty that always show long-duration toasts with the application context.
 */
package com.dortevel.pianku.util;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtils {

    /**
     * Sets global Toasty styling (untinted icons, text size 14). Call it before showing toasts so
     * that they use this style.
     */
    public static void initToasty(Context context){
        Toasty.Config.getInstance().tintIcon(false).setTextSize(14).apply();
    }

    /**
     * The trailing true asks Toasty to show the type icon. The success, error, warning and info
     * helpers all pass it.
     */
    public static void showSuccess(String msg){
        Toasty.success(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();

    }

    public static void showError(String msg){
        Toasty.error(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();
    }

    public static void showWarning(String msg){
        Toasty.warning(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();
    }

    public static void showInfo(String msg){
        Toasty.info(AppContext.getContext(),msg, Toast.LENGTH_LONG,true).show();
    }

    /**
     * The plain style is shown without any icon.
     */
    public static void showNormal(String msg){
        Toasty.normal(AppContext.getContext(),msg, Toast.LENGTH_LONG).show();
    }

}
