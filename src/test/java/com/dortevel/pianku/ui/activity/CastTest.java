/*
 * Robolectric tests for casting from PlayerActivity to the renderer that TestEnv serves, with
 * SiteWebView standing in for the page engine. setUp starts the player on the first episode of a
 * title and waits until it is prepared. Each test then opens the TV popup through deviceListItem,
 * which waits for the discovered renderer's row to be bound, and acts on that row. Every test
 * destroys the activity itself, and tearDown restores the shared renderer's play setting.
 */
package com.dortevel.pianku.ui.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.launcher.SiteWebView;
import com.dortevel.pianku.ui.view.DiVideoPlayer;
import com.dortevel.pianku.util.androidupnp.entity.Device;
import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;
import com.dortevel.pianku.util.androidupnp.entity.DeviceType;
import com.dortevel.pianku.util.androidupnp.listener.DeviceRegistry;
import com.dortevel.pianku.util.androidupnp.service.ClingUpnpService;
import com.dortevel.pianku.util.prefs.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import stubs.RendererServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteWebView.class)
public class CastTest {
    /**
     * The Robolectric application, used to build intents and to inspect bind and receiver state
     * through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayerActivity> controller;
    private DiVideoPlayer player;

    /** The player with the title's first episode playing; binding ClingUpnpService gives a real instance. */
    @Before
    public void setUp() throws IOException {
        TestEnv.start();
        // Set before the activity is built, so the player starts with this preference already off.
        PrefUtil.setWifiWarn(false);
        // Makes bindService for ClingUpnpService connect to the binder of a real service created
        // by Robolectric, so discovery and control run through it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClingUpnpService.class),
                Robolectric.setupService(ClingUpnpService.class).onBind(null));
        MovieDetail detail = new MovieDetail();
        detail.setName("风起南洋");
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra("url", TestEnv.site.url() + "/play/2-1-1.html").putExtra("detail", detail)).setup();
        player = controller.get().videoPlayer;
        // Tests start only once the player reports it is prepared, so a cast always has a video to
        // send.
        TestEnv.waitFor("playback", player::getPrepared);
    }

    @After
    public void tearDown() {
        // The renderer is shared through TestEnv, so a refusal set by one test must not reach the
        // next.
        TestEnv.renderer.setRefusePlay(false);
    }

    /** The TV button lists the renderer found by SSDP; picking it casts the playing video; leaving the player unbinds. */
    @Test
    public void tvButtonCastsThePlayingVideo() {
        View renderer = deviceListItem();
        assertEquals(RendererServer.NAME, ((TextView) renderer.findViewById(R.id.tv_name)).getText().toString());
        renderer.performClick();
        // The cast runs asynchronously, so the success toast is awaited before the renderer's
        // state is read.
        TestEnv.waitFor("the cast", () -> ShadowToast.showedToast("正在投放"));
        assertEquals(TestEnv.site.url() + "/media/2-1-1.m3u8", TestEnv.renderer.currentUri());
        assertEquals("PLAYING", TestEnv.renderer.transportState());
        // Destroying the activity must unbind the service and unregister the receiver for the
        // playing action, as the two checks after it assert.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.dortevel.pianku.util.androidupnp.action.playing")));
    }

    /** A play the renderer refuses tells the user. */
    @Test
    public void refusedCastShowsFailure() {
        TestEnv.renderer.setRefusePlay(true);
        deviceListItem().performClick();
        TestEnv.waitFor("the failure", () -> ShadowToast.showedToast("投放失败"));
        controller.pause().stop().destroy();
    }

    /** A device the list never showed (not a renderer) leaving keeps the list as it is. */
    @Test
    public void unlistedDeviceLeavingKeepsTheList() {
        View renderer = deviceListItem();
        // Calls the popup's registry listener directly, reached by reflection through castPopup,
        // with a MediaServer device that the list never showed.
        ReflectionHelpers.<DeviceRegistry>getField(ReflectionHelpers.getField(player, "castPopup"), "deviceRegistryListener")
                .deviceRemoved(new DeviceItem(new Device(new DeviceType("urn:schemas-upnp-org:device:MediaServer:1"), "NAS", null)));
        // Gives any posted list change 50 ms to run before checking that the first row is
        // unchanged.
        TestEnv.idle(50);
        assertEquals(RendererServer.NAME, ((TextView) renderer.findViewById(R.id.tv_name)).getText().toString());
        controller.pause().stop().destroy();
    }

    private View deviceListItem() {
        player.findViewById(R.id.iv_tv).performClick();
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        // Waits until position 0 has a holder with a tv_name view, so the renderer row has been
        // bound and not merely the list shown.
        TestEnv.waitFor("the renderer", () -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}
