// Stand-in for GSYVideoPlayer's GSYVideoType: the show type (aspect) all players lay out their picture by.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    private static int showType;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }
}
