/*
 * Mirrors registry changes into DeviceRepository; calls arrive on the search thread, which the
 * repository's copy-on-write list allows.
 */
package com.dortevel.pianku.util.androidupnp.service.manager;

import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;
import com.dortevel.pianku.util.androidupnp.entity.DeviceRepository;
import com.dortevel.pianku.util.androidupnp.service.Registry;

/**
 * Keeps DeviceRepository in step with the registry.
 */
public class UpnpRegistryListener implements Registry.Listener {
    @Override
    public void deviceAdded(DeviceItem deviceItem) {
        DeviceRepository.getInstance().add(deviceItem);
    }

    @Override
    public void deviceRemoved(DeviceItem deviceItem) {
        // Removal matches by DeviceItem equality, which rests on the wrapped Device's identity.
        DeviceRepository.getInstance().remove(deviceItem);
    }
}
