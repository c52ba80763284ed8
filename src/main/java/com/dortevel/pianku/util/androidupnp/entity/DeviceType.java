/*
 * Holds a UPnP device type URN; devices are compared by this string, as UpnpManager.getDevices
 * does.
 */
package com.dortevel.pianku.util.androidupnp.entity;

public class DeviceType {
    private final String type;

    public DeviceType(String type) {
        this.type = type;
    }

    /**
     * The full URN, e.g. urn:schemas-upnp-org:device:MediaRenderer:1.
     */
    public String getType() {
        return type;
    }
}
