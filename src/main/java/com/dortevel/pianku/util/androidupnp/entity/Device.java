/*
 * Immutable record of a renderer's device type, display name and AVTransport control URL, as
 * parsed from its description XML; it keeps Object's identity equals and hashCode.
 */
package com.dortevel.pianku.util.androidupnp.entity;

import java.net.URL;

/**
 * A device read from its description; controlUrl is its AVTransport control URL, or null.
 */
public class Device {
    private final DeviceType type;
    private final String friendlyName;
    /**
     * Already absolute, since describe resolves it against the description URL.
     */
    private final URL controlUrl;

    public Device(DeviceType type, String friendlyName, URL controlUrl) {
        this.type = type;
        this.friendlyName = friendlyName;
        this.controlUrl = controlUrl;
    }

    public DeviceType getType() {
        return type;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public URL getControlUrl() {
        return controlUrl;
    }
}
