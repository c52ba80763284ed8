package com.dortevel.pianku.core;

/**
 * No field is final, so each can be reassigned at runtime.
 */
public class AppConstants {

    public static int timeoutMs = 10000;
    public static String baseUrl = "https://m.video-site.example";
    public static String apiUrl = "http://203.0.113.10:8082/";


}
