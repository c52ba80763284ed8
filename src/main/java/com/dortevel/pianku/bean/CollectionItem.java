/*
 * Read-only holder of an entry's title, cover, url and last-played title and url. With no setters,
 * the fields are filled only by deserialization and otherwise stay null.
 */
package com.dortevel.pianku.bean;

/**
 * One collected or watched movie from the API server; the latestPlay fields stay empty for a
 * collection.
 */
public class CollectionItem {
    private String title;
    private String cover;
    private String url;
    private String latestPlayTitle;
    private String latestPlayUrl;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getLatestPlayTitle() {
        return latestPlayTitle;
    }

    public String getLatestPlayUrl() {
        return latestPlayUrl;
    }
}
