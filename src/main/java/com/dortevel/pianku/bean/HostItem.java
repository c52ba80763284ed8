/*
 * name and host are fixed at construction. Only useTime has a setter, so the speed test rewrites
 * it in place on the same object.
 */
package com.dortevel.pianku.bean;

/**
 * One site host of the switch dialog; useTime is the speed test in ms, 0 while testing, -1 failed.
 */
public class HostItem {
    private String name;
    private String host;
    private long useTime;

    public HostItem(String name, String host, long useTime) {
        this.name = name;
        this.host = host;
        this.useTime = useTime;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }
}
