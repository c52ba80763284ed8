/*
 * Pairs a display name with a key, both plain strings with no checks, so either may be null until
 * set.
 */
package com.dortevel.pianku.bean;

/**
 * One filter choice: the label shown and the key put in the list URL.
 */
public class Category {
    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
