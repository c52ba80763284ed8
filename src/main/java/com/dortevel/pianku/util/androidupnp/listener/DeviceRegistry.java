/*
 * Bridges Registry.Listener to a DeviceListener that can be swapped from any thread.
 */
package com.dortevel.pianku.util.androidupnp.listener;

import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;
import com.dortevel.pianku.util.androidupnp.service.Registry;

/**
 * Hands the registry's devices to the DeviceListener set, or to nobody while it is null.
 */
public class DeviceRegistry implements Registry.Listener {
    private volatile DeviceListener listener;

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void deviceAdded(DeviceItem deviceItem) {
        // Reads the volatile field once, so a setListener(null) racing with this call can't turn
        // the null check into a NullPointerException.
        DeviceListener l = listener;
        if (l != null) l.onDeviceAdded(deviceItem);
    }

    @Override
    public void deviceRemoved(DeviceItem deviceItem) {
        DeviceListener l = listener;
        if (l != null) l.onDeviceRemoved(deviceItem);
    }
}
