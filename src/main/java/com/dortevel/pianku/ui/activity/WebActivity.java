/*
 * Shows a web page in a WebView whose address arrives as the "url" intent extra, under a top bar
 * whose back button closes the screen. configWebView sets the view up once from initView. A chrome
 * client ties a repeating page-cleaning timer to load progress. A view client toggles the progress
 * bar, hands custom-scheme links to other apps and blocks requests whose link contains the word
 * ad, and page downloads go to ExternalPlayerHelper. The timer field is shared by startTimer,
 * stopTimer and onDestroy, and onDestroy stops the timer before destroying the WebView.
 */
package com.dortevel.pianku.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.util.ExternalPlayerHelper;
import com.dortevel.pianku.util.LogUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class WebActivity extends BaseActivity {
    /** "ad" as a word of its own in a link (/ad/, ad.js, ?ad=1), not inside one such as loader or header. */
    private static final Pattern AD_WORD = Pattern.compile("(?<![A-Za-z])ad(?![A-Za-z])");

    @BindView(R.id.topbar)
    QMUITopBarLayout mToolBar;
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Subscription to the 10 ms cleaning interval; it is null while no interval runs, which is how
     * startTimer keeps to at most one at a time.
     */
    BaseObserver<Long> timer;

    /**
     * The settings and clients from configWebView have to be in place before initData calls
     * loadUrl, or the first load would run without them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        mToolBar.setTitleGravity(Gravity.LEFT);
        mToolBar.setTitle("资源详情");
        mToolBar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));
        configWebView(mWebView);
        // Indeterminate, so the bar only signals that a page is loading; onPageStarted and
        // onPageFinished toggle its visibility.
        progressBar.setIndeterminate(true);
    }

    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_web;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The address comes only from the extra named "url", which whoever starts this screen has
        // to supply.
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    /**
     * Starts an interval that ticks every 10 ms on an io thread and delivers each tick on the main
     * thread, where WebView calls are allowed. Each tick injects the script in removeElements. The
     * null check stops repeated calls, which come with every progress update below 20, from
     * stacking timers.
     */
    private void startTimer() {
        if (timer == null) {
            timer = Observable
                    .interval(10, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new BaseObserver<Long>() {
                        @Override
                        public void onNext(@NonNull Long aLong) {
                            removeElements(aLong);
                        }

                        @Override
                        public void onFinish() {
                        }

                        // Removes the first header element, the first footer element and the brde
                        // elements of the current page by loading a javascript: URL. Because it
                        // runs on every tick, matching elements the page adds later are removed as
                        // well. The null guard covers mWebView having already been cleared by
                        // onDestroy.
                        public void removeElements(@NonNull Long aLong) {
                            if (mWebView == null) {
                                return;
                            }
                            mWebView.loadUrl("javascript:" +
                                    "var headers = document.getElementsByTagName('header');" +
                                    "if(headers.length>0){" +
                                    "headers[0].remove();" +
                                    "}" +
                                    "var footers = document.getElementsByTagName('footer');" +
                                    "if(footers.length>0){" +
                                    "footers[0].remove();" +
                                    "}" +
                                    "var brdes = document.getElementsByTagName('brde');" +
                                    "if(brdes.length>0){" +
                                    "for(var i = 0; i < brdes.length; i++){" +
                                    "brdes[i].remove();" +
                                    "}" +
                                    "}");
                        }
                    });
        }
    }

    /**
     * Disposes the interval and clears the field, so a later startTimer (for example on the next
     * page load) can create a fresh one; a null or already disposed timer is left as it is.
     */
    private void stopTimer() {
        if (null != timer && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void configWebView(final WebView webView) {
        WebSettings webSetting = webView.getSettings();
        //支持Js
        webSetting.setJavaScriptEnabled(true);
        //支持DomStorage储存
        webSetting.setDomStorageEnabled(true);
        //设置UA
        webSetting.setUserAgentString("Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Mobile Safari/537.36");
        //设置优先级最高
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //排版适应屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //按照UI调整结果调整网页内容大小
        webSetting.setLoadWithOverviewMode(true);
        //开启自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        //开启插件支持，flash等
        webSetting.setPluginState(WebSettings.PluginState.ON);
        //可以读取文件
        webSetting.setAllowFileAccess(true);
        //支持缩放
        webSetting.setSupportZoom(true);
        //自动弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //自适应屏幕
        webSetting.setLoadWithOverviewMode(true);
        //禁止图片加载
        webSetting.setBlockNetworkImage(true);
        //SDK版本是21，设置允许http与https混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load http sub-resources; the version check is there because
            // setMixedContentMode only exists from Lollipop on.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //使用宽视口
        webSetting.setUseWideViewPort(true);
        // Load progress drives the cleaning timer. Below 20 percent a page is starting, so removal
        // begins, and from 95 percent on it stops; values from 20 to 94 leave the timer as it is.
        // For example, progress 10 starts it, 60 keeps it running and 100 stops it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress>=95){
                    stopTimer();
                }else if(newProgress<20){
                    startTimer();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 页面加载结束，隐藏进度条
             *
             * @param view WebView
             * @param url  url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            /**
             * 页面开始加载，显示进度条
             * @param view webView
             * @param url  url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Overridden without calling super, so this error callback does nothing.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //忽略加载错误
            }

            /**
             * 证书出错时交由系统默认处理（取消加载）
             * @param view WebView
             * @param handler handle
             * @param error Error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            private void onSslProceed(SslErrorHandler handler, MaterialDialog dialog, DialogAction which) {
                handler.proceed();
            }

            private void onSslCancel(SslErrorHandler handler, MaterialDialog dialog, DialogAction which) {
                handler.cancel();
            }

            /**
             * 自定义scheme的链接交给外部应用打开
             *
             * @param view WebView
             * @param url  url
             * @return boolean
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url returns false, leaving the navigation to the WebView.
                if (url == null) return false;

                try {
                    // Links with these scheme prefixes open through an ACTION_VIEW intent in
                    // whichever app handles them, and returning true keeps the WebView from
                    // navigating to them itself.
                    if (url.startsWith("weixin://")
                            || url.startsWith("alipays://")
                            || url.startsWith("mailto://")
                            || url.startsWith("tel://")
                            || url.startsWith("bdnetdisk://") //百度网盘
                            || url.startsWith("dianping://")
                            || url.startsWith("magnet:?xt=")
                            || url.startsWith("thunder://")
                            || url.startsWith("ed2k://")
                    ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebActivity.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                }

                // This is a plain prefix test, so any url starting with the letters intent or
                // youku is swallowed without opening anywhere. Everything else goes to the
                // default, which returns false so the WebView loads it.
                return (url.startsWith("intent") || url.startsWith("youku")) ? true : super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * 链接中含有单词ad(前后不是字母)的请求一律拦截
             * @param view WebView
             * @param request WebResourceRequest
             * @return WebResourceResponse
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The whole url is tested, so the host part counts too. An empty response with no
                // mime type, encoding or body stands in for the resource, so the WebView never
                // fetches it. Returning super's null result instead lets the normal network load
                // go ahead. This callback runs on a background thread, not the main thread.
                if (AD_WORD.matcher(url).find()) { //过滤广告
                    return new WebResourceResponse(null, null, null);
                }
                //打印请求连接
                LogUtils.logMessage("Request:" + request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        // 设置下载监听
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
        // 设置长按监听
        mWebView.setOnLongClickListener(v -> onLongClick(v));
    }

    /**
     * Every download the page starts is handed to ExternalPlayerHelper.playExternally by url
     * alone; user agent, disposition, mime type and length are not used.
     */
    private static void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        ExternalPlayerHelper.playExternally(url);
    }

    /**
     * Returns true for image hits, plain or linked, which consumes the long press. Any other hit
     * returns false, so the WebView's default long-press handling runs.
     */
    private boolean onLongClick(View v) {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {// 图片类型
            result.getExtra();// 获取图片的路径
            return true;
        }
        return false;
    }

    /**
     * Stopping the timer comes first so no more script is loaded. Then loading stops, scripting is
     * turned off, the view is destroyed and the field is cleared, which the null checks in
     * removeElements rely on. super.onDestroy runs last, after the view is gone.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
