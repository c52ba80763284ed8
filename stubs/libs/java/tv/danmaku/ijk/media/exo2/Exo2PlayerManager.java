// Stand-in for GSYVideoPlayer exo module's Exo2PlayerManager: opens a URL as the MediaSource that the
// registered intercept listener gives (null when there is none); it decodes nothing.
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.source.MediaSource;

public class Exo2PlayerManager {

    public MediaSource prepare(String url, boolean cacheEnable) {
        ExoMediaSourceInterceptListener listener = ExoSourceManager.getExoMediaSourceInterceptListener();
        // Preview and looping are always false and cacheDir null here.
        return listener == null ? null : listener.getMediaSource(url, false, cacheEnable, false, null);
    }
}
