/*
 * Null-tolerant checks for whether a device can be cast to.
 */
package com.dortevel.pianku.util.androidupnp.util;

import com.dortevel.pianku.util.androidupnp.entity.Device;
import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;

public class DeviceUtil {
    public static boolean isInvalid(DeviceItem deviceItem) {
        // A null item, a null device and a missing control URL all count as invalid.
        return deviceItem == null || isInvalid(deviceItem.getDevice());
    }

    /**
     * A device without an AVTransport control URL can't be cast to.
     */
    public static boolean isInvalid(Device device) {
        return device == null || device.getControlUrl() == null;
    }
}
