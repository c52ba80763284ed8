/*
 * Plays one episode by loading its web page in an off-screen WebView and catching the first media
 * request the page makes (m3u8, mp4 or ts). That address is handed to the DiVideoPlayer. At the
 * same time the page HTML is read back through a JavaScript bridge, and HistoryApi parses it into
 * episodes, source lines and recommendations, which are shown in the list header. loadVideoPage is
 * the single entry for every page change: it resets the player and per-page state, loads the page,
 * then reads the saved position for that page. The position is stored per page URL on pause and
 * used as the seek point on the next start, and a server history entry is sent each time playback
 * starts. The collect toggle and the external play, copy and share actions arrive as EventBus
 * events and act on the current movie and the last caught video URL.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.CollectState;
import com.dortevel.pianku.bean.Episode;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.bean.PlayHistory;
import com.dortevel.pianku.http.api.HistoryApi;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.ui.adapter.RecommendAdapter;
import com.dortevel.pianku.ui.view.DiVideoPlayer;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.ExternalPlayerHelper;
import com.dortevel.pianku.util.IntentUtils;
import com.dortevel.pianku.util.JsInterface;
import com.dortevel.pianku.util.LogUtils;
import com.dortevel.pianku.util.NetworkUtil;
import com.dortevel.pianku.util.ScreenUtils;
import com.dortevel.pianku.util.StringUtil;
import com.dortevel.pianku.util.ToastUtils;
import com.dortevel.pianku.util.WebUtils;
import com.dortevel.pianku.util.prefs.PrefUtil;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * JsInterface is built with this activity as its OnHtmlListener, which is how the page HTML
 * reaches onHtmlReceived.
 */
public class PlayerActivity extends BaseActivity implements JsInterface.OnHtmlListener {

    /**
     * Inflated in initView and added as the adapter header, so the name, status, score, episode
     * buttons, line tabs and progress bar are all looked up from it and scroll with the
     * recommendation grid.
     */
    View headerView;
    @BindView(R.id.video_player)
    DiVideoPlayer videoPlayer;
    @BindView(R.id.parent)
    AppBarLayout parent;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Built in code with the application context instead of coming from the layout, and attached
     * only when the device checks require it; at 0 or 1 pixel it is never seen.
     */
    WebView webView;
    RecommendAdapter recommendAdapter = new RecommendAdapter(null);
    TextView nameView;
    TextView statusView;
    TextView scoreView;
    LinearLayout lineLayout;
    QMUIFloatLayout episodeLayout;
    /**
     * Comes from the launching intent and may be null; the first parsed page fills it, and later
     * pages only replace its episodes, lines and recommendations.
     */
    MovieDetail movieDetail;
    ProgressBar progressBar;
    /**
     * Index into the episode lines of the line whose buttons are shown; reset to 0 for each page.
     */
    private int selectedIndex = 0;
    /**
     * Counts automatic replays after a player error on the current page; one is allowed, and
     * loadVideoPage resets it.
     */
    int retryCount = 0;
    /**
     * Last media URL handed to playVideo; onLoadResource compares against it so the same stream is
     * not set up twice, and the play-method actions use it.
     */
    private String videoUrl = "";
    /**
     * Set once the current page's HTML has produced episodes; until then every progress event at
     * or above 80 injects the read-back script again.
     */
    boolean loaded;
    /**
     * True between onPause and onResume; a stream that becomes ready while paused is paused again,
     * and configuration changes are skipped.
     */
    boolean paused;
    /**
     * Saved row for currentPageUrl, or null; its duration field holds the position where playback
     * stopped and total holds the media length.
     */
    PlayHistory playHistory;
    /**
     * Page being loaded; it is the play-history key and the URL that isCurrentPage compares
     * episodes with.
     */
    private String currentPageUrl;
    /**
     * Page URL sent with the server history entry: the intent URL after host replacement, later
     * the tag of a clicked episode.
     */
    private String sourceUrl;
    private String episodeName;
    /**
     * Built on first need and reused for every later play on mobile data.
     */
    MaterialDialog mobileDialog;

