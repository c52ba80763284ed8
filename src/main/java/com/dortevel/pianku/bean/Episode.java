/*
 * Pairs an episode label with its page url. It is Serializable so that it can sit inside the
 * episode lists of a serialized MovieDetail.
 */
package com.dortevel.pianku.bean;

import java.io.Serializable;

/**
 * One episode of a play line: its label and page.
 */
public class Episode implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
