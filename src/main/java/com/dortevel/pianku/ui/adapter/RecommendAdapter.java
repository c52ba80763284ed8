/*
 * Binds Movie recommendations in the same third-width card layout as the home movie items, for a
 * list with load-more paging. Cover size and Glide loading (10 dp corners) match the home cards.
 * The tags and score lines show only when their text is present.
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
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.ScreenUtils;
import com.dortevel.pianku.util.StringUtil;

import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<Movie, BaseViewHolder> implements LoadMoreModule {

    public RecommendAdapter(List<Movie> data) {
        super(R.layout.item_anime, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Movie item) {
        bindRecommendItem(helper, item);
    }

    protected void bindRecommendItem(BaseViewHolder helper, Movie data) {
        ConstraintLayout clItem = helper.getView(R.id.cl_item);
        ImageView ivImg = helper.getView(R.id.iv_img);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvTags = helper.getView(R.id.tv_tags);
        TextView tvScore = helper.getView(R.id.tv_score);

        RecyclerView.LayoutParams clItemLP = (RecyclerView.LayoutParams) clItem.getLayoutParams();
        clItemLP.width = ScreenUtils.getScreenWidth() / 3;
        clItem.setLayoutParams(clItemLP);

        ConstraintLayout.LayoutParams ivImgLP = (ConstraintLayout.LayoutParams) ivImg.getLayoutParams();
        // Same sizing rule as the home cards: with a 720 px screen and dp2px(10) returning 20, the
        // card is 240, the cover width 220 and the height (int)(220 × 1.44736) = 318.
        ivImgLP.width = ScreenUtils.getScreenWidth() / 3 - DensityUtils.dp2px(10);
        ivImgLP.height = (int) (ivImgLP.width * 1.44736);
        ivImg.setLayoutParams(ivImgLP);

        Glide.with(ivImg.getContext())
                .load(data.getImg())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(10))))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(ivImg);

        tvName.setText(data.getName());

        // Visibility is set in both branches because a recycled holder keeps the state it had for
        // the previous movie.
        if (StringUtil.isNotEmpty(data.getTags())) {
            tvTags.setVisibility(View.VISIBLE);
            tvTags.setText(data.getTags());
        } else {
            tvTags.setVisibility(View.GONE);
        }

        // Only the score decides whether this line shows; quality is joined to it by two spaces,
        // so quality HD with score 7.9 reads "HD  7.9分".
        if (StringUtil.isNotEmpty(data.getScore())) {
            tvScore.setVisibility(View.VISIBLE);
            tvScore.setText(data.getQuality() + "  " + data.getScore() + "分");
        } else {
            tvScore.setVisibility(View.GONE);
        }
    }
}
