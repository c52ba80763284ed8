// Stand-in for GSYVideoPlayer exo module's ExoMediaSourceInterceptListener: the app's choice of the
// ExoPlayer MediaSource (and HTTP data source factory) for a URL.
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.File;

public interface ExoMediaSourceInterceptListener {
    MediaSource getMediaSource(String url, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir);

    HttpDataSource.Factory getHttpDataSourceFactory(String userAgent, TransferListener transferListener,
                                                    int connectTimeout, int readTimeout, boolean allowCrossProtocolRedirects);
}
