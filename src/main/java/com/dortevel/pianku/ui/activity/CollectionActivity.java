/*
 * Shows two pages, a collection list and a play history, under a scrollable tab strip linked to a
 * ViewPager2. initView does all the setup. The top bar gets a back button that finishes the
 * activity. Two white tabs are added, the strip is tied to the pager, and two CollFragment
 * instances keyed "COLLECTION" and "HISTORY" are handed to a FragmentStateListAdapter. initData
 * and initListener are left empty.
 */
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {

    @BindView(R.id.topbar) QMUITopBarLayout topBar;
    @BindView(R.id.tabSegment) QMUITabSegment2 mTabSegment;
    @BindView(R.id.pager) ViewPager2 viewPager;

    /**
     * Order matters here: index 0 is the collection page and index 1 the history page, matching
     * the order the tabs are added in initView.
     */
    List<CollFragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_collection;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        topBar.setTitleGravity(Gravity.LEFT);
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);

        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        // Both tabs reuse one builder. Each call sets text, size and colour again before build, so
        // nothing carries over from the first tab to the second.
        mTabSegment.addTab(tabBuilder.setText("收藏列表")
                .setTextSize(QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(15))
                .setColor(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.white))
                .build(this));
        mTabSegment.addTab(tabBuilder.setText("播放记录")
                .setTextSize(QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(15))
                .setColor(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.white))
                .build(this));

        // space is used for both the scroll-mode item spacing and the left and right padding, so
        // the two stay equal.
        int space = QMUIDisplayHelper.dp2px(this, 20);
        // The indicator is a 3 dp bar. The left and right padding set below reuse the same 20 dp
        // space as the item spacing.
        mTabSegment.setIndicator(new com.qmuiteam.qmui.widget.tab.QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 3), false, false));
        mTabSegment.setMode(QMUITabSegment2.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(viewPager);
        mTabSegment.setPadding(space, 0, space, 0);

        fragments.add(CollFragment.newInstance("COLLECTION"));
        fragments.add(CollFragment.newInstance("HISTORY"));
        // Pages come from the two-entry fragments list filled just above, one page per tab.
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
