/*
 * RecyclerView adapter listing devices by friendly name, with the selected one drawn in the
 * highlight color.
 */
package com.dortevel.pianku.util.androidupnp.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;

import java.util.List;

public class DevicesAdapter extends BaseQuickAdapter<DeviceItem, BaseViewHolder> {
    /**
     * Null means no row is highlighted, since equals(null) is false for every item.
     */
    private DeviceItem selectedDevice;

    public DevicesAdapter(List<DeviceItem> data) {
        super(R.layout.item_device, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceItem item) {
        helper.setText(R.id.tv_name, item.getDevice().getFriendlyName())
                .setTextColorRes(R.id.tv_name, item.equals(selectedDevice) ? R.color.text_highlight : R.color.text_content);
    }

    public void setSelectedDevice(DeviceItem deviceItem) {
        selectedDevice = deviceItem;
        // Redraws every row, because both the old and the new selection change color.
        notifyDataSetChanged();
    }
}
