/*
 * Shows download resources grouped by type, with one tab and one page per group. initView reads
 * the list passed in the intent extra "downloadData". It also sets up the toolbar, whose back
 * arrow finishes the activity, configures the scrollable tab strip and sizes the status-bar
 * spacer. initData then adds one tab and one DownloadResourceFragment for each resource, in list
 * order, and hands the fragments to a FragmentListAdapter. initData depends on resources having
 * been assigned in initView first.
 */
package com.dortevel.pianku.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.bean.DownloadResource;
import com.dortevel.pianku.ui.adapter.FragmentListAdapter;
import com.dortevel.pianku.ui.fragment.DownloadResourceFragment;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.IntentUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;

import java.util.ArrayList;
import java.util.List;

public class DownloadResourceActivity extends BaseActivity {

    @BindView(R.id.toolbar) Toolbar mToolBar;
    @BindView(R.id.tabSegment) QMUITabSegment mTabSegment;
    @BindView(R.id.viewPager) ViewPager mViewPage;
    @BindView(R.id.view_space) View view_space;

    List<Fragment> fragments = new ArrayList<>();
    /**
     * Assigned from the intent in initView. If the extra is absent it stays null, and the for-each
     * loop in initData throws NullPointerException.
     */
    List<DownloadResource> resources;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_download_resource;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The cast is unchecked, so elements of the wrong type only fail when an element is used
        // in initData.
        resources = (List<DownloadResource>) getIntent().getSerializableExtra("downloadData");

        setSupportActionBar(mToolBar);//关联到actionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("资源下载");

        mToolBar.setNavigationOnClickListener(this::onBackClick);

        int space = QMUIDisplayHelper.dp2px(this, 20);
        // The indicator is a 2 dp bar. The 20 dp space below is used both for the gap between tabs
        // and for the strip's left and right padding.
        mTabSegment.setIndicator(new com.qmuiteam.qmui.widget.tab.QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPage, false);
        mTabSegment.setPadding(space, 0, space, 0);

        // With a translucent status bar, view_space gets full width and the status bar height.
        // Otherwise it is GONE and takes no space.
        if(IntentUtils.isTranslucentStatusBarSupported()) {
            view_space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(this)));
        } else {
            view_space.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        // Tab i and fragments[i] come from the same resource, so tab order and page order match.
        // For example, resources [A, B] give tabs A, B over pages holding A's and B's items.
        for(DownloadResource resource : resources) {
            mTabSegment.addTab(tabBuilder
                    .setText(resource.getType())
                    .setTextSize(QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(15))
                    .setColor(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.white))
                    .build(this));

            fragments.add(DownloadResourceFragment.newInstance(resource.getItems()));
        }

        // The adapter is created once, after the loop, with the complete fragment list and the
        // support fragment manager.
        mViewPage.setAdapter(new FragmentListAdapter<>(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void initListener() {

    }

    private void onBackClick(View view) {
        finish();
    }
}
