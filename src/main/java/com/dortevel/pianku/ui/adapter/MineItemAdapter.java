/*
 * Binds CollectionItem entries to cover cards with a title and a latest-played label, loading each
 * cover with Glide, center-cropped and rounded by 3 dp.
 */
package com.dortevel.pianku.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.CollectionItem;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.StringUtil;

import java.util.List;

public class MineItemAdapter extends BaseQuickAdapter<CollectionItem, BaseViewHolder> {

    public MineItemAdapter(List<CollectionItem> data) {
        super(R.layout.item_mine_movie, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectionItem item) {
        bindMineItem(helper, item);
    }

    protected void bindMineItem(BaseViewHolder helper, CollectionItem data) {
        // Only the last item gets 15 dp of right padding, which gives the row an end margin. Every
        // other item is reset to 0 because a recycled holder keeps the padding from its previous
        // position. Left, top and bottom padding stay as they are.
        if (helper.getAdapterPosition() == getData().size() - 1) {
            helper.itemView.setPadding(helper.itemView.getPaddingLeft(),
                    helper.itemView.getPaddingTop(),
                    DensityUtils.dp2px(15),
                    helper.itemView.getPaddingBottom());
        } else {
            helper.itemView.setPadding(helper.itemView.getPaddingLeft(),
                    helper.itemView.getPaddingTop(),
                    0,
                    helper.itemView.getPaddingBottom());
        }

        ImageView iv_img = helper.getView(R.id.iv_img);
        Glide.with(iv_img.getContext())
                .load(data.getCover())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(3))))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(iv_img);

        helper.setText(R.id.tv_name, data.getTitle());
        // The label is gone when the latest play title is empty. Its text is still set on the next
        // line, so a hidden label just holds the empty value.
        helper.setGone(R.id.tv_watch, StringUtil.isEmpty(data.getLatestPlayTitle()));
        helper.setText(R.id.tv_watch, data.getLatestPlayTitle());
    }
}
