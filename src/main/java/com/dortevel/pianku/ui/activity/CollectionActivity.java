package com.dortevel.pianku.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.ui.fragment.CollFragment;
import com.dortevel.pianku.ui.fragment.FragmentStateListAdapter;
import com.dortevel.pianku.util.ColorUtils;
import com.qmuiteam.qmui.b.e;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2;
import com.qmuiteam.qmui.widget.tab.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages, the collection list and the play history, each a CollFragment, under a tab segment
 * bound to a ViewPager2.
 */
public class CollectionActivity extends BaseActivity {

    @BindView(R.id.topbar) QMUITopBarLayout topBar;
    @BindView(R.id.tabSegment) QMUITabSegment2 mTabSegment;
    @BindView(R.id.pager) ViewPager2 viewPager;

    List<CollFragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_collection;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        topBar.setTitleGravity(Gravity.LEFT);
        topBar.a().setOnClickListener(this::onBackClick);

        // One builder instance serves both tabs, so the full chain of settings is repeated for
        // each tab.
        c tabBuilder = mTabSegment.a();
        mTabSegment.a(tabBuilder.a("收藏列表")
                .a(e.a(15), e.a(15))
                .b(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.white))
                .a(this));
        mTabSegment.a(tabBuilder.a("播放记录")
                .a(e.a(15), e.a(15))
                .b(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.white))
                .a(this));

        // spae is used for both the scroll-mode item spacing and the left and right padding, so
        // the two stay equal.
        int spae = e.a(this, 20);
        mTabSegment.setIndicator(new com.qmuiteam.qmui.widget.tab.e(e.a(this, 3), false, false));
        mTabSegment.setMode(0);
        mTabSegment.setItemSpaceInScrollMode(spae);
        mTabSegment.setupWithViewPager(viewPager);
        mTabSegment.setPadding(spae, 0, spae, 0);

        // Fragment order must match the tab order above: index 0 is "COLLECTION" under the first
        // tab and index 1 is "HISTORY" under the second.
        fragments.add(CollFragment.newInstance("COLLECTION"));
        fragments.add(CollFragment.newInstance("HISTORY"));
        viewPager.setAdapter(new FragmentStateListAdapter<>(this, fragments));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    private void onBackClick(View view) {
        finish();
    }
}
