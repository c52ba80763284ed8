/*
 * Drives the main screen's host switcher: it waits for the home list and stored config, opens the
 * host dialog from the label and waits for each row's speed result. It then retests, picks the
 * unreachable host and finally goes back to the first one. The extra host points at
 * TestEnv.closedUrl(), so its row must show FAIL. After switching to it, the failed home reload
 * must reopen the dialog.
 */
package com.dortevel.pianku.ui.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.util.prefs.ConfigStore;
import com.dortevel.pianku.util.prefs.HostPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostSwitchTest {
    /**
     * Static so the extra host is added to TestEnv.api only once per JVM, though setUp runs before
     * every test; it is also the expected base URL after the switch.
     */
    private static String closed;

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
        if (closed == null) {
            closed = TestEnv.closedUrl();
            TestEnv.api.addHost("备用线路", closed);
        }
    }

    @Test
    public void labelOpensHostDialogAndPickSwitchesHost() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BaseQuickAdapter<?, ?> homeList = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.homeFragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        // The config check matches the stored entry form "url@name", so the wait ends only once
        // the added host has reached ConfigStore.
        TestEnv.waitFor("home and config loaded", () -> !homeList.getData().isEmpty() && ConfigStore.load().getHosts().contains(closed + "@备用线路"));
        assertEquals("线路一", activity.tv_switch.getText().toString());

        activity.tv_switch.performClick();
        MaterialDialog dialog = activity.switchDialog;
        assertTrue(dialog.isShowing());
        assertEquals("选择线路", dialog.getTitleView().getText().toString());
        // Rows are found by name rather than assumed from position; a missing name leaves -1,
        // which binds no view holder, so time() stays "" and the wait below never succeeds.
        int site = -1, dead = -1;
        for (int i = 0; i < activity.hostAdapter.getItemCount(); i++) {
            String name = activity.hostAdapter.getItem(i).getName();
            if (name.equals("线路一")) site = i;
            if (name.equals("备用线路")) dead = i;
        }
        // Copied into locals that are never reassigned, because the lambdas below may only capture
        // effectively final variables.
        int siteRow = site, deadRow = dead;
        RecyclerView list = dialog.getRecyclerView();
        // Polls until the reachable host shows a time such as "120ms" and the closed host shows
        // "FAIL"; time() returns "" until a row is bound and its time view is shown.
        TestEnv.waitFor("speed test", () -> time(list, siteRow).matches("\\d+ms") && time(list, deadRow).equals("FAIL"));
        assertEquals("备用线路", ((TextView) list.findViewHolderForAdapterPosition(deadRow).itemView.findViewById(R.id.tv_name)).getText().toString());

        // The positive button does not close the dialog but starts a retest: a toast appears and
        // the first host's useTime is reset to 0 until new results arrive.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("测速中, 请稍后", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.hostAdapter.getItem(siteRow).getUseTime());
        TestEnv.waitFor("speed retest", () -> activity.hostAdapter.getItem(siteRow).getUseTime() > 0 && time(list, deadRow).equals("FAIL"));

        // Switching takes effect at once (base URL, toast, label, dialog dismissed); only the home
        // reload against the closed URL is asynchronous, and its failure shows the dialog again.
        list.findViewHolderForAdapterPosition(deadRow).itemView.performClick();
        assertEquals(closed, AppConstants.baseUrl);
        assertEquals("已切换到 备用线路", ShadowToast.getTextOfLatestToast());
        assertEquals("备用线路", activity.tv_switch.getText().toString());
        assertFalse(dialog.isShowing());
        TestEnv.waitFor("failed reload reopens the dialog", dialog::isShowing);

        // Emptying the list makes the later wait prove a fresh load from the restored host rather
        // than seeing old data.
        homeList.setList(new ArrayList<>());
        list.findViewHolderForAdapterPosition(siteRow).itemView.performClick();
        assertEquals(TestEnv.site.url(), AppConstants.baseUrl);
        assertEquals(TestEnv.site.url(), HostPrefs.getDefaultHost());
        assertEquals("线路一", HostPrefs.getDefaultHostName());
        assertEquals("线路一", activity.tv_switch.getText().toString());
        TestEnv.waitFor("home reloaded", () -> !homeList.getData().isEmpty());
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
    }

    /**
     * Returns "" while the row has no view holder, no tv_useTime view, or that view is not shown,
     * so callers can keep polling.
     */
    private static String time(RecyclerView list, int row) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        TextView view = holder == null ? null : holder.itemView.findViewById(R.id.tv_useTime);
        return view == null || !view.isShown() ? "" : view.getText().toString();
    }
}
