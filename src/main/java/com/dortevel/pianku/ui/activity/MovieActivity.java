/*
 * Shows one movie's detail screen by loading the movie page in a WebView and reading the rendered
 * HTML back through a JavaScript bridge. MovieApi parses that HTML into a MovieDetail. initView
 * builds the toolbar, the header and the three-column recommendation grid, and creates the
 * WebView. initData loads the page. A poll started in configWebView fetches the page HTML every
 * 500 ms and passes each result to loadMovieDetail; polling stops once episodes appear, and its
 * calls become no-ops once loadFinish is set. The parsed detail fills the header text, the line
 * selector, the episode buttons and the recommendations, and the options menu handles collecting,
 * uncollecting and downloads.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.CollectState;
import com.dortevel.pianku.bean.Episode;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.http.api.MovieApi;
import com.dortevel.pianku.ui.adapter.RecommendAdapter;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.IntentUtils;
import com.dortevel.pianku.util.JsInterface;
import com.dortevel.pianku.util.LogUtils;
import com.dortevel.pianku.util.NetworkUtil;
import com.dortevel.pianku.util.StringUtil;
import com.dortevel.pianku.util.ToastUtils;
import com.dortevel.pianku.util.WebUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MovieActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    @BindView(R.id.parent)
    AppBarLayout parent;
    @BindView(R.id.iv_cover)
    ImageView iv_cover;

    @BindView(R.id.iv_cover_bg)
    ImageView iv_cover_bg;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_info)
    TextView tv_info;

    @BindView(R.id.cardview)
    CardView cardview;

    /**
     * These header views are not bound here; initView looks them up in headerView, which is
     * inflated on its own and added to the adapter.
     */
    ExpandableTextView introText;

    TextView linesText;
    TextView episodeTitle;
    QMUIFloatLayout episodeLayout;
    ProgressBar progressBar;

    /**
     * Starts with no items; loadMovieDetail fills it with setList only when the parsed detail has
     * recommendations.
     */
    RecommendAdapter recommendAdapter = new RecommendAdapter(null);

    Movie movie;
    View headerView;
    MaterialDialog lineDialog;
    MovieDetail movieDetail;
    /**
     * Subscription of the HTML poll; disposePoll ends it when episodes arrive, on a new intent and
     * on destroy.
     */
    BaseObserver<Long> pollDisposable;
    MenuItem collectItem;
    MenuItem unCollectItem;
    MenuItem downloadItem;

    WebView webView;
    /**
     * Copied from every parsed detail; while true, poll ticks skip the JavaScript call.
     * onNewIntent resets it so a new page is polled again.
     */
    boolean loadFinish = false;
    /**
     * Last WebView progress value from 0 to 100; loadMovieDetail's onError uses it to drop parse
     * errors until the page reports 100.
     */
    private int progress = 0;
    /**
     * Set only when the main page URL fails to load; after that, progress toasts stop.
     */
    boolean loadError = false;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_movie;
    }

    @Override
    protected BaseApi createModel() {
        return createMovieApi();
    }

    @Override
    protected void initListener() {
    }

    private void playEpisode(View view) {
        // The tag holds the episode URL that showEpisodes stored on the button, so one listener
        // serves every episode button.
        String url = view.getTag().toString();
        Intent intent = new Intent(MovieActivity.this, PlayerActivity.class);
        intent.putExtra("url", url);
        // The whole parsed detail goes along with the chosen URL, so the player gets the movie
        // data without parsing it again.
        intent.putExtra("detail", movieDetail);
        startActivity(intent);
    }

    View.OnClickListener episodeClickListener = this::playEpisode;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Card top margin is the 56dp toolbar height, plus the status bar height when a
        // translucent status bar is supported. For example, at 3x density (168px) with a 72px
        // status bar, the margin is 240px.
        int height = DensityUtils.dp2px(56.0F);
        ViewGroup.LayoutParams layoutParams = cardview.getLayoutParams();
        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) layoutParams;
        cardParams.topMargin = IntentUtils.isTranslucentStatusBarSupported() ? QMUIStatusBarHelper.getStatusbarHeight(this) + height : height;
        cardview.setLayoutParams(layoutParams);

        // 设置沉浸式状态栏
        if (IntentUtils.isTranslucentStatusBarSupported() && mToolBar != null && mToolBar.getTag() == null) {
            int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
            layoutParams = mToolBar.getLayoutParams();
            layoutParams.height += statusBarHeight;
            mToolBar.setLayoutParams(layoutParams);
            mToolBar.setPadding(0, statusBarHeight, 0, 0);
            mToolBar.setTag(1);
        }
        // Inflated with no parent, then added as the adapter's header below, so the intro, line
        // and episode views scroll with the grid.
        headerView = getLayoutInflater().inflate(R.layout.header_movie, null);
        introText = headerView.findViewById(R.id.tv_intro_description);
        linesText = headerView.findViewById(R.id.tv_line);
        episodeTitle = headerView.findViewById(R.id.tv_episode);
        episodeLayout = headerView.findViewById(R.id.qfl_episode);
        progressBar = headerView.findViewById(R.id.progressBar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(null);
        mToolBar.setNavigationOnClickListener(this::onBackClick);
        recommendAdapter.addHeaderView(headerView);
        recommendAdapter.setOnItemClickListener(this::onRecommendClick);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(recommendAdapter);
        // Creates webView and its settings; initData later calls stopLoading and loadUrl on it.
        initWebView();
        linesText.setOnClickListener(this::showLineDialog);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRecommendClick(BaseQuickAdapter adapter, View view, int position) {
        // Starts another MovieActivity with the clicked movie; if that intent reaches this
        // instance, onNewIntent reloads the screen.
        Movie movie = (Movie) adapter.getItem(position);
        if (movie == null) return;
        Intent intent = new Intent(MovieActivity.this, MovieActivity.class);
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    private void showLineDialog(View view) {
        // Clicks do nothing until a parsed detail with at least one line exists.
        if (movieDetail == null || StringUtil.isEmpty(movieDetail.getLines())) {
            return;
        }
        // The dialog is built once with the line names it sees at that moment; onNewIntent clears
        // it so the next movie's lines are used.
        if (lineDialog == null) {
            lineDialog = new MaterialDialog.Builder(this)
                    .title("选择视频源")
                    .items(movieDetail.getLines())
                    .itemsCallbackSingleChoice(0, (dialog, view1, position, text) -> onLineSelected(dialog, view1, position, text)).build();
        }
        lineDialog.show();
    }

    private boolean onLineSelected(MaterialDialog dialog, View view, int position, CharSequence text) {
        // The same position indexes the line names and the episode lists, so position 1 shows
        // movieDetail.getEpisodes().get(1).
        ToastUtils.showSuccess("已切换: " + text);
        List<Episode> episodes = movieDetail.getEpisodes().get(position);
        showEpisodes(episodes);
        // Keeps the chosen line checked when the cached dialog is shown again; the initial check
        // is index 0, the line loadMovieDetail shows first.
        dialog.setSelectedIndex(position);
        linesText.setText(text);
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The extra "movie" must be present. Its URL host is rewritten once here, and that
        // rewritten URL is the one that is loaded, compared in onReceivedError and sent with the
        // collect calls.
        movie = (Movie) getIntent().getSerializableExtra("movie");
        movie.setUrl(WebUtils.replaceHost(movie.getUrl()));
        tv_title.setText(movie.getName());
        Glide.with(iv_cover.getContext())
                .load(movie.getImg())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(iv_cover);
        // Stops any earlier page before loading, which matters when onNewIntent calls this method
        // again. The request carries AppConstants.baseUrl as its Referer.
        webView.stopLoading();
        webView.loadUrl(movie.getUrl(), new HashMap<String, String>() {{
            put("Referer", AppConstants.baseUrl);
        }});

    }

    protected MovieApi createMovieApi() {
        return new MovieApi();
    }

    /**
     * 初始化WebView支持
     */
    private void initWebView() {
        try {
            webView = new WebView(getApplicationContext());
            // When NetworkUtil asks for a visible or attached WebView, it is added as a 1x1 view
            // at index 0 of the app bar; otherwise it stays detached with zero size.
            if (NetworkUtil.requiresVisibleWebView() || NetworkUtil.requiresAttachedWebView()) {
                webView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                parent.addView(webView, 0);
            } else {
                webView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
            configWebView();
        } catch (Exception webError) {
            webError.printStackTrace();
            // Only exceptions whose message mentions "webview" show the update toast and close the
            // screen; other errors are printed, and the activity continues.
            if (webError.getMessage() != null && webError.getMessage().contains("webview")) {
                Toast.makeText(MovieActivity.this, "系统WebView组件异常, 请到google play或其他市场搜索WebView进行更新!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * WebView配置
     */
    public void configWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the poll's javascript: URL to reach the bridge, and DOM storage
        // for the page's own scripts.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持内容重新布局,一共有四种方式,默认的是NARROW_COLUMNS
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);// 设置允许访问文件数据
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // The bridge is exposed to the page as window.pk_control. The poll calls its getHtml with
        // the innerHTML of the html element, and JsInterface hands that text to onHtmlReceived,
        // which calls loadMovieDetail.
        webView.addJavascriptInterface(new JsInterface(new JsInterface.OnHtmlListener() {
            @Override
            public void onHtmlReceived(String html) {
                loadMovieDetail(html);
            }
        }), "pk_control");
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The value is stored before the loadError check, so the onError check in
                // loadMovieDetail still sees progress after a failure.
                progress = newProgress;

                if (loadError) return;
                ToastUtils.showWarning("加载中：" + newProgress + "%");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main page URL counts; failed subresources are ignored.
                if (failingUrl.equals(movie.getUrl())) {
                    loadError = true;
                    ToastUtils.showError(errorCode + description);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that start with "intent" or "youku" are swallowed: returning true means the
                // WebView neither loads them nor passes them on.
                if (url.startsWith("intent") || url.startsWith("youku")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }
        });

        // 定时抓取页面html交给js接口解析
        pollDisposable = (BaseObserver<Long>) Observable.interval(1000, 500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribeWith(new BaseObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // After loadFinish, ticks keep arriving until the poll is disposed, but
                        // they do nothing.
                        if (loadFinish) return;
                        webView.loadUrl("javascript:window.pk_control.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    private void disposePoll() {
        if (pollDisposable != null) {
            if (!pollDisposable.isDisposed()) {
                pollDisposable.dispose();
            }
        }
    }

    private void loadMovieDetail(String html) {
        ((MovieApi) model).fetchDetail(movie.getUrl(), html)
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new BaseObserver<MovieDetail>() {
                    @Override
                    public void onNext(@NonNull MovieDetail detail) {
                        LogUtils.logError("asd", detail.toString());
                        // Fixed order, one item per line: status, category, area, time, score.
                        tv_info.setText(detail.getStatus() + "\n" + detail.getCategory() + "\n" + detail.getArea() + "\n" + detail.getTime() + "\n" + detail.getScore());
                        tv_title.setText(detail.getName());
                        introText.setContent(detail.getIntro());
                        loadFinish = detail.isLoadFinish();
                        if (StringUtil.isNotEmpty(detail.getRecommend())) {
                            recommendAdapter.setList(detail.getRecommend());
                        }
                        if (StringUtil.isNotEmpty(detail.getLines())) {
                            linesText.setText(detail.getLines().get(0));
                        }
                        movieDetail = detail;

                        // With episodes, polling stops and the first line's episodes are shown.
                        // With none but loadFinish set, the screen shows that there are no
                        // resources. Otherwise the progress bar stays and the poll continues.
                        if (StringUtil.isNotEmpty(detail.getEpisodes())) {
                            disposePoll();
                            progressBar.setVisibility(View.GONE);
                            episodeTitle.setTextColor(ColorUtils.getColor(R.color.text_content));
                            episodeTitle.setText("选集");
                            linesText.setVisibility(View.VISIBLE);
                            showEpisodes(detail.getEpisodes().get(0));
                        } else if (detail.isLoadFinish()) {
                            episodeTitle.setTextColor(ColorUtils.getColor(R.color.text_hint));
                            episodeTitle.setText("暂无在线播放资源");
                            linesText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Parse errors before the page reports 100% are dropped silently while the
                        // poll retries with fuller HTML; from 100 onward they go to BaseObserver.
                        if (progress < 100)
                            return;
                        super.onError(e);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    private void showEpisodes(List<Episode> episodes) {
        // Clears the old buttons, so switching lines replaces the episode list instead of
        // appending to it.
        episodeLayout.removeAllViews();
        for (Episode episode : episodes) {
            // Each button is inflated without a parent, so the float layout supplies its layout
            // params.
            QMUIRoundButton button = (QMUIRoundButton) LayoutInflater.from(this).inflate(R.layout.item_episode, null);
            button.setText(episode.getName());
            button.setTag(episode.getUrl());
            button.setOnClickListener(episodeClickListener);
            episodeLayout.addView(button);
        }
    }

    @Override
    protected void onDestroy() {
        // The poll is disposed first, so no tick can call loadUrl on the WebView after it is
        // destroyed and set to null.
        disposePoll();
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes initData read the new movie extra.
        setIntent(intent);
        // Resets are needed because initData and configWebView run again on this instance.
        // configWebView registers a new bridge and clients and starts a new poll after the old one
        // is disposed.
        loadFinish = false;
        lineDialog = null;
        disposePoll();
        configWebView();
        initData(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_movie, menu);
        collectItem = menu.findItem(R.id.action_collect);
        // Both collect items stay hidden until checkCollected's reply shows exactly one of them;
        // download is always visible.
        collectItem.setVisible(false);
        unCollectItem = menu.findItem(R.id.action_un_collect);
        unCollectItem.setVisible(false);
        downloadItem = menu.findItem(R.id.action_download);
        downloadItem.setVisible(true);
        // The collect state is requested each time the menu is created, using the host-rewritten
        // URL.
        checkCollected(movie.getUrl());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_collect: {
                ((MovieApi) model).addCollect(movie.getName(), movie.getImg(), movie.getUrl()).subscribe(new BaseObserver<ActionResult>() {
                    @Override
                    public void onNext(@NonNull ActionResult result) {
                        // On success, collect and uncollect swap visibility, so the menu always
                        // shows the action that is still possible.
                        unCollectItem.setVisible(true);
                        collectItem.setVisible(false);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            }
            case R.id.action_un_collect: {
                ((MovieApi) model).removeCollect(movie.getUrl()).subscribe(new BaseObserver<ActionResult>() {
                    @Override
                    public void onNext(@NonNull ActionResult result) {
                        unCollectItem.setVisible(false);
                        collectItem.setVisible(true);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            }
            case R.id.action_download: {
                // Does nothing until a parsed detail has download resources.
                if (movieDetail == null || StringUtil.isEmpty(movieDetail.getDownloadResources())) {
                    break;
                }
                Intent intent = new Intent(MovieActivity.this, DownloadResourceActivity.class);
                // The list is passed as Serializable, so its actual type must be serializable for
                // the intent extra.
                intent.putExtra("downloadData", (Serializable) movieDetail.getDownloadResources());
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void checkCollected(String url) {
        ((MovieApi) model).fetchCollectState(url)
                .subscribeWith(new BaseObserver<CollectState>() {
                    @Override
                    public void onNext(@NonNull CollectState state) {
                        // Returns early if the menu items are not set yet.
                        if (collectItem == null) return;
                        if (state.getCollect()) {
                            collectItem.setVisible(false);
                            unCollectItem.setVisible(true);
                        } else {
                            collectItem.setVisible(true);
                            unCollectItem.setVisible(false);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }
}
