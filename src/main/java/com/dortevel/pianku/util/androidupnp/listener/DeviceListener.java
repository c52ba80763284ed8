/*
 * Receives found and lost devices relayed by DeviceRegistry from the registry.
 */
package com.dortevel.pianku.util.androidupnp.listener;

import com.dortevel.pianku.util.androidupnp.entity.DeviceEvent;

/**
 * Called on the search thread.
 */
public interface DeviceListener {
    void onDeviceAdded(DeviceEvent deviceEvent);

    void onDeviceRemoved(DeviceEvent deviceEvent);
}
