/*
 * Lists HostItem names, each showing either a progress bar or a time label chosen from getUseTime.
 */
package com.dortevel.pianku.ui.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.HostItem;

import java.util.List;

public class HostSwitchAdapter extends BaseQuickAdapter<HostItem, BaseViewHolder> {

    public HostSwitchAdapter(List<HostItem> data) {
        super(R.layout.item_host_switch, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HostItem item) {
        bindHostSwitchItem(helper, item);
    }

    protected void bindHostSwitchItem(BaseViewHolder helper, HostItem data) {
        helper.setText(R.id.tv_name, data.getName());

        ProgressBar progressBar = helper.getView(R.id.progressBar);
        TextView tv_useTime = helper.getView(R.id.tv_useTime);
        // useTime works as a state. 0 shows the progress bar and hides the label, -1 shows FAIL,
        // and any other value is shown in milliseconds, so 120 becomes "120ms". Both views are set
        // in each branch because holders are reused.
        if(data.getUseTime() == 0){
            progressBar.setVisibility(View.VISIBLE);
            tv_useTime.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            tv_useTime.setVisibility(View.VISIBLE);
            tv_useTime.setText(data.getUseTime() == -1 ? "FAIL" : data.getUseTime() + "ms");
        }
    }
}
