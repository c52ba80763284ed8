/*
 * Process-wide entry point for casting: it holds the bound ClingUpnpService, forwards search to
 * it, filters the registry's devices to MediaRenderers, remembers the device the user picked, and
 * polls that device's transport state into broadcasts. setUpnpService must come before
 * setRegistryListener and search, which dereference the service; release undoes them.
 */
package com.dortevel.pianku.util.androidupnp.service.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortevel.pianku.util.androidupnp.UpnpCastHolder;
import com.dortevel.pianku.util.androidupnp.control.PlayController;
import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;
import com.dortevel.pianku.util.androidupnp.entity.DeviceType;
import com.dortevel.pianku.util.androidupnp.service.ClingUpnpService;
import com.dortevel.pianku.util.androidupnp.service.Registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpnpManager {
    /** Where the SSDP search goes; runs and tests point it at a renderer on loopback. */
    public static String ssdpHost = "239.255.255.250";
    public static int ssdpPort = 1900;
    /**
     * Serves both as the ST header of the M-SEARCH and as the type filter in getDevices.
     */
    public static final DeviceType serviceType = new DeviceType("urn:schemas-upnp-org:device:MediaRenderer:1");

    private static final UpnpManager INSTANCE = new UpnpManager();
    /**
     * Captures the state token after the tag, skipping leading whitespace, e.g. PLAYING from
     * <CurrentTransportState>PLAYING</CurrentTransportState>.
     */
    private static final Pattern STATE = Pattern.compile("<CurrentTransportState>\\s*([^<\\s]+)");

    private volatile ClingUpnpService upnpService;
    private UpnpRegistryListener registryListener;
    private volatile DeviceItem selectedDevice;

    public static UpnpManager getInstance() {
        return INSTANCE;
    }

    public void setUpnpService(ClingUpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void setRegistryListener(UpnpRegistryListener registryListener) {
        this.registryListener = registryListener;
        // Throws NullPointerException if no service is set yet, since getRegistry returns null
        // then.
        getRegistry().addListener(registryListener);
    }

    /** Null while no service is set. */
    public Registry getRegistry() {
        ClingUpnpService service = upnpService;
        return service == null ? null : service.getRegistry();
    }

    public void search() {
        // Same precondition: the service must be set.
        upnpService.search();
    }

    /** The found devices of type serviceType; empty while no service is set. */
    public Collection<DeviceItem> getDevices() {
        List<DeviceItem> devices = new ArrayList<>();
        Registry registry = getRegistry();
        if (registry == null) return devices;
        for (DeviceItem d : registry.getDevices()) {
            // Exact string match on the URN, so a device reporting any other type string, such as
            // MediaRenderer:2, is left out.
            if (d.getDevice().getType().getType().equals(serviceType.getType())) devices.add(d);
        }
        return devices;
    }

    public void selectDevice(DeviceItem deviceItem) {
        selectedDevice = deviceItem;
    }

    public DeviceItem getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Asks the selected renderer for its transport state on another thread, again every 250 ms
     * while it is transitioning (at most 20 times), and broadcasts each new state to ctx as
     * com.dortevel.pianku.util.androidupnp.action.playing, .paused_playback, .stopped or
     * .transitioning.
     */
    public void bindPlayer(Context ctx) {
        // Captured once, so selecting another device later doesn't redirect a poll already
        // running.
        DeviceItem deviceItem = selectedDevice;
        new Thread(() -> {
            try {
                String last = "";
                // The first request always runs; later ones only while the last state was
                // transitioning. With 20 tries and 19 pauses of 250 ms, polling stops after about
                // 4.75 s of sleeps plus request time.
                for (int i = 0; i < 20 && (i == 0 || last.equals("transitioning")); i++) {
                    if (i > 0) Thread.sleep(250);
                    Matcher m = STATE.matcher(PlayController.invoke(deviceItem.getDevice().getControlUrl(), "GetTransportInfo",
                            "<InstanceID>" + UpnpCastHolder.DEFAULT_TARGET + "</InstanceID>"));
                    // A reply without the state tag ends the thread quietly, with no broadcast.
                    if (!m.find()) return;
                    String state = m.group(1).toLowerCase(Locale.ROOT);
                    // Broadcasts only on change: TRANSITIONING, TRANSITIONING, PLAYING sends two
                    // intents, .transitioning then .playing.
                    if (!state.equals(last)) {
                        ctx.sendBroadcast(new Intent("com.dortevel.pianku.util.androidupnp.action." + state));
                    }
                    last = state;
                }
            } catch (IOException | InterruptedException e) {
                Log.w("UpnpManager", "GetTransportInfo", e);
            }
        }, "upnp-state").start();
    }

    /** bindPlayer holds ctx only until the state settles, so there is nothing to drop. */
    public void unbindPlayer(Context ctx) {
    }

    /** Forgets the service, the registry listener and the selected device. */
    public void release() {
        Registry registry = getRegistry();
        // Removes the listener before clearing upnpService, because getRegistry returns null once
        // the service is gone.
        if (registry != null && registryListener != null) registry.removeListener(registryListener);
        registryListener = null;
        upnpService = null;
        selectedDevice = null;
    }
}
