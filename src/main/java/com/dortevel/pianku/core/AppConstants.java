package com.dortevel.pianku.core;

/**
 * Neither field is final, so both can be reassigned at runtime.
 */
public class AppConstants {

    public static int timeoutMs = 10000;
    public static String baseUrl = "https://m.video-site.example";


}
