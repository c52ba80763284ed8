/*
 * Runs the app's main screen: a top bar with a search button, five pages switched from a bottom
 * navigation bar, and a host switch. Each page fragment is created on first use in switchTab, then
 * hidden or shown in one FrameLayout rather than replaced. onAttachFragment refills the fields for
 * fragments the fragment manager attaches. initData restores the saved host into
 * AppConstants.baseUrl, fetches the remote config, may post a sticky "UPDATE" event, and may show
 * a notice dialog. The host switch builds a list from the stored config, speed-tests every host,
 * and writes the chosen one to AppConstants.baseUrl and HostPrefs.
 */
package com.dortevel.pianku.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseActivity;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.base.BaseResponseObserver;
import com.dortevel.pianku.bean.AppConfig;
import com.dortevel.pianku.bean.AppConfig.UpdateInfo;
import com.dortevel.pianku.bean.HostItem;
import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.api.ConfigApi;
import com.dortevel.pianku.http.api.UserService;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.ui.adapter.HostSwitchAdapter;
import com.dortevel.pianku.ui.fragment.AnimeFragment;
import com.dortevel.pianku.ui.fragment.HomeFragment;
import com.dortevel.pianku.ui.fragment.MineFragment;
import com.dortevel.pianku.ui.fragment.MovieFragment;
import com.dortevel.pianku.ui.fragment.TvFragment;
import com.dortevel.pianku.util.DialogUtils;
import com.dortevel.pianku.util.IntentUtils;
import com.dortevel.pianku.util.LogUtils;
import com.dortevel.pianku.util.ToastUtils;
import com.dortevel.pianku.util.prefs.ConfigStore;
import com.dortevel.pianku.util.prefs.HostPrefs;
import com.dortevel.pianku.util.prefs.NoticePrefs;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.topbar) QMUITopBarLayout topBar;
    @BindView(R.id.frame_content) FrameLayout frame_content;
    @BindView(R.id.bottom_navigation_bar) BottomNavigationBar bottomNavigationBar;
    @BindView(R.id.tv_switch) TextView tv_switch;

    /**
     * 当前选中的页面索引
     */
    private int currentIndex;

    /**
     * 线路管理
     */
    HostSwitchAdapter hostAdapter;
    /**
     * Kept so onDestroy can dismiss them. switchDialog is built once and reused. updateDialog is
     * rebuilt for each "UPDATE" event. noticeDialog is built only when the home hint is on, so it
     * may stay null.
     */
    MaterialDialog switchDialog, updateDialog, noticeDialog;

    /**
     * Each stays null until its page is first shown or its fragment is attached. switchTab and
     * hideAllFragments check for null before using them.
     */
    HomeFragment homeFragment;
    MovieFragment movieFragment;
    TvFragment tvFragment;
    AnimeFragment animeFragment;
    MineFragment mineFragment;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    protected BaseApi createModel() {
        return createApi();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With a sticky registration, an "UPDATE" or "SWITCH_HOST" event posted as sticky earlier
        // is still delivered to this activity.
        EventBus.getDefault().registerSticky(this);
        topBar.setTitleGravity(Gravity.LEFT);
        topBar.addRightImageButton(R.drawable.icon_search, R.id.right_image).setOnClickListener(this::onSearchClick);
        topBar.setTitle("  首页");

        // 初始化底边导航栏
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.icon_home, "首页"))
                .addItem(new BottomNavigationItem(R.drawable.icon_movie, "电影"))
                .addItem(new BottomNavigationItem(R.drawable.icon_tv, "剧集"))
                .addItem(new BottomNavigationItem(R.drawable.icon_anime, "动漫"))
                .addItem(new BottomNavigationItem(R.drawable.icon_mine, "我的"))
                .setFirstSelectedPosition(0).initialise();

        // The tab listener is attached only after this line, so the first page is added by calling
        // switchTab directly.
        switchTab(0);

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switchTab(position);
            }
            @Override
            public void onTabUnselected(int position) {}
            @Override
            public void onTabReselected(int position) {}
        });
        // Only the saved host name is shown here. The host URL itself is put back into
        // AppConstants.baseUrl in initData.
        tv_switch.setText(HostPrefs.getDefaultHostName());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ((UserService) model).fetchLocalUser().subscribe(new BaseObserver<HostResult>() {
            @Override
            public void onNext(@NonNull HostResult result) { }
            @Override
            public void onFinish() {}
        });
        // 恢复保存的线路
        if(!HostPrefs.getDefaultHost().isEmpty()) { AppConstants.baseUrl = HostPrefs.getDefaultHost(); }
        // 拉取配置, 有新版本时发出粘性"UPDATE"事件
        new ConfigApi().fetchConfig().subscribe(new BaseObserver<AppConfig>() {
            @Override
            public void onNext(@NonNull AppConfig config) {
                // The check passes only for a versionCode above 2: 3 posts the event, while 2 or a
                // null updateInfo does nothing. The sticky post stays until update() removes it.
                if(config.getUpdateInfo() != null && config.getUpdateInfo().getVersionCode() > 2) { EventBus.getDefault().postSticky(config.getUpdateInfo(), "UPDATE"); }
            }
            @Override
            public void onFinish() {}
        });

        // When the home hint has been turned off, the notice dialog is neither built nor shown.
        if(!NoticePrefs.isHomeHint()) { return; }

        noticeDialog = new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("1.页面数据加载慢或者失败请点击最上面切换线路\n" +
                        "2.视频加载不出来可以换源看看,目前推荐用快播云\n" +
                        "3.晚上用的人比较多，视频加载可能比较慢\n\n" +
                        "有bug可以反馈给我尝试解决,软件用的不爽不要骂，卸载就行，我没求着你用也没赚你一毛钱！")
                .checkBoxPrompt("不再提示", false, (button, checked) -> onNoticeCheckChanged(button, checked))
                .onPositive((dialog, action)->onNoticeConfirm(dialog, action))
                .positiveText("知道了")
                .build();
        // Unchecking and then confirming leaves the hint on, because only the checkbox state at
        // confirm time is read.
        noticeDialog.show();
    }

    private void onSearchClick(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * The checkbox state is read only when the user confirms, in onNoticeConfirm, so this listener
     * does nothing.
     */
    private static void onNoticeCheckChanged(CompoundButton button, boolean checked) {}

    /**
     * The notice is marked read only when dialog.isPromptCheckBoxChecked() is true at confirm time.
     */
    private static void onNoticeConfirm(MaterialDialog dialog, DialogAction action) {
        if(dialog.isPromptCheckBoxChecked()) { NoticePrefs.disableHomeHint(); }
    }

    /**
     * 切换页面
     *
     * @param position 要切换的页面索引
     */
    private void switchTab(int position) {
        // A single transaction hides every page created so far, then adds or shows only the target
        // page. Pages are hidden rather than removed, so each keeps its fragment instance between
        // switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);

        // A position outside 0..4 hides every page and shows none. currentIndex is still set to
        // that position.
        switch (position) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.frame_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                topBar.setTitle("  首页");
                break;
            case 1:
                if (movieFragment == null) {
                    movieFragment = new MovieFragment();
                    transaction.add(R.id.frame_content, movieFragment);
                } else {
                    transaction.show(movieFragment);
                }
                topBar.setTitle("  电影");
                break;
            case 2:
                if (tvFragment == null) {
                    tvFragment = new TvFragment();
                    transaction.add(R.id.frame_content, tvFragment);
                } else {
                    transaction.show(tvFragment);
                }
                topBar.setTitle("  剧集");
                break;
            case 3:
                if (animeFragment == null) {
                    animeFragment = new AnimeFragment();
                    transaction.add(R.id.frame_content, animeFragment);
                } else {
                    transaction.show(animeFragment);
                }
                topBar.setTitle("  动漫");
                break;
            case 4:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.frame_content, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                topBar.setTitle("  我的");
                break;
        }
        currentIndex = position;
        // commitAllowingStateLoss lets the switch go ahead even after the activity state has been
        // saved. Such a change may then be missing when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏全部
     * @param transaction
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // The null checks skip pages that have not been created yet.
        if (homeFragment != null) { transaction.hide(homeFragment); }
        if (mineFragment != null) { transaction.hide(mineFragment); }
        if (animeFragment != null) { transaction.hide(animeFragment); }
        if (tvFragment != null) { transaction.hide(tvFragment); }
        if (movieFragment != null) { transaction.hide(movieFragment); }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (homeFragment == null && fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        } else if (mineFragment == null && fragment instanceof MineFragment) {
            mineFragment = (MineFragment) fragment;
        } else if (movieFragment == null && fragment instanceof MovieFragment) {
            movieFragment = (MovieFragment) fragment;
        } else if (animeFragment == null && fragment instanceof AnimeFragment) {
            animeFragment = (AnimeFragment) fragment;
        } else if (tvFragment == null && fragment instanceof TvFragment) {
            tvFragment = (TvFragment) fragment;
        }
    }

    protected UserService createApi() {
        return new UserService();
    }

    /**************************   线路切换   **************************************/

    /**
     * 测试线路可用性
     */
    private void speedTestHosts() {
        // Resets each nonzero time to 0, then starts one request per host. On the first call every
        // useTime is still 0 from construction, so switchDialog.notifyItemChanged is not reached before
        // switchDialog exists.
        for(int i = 0; i<hostAdapter.getData().size(); i++) {
            // The item's old time is cleared and its row redrawn before the new request starts, so
            // results from earlier tests are not left on screen.
            HostItem item = hostAdapter.getItem(i);
            if(item.getUseTime() != 0) {
                item.setUseTime(0);
                switchDialog.notifyItemChanged(i);
            }
            // 测速
            ((UserService) model).fetchResponse(item.getHost()).subscribe(new BaseResponseObserver(item.getHost()) {
                @Override
                public void onRequestFinished(String host, long useTime) {
                    LogUtils.logMessage("http: " + host + "====useTime:" + useTime);
                    // The reply reports only a host string. The first item whose host starts with
                    // that string gets the measured time and has its row redrawn, and break stops
                    // the search there.
                    for(int i = 0; i < hostAdapter.getItemCount(); i++) {
                        if (hostAdapter.getItem(i).getHost().startsWith(host)) {
                            hostAdapter.getItem(i).setUseTime(useTime);
                            switchDialog.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 切换线路
     * @param view
     */
    public void switchHost(View view) {
        // The host list and the first speed test happen once. Each config entry is split on "@":
        // "X@Y" gives host "X" and name "Y". An entry with no "@" throws at parts[1], and text after a
        // second "@" is dropped.
        if(hostAdapter == null) {
            AppConfig config = ConfigStore.load();
            List<HostItem> data = new ArrayList<>();
            for(String host : config.getHosts()) {
                String[] parts = host.split("@");
                String name = parts[1];
                String domain = parts[0];
                data.add(new HostItem(name, domain, 0));
            }
            // hostAdapter is set here and never cleared, so it works as a once-only flag: later
            // calls skip straight to the dialog.
            hostAdapter = new HostSwitchAdapter(data);
            // A tap on a row goes to onHostSelected with that row's position.
            hostAdapter.setOnItemClickListener((adapter, view1, position)->onHostSelected(adapter, view1, position));
            speedTestHosts();
        }

        // The dialog wraps the same adapter, so speed results written into the items show up in
        // its list. autoDismiss(false) keeps it open when "重新测速" is pressed. It closes only in
        // onHostSelected.
        if(switchDialog == null) {
            switchDialog = new MaterialDialog.Builder(this)
                    .adapter(hostAdapter, new LinearLayoutManager(this))
                    .title("选择线路")
                    .content("请选择最优线路！")
                    .positiveText("重新测速")
                    .canceledOnTouchOutside(false).onPositive((dialog, action)->retestHosts(dialog, action))
                    .autoDismiss(false)
                    .build();
        }
        switchDialog.show();
    }

    private void onHostSelected(BaseQuickAdapter adapter, View view, int position) {
        // A null item means the position has no entry, and the tap is ignored.
        HostItem item = hostAdapter.getItem(position);
        if(item == null) { return; }
        // The new host takes effect at once through AppConstants.baseUrl. Host and name are also
        // saved, so initData and initView can restore them on the next start. Only the home page
        // is refreshed, through initListener.
        AppConstants.baseUrl = item.getHost();
        ToastUtils.showSuccess("已切换到 " + item.getName());
        tv_switch.setText(item.getName());
        HostPrefs.setDefaultHost(item.getHost());
        HostPrefs.setDefaultHostName(item.getName());
        if(homeFragment != null) {homeFragment.initListener(); }
        switchDialog.dismiss();
    }

    private void retestHosts(MaterialDialog dialog, DialogAction action) {
        ToastUtils.showWarning("测速中, 请稍后");
        // Runs the same reset-and-test pass as the first open. Results arrive one by one through
        // onRequestFinished.
        speedTestHosts();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_HOST")
    public void switchHostByPost(String data) {
        // The String payload is ignored. switchHost is called with a null view, which its body
        // never reads.
        switchHost(null);
    }

    /**************************  更新逻辑  *************************************/

    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE")
    public void update(UpdateInfo updateInfo) {
        // For a forced update, back and outside touches can't close the dialog, and the negative
        // button reads "退出应用" and ends the process. Otherwise it reads "下次再说" and only dismisses.
        // autoDismiss(false) keeps the dialog open after "更新" or "备用更新".
        updateDialog = new MaterialDialog.Builder(this)
                .title("有更新 v" + updateInfo.getVersionName())
                .content(updateInfo.getUpdateDescription())
                .cancelable(!updateInfo.isForce())
                .autoDismiss(false)
                .canceledOnTouchOutside(!updateInfo.isForce())
                .positiveText("更新").onPositive((dialog,action)->onDownloadUpdate(updateInfo,dialog,action))
                .neutralText("备用更新").onNeutral((dialog,action)->onCopyWebAddress(updateInfo,dialog,action))
                .negativeText(updateInfo.isForce()? "退出应用" : "下次再说").onNegative((dialog,action)->onUpdateCancel(updateInfo,dialog,action))
                .build();
        updateDialog.show();
        // Removing the sticky event stops a later registration from showing the same dialog again.
        EventBus.getDefault().removeStickyEvent(UpdateInfo.class, "UPDATE");
    }

    private void onDownloadUpdate(UpdateInfo updateInfo, MaterialDialog dialog, DialogAction action) {
        // The dialog stays open after this, because autoDismiss is off.
        IntentUtils.openUrl(this, updateInfo.getDownloadUrl());
    }

    private static void onCopyWebAddress(UpdateInfo updateInfo, MaterialDialog dialog, DialogAction action) {
        // The web address goes to the clipboard before the next call shows text saying it was
        // copied.
        IntentUtils.copyToClipboard(updateInfo.getWebAddress());
        IntentUtils.openFileWithMimeType(updateInfo.getWebAddress(), "地址已复制, 请到浏览器中打开");
    }

    private void onUpdateCancel(UpdateInfo updateInfo, MaterialDialog dialog, DialogAction action) {
        // For a forced update, finish runs first, then the process is killed, with System.exit(0)
        // as a further stop. An exception is only printed.
        if(updateInfo.isForce()) {
            try {
                finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the update, switch and notice dialogs before the window goes away.
        DialogUtils.dismissAll(updateDialog, switchDialog, noticeDialog);
        super.onDestroy();
    }

    @Override
    protected void initListener() { }
}
