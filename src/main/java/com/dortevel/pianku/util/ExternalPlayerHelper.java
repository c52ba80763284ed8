package com.dortevel.pianku.util;

import android.widget.Toast;

/**
 * Hands a video to another app.
 */
public class ExternalPlayerHelper {

    public static Boolean playExternally(String videoUrl) {
        // Rejected URLs show a toast and return false without trying to open.
        if (StringUtil.isUnsupported(videoUrl)) {
            Toast.makeText(AppContext.getContext(), "该视频不支持第三方播放器播放!", Toast.LENGTH_LONG).show();
            return false;
        }

        // The result comes from IntentUtils.openVideo, which receives the same message.
        return IntentUtils.openVideo(videoUrl, true, "该视频不支持第三方播放器播放!");
    }
}
