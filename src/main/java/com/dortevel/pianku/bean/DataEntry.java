/*
 * Holds one suggestion title; SearchActivity runs a search for it when its row is tapped.
 */
package com.dortevel.pianku.bean;

/**
 * One search suggestion of the site.
 */
public class DataEntry {
    private String title;

    public String getTitle() {
        return title;
    }
}
