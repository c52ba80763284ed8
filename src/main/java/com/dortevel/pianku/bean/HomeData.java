/*
 * Pairs the banner list with a list of MultiItemEntity rows, the adapter library's interface that
 * lets one list hold rows of different kinds, each reporting its own item type.
 */
package com.dortevel.pianku.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class HomeData {
    private List<BannerItem> banners;
    private List<MultiItemEntity> items;

    public List<BannerItem> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerItem> banners) {
        this.banners = banners;
    }

    public List<MultiItemEntity> getItems() {
        return items;
    }

    public void setItems(List<MultiItemEntity> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "HomeData{" +
                "banners=" + banners +
                ", items=" + items +
                '}';
    }
}
