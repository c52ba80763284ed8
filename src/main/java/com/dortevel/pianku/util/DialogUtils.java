/*
 * Dismisses one dialog or several, skipping null references; dismissAll passes each argument
 * through dismissDialog in order.
 */
package com.dortevel.pianku.util;

import android.app.Dialog;

public class DialogUtils {
    /**
     * 安全地关闭 Dialog
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭多个 Dialog
     */
    public static void dismissAll(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            dismissDialog(dialog);
        }
    }
}
