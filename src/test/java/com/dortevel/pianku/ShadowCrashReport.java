/*
 * Robolectric shadow of CrashReport: when applied, initCrashReport runs this empty body instead of
 * the library's, so app startup in tests sets nothing up.
 */
package com.dortevel.pianku;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Bugly's crash reporting service in tests and the launcher: it reports nowhere, so nothing leaves the machine. */
@Implements(CrashReport.class)
public class ShadowCrashReport {
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
