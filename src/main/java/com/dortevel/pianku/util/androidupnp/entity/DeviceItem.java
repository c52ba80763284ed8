/*
 * Wraps a Device as the DeviceEvent passed to listeners and lists.
 */
package com.dortevel.pianku.util.androidupnp.entity;

public class DeviceItem implements DeviceEvent {
    private final Device device;

    public DeviceItem(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        // Device keeps Object's equals, so items match only when they wrap the same Device
        // instance.
        return o instanceof DeviceItem && device.equals(((DeviceItem) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
