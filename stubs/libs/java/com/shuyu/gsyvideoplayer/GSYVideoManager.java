// Stand-in for GSYVideoPlayer's GSYVideoManager: finds an activity's fullscreen player and leaves it.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {

    // The id of the fullscreen player in its activity's content view.
    public static final int FULLSCREEN_ID = View.generateViewId();

    public static boolean backFromWindowFull(Context context) {
        // The context must itself be an Activity here, with no unwrapping of a ContextWrapper as
        // the library does.
        GSYBaseVideoPlayer full = ((Activity) context).findViewById(FULLSCREEN_ID);
        if (full == null) return false;
        full.backFromFull(context);
        return true;
    }
}
