/*
 * Runs the app's MainActivity under Robolectric as an interactive session driven by lines on
 * standard input. main hands the arguments over in a system property and runs this class through
 * JUnitCore; run starts the servers, points AppConstants and UpnpManager at them and launches the
 * main activity. On the test thread a loop either advances the looper while no input waits or runs
 * one command, lets the screen settle and prints it. The back stack is kept by hand in stack: sync
 * builds started activities and retires finished ones, while windows, find and screen read the top
 * activity's views and its dialogs.
 */
package com.dortevel.pianku.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.ui.activity.MainActivity;
import com.dortevel.pianku.util.androidupnp.service.manager.UpnpManager;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ApiServer;
import stubs.RendererServer;
import stubs.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the app under Robolectric with the three server stand-ins, driven by one
 * command a line from standard input (see README). Arguments: "update" or "force-update" make the
 * API config name a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteWebView.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {
    /**
     * Activity controllers from bottom to top; the last one is the resumed activity, and the
     * session ends once the list is empty.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Number of toasts already reported, so show prints a toast only when the count has grown.
     */
    private int toasts;

    public static void main(String[] args) {
        // JUnitCore builds the class itself, so the arguments reach run through a system property.
        System.setProperty("launcher.args", String.join(" ", args));
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SiteServer site = SiteServer.start(), mirror = SiteServer.start();
        ApiServer api = ApiServer.start();
        RendererServer tv = RendererServer.start();
        api.addHost("线路一", site.url());
        api.addHost("线路二", mirror.url());
        String args = System.getProperty("launcher.args", "");
        // Any argument containing "update" turns the update on, and "force" anywhere, as in
        // "force-update", passes true as the third argument.
        if (args.contains("update")) api.setUpdate(3, "1.2", args.contains("force"));
        AppConstants.baseUrl = site.url();
        AppConstants.apiUrl = api.url();
        // UPnP discovery is pointed at loopback and the renderer server's SSDP port.
        UpnpManager.ssdpHost = "127.0.0.1";
        UpnpManager.ssdpPort = tv.ssdpPort();
        // setup drives MainActivity through create, start, resume and making it visible, as a
        // launcher start would.
        stack.add(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                // The reader blocks on stdin off the main thread; at end of input or on a read
                // error it queues "quit" so the loop ends.
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        // The first screen gets longer: up to 5 s for it to hold still for 1 s.
        settle(5000, 1000);
        show();
        while (!stack.isEmpty()) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            // With no input the main looper still advances 50 ms and sync runs, so timers fire and
            // started activities get built between commands.
            if (line == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                sync();
                continue;
            }
            if ((line = line.trim()).isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            // Split at the first space: "tap Play @2" gives verb "tap" and arg "Play @2"; a line
            // with no space gives an empty arg.
            String answer = command(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1].trim() : "");
            if (answer != null) System.out.println("! " + answer);
            // wait does its own idling; every other command is followed by up to 3 s for the
            // screen to stay unchanged for 500 ms.
            if (!line.startsWith("wait")) settle(3000, 500);
            show();
        }
        site.close();
        mirror.close();
        api.close();
        tv.close();
    }

    /** Runs one command; answers a message when it cannot. */
    private String command(String verb, String arg) throws IOException {
        // Every break leads to the usage text at the end, as does an unknown verb; null means the
        // command was carried out.
        switch (verb) {
            case "tap":
            case "longtap":
                if (arg.isEmpty()) break;
                View target = find(arg);
                // When no view matches, links in a visible WebView are tried through its
                // SiteWebView shadow.
                if (target == null) return webClick(arg) ? null : "nothing shows \"" + arg + "\"";
                Rect r = new Rect();
                target.getGlobalVisibleRect(r);
                View root = target.getRootView();
                long down = SystemClock.uptimeMillis();
                // Down and up go to the root view at the centre of the target's visible rect, so
                // normal hit-testing delivers them, and both share one down time.
                touch(root, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), down);
                // A long tap holds 100 ms past the long-press timeout, so the long press has fired
                // before the up.
                idle(verb.equals("tap") ? 50 : ViewConfiguration.getLongPressTimeout() + 100);
                touch(root, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), down);
                return null;
            case "swipe":
                // The view to swipe is found by text or id when given, else the top window's root
                // is used.
                return swipe(arg.split(" ", 2)[0], arg.contains(" ") ? find(arg.split(" ", 2)[1]) : top(windows()));
            case "type":
            case "enter":
                // "#id" names the field; otherwise the whole argument is text for the focused
                // field, or the first one.
                View field = arg.startsWith("#") ? find(arg.split(" ", 2)[0]) : field();
                if (!(field instanceof EditText)) return "no text field";
                EditText edit = (EditText) field;
                // "type #q hello" gives field q and "hello"; "type hello" gives "hello"; "type #q"
                // gives an empty string.
                String text = arg.startsWith("#") ? (arg.contains(" ") ? arg.split(" ", 2)[1] : "") : arg;
                edit.requestFocus();
                if (verb.equals("enter")) {
                    // enter fires the field's IME action through onEditorAction, falling back to
                    // DONE when none is set, so the app's editor-action listener sees it.
                    int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    edit.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                } else {
                    edit.setText(text);
                    edit.setSelection(edit.length());
                }
                return null;
            case "back":
                // Back goes to the top window, so a dialog or popup receives it before the
                // activity.
                View window = top(windows());
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return null;
            case "wait":
                // A bare wait settles for up to 10 s until 1.5 s pass unchanged; a number is
                // seconds, so "wait 0.5" idles 500 ms; anything else shows the usage.
                if (arg.isEmpty()) {
                    settle(10000, 1500);
                } else if (arg.matches("\\d+(\\.\\d+)?")) {
                    idle((long) (Double.parseDouble(arg) * 1000));
                } else {
                    break;
                }
                return null;
            case "shot":
                shot(arg.isEmpty() ? "screen.png" : arg);
                return null;
            default:
        }
        return "commands: tap|longtap TEXT|#id [@N], type [#id] TEXT, enter [#id], swipe up|down|left|right [TEXT|#id], back, wait [SECONDS], shot FILE.png, quit";
    }

    private String swipe(String direction, View target) {
        if (target == null) return "nothing to swipe";
        Rect r = new Rect();
        target.getGlobalVisibleRect(r);
        // dx and dy are -1, 0 or 1; only the four named directions make one of them non-zero.
        float dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
        float dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
        if (dx == 0 && dy == 0) return "swipe up, down, left or right";
        View root = target.getRootView();
        long down = SystemClock.uptimeMillis();
        // Starts 35% of the rect behind the centre and moves 7% per 16 ms step: swiping up a rect
        // 1000 px high centred at y 500 starts at 850, reaches 150 in ten steps and lifts there.
        float x = r.exactCenterX() - dx * r.width() * 0.35f, y = r.exactCenterY() - dy * r.height() * 0.35f;
        touch(root, MotionEvent.ACTION_DOWN, x, y, down);
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(root, MotionEvent.ACTION_MOVE, x + dx * r.width() * 0.07f * i, y + dy * r.height() * 0.07f * i, down);
        }
        idle(200);
        touch(root, MotionEvent.ACTION_UP, x + dx * r.width() * 0.7f, y + dy * r.height() * 0.7f, down);
        return null;
    }

    private static void touch(View root, int action, float x, float y, long down) {
        // Each event uses the gesture's down time and the current uptime, and is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The top window's view with this text (exact, else contained), description or "#id" (as printed, brackets or not), clickable ones first; "@N" picks the N-th. */
    private View find(String what) {
        int index = 0;
        // "@N" counts from 1: "Play @2" looks for "Play" and takes index 1.
        if (what.matches(".* @\\d+")) {
            index = Integer.parseInt(what.substring(what.lastIndexOf('@') + 1)) - 1;
            what = what.substring(0, what.lastIndexOf(" @"));
        }
        // Brackets are dropped so a description or "[#id]" printed by screen can be passed back as
        // is.
        if (what.startsWith("[") && what.endsWith("]")) what = what.substring(1, what.length() - 1);
        List<View> views = new ArrayList<>();
        collect(top(windows()), views);
        // Pass 0 wants exact text or description; pass 1 falls back to text containing the query;
        // "#id" matches the resource entry name in both.
        for (int pass = 0; pass < 2; pass++) {
            List<View> found = new ArrayList<>();
            for (View v : views) {
                String text = text(v);
                String desc = desc(v);
                boolean match = what.startsWith("#") ? what.substring(1).equals(idName(v))
                        : pass == 0 ? text.equals(what) || desc.equals(what) : !what.isEmpty() && text.contains(what);
                if (match && v.getGlobalVisibleRect(new Rect())) found.add(v);
            }
            // List.sort is stable and false sorts before true, so views clickable themselves or
            // through an ancestor come first, each group in tree order.
            found.sort(Comparator.comparing(v -> !clickable(v)));
            // Too few matches in pass 0 for the wanted index moves on to pass 1.
            if (found.size() > index) return found.get(index);
        }
        return null;
    }

    /** The focused text field of the top window, else its first. */
    private EditText field() {
        List<View> views = new ArrayList<>();
        collect(top(windows()), views);
        EditText first = null;
        for (View v : views) {
            // Takes the first EditText in tree order; a focused one found later replaces it.
            if (v instanceof EditText && (first == null || v.isFocused())) first = (EditText) v;
        }
        return first;
    }

    private static boolean clickable(View v) {
        // Climbs parents until one is not a View, which ends the walk at the root.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.isLongClickable()) return true;
        }
        return false;
    }

    private boolean webClick(String text) {
        List<View> views = new ArrayList<>();
        collect(top(windows()), views);
        for (View v : views) {
            // A WebView 1 px wide or less is skipped, as describe also prints nothing for it.
            if (v instanceof WebView && v.getWidth() > 1 && ((SiteWebView) Shadow.extract(v)).click(text)) return true;
        }
        return false;
    }

    private static void collect(View v, List<View> out) {
        // Pre-order walk that skips invisible and gone subtrees; a WebView's children are left out
        // since its page is read through the shadow.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The windows on screen: the top activity's, then its dialogs and popups (above it even when shown first). */
    private List<View> windows() {
        // The top activity's decor comes first, so top() picks the last other window when there is
        // one.
        View decor = stack.get(stack.size() - 1).get().getWindow().peekDecorView();
        List<View> decors = new ArrayList<>(), out = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) decors.add(c.get().getWindow().peekDecorView());
        out.add(decor);
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = owner(v.getContext());
            // Every stacked activity's decor and windows owned by other activities are left out; a
            // window whose context is no Activity is kept.
            if (v.getVisibility() == View.VISIBLE && !decors.contains(v) && (owner == null || owner == stack.get(stack.size() - 1).get())) out.add(v);
        }
        return out;
    }

    private static View top(List<View> windows) {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    private static Activity owner(Context c) {
        // Unwraps ContextWrapper layers until an Activity turns up; null when the chain ends
        // elsewhere.
        for (; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) return (Activity) c;
        }
        return null;
    }

    private String screen() {
        StringBuilder out = new StringBuilder("[" + stack.get(stack.size() - 1).get().getClass().getSimpleName() + "]\n");
        List<View> windows = windows();
        for (View window : windows) {
            // Every window after the first is marked popup when its class name contains "Popup",
            // else dialog.
            if (window != windows.get(0)) out.append(window.getClass().getSimpleName().contains("Popup") ? "[popup]\n" : "[dialog]\n");
            List<View> views = new ArrayList<>();
            collect(window, views);
            for (View v : views) {
                String line = describe(v);
                // Multi-line text is joined with " / " so each view stays on one line, and views
                // off screen are not listed.
                if (line != null && v.getGlobalVisibleRect(new Rect())) out.append("  ").append(line.replace("\n", " / ")).append('\n');
            }
        }
        return out.toString();
    }

    private static String describe(View v) {
        String text = text(v);
        String desc = desc(v);
        // Order matters: WebView page first, then an EditText's id with its text or hint,
        // checkable state, plain text, a bracketed description unless on a non-clickable
        // ImageView, and last a clickable leaf's "[#id]"; null keeps the view out of the listing.
        if (v instanceof WebView) return web(((SiteWebView) Shadow.extract(v)).page(), v);
        if (v instanceof EditText) return "[#" + idName(v) + ": " + (text.isEmpty() ? "(" + ((EditText) v).getHint() + ")" : text) + "]";
        if (v instanceof CompoundButton) return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + (text.isEmpty() && !idName(v).isEmpty() ? "#" + idName(v) : text);
        if (!text.isEmpty()) return text;
        if (!desc.isEmpty() && (v.isClickable() || !(v instanceof ImageView))) return "[" + desc + "]";
        if (!(v instanceof ViewGroup) && v.isClickable() && !idName(v).isEmpty()) return "[#" + idName(v) + "]";
        return null;
    }

    private static String web(Document page, View v) {
        if (page == null || v.getWidth() <= 1) return null;
        // Title, body text, then each link's text, all on one line.
        StringBuilder out = new StringBuilder("web: " + page.title() + " / " + page.body().text());
        for (Element a : page.select("a[href]")) out.append(" / link: ").append(a.text());
        return out.toString();
    }

    /** A TextView's text, or that of another view with getText() (QMUI's title view). */
    private static String text(View v) {
        try {
            // Views other than TextView are asked through reflection for a public getText();
            // without one, or with a result that is not text, the text is empty.
            Object text = v instanceof TextView ? ((TextView) v).getText() : v.getClass().getMethod("getText").invoke(v);
            return text instanceof CharSequence ? text.toString().trim() : "";
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /** The description accessibility gets (QMUI's tabs give theirs only there). */
    private static String desc(View v) {
        // A TextView's description is taken directly and untrimmed; other views' come from their
        // accessibility node and are trimmed.
        if (v instanceof TextView) return v.getContentDescription() == null ? "" : v.getContentDescription().toString();
        CharSequence desc = v.createAccessibilityNodeInfo().getContentDescription();
        return desc == null ? "" : desc.toString().trim();
    }

    private static String idName(View v) {
        try {
            // Ids above 0xFFFFFF carry a package byte as resource ids do; smaller ones, such as
            // generated ids, have no entry name, and a failed lookup also gives "".
            return v.getId() > 0xFFFFFF ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void show() {
        System.out.print(stack.isEmpty() ? "[app closed]\n" : screen());
        // Only the latest toast is printed, even when several appeared since the last screen.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            // A toast with a custom view has no text; its views are described and joined with
            // spaces instead.
            if (text == null && toast.getView() != null) {
                List<View> views = new ArrayList<>();
                collect(toast.getView(), views);
                StringBuilder b = new StringBuilder();
                for (View v : views) if (describe(v) != null) b.append(describe(v)).append(' ');
                text = b.toString().trim();
            }
            System.out.println("toast: " + text);
        }
        System.out.flush();
    }

    /** Idles until the screen stays the same for stableMs, at most maxMs. */
    private void settle(long maxMs, long stableMs) {
        String last = "";
        // Samples the screen text every 50 ms: settle(3000, 500) stops after ten unchanged samples
        // in a row, after 60 samples, or once the last activity has closed.
        for (long t = 0, same = 0; t < maxMs && same < stableMs && !stack.isEmpty(); t += 50) {
            idle(50);
            String now = stack.isEmpty() ? "" : screen();
            same = now.equals(last) ? same + 50 : 0;
            last = now;
        }
    }

    /** Lets ms pass on the main looper's clock and the wall clock alike. */
    private void idle(long ms) {
        // Time passes in 10 ms slices on both clocks, so background threads such as HTTP calls get
        // real time while the looper keeps pace; idle(25) runs slices of 10, 10 and 5, with sync
        // after each.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
            try {
                Thread.sleep(Math.min(10, ms - t));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            sync();
        }
    }

    /** Builds the activities the app started and drops the finished ones, as Android does. */
    private void sync() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the intents the shadow application recorded as started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName c = next.getComponent();
            // Intents with no component or for another package are printed and not started.
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                System.out.println("(to another app) " + next.getAction() + " " + next.getDataString());
                continue;
            }
            ActivityController<? extends Activity> last = stack.get(stack.size() - 1);
            // The old activity pauses before the new one is created and resumed, then stops and
            // saves its state, in the order Android uses.
            last.pause();
            try {
                stack.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            last.stop().saveInstanceState(new Bundle());
        }
        // Walks from the top down so removals do not shift indexes still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            stack.remove(i);
            // After removal an index below the size means the activity was not on top, so it is
            // destroyed without changing what is shown.
            if (i < stack.size()) {
                c.destroy();
                continue;
            }
            // A finishing top activity pauses, the one beneath restarts and resumes, then the
            // finished one stops and is destroyed.
            c.pause();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            c.stop().destroy();
        }
    }

    /** Draws the screen's windows, each where it is placed, into a PNG. */
    private void shot(String file) throws IOException {
        List<View> windows = windows();
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight()), at = new Rect(screen);
        for (View w : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // A window that dims what is behind it first paints black over the canvas at its dim
            // amount, so 0.5 gives alpha 127.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            // Other windows are placed inside the screen by their gravity and x/y offset, laid out
            // left to right; the base window stays at 0,0.
            if (w != base) Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, at, View.LAYOUT_DIRECTION_LTR);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