    /**
     * Shared by all generated buttons; each button's tag carries the episode URL or line index the
     * handler acts on.
     */
    View.OnClickListener episodeClickListener = v -> onEpisodeClick(v);
    View.OnClickListener lineClickListener = v -> onLineClick(v);

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_player;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        headerView = getLayoutInflater().inflate(R.layout.header_player, null);

        nameView = headerView.findViewById(R.id.tv_name);
        statusView = headerView.findViewById(R.id.tv_status);
        scoreView = headerView.findViewById(R.id.tv_score);
        episodeLayout = headerView.findViewById(R.id.qfl_episode);
        lineLayout = headerView.findViewById(R.id.ll_line);
        progressBar = headerView.findViewById(R.id.progressBar);

        // initWebView may finish the activity when the system WebView cannot be created.
        initWebView();
        GSYVideoType.setShowType(0);

        int videoWidth = ScreenUtils.getScreenWidth();
        // The player height is 9/16 of the screen width in portrait, or of the screen height
        // otherwise; a 1080-pixel-wide portrait screen gives (int)(1080 × 0.5625) = 607.
        int videoHeight = (int) ((ScreenUtils.isPortrait() ? videoWidth : ScreenUtils.getScreenHeight()) * 0.5625);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.height = videoHeight;
        videoPlayer.setLayoutParams(params);

        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setFullHideStatusBar(false);
        videoPlayer.setSeekRatio(10f);
        videoPlayer.setDismissControlTime(4000);
        videoPlayer.setNeedShowWifiTip(false);

