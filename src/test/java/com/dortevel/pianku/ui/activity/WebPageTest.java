/*
 * Drives WebActivity under Robolectric against TestEnv's local site, with SiteWebView installed as
 * the WebView shadow so a loaded page can be read as a jsoup Document and its links clicked. Each
 * test builds the activity through open, waits for loading to end, then checks either the cleaned
 * page and its link hand-off or how the activity's WebViewClient routes URLs and intercepts
 * requests. Started intents are read back from the shadows of the activity or the application.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.launcher.SiteWebView;

import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteWebView.class)
public class WebPageTest {
    @Before
    public void setUp() throws IOException {
        // Runs before each test so TestEnv.site is up before open builds a URL from it.
        TestEnv.start();
    }

    /** The resource page shows without header, footer and ad block, and its magnet link goes to another app. */
    @Test
    public void resourcePageLoadsCleanAndHandsItsLinkOver() {
        ActivityController<WebActivity> controller = open("/dl/1-1-2.html");
        WebActivity activity = controller.get();
        // Loading is asynchronous, so the test polls until the progress bar is hidden, which marks
        // the page as finished here.
        TestEnv.waitFor("the page", () -> activity.progressBar.getVisibility() == View.GONE);
        // Shadow.extract returns the SiteWebView shadow bound to mWebView; its page() is what the
        // WebView shows, as a jsoup Document.
        SiteWebView web = Shadow.extract(activity.mWebView);
        Document page = web.page();
        assertEquals("长夜破晓 720P", page.selectFirst("h1").text());
        assertTrue(page.select("header, footer, brde, img").isEmpty());
        String magnet = page.selectFirst("a[href^=magnet:]").attr("href");
        // True means the link was taken out of the WebView; the intent it fired is then the
        // activity's next started one.
        assertTrue(web.click(magnet));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(magnet, intent.getDataString());
        controller.pause().stop().destroy();
    }

    /** Downloads and custom schemes leave the app (even with no app to take them), web links stay, app links are blocked, "ad" requests get an empty answer. */
    @Test
    public void schemesAndDownloadsLeaveAndAdRequestsAreDropped() {
        String video = TestEnv.site.url() + "/media/1-2-1.mp4";
        ActivityController<WebActivity> controller = open("/media/1-2-1.mp4");
        WebActivity activity = controller.get();
        Intent[] started = new Intent[1];
        // The download intent is looked up on the application's shadow, not the activity's; the
        // one-slot array lets the lambda keep the intent it finds.
        TestEnv.waitFor("the download", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(video, started[0].getDataString());
        assertEquals("video/*", started[0].getType());

        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        // True means the client consumed the URL; the next line shows it did so by starting an
        // intent with the link unchanged.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "thunder://QUFodHRwOi8vYS5ta3ZaWg=="));
        assertEquals("thunder://QUFodHRwOi8vYS5ta3ZaWg==", shadowOf(activity).getNextStartedActivity().getDataString());
        // A plain site link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.mWebView, video));
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "intent://scan/#Intent;scheme=zxing;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // From here Robolectric's startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so the next line passes only if the client copes with that and
        // still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "ed2k://|file|a.mkv|1|00|/"));

        WebResourceResponse ad = client.shouldInterceptRequest(activity.mWebView, request(TestEnv.site.url() + "/ad/banner.png"));
        // The ad path gets a response with no body, while the image and script below get null,
        // which lets the WebView fetch them normally.
        assertNull(ad.getData());
        assertNull(client.shouldInterceptRequest(activity.mWebView, request(TestEnv.site.url() + "/img/1.png")));
        assertNull(client.shouldInterceptRequest(activity.mWebView, request(TestEnv.site.url() + "/js/loader.js")));
        controller.pause().stop().destroy();
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the WebView is attached and
     * loading when this returns.
     */
    private static ActivityController<WebActivity> open(String path) {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", TestEnv.site.url() + path)).setup();
    }

    private static WebResourceRequest request(String url) {
        // Every method but getUrl answers null, so a boolean getter such as isForMainFrame would
        // throw on unboxing; the client under test must read only getUrl.
        return (WebResourceRequest) Proxy.newProxyInstance(WebPageTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }
}
