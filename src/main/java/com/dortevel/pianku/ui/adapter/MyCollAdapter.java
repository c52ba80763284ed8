/*
 * Binds collection items to grid cards for a list that supports the library's load-more paging.
 * Each card is a third of the screen wide, with a cover 10 dp narrower and about 1.447 times as
 * tall, rounded by 3 dp. The card also shows the title and an optional line for the latest play.
 */
package com.dortevel.pianku.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.CollectionItem;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.ScreenUtils;
import com.dortevel.pianku.util.StringUtil;

import java.util.List;

public class MyCollAdapter extends BaseQuickAdapter<CollectionItem, BaseViewHolder> implements LoadMoreModule {

    public MyCollAdapter(List<CollectionItem> data) {
        super(R.layout.item_coll, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectionItem item) {
        bindMyCollItem(helper, item);
    }

    protected void bindMyCollItem(BaseViewHolder helper, CollectionItem data) {
        ConstraintLayout clItem = helper.getView(R.id.cl_item);
        ImageView ivImg = helper.getView(R.id.iv_img);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPlay = helper.getView(R.id.tv_play);

        RecyclerView.LayoutParams clItemLP = (RecyclerView.LayoutParams) clItem.getLayoutParams();
        // This is the same sizing rule as the home cards: with a 1080 px screen and dp2px(10)
        // returning 30, the card is 360 px wide and the cover 330 × 477.
        clItemLP.width = ScreenUtils.getScreenWidth() / 3;
        clItem.setLayoutParams(clItemLP);

        ConstraintLayout.LayoutParams ivImgLP = (ConstraintLayout.LayoutParams) ivImg.getLayoutParams();
        ivImgLP.width = ScreenUtils.getScreenWidth() / 3 - DensityUtils.dp2px(10);
        ivImgLP.height = (int) (ivImgLP.width * 1.44736);
        ivImg.setLayoutParams(ivImgLP);

        Glide.with(ivImg.getContext())
                .load(data.getCover())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(3))))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(ivImg);

        tvName.setText(data.getTitle());

        // The line shows only when a latest play title exists, prefixed with "观看到: ". Otherwise it
        // is set to gone, which also hides a line left visible on a recycled holder.
        if (StringUtil.isNotEmpty(data.getLatestPlayTitle())) {
            tvPlay.setVisibility(View.VISIBLE);
            tvPlay.setText("观看到: " + data.getLatestPlayTitle());
        } else {
            tvPlay.setVisibility(View.GONE);
        }
    }
}
