/*
 * Loading dialog that starts a RotateLoading indicator when shown and stops it when hidden, and
 * cancels on back only after a second press within two seconds.
 */
package com.dortevel.pianku.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.dortevel.pianku.R;

public class LoadingDialog extends Dialog {

    RotateLoading loadingView;
    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long lastBackPressTime = 0L;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        loadingView = findViewById(R.id.rotateloading);
    }

    @Override
    public void onBackPressed() {
        // Presses at 10000 and 11500 ms are 1500 ms apart, which is not over 2000, so the second
        // cancels; a press at 12500 would show the toast again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getContext(), "再按一次取消", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            cancel();
        }
    }

    @Override
    public void show() {
        try {
            // Skipping a second show keeps the indicator from being started twice.
            if(isShowing()) return;
            super.show();
            // loadingView is assigned in onCreate, which the first super.show() triggers.
            loadingView.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        try {
            // Dismisses rather than only hiding the window; exceptions are printed and swallowed.
            loadingView.stop(null);
            dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
