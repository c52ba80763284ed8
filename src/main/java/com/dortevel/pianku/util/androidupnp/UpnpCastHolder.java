/*
 * Both members are static, so every screen shares one value. videoUrl stays null until the player
 * assigns it.
 */
package com.dortevel.pianku.util.androidupnp;

/**
 * What a cast sends: the video URL the player sets before opening the device list, and the
 * AVTransport instance the actions address.
 */
public class UpnpCastHolder {
    public static final int DEFAULT_TARGET = 0;
    public static String videoUrl;
}
