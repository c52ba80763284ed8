/*
 * Holds two lists of the same CollectionItem type, collections and histories; both stay null until
 * set, so callers must handle null rather than an empty list.
 */
package com.dortevel.pianku.bean;

import java.util.List;

public class UserLibrary {
    private List<CollectionItem> collections;
    private List<CollectionItem> histories;


    public List<CollectionItem> getCollections() {
        return collections;
    }

    public void setCollections(List<CollectionItem> collections) {
        this.collections = collections;
    }

    public List<CollectionItem> getHistories() {
        return histories;
    }

    public void setHistories(List<CollectionItem> histories) {
        this.histories = histories;
    }
}
