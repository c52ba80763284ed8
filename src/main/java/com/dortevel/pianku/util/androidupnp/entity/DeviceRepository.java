/*
 * Process-wide list of known devices, filled by UpnpRegistryListener as the registry adds and
 * drops renderers; the copy-on-write list lets several threads write and iterate without locks.
 */
package com.dortevel.pianku.util.androidupnp.entity;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices known to the app, written from the search thread and the main thread.
 */
public class DeviceRepository {
    private static final DeviceRepository INSTANCE = new DeviceRepository();
    private final List<DeviceItem> devices = new CopyOnWriteArrayList<>();

    public static DeviceRepository getInstance() {
        return INSTANCE;
    }

    public void setDevices(Collection<DeviceItem> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    public void add(DeviceItem deviceItem) {
        // Skips an item equal to one already listed, so repeated add calls keep a single entry.
        if (!devices.contains(deviceItem)) devices.add(deviceItem);
    }

    public void remove(DeviceItem deviceItem) {
        devices.remove(deviceItem);
    }

    public void clear() {
        devices.clear();
    }
}
