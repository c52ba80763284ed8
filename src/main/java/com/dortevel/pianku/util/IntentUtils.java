/*
 * Launches other apps and system screens through implicit intents, and copies text to the
 * clipboard. Most helpers start activities from the application context, so they add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-Activity
 * context. Failures are caught and logged, or shown as toasts. openVideo tries a generic video
 * intent first and falls through to openFileWithMimeType, which makes a second, untyped attempt
 * before giving up.
 */
package com.dortevel.pianku.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

public class IntentUtils {

    /**
     * True only on KitKat or newer, excluding Essential phones below Oreo, and then only on MIUI
     * or Flyme or on Lollipop and newer. For example, a stock KitKat device gives false because it
     * is neither MIUI nor Flyme and is below Lollipop.
     */
    public static boolean isTranslucentStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (!com.qmuiteam.qmui.util.QMUIDeviceHelper.isEssentialPhone() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (com.qmuiteam.qmui.util.QMUIDeviceHelper.isMIUI() || com.qmuiteam.qmui.util.QMUIDeviceHelper.isFlyme() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public static Boolean openVideo(String videoUrl, boolean firstPreferVideoIntent, String failureMessage){
        Boolean flag = true;
        if (firstPreferVideoIntent) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoUrl),"video/*");
                // 设置此次Intent请求不从Activities栈中启动
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 执行播放
                AppContext.getContext().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                return openFileWithMimeType(videoUrl,failureMessage);
            }
        }
        return flag;
    }

    /**
     * The MIME type is guessed from the URL's extension. An unknown extension gives a null type,
     * and the intent is then sent without one.
     */
    public static Boolean openFileWithMimeType(String videoUrl, String failureMessage){
        Boolean flag = true;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoUrl),mime);
            // 设置此次Intent请求不从Activities栈中启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            //如果上面文件类型打不开，那么用第二种方式;
            try {
                e.printStackTrace();
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                // 执行播放
            } catch (Exception ignored) {
                // Reached only when both attempts threw, so false always comes with the failure
                // toast.
                flag = false;
                Toast.makeText(AppContext.getContext(), failureMessage, Toast.LENGTH_LONG).show();
            }
        }
        return flag;
    }

    /**
     * Opens this app's system details page, where the user can grant permissions.
     */
    public static void openAppSettings(Activity activity){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hint toast is shown whether or not the settings screen opened.
        Toast.makeText(activity,"请在设置中打开应用所需权限!" ,Toast.LENGTH_LONG).show();
    }


    /**
     * Uses the given context but still adds NEW_TASK, so a non-Activity context also works. If no
     * app can handle the URI, an error toast points the user to the update page.
     */
    public static void openUrl(Context context, String webUrl) {
        try {
            Uri uri = Uri.parse(webUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError("未找到可打开应用，你可以到浏览器打开http://update.example进行更新!");
        }
    }

    /**
     * Copies with an empty label. Any exception, such as a null clipboard service, is swallowed
     * silently.
     */
    public static void copyToClipboard(String text){
        ClipData clipData;
        ClipboardManager clipboard;
        try {
            clipData = ClipData.newPlainText("",text);
            clipboard = (ClipboardManager)AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
        }
    }

}
