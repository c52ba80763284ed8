/*
 * Shows each DownloadResourceItem of a DownloadResource as a row holding its name.
 */
package com.dortevel.pianku.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.DownloadResource;

import java.util.List;

public class ResourceAdapter extends BaseQuickAdapter<DownloadResource.DownloadResourceItem, BaseViewHolder> {

    /**
     * The given list becomes the adapter's data, and each row is inflated from the item_resource
     * layout.
     */
    public ResourceAdapter(List<DownloadResource.DownloadResourceItem> data) {
        super(R.layout.item_resource, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadResource.DownloadResourceItem item) {
        bindResourceItem(helper, item);
    }

    protected void bindResourceItem(BaseViewHolder helper, DownloadResource.DownloadResourceItem data) {
        helper.setText(R.id.tv_title, data.getName());
    }
}
