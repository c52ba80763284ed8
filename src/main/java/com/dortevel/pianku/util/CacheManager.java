/*
 * Adds up the file sizes under getCacheDir and getExternalCacheDir recursively, then formats the
 * total with the largest unit from B to GB that keeps the number under 1024.
 */
package com.dortevel.pianku.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of the app's cache folders (internal and external), Glide's disk cache included.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * As text with one decimal at most, e.g. "1.5MB".
     */
    public String getCacheSize() {
        Context context = AppContext.getContext();
        double size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        int unit = 0;
        // Example: 1572864 bytes becomes 1536 after one division and 1.5 after two, giving
        // "1.5MB". GB is the ceiling, so 5 TB prints as "5120GB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // "0.#" drops a trailing zero, so 2.0 prints as "2". DecimalFormat's default half-even
        // rounding turns 1.25 into "1.2".
        return new DecimalFormat("0.#").format(size) + UNITS[unit];
    }

    private static long sizeOf(File file) {
        // getExternalCacheDir gives null when shared storage is unavailable; such a folder counts
        // as 0.
        if (file == null) return 0;
        File[] children = file.listFiles();
        // A plain file, or a folder that can't be listed
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            // Folders are summed through their children, so the total counts file lengths only,
            // never folder entries themselves.
            size += sizeOf(child);
        }
        return size;
    }
}
