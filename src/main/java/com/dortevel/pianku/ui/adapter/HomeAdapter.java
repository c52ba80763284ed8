/*
 * Binds a mixed home list of section titles and movie cards for a RecyclerView. The constructor
 * maps item type 0 to the title layout and type 1 to the movie layout. The library picks each
 * row's type from the item's MultiItemEntity type, and convert dispatches on the holder's view
 * type. It binds either a HomeSection name, or a Movie card sized to a third of the screen width
 * with its cover loaded by Glide.
 */
package com.dortevel.pianku.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dortevel.pianku.R;
import com.dortevel.pianku.bean.HomeSection;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.ScreenUtils;

import java.util.List;

public class HomeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public HomeAdapter(List<MultiItemEntity> data) {
        super(data);
        // 最后一个参数为布局文件
        addItemType(0, R.layout.item_title);
        addItemType(1, R.layout.item_anime);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindHomeItem(helper, item);
    }

    protected void bindHomeItem(BaseViewHolder helper, MultiItemEntity data) {

        switch (helper.getItemViewType()) {
            case 0:
                // The cast relies on type-0 items being HomeSection objects and type-1 items being
                // Movie objects; any other entity that reports one of these types throws
                // ClassCastException here.
                HomeSection section = (HomeSection) data;
                TextView tv_title = helper.getView(R.id.tv_title);
                tv_title.setText(section.getName());
                break;
            case 1:
                Movie movie = (Movie) data;
                ConstraintLayout cl_item = helper.getView(R.id.cl_item);
                ImageView iv_img = helper.getView(R.id.iv_img);
                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_tags = helper.getView(R.id.tv_tags);
                TextView tv_score = helper.getView(R.id.tv_score);

                // Each card is a third of the screen wide, so three fit per row; integer division
                // drops the remainder, so a 1000 px screen gives 333.
                RecyclerView.LayoutParams clItemLP = (RecyclerView.LayoutParams) cl_item.getLayoutParams();
                clItemLP.width = ScreenUtils.getScreenWidth() / 3;
                cl_item.setLayoutParams(clItemLP);

                ConstraintLayout.LayoutParams ivImgLP = (ConstraintLayout.LayoutParams) iv_img.getLayoutParams();
                // The cover is 10 dp narrower than the card and about 1.447 times as tall as it is
                // wide, truncated to int. With a 1080 px screen and dp2px(10) returning 30, the
                // card is 360, the cover width 330 and the height (int)(330 × 1.44736) = 477.
                ivImgLP.width = ScreenUtils.getScreenWidth() / 3 - DensityUtils.dp2px(10);
                ivImgLP.height = (int) (ivImgLP.width * 1.44736);
                iv_img.setLayoutParams(ivImgLP);

                // CenterCrop runs before RoundedCorners, so the corners are cut on the already
                // cropped image; the cross-fade animates the cover in.
                Glide.with(iv_img.getContext())
                        .load(movie.getImg())
                        .apply(new RequestOptions()
                                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(10))))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(iv_img);

                tv_name.setText(movie.getName());
                tv_tags.setText(movie.getTags());
                // Quality and score are joined by two spaces with 分 appended, so quality HD and
                // score 8.5 give "HD  8.5分".
                tv_score.setText(movie.getQuality() + "  " + movie.getScore() + "分");

                break;
        }
    }
}
