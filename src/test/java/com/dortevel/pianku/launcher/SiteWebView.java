/*
 * Stands in for the WebView engine under Robolectric as a shadow. loadUrl numbers each load and
 * fetches the page on a new thread, either through the client's shouldInterceptRequest or over
 * HttpURLConnection, then replays the page lifecycle as delayed steps on the main looper. Every
 * step carries its load number and is dropped once a later load or destroy has passed it;
 * stopLoading also drops every step except the finishing one, so a stale page never reports.
 * javascript: URLs are matched against two fixed script shapes rather than run, and link taps go
 * through click, which asks the client before loading.
 */
package com.dortevel.pianku.launcher;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView engine Robolectric lacks, as far as the app uses it: fetches the page, reports start,
 * progress, the resources it names (src) and finish to the clients, runs the app's two scripts
 * (handing innerHTML to a JS interface; removing elements by tag) and hands downloads to the
 * DownloadListener. It renders nothing; {@link #page()} is the document as loaded.
 */
@Implements(WebView.class)
public class SiteWebView extends ShadowWebView {
    /**
     * Matches the bridge script shape
     * window.NAME.METHOD(document.getElementsByTagName('TAG')[0].innerHTML); groups 1 to 3 are the
     * interface name, its method and the tag.
     */
    private static final Pattern CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(document\\.getElementsByTagName\\('(\\w+)'\\)\\[0\\]\\.innerHTML\\)");
    /**
     * Matches each variable bound to getElementsByTagName in a removal script; group 1 is the
     * variable, group 2 the tag.
     */
    private static final Pattern TAGS = Pattern.compile("var (\\w+) = document\\.getElementsByTagName\\('(\\w+)'\\)");
    /**
     * One shared background thread for bridge calls, so interface methods run off the main looper
     * in the order the scripts asked for them.
     */
    private static final ExecutorService BRIDGE = Executors.newSingleThreadExecutor();

    @RealObject private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * loads counts loadUrl and destroy calls and names the current load; stopped holds the load
     * number stopLoading was called on. They are written on the main thread and read in fetch's
     * thread and in queued steps, hence volatile.
     */
    private volatile int loads, stopped;
    /**
     * Replaced on the main looper by the first step of each load, so it is null until a load
     * reaches that step.
     */
    private Document page;

    public Document page() {
        return page;
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        // javascript: is 11 characters, so the substring is the script body; with JavaScript off
        // in the settings the script is ignored, and either way no load is counted.
        if (url.startsWith("javascript:")) {
            if (view.getSettings().getJavaScriptEnabled()) script(url.substring(11));
            return;
        }
        super.loadUrl(url, headers);
        // The load number is taken before the thread starts, so fetch posts its steps under this
        // load and any later loadUrl makes them stale.
        int load = ++loads;
        new Thread(() -> fetch(url, headers, load)).start();
    }

    /** Takes the room the layout offers, as the engine's view does (through WebView's PrivateAccess). */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // the view fills what its parent allows.
        view.new PrivateAccess().setMeasuredDimension(View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Passes the layout bounds through to View's own setFrame so the view gets its position
        // and size.
        return view.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void stopLoading() {
        // Marks the current load stopped: post skips its remaining steps, but finish still fires
        // onPageFinished.
        stopped = loads;
    }

    @Implementation
    protected void destroy() {
        // Bumping the counter without a new load makes every queued step of the old load stale, so
        // no callback reaches a destroyed view.
        loads++;
        super.destroy();
    }

    /** A tap on the page's first link whose text contains this: the app may take the navigation over. */
    public boolean click(String text) {
        // With no page loaded yet the loop is empty and the result is false.
        for (Element a : page == null ? new Elements() : page.select("a[href]")) {
            if (a.text().contains(text)) {
                // absUrl is empty when the href cannot be resolved against the base, so the raw
                // attribute is used instead.
                String url = a.absUrl("href").isEmpty() ? a.attr("href") : a.absUrl("href");
                // Returns true once a matching link is found, whether the client took the
                // navigation over or it was loaded here.
                if (!client().shouldOverrideUrlLoading(view, request(url, true))) loadUrl(url, null);
                return true;
            }
        }
        return false;
    }

    private void fetch(String url, Map<String, String> headers, int load) {
        String html;
        try {
            // The client may answer the main-frame request itself; a null answer means fetching
            // over the network, and an answer with no data yields an empty page.
            WebResourceResponse answer = client().shouldInterceptRequest(view, request(url, true));
            if (answer != null) {
                html = answer.getData() == null ? "" : read(answer.getData());
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                String agent = view.getSettings().getUserAgentString();
                // Custom headers are applied after the user agent, so a User-Agent entry among
                // them replaces it.
                c.setRequestProperty("User-Agent", agent);
                if (headers != null) headers.forEach(c::setRequestProperty);
                // getContentType connects; a missing type counts as empty, which does not start
                // with text/ and so is treated as a download.
                String type = c.getContentType() == null ? "" : c.getContentType();
                String disposition = c.getHeaderField("Content-Disposition");
                // A Content-Disposition header or a non-text type makes this a download: the
                // listener is told on the main looper, and no page, progress or finish callback
                // follows for this load.
                if (disposition != null || !type.startsWith("text/")) {
                    DownloadListener listener = getDownloadListener();
                    long length = c.getContentLengthLong();
                    c.disconnect();
                    if (listener != null) post(load, 0, () -> listener.onDownloadStart(url, agent, disposition, type, length));
                    return;
                }
                // Error statuses still produce a page, built from the error body; a null error
                // stream reads as an empty page.
                html = read(c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream());
            }
        } catch (IOException e) {
            // A failed fetch still looks like a page to the app: an empty document, onPageStarted,
            // then onReceivedError, with finish following 100 ms later.
            post(load, 0, () -> {
                page = Jsoup.parse("");
                client().onPageStarted(view, url, null);
                client().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            });
            finish(load, url, 100);
            return;
        }
        // Parsing with the URL as base lets absUrl resolve relative src and href values.
        Document doc = Jsoup.parse(html, url);
        post(load, 0, () -> {
            page = doc;
            client().onPageStarted(view, url, null);
            chrome().onProgressChanged(view, 10);
        });
        post(load, 100, () -> chrome().onProgressChanged(view, 40));
        List<String> resources = new ArrayList<>();
        // Only resources the client does not intercept are reported through onLoadResource, in
        // document order.
        for (Element e : doc.select("[src]")) {
            if (client().shouldInterceptRequest(view, request(e.absUrl("src"), false)) == null) resources.add(e.absUrl("src"));
        }
        int at = 200;
        // Steps are spaced 50 ms apart from 250 ms. With three resources they fall at 250, 300 and
        // 350 ms, progress 80 comes at 450 ms and finish at 550 ms; with none, finish comes at 400
        // ms.
        for (String resource : resources) post(load, at += 50, () -> client().onLoadResource(view, resource));
        post(load, at + 100, () -> chrome().onProgressChanged(view, 80));
        finish(load, url, at + 200);
    }

    /** The last step runs even after stopLoading, as a stopped page still finishes. */
    private void finish(int load, String url, long delay) {
        // Compares only against loads, so a newer load or destroy suppresses it; progress 100 is
        // always reported just before onPageFinished.
        main.postDelayed(() -> {
            if (load != loads) return;
            chrome().onProgressChanged(view, 100);
            client().onPageFinished(view, url);
        }, delay);
    }

    private void post(int load, long delay, Runnable step) {
        main.postDelayed(() -> {
            // The check happens when the step runs on the main looper, not when it is posted, so a
            // load stopped or replaced in the meantime drops it.
            if (load == loads && load != stopped) step.run();
        }, delay);
    }

    private void script(String js) {
        Matcher m = CALL.matcher(js);
        // When the page or tag is missing, the interface still receives a bare head and body; when
        // no interface is registered under that name, nothing is invoked.
        if (m.find()) {
            Object bridge = getJavascriptInterface(m.group(1));
            Element root = page == null ? null : page.getElementsByTag(m.group(3)).first();
            String html = root == null ? "<head></head><body></body>" : root.html();
            for (Method method : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                // Every public method of that name carrying @JavascriptInterface is invoked,
                // overloads included, each on the BRIDGE thread; a reflective failure surfaces
                // there, not in loadUrl.
                if (method.getName().equals(m.group(2)) && method.isAnnotationPresent(JavascriptInterface.class)) {
                    BRIDGE.execute(() -> {
                        try {
                            method.invoke(bridge, html);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
            return;
        }
        // Any other script is handled as a removal script. For each variable, [i].remove() removes
        // every element with that tag and [0].remove() removes only the first; the loop ends at
        // once while no page is loaded.
        for (m = TAGS.matcher(js); m.find() && page != null; ) {
            Elements found = page.getElementsByTag(m.group(2));
            if (js.contains(m.group(1) + "[i].remove()")) {
                found.remove();
            } else if (js.contains(m.group(1) + "[0].remove()") && !found.isEmpty()) {
                found.first().remove();
            }
        }
    }

    private WebViewClient client() {
        // A fresh default client stands in when none is set, so callbacks become no-ops instead of
        // failing.
        return getWebViewClient() == null ? new WebViewClient() : getWebViewClient();
    }

    private WebChromeClient chrome() {
        return getWebChromeClient() == null ? new WebChromeClient() : getWebChromeClient();
    }

    private static String read(InputStream in) throws IOException {
        // A null stream reads as an empty string; bytes are decoded as UTF-8 whatever charset the
        // response declared.
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request for the client callbacks: a GET with no headers, no gesture and no
        // redirect, where mainFrame separates the page from its resources.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
