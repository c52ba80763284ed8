/*
 * Shows a list of DataEntry rows, each inflated from item_searchsimilar with the entry's title
 * written into tv_name; the list passed to the constructor becomes the adapter's data.
 */
package com.dortevel.pianku.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.DataEntry;

import java.util.List;

public class SearchSimilarAdapter extends BaseQuickAdapter<DataEntry, BaseViewHolder> {
    public SearchSimilarAdapter(List<DataEntry> entryList) {
        super(R.layout.item_searchsimilar, entryList);
    }

    @Override
    protected void convert(BaseViewHolder holder, DataEntry data) {
        holder.setText(R.id.tv_name, data.getTitle());
    }
}