        // The header comes first, with recommendations in a three-column grid below it.
        recommendAdapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> onRecommendClick(adapter, view, position));

        videoPlayer.setEventListener(new DiVideoPlayer.PlayerEventListener() {

            @Override
            public void onStartPlay() {
                // A stream can become ready after the activity was paused, so it is paused again
                // at once; the history report is still sent.
                if (PlayerActivity.this.paused) {
                    videoPlayer.onVideoPause();
                }
                reportPlayHistory();
            }

            @Override
            public void onEvent(String url, Object... objects) {
                // The first error replays the same URL and counts it; every later error on this
                // page only shows a warning, until loadVideoPage resets the count.
                if (retryCount == 0) {
                    playVideo(url);
                    retryCount++;
                    ToastUtils.showWarning("播放失败，正在尝试第二次播放~");
                } else {
                    ToastUtils.showWarning("播放失败，请尝试选集换源~");
                }
            }
        });
    }

    private void onRecommendClick(BaseQuickAdapter adapter, View view, int position) {
        Movie movie = (Movie) adapter.getItem(position);
        // Null items are ignored; any other item opens in MovieActivity with the Movie as the
        // "movie" extra.
        if (movie == null) return;
        Intent intent = new Intent(this, MovieActivity.class);
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        movieDetail = (MovieDetail) getIntent().getSerializableExtra("detail");
        sourceUrl = getIntent().getStringExtra("url");
        sourceUrl = WebUtils.replaceHost(sourceUrl);
        // The page loads even without a detail extra; only the header text and the collect check
        // need movieDetail.
        loadVideoPage(sourceUrl);

        // With no detail, the name, status and score stay as inflated until a parsed page supplies
        // one, and no collect check is made.
        if (movieDetail == null) return;
        nameView.setText(movieDetail.getName());
        // Empty status or score hides its view instead of showing blank text.
        if (StringUtil.isEmpty(movieDetail.getStatus())) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(movieDetail.getStatus());
        }
        if (StringUtil.isEmpty(movieDetail.getScore())) {
            scoreView.setVisibility(View.GONE);
        } else {
            scoreView.setText(movieDetail.getScore());
        }

        fetchCollectState(movieDetail.getMovieUrl());
    }

    private void initWebView() {
        try {
            webView = new WebView(getApplicationContext());

            // on some devices the WebView has to be attached to the layout to keep loading
            if (!NetworkUtil.requiresVisibleWebView() && !NetworkUtil.requiresAttachedWebView()) {
                webView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            } else {
                webView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                parent.addView(webView, 0);
            }
            configWebView();
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception whose message contains "webview" shows the long toast and ends the
            // activity; any other is just printed.
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                Toast.makeText(this, "系统WebView组件异常, 请到google play或其他市场搜索WebView进行更新!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    public void configWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // Network images are blocked: the page is needed only for its HTML and the media requests
        // it makes.
        settings.setBlockNetworkImage(true);

        // Page scripts reach the JsInterface as window.pk_control, which the injected script below
        // calls with getHtml.
        webView.addJavascriptInterface(new JsInterface(this), "pk_control");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress of 80 or more counts as enough markup to read. The script passes the
                // inner HTML of the html element to getHtml, and is skipped once loaded is true.
                if (newProgress >= 80) {
                    if (PlayerActivity.this.loaded) return;
                    webView.loadUrl("javascript:window.pk_control.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations starting with intent or youku are consumed and never loaded; all
                // others get the default handling.
                if (url.startsWith("intent") || url.startsWith("youku")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // filterMediaUrl returns url unchanged or null, so this local (which shadows the
                // field) is url or null. A new media address different from the last one starts
                // playback.
                String videoUrl = filterMediaUrl(url);
                if (StringUtil.isNotEmpty(videoUrl) && !PlayerActivity.this.videoUrl.equals(videoUrl)) {
                    playVideo(url);
                }
                LogUtils.logMessage("onLoadResource:" + url);
            }
        });
    }


    private static void onNoRemindChecked(CompoundButton button, boolean checked) {

    }

    private void playVideo(String url) {
        // Recorded first, so onLoadResource does not set up the same stream again while the page
        // is still loading.
        videoUrl = url;
        if (videoPlayer == null) return;
        webView.stopLoading();
        videoPlayer.hideProgressText();
        // The header name becomes the player title, so it is empty until movieDetail or a parsed
        // page has set it.
        String title = nameView.getText().toString();
        videoPlayer.getCurrentPlayer().setUp(url, false, title);
        LogUtils.logMessage("webview load video url:" + url);

        // With the Wi-Fi warning preference on and no Wi-Fi, playback waits for the dialog's
        // confirm button. Otherwise it starts at once, seeking first when a saved position exists.
        if (PrefUtil.isWifiWarn() && !NetworkUtils.isWifiConnected(this)) {
            if (mobileDialog == null) {
                mobileDialog = new MaterialDialog.Builder(this)
                        .content("您正在使用移动网络, 是否继续播放?")
                        .positiveText("继续播放").checkBoxPrompt("不再提示", false, (button, checked) -> onNoRemindChecked(button, checked))
                        .onPositive((dialog, which) -> onMobileDialogConfirm(dialog, which)).negativeText("取消").cancelable(false).build();
            }
            mobileDialog.show();
        } else {
            if (playHistory != null) {
                // getDuration holds the saved position, not the media length (see
                // savePlayHistory).
                videoPlayer.getCurrentPlayer().setSeekOnStart(playHistory.getDuration());
            }
            videoPlayer.getCurrentPlayer().startPlayLogic();
        }
    }

    private void onMobileDialogConfirm(MaterialDialog dialog, DialogAction which) {
        // Checking the box turns the warning off for later plays; playback then starts exactly as
        // on Wi-Fi.
        if (dialog.isPromptCheckBoxChecked()) {
            PrefUtil.setWifiWarn(false);
        }
        if (playHistory != null) {
            videoPlayer.getCurrentPlayer().setSeekOnStart(playHistory.getDuration());
        }
        videoPlayer.getCurrentPlayer().startPlayLogic();
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after release, and the callbacks and event handlers check videoPlayer
        // for null, so responses arriving after destroy do nothing.
        if (videoPlayer != null) {
            videoPlayer.releaseAll();
            videoPlayer = null;
        }
        if (webView != null) {
            webView.stopLoading();
            // JavaScript is turned off before destroy, so the page can no longer call the bridge
            // while it is torn down.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onHtmlReceived(String html) {
        ((HistoryApi) model).fetchHistoryDetail(html).compose(lifecycleProvider.bindToLifecycle()).subscribe(new BaseObserver() {

            @Override
            public void onNext(@NonNull Object o) {
                handleDetail((MovieDetail) o);
            }

            public void handleDetail(@NonNull MovieDetail movieDetail) {
                // A result without episodes leaves loaded false, so the next progress event at 80
                // or more sends the HTML again.
                if (StringUtil.isEmpty(movieDetail.getEpisodes())) return;
                recommendAdapter.setList(movieDetail.getRecommend());
                // An intent-supplied detail keeps its name, image and URL; only the page-derived
                // lists come from the parsed result.
                if (PlayerActivity.this.movieDetail == null) {
                    PlayerActivity.this.movieDetail = movieDetail;
                } else {
                    PlayerActivity.this.movieDetail.setEpisodes(movieDetail.getEpisodes());
                    PlayerActivity.this.movieDetail.setLines(movieDetail.getLines());
                    PlayerActivity.this.movieDetail.setRecommend(movieDetail.getRecommend());
                }
                PlayerActivity.this.loaded = true;
                // Selects the line that contains the current page, so the highlighted episode and
                // line match what is playing.
                PlayerActivity.this.selectedIndex = currentLine(movieDetail.getEpisodes());
                PlayerActivity.this.showEpisodes(movieDetail.getEpisodes().get(selectedIndex));
                PlayerActivity.this.showLines(movieDetail.getLines());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    protected HistoryApi createApi() {
        return new HistoryApi();
    }

    @Override
    protected BaseApi createModel() {
        // model must be a HistoryApi, because every request in this class casts it to one.
        return createApi();
    }

    private String filterMediaUrl(String url) {
        // Accepts a URL ending in .m3u8, .mp4 or .ts, or containing one of these followed by '?',
        // such as a.m3u8?t=1. Anything else, including a.mp4/x, returns null.
        if (url.endsWith(".m3u8") || url.endsWith(".mp4") || url.endsWith(".ts")) {
            return url;
        } else if (url.contains(".m3u8?") || url.contains(".mp4?") || url.contains(".ts?")) {
            return url;
        }
        return null;
    }

    /**
     * Returns the first line holding an episode that matches the current page, or 0 when none
     * does.
     */
    private int currentLine(List<List<Episode>> lines) {
        for (int i = 0; i < lines.size(); i++) {
            for (Episode episode : lines.get(i)) {
                if (isCurrentPage(episode)) return i;
            }
        }
        return 0;
    }

    private boolean isCurrentPage(Episode episode) {
        // Matches when either URL is a prefix of the other: an episode p matches a current page
        // p?from=x, and a current page p matches an episode p?from=x.
        return episode.getUrl().startsWith(currentPageUrl) || currentPageUrl.startsWith(episode.getUrl());
    }

    /**
     * Rebuilds the buttons for one line. The current page's episode gets the selected layout and
     * no click listener, and it sets episodeName for the history report.
     */
    private void showEpisodes(List<Episode> episodes) {
        episodeLayout.setVisibility(View.VISIBLE);
        episodeLayout.removeAllViews();
        for (Episode episode : episodes) {
            QMUIRoundButton textView;
            if (isCurrentPage(episode)) {
                textView = (QMUIRoundButton) LayoutInflater.from(this).inflate(R.layout.item_episode_selected, null);
                episodeName = episode.getName();
            } else {
                textView = (QMUIRoundButton) LayoutInflater.from(this).inflate(R.layout.item_episode, null);
                textView.setOnClickListener(episodeClickListener);
            }
            textView.setText(episode.getName());
            textView.setTag(episode.getUrl());
            episodeLayout.addView(textView);
        }
    }

    /**
     * Rebuilds the line tabs. The selected tab gets a white background and no listener, and every
     * tab's tag is its index for onLineClick.
     */
    private void showLines(List<String> lines) {
        lineLayout.setVisibility(View.VISIBLE);
        lineLayout.removeAllViews();
        for (int i = 0; i < lines.size(); i++) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_lineview, null);
            textView.setTag(i);
            if (i == selectedIndex) {
                textView.setBackgroundColor(ColorUtils.getColor(R.color.white));
            } else {
                textView.setOnClickListener(lineClickListener);
            }
            textView.setTag(i);
            textView.setText(lines.get(i));
            lineLayout.addView(textView);
        }
    }

    private void onEpisodeClick(View view) {
        // The lists stay hidden and progress shows until the new page is parsed; loadVideoPage
        // clears loaded, so handleDetail redraws them.
        episodeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        lineLayout.setVisibility(View.GONE);
        sourceUrl = view.getTag().toString();
        episodeName = (((TextView) view).getText().toString());
        loadVideoPage(sourceUrl);
    }

    private void onLineClick(View view) {
        // Only changes which line's episodes are shown; nothing loads until an episode is clicked.
        // An episode of the new line is highlighted only if its URL matches the current page.
        this.selectedIndex = (Integer) view.getTag();
        this.showEpisodes(movieDetail.getEpisodes().get(selectedIndex));
        this.showLines(movieDetail.getLines());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped until the player is prepared and while paused, so rotating in the background
        // does not switch the player to fullscreen.
        if (videoPlayer.getPrepared() && !paused) {
            videoPlayer.onConfigChanged(this, newConfig, true, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume errors are printed and ignored, so returning to the activity does not crash when
        // the player has nothing to resume.
        try {
            paused = false;
            videoPlayer.onVideoResume(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the player's own handling, then closes window fullscreen, and only
        // then leaves the activity.
        if (videoPlayer.handleBackPress()) {
            return;
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer == null) return;
        videoPlayer.onVideoPause();
        paused = true;
        // Saves the stopped position under the current page URL, so reopening the same page seeks
        // back to it.
        savePlayHistory(currentPageUrl, videoPlayer.getCurrentPlayer().getCurrentPositionWhenPlaying(),
                videoPlayer.getCurrentPlayer().getDuration());
    }

    private void loadPlayHistory(final String url) {
        this.playHistory = AppContext.getInstance().getHistoryDao().load(url);
    }

    /**
     * Nothing is stored at position 0 or with a length of 1 or less. Within the last 10,000 of the
     * length the row is deleted instead: a length of 1,800,000 at 1,795,000 leaves 5,000, so the
     * row goes. Otherwise the row is inserted once and updated afterwards.
     */
    public void savePlayHistory(final String url, long currentTime, long duration) {
        if (currentTime == 0) return;
        if (duration <= 1) return;
        if (duration - currentTime <= 10000) {
            if (playHistory != null) {
                AppContext.getInstance().getHistoryDao().delete(playHistory);
            }
            return;
        }
        if (playHistory == null) {
            playHistory = new PlayHistory();
            playHistory.setLink(url);
            playHistory.setTotal(duration);
            playHistory.setDuration(currentTime);
            AppContext.getInstance().getHistoryDao().insert(playHistory);
        } else {
            playHistory.setTotal(duration);
            playHistory.setDuration(currentTime);
            AppContext.getInstance().getHistoryDao().update(playHistory);
        }
    }

    /**
     * Clears per-page state; loadVideoPage then reloads playHistory for the new URL.
     */
    private void resetState() {
        retryCount = 0;
        loaded = false;
        selectedIndex = 0;
        playHistory = null;
    }

    /**
     * The player is reset and state cleared before the new URL is stored and loaded, and the saved
     * position is read so the next playVideo can seek to it.
     */
    private void loadVideoPage(String url) {
        videoPlayer.releaseAndReset();
        resetState();
        currentPageUrl = url;
        webView.loadUrl(currentPageUrl);
        loadPlayHistory(url);
    }

    private void reportPlayHistory() {
        // Sent on every start of playback, including retries, with the episode name and page URL
        // current at that moment; the response is not used.
        if (movieDetail == null) return;
        ((HistoryApi) model).addHistory(movieDetail.getName(), movieDetail.getImg(),
                movieDetail.getMovieUrl(), episodeName, sourceUrl)
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new BaseObserver() {

                    @Override
                    public void onNext(@NonNull Object o) {
                        handleResult((ActionResult) o);
                    }

                    public void handleResult(@NonNull ActionResult actionResult) {

                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    int playMethod = 0;

    @Subscriber(mode = ThreadMode.MAIN, tag = "SELECT_PLAY_METHOD")
    public void operated(int method) {
        this.playMethod = method;
        switch (method) {
            case 0:
                ExternalPlayerHelper.playExternally(videoUrl);
                break;
            case 1:
                IntentUtils.copyToClipboard(videoUrl);
                ToastUtils.showSuccess("已复制：" + videoUrl);
                break;
            case 2:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, videoUrl), "分享"));
                break;
            default:
                break;
        }
    }

    private void fetchCollectState(String url) {
        ((HistoryApi) model).checkCollected(url).subscribeWith(new BaseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                handleCollectState((CollectState) o);
            }

            public void handleCollectState(@NonNull CollectState state) {
                if (PlayerActivity.this.videoPlayer == null) return;
                // collected decides whether the next COLLECT event removes or adds the movie.
                collected = state.getCollect();
                if (state.getCollect()) {
                    PlayerActivity.this.videoPlayer.setCollect(true);
                } else {
                    PlayerActivity.this.videoPlayer.setCollect(false);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    boolean collected = false;

    @Subscriber(mode = ThreadMode.MAIN, tag = "COLLECT")
    public void collect(String record) {
        if (videoPlayer == null || movieDetail == null) return;
        videoPlayer.setCollectEnabled(false);
        if (collected) {//执行取消
            ((HistoryApi) model).removeCollect(movieDetail.getMovieUrl()).subscribe(new BaseObserver() {

                @Override
                public void onNext(Object o) {
                    handleResult((ActionResult) o);
                }

                public void handleResult(ActionResult actionResult) {
                    // collected flips only on a successful response; after an error it keeps its
                    // old value.
                    collected = false;
                    if (PlayerActivity.this.videoPlayer != null) PlayerActivity.this.videoPlayer.setCollect(false);
                    ToastUtils.showSuccess("已取消收藏");
                }

                @Override
                public void handleError(Throwable t, int code) {
                    super.handleError(t, code);
                    // Only code 0 shows the failure toast; other codes get only the base handling.
                    if (code == 0) {
                        ToastUtils.showSuccess("操作失败!");
                    }
                }

                @Override
                public void onFinish() {
                    if (PlayerActivity.this.videoPlayer == null) return;
                    PlayerActivity.this.videoPlayer.setCollectEnabled(true);
                }
            });
        } else {//执行收藏
            ((HistoryApi) model).addCollect(movieDetail.getName(), movieDetail.getImg(), movieDetail.getMovieUrl()).subscribe(new BaseObserver() {

                @Override
                public void onNext(Object o) {
                    handleResult((ActionResult) o);
                }

                public void handleResult(ActionResult actionResult) {
                    collected = true;
                    if (PlayerActivity.this.videoPlayer != null) PlayerActivity.this.videoPlayer.setCollect(true);
                    ToastUtils.showSuccess("已收藏");
                }

                @Override
                public void handleError(Throwable t, int code) {
                    super.handleError(t, code);
                    if (code == 0) {
                        ToastUtils.showSuccess("操作失败!");
                    }
                }

                @Override
                public void onFinish() {
                    if (PlayerActivity.this.videoPlayer == null) return;
                    PlayerActivity.this.videoPlayer.setCollectEnabled(true);
                }
            });
        }
    }
}
