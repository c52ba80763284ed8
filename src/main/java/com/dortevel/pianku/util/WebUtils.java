/*
 * Builds an HTTP-safe user agent string and rewrites site URLs onto the currently configured base
 * URL.
 */
package com.dortevel.pianku.util;

import android.os.Build;
import android.webkit.WebSettings;

import com.dortevel.pianku.core.AppConstants;

public class WebUtils {

    /**
     * Uses the WebView default agent on API 17 and newer, and the http.agent system property
     * otherwise or if that call throws.
     */
    public static String getUserAgent() {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String replaceHost(String url) {
        if (StringUtil.isBlank(url)) {
            return url;
        }
        if (url.contains("pianku")) {
            // swap the scheme and host part for the current base url
            int index = url.indexOf("/", 10);
            String host = index < 0 ? url : url.substring(0, index);
            // String.replace swaps every occurrence of that prefix, not only the leading one.
            return url.replace(host, AppConstants.baseUrl);
        }
        return url;
    }
}
