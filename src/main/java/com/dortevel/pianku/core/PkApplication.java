/*
 * Runs once at process start to set up app-wide services: the shared context helper, crash
 * reporting, the HTTP client config, the toast helper, and then video playback. It makes
 * GSYVideoPlayer use its ExoPlayer manager and installs an interceptor that builds media sources.
 * URLs containing m3u8 get an HLS source and every other URL gets a progressive source, both
 * reading over HTTP with the app's user agent.
 */
package com.dortevel.pianku.core;

import android.net.Uri;

import androidx.multidex.MultiDexApplication;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.dortevel.pianku.http.client.HttpClientManager;
import com.dortevel.pianku.http.provider.DefaultClientConfig;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.ToastUtils;
import com.dortevel.pianku.util.WebUtils;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

public class PkApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        AppContext.init(this);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);


        // Done in Application.onCreate, which runs before any activity is created, so the client
        // config is set before screens start issuing requests.
        HttpClientManager.getInstance().setConfig(new DefaultClientConfig());

        /**
         *  ToastUtils 工具初始化
         */
        ToastUtils.initToasty(this);


        //默认管理器换成ExoPlayer
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        // The interceptor ignores the preview, cacheEnable, isLooping and cacheDir arguments; only
        // the URL decides which source is built.
        ExoSourceManager.setExoMediaSourceInterceptListener(new ExoMediaSourceInterceptListener() {
            @Override
            public MediaSource getMediaSource(String url,
                                                 boolean preview,
                                                 boolean cacheEnable,
                                                 boolean isLooping,
                                                 File cacheDir) {
                // A plain case-sensitive substring test: a path ending in .m3u8 and a query
                // parameter containing m3u8 both take the HLS branch, while M3U8 in upper case
                // falls through to the progressive branch.
                if (url.contains("m3u8")) {
                    // Connect and read timeouts are the defaults, 8000 ms each; redirects between
                    // http and https are followed.
                    DefaultHttpDataSourceFactory dataSource = new DefaultHttpDataSourceFactory(WebUtils.getUserAgent(), null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
                    // HlsMediaSource reads the playlist first and then fetches the segments it
                    // lists through the same data source factory.
                    return new HlsMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(Uri.parse(url)));

                } else {
                    DefaultHttpDataSourceFactory dataSource = new DefaultHttpDataSourceFactory(WebUtils.getUserAgent(), null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
                    // Progressive sources suit a single media file such as MP4, read from start to
                    // end over HTTP.
                    return new ProgressiveMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
                }
            }

            @Override
            public HttpDataSource.Factory getHttpDataSourceFactory(String userAgent, TransferListener transferListener, int connectTimeout, int readTimeout, boolean allowCrossProtocolRedirects) {
                return null;
            }
        });
        AppContext.init(this);


    }
}
