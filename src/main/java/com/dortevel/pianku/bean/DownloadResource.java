/*
 * Groups download entries under one heading. The entry list is held by reference, not copied. Both
 * levels implement Serializable, so a whole group can travel inside a serialized MovieDetail.
 */
package com.dortevel.pianku.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One download group of a movie page (its heading as type) with its entries.
 */
public class DownloadResource implements Serializable {
    private String type;
    private List<DownloadResourceItem> items;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the same list instance that was set, so changes made through it show in this group;
     * it is null until setItems runs.
     */
    public List<DownloadResourceItem> getItems() {
        return items;
    }

    public void setItems(List<DownloadResourceItem> items) {
        this.items = items;
    }

    /**
     * One download entry: title, site-relative page url, link text and size text.
     */
    public static class DownloadResourceItem implements Serializable {
        private String name;
        private String url;
        private String link;
        private String size;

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

        /**
         * link and size have setters but no getters here, so in this code they are only ever
         * written.
         */
        public void setLink(String link) {
            this.link = link;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
