/*
 * Read-only holder of uid and username. Without setters, both are filled only by deserialization,
 * and uid stays 0 until then.
 */
package com.dortevel.pianku.bean;

/**
 * The local user the API server hands out; its uid, in hex, is the session header.
 */
public class HostResult {
    private long uid;
    private String username;

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
