/*
 * Map from description URL to DeviceItem, guarded by the instance lock; listener calls run after
 * the lock is released, so a slow listener never holds up getDevices on another thread.
 */
package com.dortevel.pianku.util.androidupnp.service;

import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices found, by description URL. Listeners are told on the search thread.
 */
public class Registry {
    public interface Listener {
        void deviceAdded(DeviceItem deviceItem);

        void deviceRemoved(DeviceItem deviceItem);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * LinkedHashMap keeps discovery order for getDevices.
     */
    private final Map<String, DeviceItem> devices = new LinkedHashMap<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<DeviceItem> getDevices() {
        // Returns a copy, so callers may iterate while a search changes the map.
        return new ArrayList<>(devices.values());
    }

    synchronized boolean contains(String location) {
        return devices.containsKey(location);
    }

    void addDevice(String location, DeviceItem deviceItem) {
        synchronized (this) {
            // put replaces an entry at the same location, and listeners are still told
            // deviceAdded.
            devices.put(location, deviceItem);
        }
        for (Listener l : listeners) l.deviceAdded(deviceItem);
    }

    /**
     * Drops the devices whose location is not in the given set.
     */
    void retainDevices(Set<String> locations) {
        List<DeviceItem> removed = new ArrayList<>();
        synchronized (this) {
            // Iterates a copy of the keys, since removing from the live key set while looping over
            // it would throw ConcurrentModificationException.
            for (String location : new ArrayList<>(devices.keySet())) {
                if (!locations.contains(location)) removed.add(devices.remove(location));
            }
        }
        for (DeviceItem d : removed) {
            for (Listener l : listeners) l.deviceRemoved(d);
        }
    }
}
