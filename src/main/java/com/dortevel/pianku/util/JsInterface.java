/*
 * Exposes getHtml to WebView JavaScript, as the @JavascriptInterface annotation requires, and
 * hands each received string to the listener.
 */
package com.dortevel.pianku.util;

import android.webkit.JavascriptInterface;

public class JsInterface {
    OnHtmlListener listener;
    public JsInterface(OnHtmlListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void getHtml(String html) {
        listener.onHtmlReceived(html);
    }

    public interface OnHtmlListener{
        default void onHtmlReceived(String html) {}
    }
}
