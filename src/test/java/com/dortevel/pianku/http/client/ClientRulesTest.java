/*
 * Runs HttpClientManager's OkHttp client and Retrofit against a local HttpServer to check the
 * headers each kind of request gets, how error statuses become ApiException messages, how
 * BaseObserver routes failures to its hooks and toasts, and how far RetryHandler retries. setUp
 * starts TestEnv, starts the server on a free port, points AppConstants.apiUrl at its /api/ path
 * and takes the client from the Retrofit built for that URL; tearDown stops the server. The server
 * records each path's request headers in seen, and get reads them back once its call has returned.
 */
package com.dortevel.pianku.http.client;

import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.exception.ApiException;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.DeviceIdUtil;
import com.dortevel.pianku.util.WebUtils;
import com.dortevel.pianku.util.prefs.LocalUserStore;
import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.login.LoginException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** DefaultClientConfig's headers and status messages, BaseObserver's error handling and RetryHandler, on a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {
    /**
     * Written on the server's dispatcher thread and read on the test thread, hence concurrent; a
     * second request to the same path replaces its headers.
     */
    private final Map<String, Headers> seen = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private OkHttpClient client;

    /**
     * Paths are relative to the base URL given to getRetrofit, so a base ending in /html/ turns
     * get("406") into /html/api/406.
     */
    interface Probe {
        @GET("api/{code}")
        Observable<ActionResult> get(@Path("code") String code);
    }

    /** Records what BaseObserver hands its subclasses. */
    static class Recorder extends BaseObserver<ActionResult> {
        /**
         * code starts at 99 so an assertion of 0 or -1 shows handleError ran; finished and
         * httpErrors count calls to onFinish and onHttpError.
         */
        int finished, httpErrors, code = 99;

        @Override
        public void onNext(ActionResult result) {
        }

        @Override
        public void handleError(Throwable throwable, int errorCode) {
            code = errorCode;
        }

        @Override
        public void onHttpError() {
            httpErrors++;
        }

        @Override
        public void onFinish() {
            finished++;
        }
    }

    /** Answers every path 200, or the status its last segment names, with a {"msg"} body (under /html/ a page, under /empty/ none); keeps each path's request headers. */
    @Before
    public void setUp() throws IOException {
        TestEnv.start();
        // Port 0 lets the system choose a free port, read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.put(path, ex.getRequestHeaders());
            // The last path segment picks the status: "/api/404" answers 404, while "/api/config"
            // or "/mv/1.html" has no three-digit segment and answers 200.
            String last = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = (path.startsWith("/html/") ? "<html></html>" : path.startsWith("/empty/") ? "" : "{\"msg\":\"已经收藏过了\"}").getBytes(StandardCharsets.UTF_8);
            // An empty body is announced with length -1, which HttpServer takes as no body at all.
            ex.sendResponseHeaders(last.matches("\\d{3}") ? Integer.parseInt(last) : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before the client is taken; the header test shows that paths under this URL get the
        // app's headers and other paths do not.
        AppConstants.apiUrl = base + "/api/";
        // The Retrofit's call factory is the configured OkHttpClient, so plain calls made on it
        // pass through the same interceptors.
        client = (OkHttpClient) HttpClientManager.getInstance().getRetrofit(AppConstants.apiUrl).callFactory();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Headers get(String path) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(base + path).build()).execute()) {
            assertEquals(200, response.code());
        }
        return seen.get(path);
    }

    @Test
    public void apiRequestsCarryAppHeadersAndImagesNone() throws IOException {
        Headers api = get("/api/config");
        // The time header holds epoch milliseconds, checked to lie within a minute of now.
        assertTrue(Math.abs(Long.parseLong(api.getFirst("time")) - System.currentTimeMillis()) < 60000);
        assertEquals("2", api.getFirst("app-version"));
        assertEquals(DeviceIdUtil.getDeviceId(AppContext.getContext()), api.getFirst("deviceId"));
        assertTrue(api.getFirst("deviceId").length() > 0);
        assertEquals(WebUtils.getUserAgent(), api.getFirst("User-Agent"));
        assertNull(api.getFirst("session"));

        LocalUserStore.save(new Gson().fromJson("{\"uid\":6699,\"username\":\"游客\"}", HostResult.class));
        // Once a user is saved, API requests carry a session value, where before there was none.
        assertEquals("1a2b", get("/api/mine").getFirst("session"));

        // A site page gets time and the user agent but neither app-version nor session.
        Headers page = get("/mv/1.html");
        assertTrue(page.containsKey("time"));
        assertEquals(WebUtils.getUserAgent(), page.getFirst("User-Agent"));
        assertNull(page.getFirst("app-version"));
        assertNull(page.getFirst("session"));

        // A .png under /api/ gets none of the app's headers and keeps OkHttp's default user agent,
        // so images are left out even under the API URL.
        Headers image = get("/api/cover.png");
        for (String name : new String[]{"time", "app-version", "deviceId", "session"}) assertNull(name, image.getFirst(name));
        assertTrue(image.getFirst("User-Agent").startsWith("okhttp/"));
    }

    @Test
    public void errorStatusesBecomeMessages() throws IOException {
        Map<Integer, String> messages = new LinkedHashMap<>();
        messages.put(401, "登录已过期,请重新登录!");
        messages.put(403, "禁止访问!");
        messages.put(404, "加载链接错误");
        messages.put(500, "服务器内部错误!");
        messages.put(503, "服务器升级中, 请稍后再试!");
        // Each mapped status makes execute throw ApiException with its message instead of
        // returning a response.
        for (Map.Entry<Integer, String> status : messages.entrySet()) {
            try {
                client.newCall(new Request.Builder().url(base + "/api/" + status.getKey()).build()).execute();
                fail("no error for " + status.getKey());
            } catch (ApiException e) {
                assertEquals(status.getValue(), e.getMessage());
            }
        }
        // 406 has no mapping and comes back as an ordinary response, leaving its body for
        // BaseObserver to read.
        try (Response response = client.newCall(new Request.Builder().url(base + "/api/406").build()).execute()) {
            assertEquals(406, response.code());
        }
    }

    @Test
    public void observerShowsErrorsAndFinishesExceptOnLogin() {
        Recorder rejected = new Recorder();
        // For a 406 with a msg body, BaseObserver toasts the msg, calls onHttpError once and
        // handleError with code 0, then onFinish.
        HttpClientManager.getInstance().getRetrofit(base + "/").create(Probe.class).get("406")
                .observeOn(AndroidSchedulers.mainThread()).subscribe(rejected);
        TestEnv.waitFor("406 handled", () -> rejected.finished == 1);
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rejected.httpErrors);
        assertEquals(0, rejected.code);
        // A page or an empty body with the same status still counts as one HTTP error even though
        // no msg can be read from it.
        for (String unreadable : new String[]{"html", "empty"}) {
            Recorder bare = new Recorder();
            HttpClientManager.getInstance().getRetrofit(base + "/" + unreadable + "/").create(Probe.class).get("406")
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(bare);
            TestEnv.waitFor(unreadable + " 406 handled", () -> bare.finished == 1);
            assertEquals(1, bare.httpErrors);
        }

        Recorder slow = new Recorder();
        // never() with a 10 ms timeout raises a TimeoutException: a timeout toast, code -1 and no
        // HTTP error.
        Observable.<ActionResult>never().timeout(10, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(slow);
        TestEnv.waitFor("timeout handled", () -> slow.finished == 1);
        assertEquals("请求超时, 请稍后重新再试!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, slow.httpErrors);
        assertEquals(-1, slow.code);

        int toasts = ShadowToast.shownToastCount();
        Recorder login = new Recorder();
        // A LoginException reaches handleError with -1 but skips onFinish and the toast; with no
        // observeOn it runs synchronously, so no wait is needed.
        Observable.<ActionResult>error(new LoginException()).subscribe(login);
        assertEquals(-1, login.code);
        assertEquals(0, login.finished);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void retryHandlerRetriesUpToItsCountButNotOnLogin() throws InterruptedException {
        AtomicInteger tries = new AtomicInteger();
        // defer runs its supplier again on each resubscription, so tries counts attempts: one plus
        // RetryHandler's two retries makes 3, after which the IOException passes through.
        Observable.defer(() -> {
            tries.incrementAndGet();
            return Observable.error(new IOException("down"));
        }).retryWhen(new RetryHandler(2, 1, TimeUnit.MILLISECONDS)).test().await().assertError(IOException.class);
        assertEquals(3, tries.get());

        tries.set(0);
        Observable.defer(() -> {
            tries.incrementAndGet();
            return Observable.error(new LoginException());
        }).retryWhen(new RetryHandler(2, 1, TimeUnit.MILLISECONDS)).test().await().assertError(LoginException.class);
        // A LoginException is passed on at once, so the source runs a single time.
        assertEquals(1, tries.get());
    }
}
