/*
 * Runs the "mine" screen: a horizontal strip that snaps to its start and shows either the user's
 * collections or watch history, plus rows for cache size and clearing, a Wi-Fi warning switch, an
 * update check and a QQ group link. The user library is fetched in onResume, so it is reloaded
 * each time the fragment comes back, and until the first result arrives userData is null and the
 * tab switches do nothing. The showCollections flag is shared by the tab handlers, the fetch
 * callback and the item click, which opens MovieActivity for a collection entry and PlayerActivity
 * for a history entry.
 */
package com.dortevel.pianku.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.dortevel.pianku.R;
import com.dortevel.pianku.base.BaseFragment;
import com.dortevel.pianku.base.BaseObserver;
import com.dortevel.pianku.bean.AppConfig.UpdateInfo;
import com.dortevel.pianku.bean.CollectionItem;
import com.dortevel.pianku.bean.HostResult;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.bean.UserLibrary;
import com.dortevel.pianku.http.api.AccountApi;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.ui.activity.CollectionActivity;
import com.dortevel.pianku.ui.activity.MovieActivity;
import com.dortevel.pianku.ui.activity.PlayerActivity;
import com.dortevel.pianku.ui.adapter.MineItemAdapter;
import com.dortevel.pianku.util.AppContext;
import com.dortevel.pianku.util.CacheManager;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.IntentUtils;
import com.dortevel.pianku.util.StringUtil;
import com.dortevel.pianku.util.ToastUtils;
import com.dortevel.pianku.util.prefs.LocalUserStore;
import com.dortevel.pianku.util.prefs.PrefUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MineFragment extends BaseFragment implements GravitySnapHelper.SnapListener {
    @BindView(R.id.rv_item)
    RecyclerView rv_item;
    @BindView(R.id.tv_his)
    TextView tv_his;
    @BindView(R.id.tv_collect)
    TextView tv_collect;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_cache)
    TextView tv_cache;
    @BindView(R.id.cb_wifi_warn)
    CheckBox cb_wifi_warn;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    MineItemAdapter itemAdapter = new MineItemAdapter(null);
    /**
     * Null until loadUserData's first success, then replaced by each later fetch.
     */
    UserLibrary userData;
    MaterialDialog updateDialog;
    /**
     * Defaults to true, so the first fetch fills the strip with collections.
     */
    boolean showCollections = true;

    @Override
    protected BaseApi createModel() {
        return createApi();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        rv_item.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The snap helper reports snaps to onSnap, which is empty, so it only changes how the
        // strip scrolls.
        new GravitySnapHelper(Gravity.START, false, this).attachToRecyclerView(rv_item);
        rv_item.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(this::onItemClick);
        tv_his.setOnClickListener(this::showHistory);
        tv_collect.setOnClickListener(this::showCollection);
        // The box is set from preferences before the listener is attached, so this first
        // setChecked does not write the same value back.
        cb_wifi_warn.setChecked(PrefUtil.isWifiWarn());
        cb_wifi_warn.setOnCheckedChangeListener(MineFragment::onWifiWarnChanged);
        HostResult user = LocalUserStore.load();
        // With no stored user, everything below is skipped: name, cache size and version text.
        if (user == null) return;
        if (StringUtil.isEmpty(user.getUsername())) {
            // With no username the name falls back to "YK" followed by the uid, so uid 42 shows as
            // "YK42".
            tv_name.setText("YK" + user.getUid());
        } else {
            tv_name.setText(user.getUsername());
        }
        tv_name.setOnClickListener(MineFragment::showNotOpenToast);
        // The cache size is computed on an io thread and delivered on the main thread; the ""
        // emitted here only starts the chain, because getCacheSize ignores its argument.
        Observable.just("")
                .map(MineFragment::getCacheSize)
                .subscribeOn(Schedulers.io())
                .compose(rxHelper.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object o) {
                        showCacheSize((String) o);
                    }

                    @Override
                    public void onFinish() {
                    }

                    public void showCacheSize(String cacheSize) {
                        // tv_cache is null once the view binding has been unbound, so a size that
                        // arrives after the view is gone is dropped.
                        if (tv_cache == null) return;
                        tv_cache.setText(cacheSize);
                    }

                });

        // This runs right after subscribing, so the version text appears without waiting for the
        // cache size.
        tv_version.setText("当前版本 v0.1");
    }

    @Override
    public void onSnap(int position) {

    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CollectionItem item = (CollectionItem) adapter.getItem(position);
        if (item == null) return;
        // A collection entry opens the detail page with a Movie built from its URL, cover and
        // title; a history entry goes straight to the player, with the latest play URL in "url"
        // and a MovieDetail holding the same three fields in "detail".
        if (showCollections) {
            Movie movie = new Movie();
            movie.setUrl(item.getUrl());
            movie.setImg(item.getCover());
            movie.setName(item.getTitle());
            Intent intent = new Intent(getActivity(), MovieActivity.class);
            intent.putExtra("movie", movie);
            startActivity(intent);
        } else {
            MovieDetail detail = new MovieDetail();
            detail.setMovieUrl(item.getUrl());
            detail.setName(item.getTitle());
            detail.setImg(item.getCover());
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("url", item.getLatestPlayUrl());
            intent.putExtra("detail", detail);
            startActivity(intent);
        }
    }

    private void showHistory(View v) {
        if (itemAdapter == null || userData == null) return;
        showCollections = false;
        // The active tab is drawn at 18sp in the content colour and the other at 16sp in the hint
        // colour; showCollection applies the mirror image.
        tv_collect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_his.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_his.setTextColor(ColorUtils.getColor(R.color.text_content));
        tv_collect.setTextColor(ColorUtils.getColor(R.color.text_hint));
        // showCollections is changed before setList, so later clicks are handled for the list now
        // shown.
        itemAdapter.setList(userData.getHistories());
    }

    private void showCollection(View v) {
        if (itemAdapter == null || userData == null) return;
        showCollections = true;
        tv_collect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_his.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_collect.setTextColor(ColorUtils.getColor(R.color.text_content));
        tv_his.setTextColor(ColorUtils.getColor(R.color.text_hint));
        itemAdapter.setList(userData.getCollections());
    }

    /**
     * The view binding attaches a debouncing listener to each of these six ids and calls this
     * method with the clicked view.
     */
    @OnClick({R.id.ll_qq, R.id.tv_all, R.id.fl_clear, R.id.rl_wifi_warn, R.id.fl_check_update, R.id.fl_feedback})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_check_update: {
                ((AccountApi) model)
                        .fetchVersion()
                        .compose(rxHelper.applySchedulers())
                        .subscribe(new BaseObserver() {
                            @Override
                            public void onNext(@NonNull Object o) {
                                showUpdateDialog((UpdateInfo) o);
                            }

                            @Override
                            public void onFinish() {
                            }

                            public void showUpdateDialog(@NonNull UpdateInfo updateInfo) {
                                // 2 is the version code of this build
                                if (updateInfo.getVersionCode() > 2) {
                                    // A forced update makes the dialog neither cancelable with
                                    // back nor dismissable by a tap outside. With autoDismiss off,
                                    // the update and backup buttons leave it open, and only the
                                    // negative button closes it, through updateDialog.
                                    updateDialog = new MaterialDialog.Builder(getContext())
                                            .title("有更新 v" + updateInfo.getVersionName())
                                            .content(updateInfo.getUpdateDescription())
                                            .cancelable(!updateInfo.isForce())
                                            .autoDismiss(false)
                                            .canceledOnTouchOutside(!updateInfo.isForce())
                                            .positiveText("更新")
                                            .onPositive((dialog, which) -> onDownloadClick(updateInfo, dialog, which))
                                            .neutralText("备用更新")
                                            .onNeutral((dialog, which) -> onBackupDownloadClick(updateInfo, dialog, which))
                                            .negativeText("下次再说")
                                            .onNegative(this::onDismissClick)
                                            .build();
                                    updateDialog.show();
                                } else {
                                    ToastUtils.showSuccess("已是最新版本");
                                }
                            }

                            private void onDownloadClick(UpdateInfo updateInfo,
                                                         @NonNull MaterialDialog dialog,
                                                         @NonNull DialogAction which) {
                                IntentUtils.openUrl(getContext(), updateInfo.getDownloadUrl());
                            }

                            private static void onBackupDownloadClick(UpdateInfo updateInfo,
                                                                      @NonNull MaterialDialog dialog,
                                                                      @NonNull DialogAction which) {
                                // The backup path copies the web address from the update info to
                                // the clipboard and passes it, with a notice text, to IntentUtils.
                                IntentUtils.copyToClipboard(updateInfo.getWebAddress());
                                IntentUtils.openFileWithMimeType(updateInfo.getWebAddress(), "地址已复制, 请到浏览器中打开");
                            }

                            private void onDismissClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                // Dismisses through the field instead of the dialog argument; both
                                // refer to the dialog built above.
                                updateDialog.dismiss();
                            }

                        });
                break;
            }
            case R.id.fl_clear: {
                // Glide's disk cache has to be cleared off the main thread, hence subscribeOn(io);
                // the emitted 1 only starts the chain, and onClearResult ignores it.
                Observable.just(1).doOnNext(MineFragment::clearDiskCache)
                        .subscribeOn(Schedulers.io())
                        .compose(rxHelper.applySchedulers())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver() {
                            @Override
                            public void onNext(@NonNull Object o) {
                                onClearResult((Integer) o);
                            }

                            @Override
                            public void onFinish() {
                                // Skipped once the view has been unbound, since tv_cache is then
                                // null; otherwise a toast confirms the clear and the size is read
                                // again.
                                if (tv_cache == null) return;
                                ToastUtils.showSuccess("清理成功!");
                                tv_cache.setText(CacheManager.getInstance().getCacheSize());
                            }

                            public void onClearResult(@NonNull Integer i) {

                            }

                        });
                break;
            }
            // Feedback and the QQ row fall through to the same group link; openQq's boolean result
            // is not checked here.
            case R.id.fl_feedback:
            case R.id.ll_qq: {
                openQq("YOUR_QQ_GROUP_KEY");
                break;
            }
            case R.id.rl_wifi_warn: {
                // performClick toggles the checkbox, which fires onWifiWarnChanged and saves the
                // new value, so the whole row acts as the switch.
                cb_wifi_warn.performClick();
                break;
            }
            case R.id.tv_all: {
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
            }
        }
    }

    /**
     * The string parameter exists only to fit Rx's map function; the size text comes from
     * CacheManager.
     */
    private static String getCacheSize(String s) throws Throwable {
        return CacheManager.getInstance().getCacheSize();
    }

    /**
     * Takes the Integer only to fit doOnNext's consumer signature.
     */
    private static void clearDiskCache(Integer i) throws Throwable {
        Glide.get(AppContext.getAppContext()).clearDiskCache();
    }

    private static void onWifiWarnChanged(CompoundButton compoundButton, boolean isChecked) {
        PrefUtil.setWifiWarn(isChecked);
    }

    private static void showNotOpenToast(View v) {
        ToastUtils.showNormal("暂未开放！");
    }

    private void loadUserData() {
        ((AccountApi) model).fetchUser().subscribe(new BaseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                showUserData((UserLibrary) o);
            }

            @Override
            public void onFinish() {
                // The same unbind guard as for tv_cache; the bar is hidden once the request
                // finishes.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            public void showUserData(@NonNull UserLibrary userLibrary) {
                userData = userLibrary;
                // The refreshed library is shown on whichever tab is active, so a resume keeps the
                // user's tab.
                if (showCollections) {
                    itemAdapter.setList(userData.getCollections());
                } else {
                    itemAdapter.setList(userData.getHistories());
                }
            }

        });
    }

    // Opens the QQ group join page for the given key; returns false when no app can handle it.
    public boolean openQq(String key) {
        // The key is appended unchanged to the end of the query.
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        // Any exception from startActivity leads to false, not only the lack of a handling app.
        try {
            startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * model is cast to AccountApi for every request, so createApi has to keep returning one.
     */
    protected AccountApi createApi() {
        return new AccountApi();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        // loadUserData runs on every resume, the first one included, so coming back from another
        // screen refreshes collections and history.
        super.onResume();
        loadUserData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }
}
