/*
 * Builds a stable device identifier and returns it in UUID form. getDeviceId tries the hardware
 * serial first and falls back to the system ANDROID_ID when the serial looks unusable. Failing
 * both, it uses a random ID kept in a private file. Whichever source wins is hashed into a
 * name-based UUID. InstallationIdHolder creates that file once and keeps its contents in a static
 * field for the life of the process.
 */
package com.dortevel.pianku.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {
    // 常见的无效序列号片段
    private static final String[] INVALID_SERIALS = {"1234567", "abcdef", "dead00beef"};

    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = Build.SERIAL;
        } catch (NoSuchFieldError e) {
            // 部分系统上没有该字段
        }
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId) || isInvalidSerial(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID is used only when it is non-empty, differs from the fixed literal, is not
            // made of zeros and dashes alone, and has the literal's length of 16 characters;
            // anything else goes to the file-based ID.
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId) && !isBlankOrZero(androidId) && "9774d56d682e549c".length() == androidId.length()) {
                deviceId = androidId;
            } else {
                deviceId = InstallationIdHolder.getInstallationId(context);
            }
        }
        // nameUUIDFromBytes hashes the bytes, taken in the default charset, into a version 3 UUID,
        // so the same source string always yields the same result.
        return java.util.UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
    }

    /**
     * Treats '0' and '-' as blanks: "0000-0000" becomes spaces, trims to empty and so counts as
     * blank.
     */
    private static boolean isBlankOrZero(String androidId) {
        if (TextUtils.isEmpty(androidId)) return true;
        return TextUtils.isEmpty(androidId.replace('0', ' ').replace('-', ' ').trim());
    }

    /**
     * Matches by substring without regard to case, so "X1ABCDEF9" is lowercased, contains "abcdef"
     * and is rejected.
     */
    private static boolean isInvalidSerial(String serial) {
        if (TextUtils.isEmpty(serial)) return true;
        String lowerSerial = serial.toLowerCase();
        for (String invalid : INVALID_SERIALS) {
            if (lowerSerial.contains(invalid)) {
                return true;
            }
        }
        return false;
    }

    private static class InstallationIdHolder {
        private static String cachedId;
        /**
         * Synchronized so concurrent first calls in one process cannot both create the file. After
         * the first success the cached value is returned without touching disk, and any I/O error
         * surfaces as a RuntimeException.
         */
        public synchronized static String getInstallationId(Context context) {
            if (cachedId == null) {
                File installation = new File(context.getFilesDir(), "INSTALLATION");
                try {
                    if (!installation.exists()) {
                        writeNewUuid(installation);
                    }
                    cachedId = readFile(installation);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return cachedId;
        }

        private static String readFile(File installation) throws IOException {
            // 使用 RandomAccessFile 在字节级别上一次性读取文件的内容。
            // 'r' 指定该文件以只读模式打开。
            // try-finally 块确保 RandomAccessFile 始终关闭，释放所有系统资源。
            RandomAccessFile file = new RandomAccessFile(installation, "r");
            try {
                // 将整个文件读入字节数组。
                // 这里假设文件不太大，这是一个相对较小的存储在文件系统中的唯一ID。
                byte[] bytes = new byte[(int) file.length()];
                file.readFully(bytes);
                file.close();

                // 将字节数组转换为字符串并返回。
                return new String(bytes);
            } finally {
                file.close();
            }
        }


        private static void writeNewUuid(File installation) throws IOException {
            // 使用 FileOutputStream 以流的方式将字符串写入文件。
            // try-finally 块确保 FileOutputStream 始终关闭，释放所有系统资源。
            FileOutputStream out = null;
            try {
                // 打开一个 FileOutputStream 去写文件。
                out = new FileOutputStream(installation);

                // 使用 UUID 类生成一个随机唯一标识符。
                // UUID 是通用唯一标识符的缩写，定义为一种标准化的数字来识别不同系统之间的信息。
                String id = UUID.randomUUID().toString();

                // 将生成的 UUID 作为字符串（被转为字节数组）写入文件。
                out.write(id.getBytes());
            } finally {
                // 务必关闭 FileOutputStream。
                out.close();
            }
        }
    }
}
