package com.dortevel.pianku.util.androidupnp.entity;

/**
 * What a DeviceListener receives: a found device, always a DeviceItem.
 */
public interface DeviceEvent {
}
