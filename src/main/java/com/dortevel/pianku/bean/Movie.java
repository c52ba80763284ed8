/*
 * Holds one movie's image, name, url, tags, quality and score, all as strings. It is Serializable
 * so SearchActivity can pass it whole as an Intent extra. It is a MultiItemEntity so it can share
 * the home list with HomeSection.
 */
package com.dortevel.pianku.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One movie of a grid or list; item type 1 in the home list.
 */
public class Movie implements Serializable, MultiItemEntity {
    private String img;
    private String name;
    private String url;
    private String tags;
    private String quality;
    private String score;

    /**
     * Always 1, kept apart from HomeSection's 0; the two values are what the home list's adapter
     * sees to tell rows apart.
     */
    @Override
    public int getItemType() {
        return 1;
    }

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

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
