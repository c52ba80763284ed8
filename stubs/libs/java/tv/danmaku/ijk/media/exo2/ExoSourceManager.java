// Stand-in for GSYVideoPlayer exo module's ExoSourceManager: holds the app's MediaSource intercept listener.
package tv.danmaku.ijk.media.exo2;

public class ExoSourceManager {

    private static ExoMediaSourceInterceptListener interceptListener;

    public static void setExoMediaSourceInterceptListener(ExoMediaSourceInterceptListener listener) {
        interceptListener = listener;
    }

    public static ExoMediaSourceInterceptListener getExoMediaSourceInterceptListener() {
        return interceptListener;
    }
}
