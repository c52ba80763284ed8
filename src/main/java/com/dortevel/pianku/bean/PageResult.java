/*
 * hasMore defaults to false, so a result whose flag was never set reads as the last page.
 * SearchActivity raises its page counter only when the flag is true.
 */
package com.dortevel.pianku.bean;

import java.util.List;

/**
 * One page of results; hasMore tells whether a next page exists.
 */
public class PageResult<T> {
    private List<T> results;
    private boolean hasMore;

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
