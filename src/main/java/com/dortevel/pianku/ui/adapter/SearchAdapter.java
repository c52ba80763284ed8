/*
 * Binds Movie search results to rows with a name, tags and a cover, for a list with load-more
 * paging. Unlike the grid adapters, it leaves the cover size to the item_search layout and rounds
 * the corners by 5 dp.
 */
package com.dortevel.pianku.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.util.DensityUtils;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<Movie, BaseViewHolder> implements LoadMoreModule {

    public SearchAdapter(List<Movie> data) {
        super(R.layout.item_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Movie item) {
        bindSearchItem(helper, item);
    }

    protected void bindSearchItem(BaseViewHolder helper, Movie data) {
        ImageView iv_img = helper.getView(R.id.iv_img);
        helper.setText(R.id.tv_name, data.getName());
        // Tags are set as they come, without hiding the view when they are empty, unlike the
        // recommendation cards.
        helper.setText(R.id.tv_tags, data.getTags());

        // Glide ties the load to the image view's context and, on a recycled view, replaces the
        // earlier request for that view.
        Glide.with(iv_img.getContext())
                .load(data.getImg())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(5))))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(iv_img);
    }
}
