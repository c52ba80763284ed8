/*
 * Lists download resources passed in through the serialized "items" argument. Tapping one opens
 * WebActivity on that resource's URL appended to AppConstants.baseUrl. The adapter is created once
 * and reused, so when the fragment's view is rebuilt only the new RecyclerView has to be given it
 * again.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseFragment;
import com.dortevel.pianku.bean.DownloadResource.DownloadResourceItem;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.ui.activity.WebActivity;
import com.dortevel.pianku.ui.adapter.ResourceAdapter;

import java.io.Serializable;
import java.util.List;

public class DownloadResourceFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    ResourceAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_resource;
    }

    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Building the adapter only while it is null keeps the first list and click listener
        // across view re-creation.
        if (adapter == null) {
            adapter = new ResourceAdapter((List<DownloadResourceItem>) getArguments().getSerializable("items"));
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // The qualified this is needed because the listener's own adapter parameter
                    // hides the field of the same name. The item's URL is appended to the base URL
                    // to form the address that WebActivity receives.
                    intent.putExtra("url", AppConstants.baseUrl + DownloadResourceFragment.this.adapter.getItem(position).getUrl());
                    startActivity(intent);
                }
            });
        }
        mRecyclerView.setAdapter(adapter);
    }

    public static DownloadResourceFragment newInstance(List<DownloadResourceItem> items) {
        DownloadResourceFragment fragment = new DownloadResourceFragment();
        Bundle bundle = new Bundle();
        // The cast needs a list that implements Serializable, such as ArrayList; any other List
        // throws ClassCastException here.
        bundle.putSerializable("items", (Serializable) items);
        fragment.setArguments(bundle);
        return fragment;
    }

}
