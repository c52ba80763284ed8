/*
 * getItemType always returns 0, which lets the multi-type home list tell this header apart from a
 * Movie, whose type is 1.
 */
package com.dortevel.pianku.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Header row of a home section; item type 0 in the home list.
 */
public class HomeSection implements MultiItemEntity {
    private String name;

    @Override
    public int getItemType() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
