/*
 * Wraps a list of DataEntry values under one field named data.
 */
package com.dortevel.pianku.bean;

import java.util.List;

public class ListResponse {
    private List<DataEntry> data;

    public List<DataEntry> getData() {
        return data;
    }

    public void setData(List<DataEntry> data) {
        this.data = data;
    }
}
