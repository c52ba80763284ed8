/*
 * Feeds BannerItem data to a banner carousel: onCreateHolder inflates one item_banner page per
 * view holder, and onBindView fills that holder's image and title from the item at each position.
 * The holder looks up both child views once, so binding does no view lookups.
 */
package com.dortevel.pianku.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.BannerItem;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner图片适配器
 */
public class BannerImageAdapter extends BannerAdapter<BannerItem, BannerImageAdapter.BannerViewHolder> {

    /**
     * 创建一个BannerViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType viewType
     */
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the banner's RecyclerView attaches the returned view
        // itself; the parent is passed only so that the layout params in item_banner are resolved
        // against it.
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    /**
     * 绑定数据
     *
     * @param holder   ViewHolder
     * @param data     数据源
     * @param position position
     * @param size     大小
     */
    @Override
    public void onBindView(BannerViewHolder holder, BannerItem data, int position, int size) {
        // CenterCrop runs before RoundedCorners, so the 25-pixel corners are cut from the already
        // cropped bitmap. The load is tied to the image view's context, and each new image
        // cross-fades in over the previous one.
        Glide.with(holder.imageView.getContext())
                .load(data.getImg())
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(25)))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(holder.imageView);
        holder.titleView.setText(data.getName());
    }

    public BannerImageAdapter(List<BannerItem> mDatas) {
        super(mDatas);
    }

    /**
     * Holds the banner page's image and title views, found by iv_img and tv_name when the holder
     * is created.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;

        public BannerViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.iv_img);
            this.titleView = view.findViewById(R.id.tv_name);
        }
    }

}
