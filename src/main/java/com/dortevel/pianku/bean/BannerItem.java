/*
 * Plain holder of a slide's image, name and target url. Each is a string that its accessors set
 * and read with no checks, so any field may be null until set.
 */
package com.dortevel.pianku.bean;

/**
 * One banner slide: image, title and the page it opens.
 */
public class BannerItem {
    private String img;
    private String name;
    private String url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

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
