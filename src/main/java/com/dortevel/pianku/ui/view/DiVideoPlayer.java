/*
 * Extends a GSY standard player with a custom layout. The layout adds a bottom bar with collect,
 * cast and more-menu buttons, 15-second skip buttons, speed and aspect-ratio popups, and a clock
 * shown in fullscreen. Entering fullscreen makes the base class create a second full-window player
 * instance. startWindowFullscreen and cloneParams copy the prepared flag, the popups and the
 * more-menu listener onto that instance, and the speed and aspect-ratio handlers act on it through
 * getFullWindowPlayer. The prepared flag, set when the media reports ready, gates casting,
 * auto-rotation on resume and the release in releaseAll. User choices leave the view as EventBus
 * posts tagged "COLLECT" and "SELECT_PLAY_METHOD", or through PlayerEventListener.
 */
package com.dortevel.pianku.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dortevel.pianku.R;
import com.dortevel.pianku.util.DateUtils;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.DialogUtils;
import com.dortevel.pianku.util.FullscreenOrientationHelper;
import com.dortevel.pianku.util.IntentUtils;
import com.dortevel.pianku.util.StringUtil;
import com.dortevel.pianku.util.androidupnp.UpnpCastHolder;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.text.SimpleDateFormat;

import moe.codeest.enviews.ENDownloadView;

import org.simple.eventbus.EventBus;

public class DiVideoPlayer extends StandardGSYVideoPlayer {

    ImageView playLastButton;
    LinearLayout bottomBar;
    QMUIFloatLayout linesLayout;
    ImageView collectButton;
    //其他播放器
    ImageView moreButton;
    //投屏
    ImageView tvButton;
    public TextView progressText;
    public TextView netSpeedText;
    public TextView switchText;
    public TextView timeText;

    private TextView rewindText;
    private TextView forwardText;
    private TextView pictureText;
    private TextView speedText;

    PlaySettingPopup settingsPopup;
    /**
     * startWindowFullscreen hands this and castPopup to the fullscreen instance, so both windows
     * hold the same popup objects.
     */
    PlayMenuPopup sidePanel;
    SpeedPopup speedPopup;
    ScreeningPopup castPopup;
    AspectRatioPopup showTypePopup;
    /**
     * Created in init with auto-rotation off. onPrepared and onVideoResume turn rotation on, the
     * lock button toggles it, and pause and release turn it off.
     */
    FullscreenOrientationHelper orientationHelper;
    MaterialDialog moreDialog;

    private int pendingState = 0;
    /**
     * Step of both skip buttons in seconds; for example 15 becomes 15000 ms when added to a
     * position. At 0 the seek methods do nothing, and most changeUi* overrides return before
     * touching the skip buttons' visibility.
     */
    int seekSeconds = 15;
    /**
     * Hour:minute format for timeText, which is refreshed on entering fullscreen and on blank-area
     * taps there.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private PlayerEventListener eventListener;
    /**
     * Set true in onPrepared and false in releaseAndReset. cloneParams copies it to the other
     * instance, so the fullscreen player sees the same readiness.
     */
    private Boolean prepared = false;

    public DiVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public DiVideoPlayer(Context context) {
        super(context);
    }

    public DiVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every view id that init looks up, or those fields stay null.
        return R.layout.video_layout_didi;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        progressText = findViewById(R.id.tv_progress);
        linesLayout = findViewById(R.id.qfl_lines);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        collectButton = findViewById(R.id.iv_collect);
        moreButton = findViewById(R.id.iv_more);
        tvButton = findViewById(R.id.iv_tv);
        netSpeedText=findViewById(R.id.tv_net_speed);
        switchText=findViewById(R.id.tv_switch);
        playLastButton=findViewById(R.id.iv_play_last);
        timeText=findViewById(R.id.tv_time);
        forwardText = findViewById(R.id.add15);
        rewindText = findViewById(R.id.sub15);
        speedText = findViewById(R.id.tv_speed);
        pictureText = findViewById(R.id.tv_picture);
        // The context must be an Activity; other contexts fail this cast during construction.
        orientationHelper = new FullscreenOrientationHelper((Activity) context, this);
        // Rotation stays off until onPrepared, so turning the device before the video is ready
        // does not switch to fullscreen.
        orientationHelper.setAutoRotateEnabled(false);
        orientationHelper.setRotateWithSystem(false);

        setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
            // Runs once the media is ready. It enables rotation, marks the player prepared,
            // reveals the bottom bar, then notifies the listener's onStartPlay.
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                if (orientationHelper != null) {
                    orientationHelper.setAutoRotateEnabled(true);
                }
                prepared = true;
                bottomBar.setVisibility(VISIBLE);
                if (eventListener != null) {
                    eventListener.onStartPlay();
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationHelper != null) {
                    orientationHelper.exitFullscreen();
                }
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                if (eventListener != null) {
                    eventListener.onEvent(url, objects);
                }
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
                super.onClickBlankFullscreen(url, objects);
                DiVideoPlayer fullDiVideoPlayer = (DiVideoPlayer) getFullWindowPlayer();
                if (fullDiVideoPlayer != null) {
                    fullDiVideoPlayer.timeText.setText(DateUtils.formatTime(System.currentTimeMillis(), timeFormat));
                }
            }
        });
        // Locking the screen disables auto-rotation, and unlocking re-enables it.
        setLockClickListener((view, lock) -> {
            if (orientationHelper != null) {
                orientationHelper.setAutoRotateEnabled(!lock);
            }
        });
        // The helper changes orientation first, then the base class builds the fullscreen window.
        getFullscreenButton().setOnClickListener(view -> {
            orientationHelper.toggleFullscreen();
            startWindowFullscreen(context, true, true);
        });
        // Posts an empty string tagged "COLLECT"; subscribers to that tag decide what collecting
        // means.
        collectButton.setOnClickListener(v -> EventBus.getDefault().post("", "COLLECT"));
        tvButton.setOnClickListener(this::castToDevice);
        getTitleTextView().setVisibility(VISIBLE);
        getBackButton().setVisibility(VISIBLE);
        setIsTouchWiget(true);
        setNeedLockFull(true);
        // Back delegates to the hosting activity's own back handling.
        getBackButton().setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
        // In the inline view the more button opens showMoreMenu; backToNormal swaps in
        // moreClickListener. Both build the same dialog into the shared moreDialog field and post
        // the same event.
        moreButton.setOnClickListener(this::showMoreMenu);
        applyTopPadding();
        forwardText.setOnClickListener(this::seekForward);
        rewindText.setOnClickListener(this::seekBackward);
        speedText.setOnClickListener(this::showSpeedDialog);
        pictureText.setOnClickListener(this::showShowTypeDialog);
    }

    @Override
    protected void updateStartImage() {
        // Only ImageView start buttons are restyled. Playing shows the pause icon; error and every
        // other state show the play icon.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_click_pause_selector);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_play_selector);
            } else {
                imageView.setImageResource(R.drawable.video_click_play_selector);
            }
        }

    }

    public void hideProgressText() {
        progressText.setText("");
        progressText.setVisibility(GONE);
    }

    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
        // bottomBar is null when init has not yet bound the views, so the rest is skipped.
        if (bottomBar == null) return;
        if (isIfCurrentIsFullscreen()) {
            bottomBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Landscape enters fullscreen unless it is already active. Portrait leaves fullscreen, unless
     * the video is fullscreen vertically because of its size, and re-enables rotation. With no
     * helper, even the base onConfigurationChanged is skipped.
     */
    public void onConfigChanged(Activity activity,Configuration newConfig,boolean actionBar,boolean statusBar){
        if (orientationHelper==null)return;
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen()){
                startWindowFullscreen(activity,actionBar,statusBar);
            }
        } else {
            if (isIfCurrentIsFullscreen() && !isVerticalFullByVideoSize()) {
                backFromFull(activity);
            }
            if (orientationHelper != null) {
                orientationHelper.setAutoRotateEnabled(true);
            }
        }

    }

    public Boolean getPrepared() {
        return prepared;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Configures the new full-window instance, not this one. It hides the lines row, shows the
        // clock, speed and picture labels, and shares this instance's popups.
        DiVideoPlayer diVideoPlayer = (DiVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (diVideoPlayer != null) {
            diVideoPlayer.bottomBar.setVisibility(VISIBLE);
            diVideoPlayer.linesLayout.setVisibility(GONE);
            diVideoPlayer.timeText.setVisibility(VISIBLE);
            diVideoPlayer.speedText.setVisibility(VISIBLE);
            diVideoPlayer.pictureText.setVisibility(VISIBLE);
            setSpeedText(diVideoPlayer.speedText);
            diVideoPlayer.timeText.setText(DateUtils.formatTime(System.currentTimeMillis(), timeFormat));
            diVideoPlayer.sidePanel = sidePanel;
            diVideoPlayer.castPopup = castPopup;
        }
        return diVideoPlayer;
    }

    private void setSpeedText(TextView speedText) {
        // Needs a non-null full-window player. The speed is compared exactly with 1: at 1.0 the
        // generic label is shown, while 1.5 shows "1.5x".
        if (Float.valueOf(1F).compareTo(getFullWindowPlayer().getSpeed()) == 0) {
            speedText.setText("倍速");
        } else {
            speedText.setText(getFullWindowPlayer().getSpeed()+"x");
        }
    }

    @Override
    protected void backToNormal() {
        // Closes the settings popup, and shows the lines row only if something has been added to
        // it. The fullscreen-only clock, switch and replay views are hidden, and the top padding
        // is restored for the inline layout.
        super.backToNormal();
        dismissPopupIfShowing();
        if (linesLayout.getChildCount() > 0) {
            linesLayout.setVisibility(VISIBLE);
        }
        switchText.setVisibility(GONE);
        timeText.setVisibility(GONE);
        playLastButton.setVisibility(GONE);
        moreButton.setOnClickListener(moreClickListener);
        applyTopPadding();
    }

    /**
     * Rotation is disabled before release so the player cannot rotate to fullscreen while
     * stopping. The base bottom container is shown again so controls are visible before the next
     * video is prepared.
     */
    public void releaseAndReset() {
        if (orientationHelper != null) {
            orientationHelper.setAutoRotateEnabled(false);
        }
        hideProgressText();
        release();
        prepared = false;
        bottomBar.setVisibility(GONE);
        mBottomContainer.setVisibility(VISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        // Before preparation the base bottom controls are kept on screen even when the base class
        // hides everything.
        if (!prepared) {
            mBottomContainer.setVisibility(VISIBLE);
        }
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
        emptyHook();
    }

    public void setCollect(boolean isCollect) {
        // Calling this also reveals the button; its icon reflects the given state.
        collectButton.setVisibility(VISIBLE);
        collectButton.setImageResource(isCollect ? R.drawable.collect : R.drawable.un_collect);
    }

    public void setCollectEnabled(boolean enable) {
        collectButton.setEnabled(enable);
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        // Runs when switching between the inline and fullscreen instances. It copies readiness and
        // the more-menu listener to the target and clears the target's top padding. It also hides
        // the source's thin bottom progress bar.
        super.cloneParams(from, to);
        DiVideoPlayer fromDiVideoPlayer = (DiVideoPlayer) from;
        DiVideoPlayer toDiVideoPlayer = (DiVideoPlayer) to;
        toDiVideoPlayer.prepared = fromDiVideoPlayer.prepared;
        toDiVideoPlayer.mTopContainer.setPadding(0,0,0,0);
        toDiVideoPlayer.moreClickListener=fromDiVideoPlayer.moreClickListener;
        fromDiVideoPlayer.mBottomProgressBar.setVisibility(GONE);
    }

    @Override
    public void changeTextureViewShowType() {
        super.changeTextureViewShowType();
    }



    /**
     * Always returns false, so the caller still performs its own back handling after the helper
     * leaves fullscreen.
     */
    public boolean handleBackPress() {
        if (orientationHelper != null) {
            orientationHelper.exitFullscreen();
        }
        return false;
    }

    /**
     * Builds the dialog once and reuses it. The tapped item's index, 0 to 2, is posted with the
     * tag "SELECT_PLAY_METHOD".
     */
    private View.OnClickListener moreClickListener = v -> {
        if (moreDialog==null){
            moreDialog=new MaterialDialog.Builder(getContext())
                    .items("第三方播放器","复制视频地址","分享")
                    .itemsCallback((dialog, view, which, text) -> EventBus.getDefault().post(which,"SELECT_PLAY_METHOD"))
                    .build();
        }
        moreDialog.show();
    };

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        emptyHook();
    }

    // Intentionally empty
    private void emptyHook() {

    }

    @Override
    protected void changeUiToError() {
        Debuger.printfLog("changeUiToError");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        setViewShowState(bottomBar, INVISIBLE);
        // Resets the download-style spinner so its animation starts fresh the next time loading is
        // shown.
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    /**
     * Teardown for the host. It stops orientation callbacks, releases the current player only if
     * it was prepared, and drops the listener so no further callbacks arrive. It then dismisses
     * the dialog and releases any popups that were created.
     */
    public void releaseAll() {
        if (orientationHelper != null) {
            orientationHelper.disableListener();
        }
        if (prepared) {
            getCurrentPlayer().release();
        }
        setEventListener(null);
        DialogUtils.dismissDialog(moreDialog);
        releaseVideos();
        if (showTypePopup!=null)showTypePopup.release();
        if (castPopup!=null)castPopup.release();
        if (speedPopup!=null)speedPopup.release();
    }

    /**
     * Returns true only when it closed the settings popup, letting a back handler treat that press
     * as consumed.
     */
    public boolean dismissPopupIfShowing() {
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismissWithAnimation();
            return true;
        }
        return false;
    }

    public void setEventListener(PlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    // Leaves room for the status bar above the top controls
    private void applyTopPadding() {
        // The offset is the status bar height minus 5dp; for example, a 24dp bar gives 19dp of top
        // padding.
        if (IntentUtils.isTranslucentStatusBarSupported()) {
            mTopContainer.setPadding(0,QMUIStatusBarHelper.getStatusbarHeight(getContext()) - DensityUtils.dp2px(5.0F),0,0);
        }
    }

    private void castToDevice(View v) {
        // Casting needs both a non-empty source URL and a prepared player; otherwise a toast asks
        // the user to wait for playback. The URL is stored in the static holder before the popup
        // is shown.
        if (!StringUtil.isEmpty(mOriginUrl) && prepared){
            UpnpCastHolder.videoUrl = mOriginUrl;
            // Created lazily once and reused on later taps.
            if (castPopup == null) {
                castPopup = new ScreeningPopup(mContext);
                castPopup.initPopup();
            }
            castPopup.showWithAnimation(((Activity) getContext()).getWindow().getDecorView());
        }else {
            Toast.makeText(mContext,"请播放成功后再投屏",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example with a 100000 ms duration and a 15000 ms step: at 90000 the position is at or past
     * 85000, so it seeks to 100000; at 50000 it seeks to 65000. At or past the end it does
     * nothing.
     */
    private void seekForward(View v) {
        if (seekSeconds == 0){
            return;
        }

        if (getCurrentPlayer().getCurrentPositionWhenPlaying()>=getCurrentPlayer().getDuration()){
            return;
        }

        int time;
        if (getCurrentPlayer().getCurrentPositionWhenPlaying()>= getCurrentPlayer().getDuration() -seekSeconds*1000){
            time = getCurrentPlayer().getDuration();
        }else {
            time = getCurrentPlayer().getCurrentPositionWhenPlaying() + seekSeconds*1000;
        }
        getCurrentPlayer().seekTo(time);
    }

    /**
     * Example with a 15000 ms step: from 40000 it seeks to 25000; from 10000, which is not above
     * 15000, it clamps to 0.
     */
    private void seekBackward(View v) {
        if (seekSeconds == 0){
            return;
        }

        int time;
        if (getCurrentPlayer().getCurrentPositionWhenPlaying()> seekSeconds*1000){
            time = getCurrentPlayer().getCurrentPositionWhenPlaying() - seekSeconds*1000;
        }else {
            time = 0;
        }
        getCurrentPlayer().seekTo(time);
    }

    private void showMoreMenu(View v){
        if (moreDialog == null) {
            moreDialog=new MaterialDialog.Builder(getContext())
                    .items("第三方播放器","复制视频地址","分享")
                    .itemsCallback((dialog, view, which, text) -> onMoreMenuItemSelected(dialog,view,which,text))
                    .build();
        }
        moreDialog.show();
    }

    /**
     * The popup is created once and seeded with the full-window player's current speed. A
     * selection sets that player's speed, then relabels this instance's speed text.
     */
    private void showSpeedDialog(View v) {
        if (speedPopup == null) {
            speedPopup = new SpeedPopup(mContext, new SpeedPopup.OnSpeedSelectedListener() {
                @Override
                public void onSpeedSelected(Float currentSpeed) {
                    if (getFullWindowPlayer() == null) return;
                    getFullWindowPlayer().setSpeed(currentSpeed);
                    setSpeedText(speedText);
                }
            });
            speedPopup.refreshOptions(getFullWindowPlayer().getSpeed());
        }
        speedPopup.showWithAnimation(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * Created once and seeded with the global show type.
     */
    private void showShowTypeDialog(View v) {
        if (showTypePopup == null) {
            showTypePopup = new AspectRatioPopup(mContext, this::applyShowType);
            showTypePopup.refreshOptions(GSYVideoType.getShowType());
        }
        showTypePopup.showWithAnimation(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * Static, so it ignores the dialog, view and text and posts only the item index.
     */
    private static void onMoreMenuItemSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        EventBus.getDefault().post(which,"SELECT_PLAY_METHOD");
    }

    /**
     * The global show type is set first, so it applies even without a fullscreen player. The
     * full-window player then re-applies it to its texture and asks the render view to lay out
     * again.
     */
    private void applyShowType(int showType) {
        GSYVideoType.setShowType(showType);
        if (getFullWindowPlayer()==null)return;
        DiVideoPlayer fullWindowPlayer = (DiVideoPlayer) getFullWindowPlayer();
        fullWindowPlayer.changeTextureViewShowType();
        if (fullWindowPlayer.getRenderProxy() != null) {
            fullWindowPlayer.getRenderProxy().requestLayout();
        }
    }

    /**
     * In this state and the playing-show state the skip buttons appear. The clearing, preparing
     * and complete states below hide them, and all of these return early when seekSeconds is 0.
     */
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(VISIBLE);
        rewindText.setVisibility(VISIBLE);
    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(VISIBLE);
        rewindText.setVisibility(VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        if (seekSeconds == 0){
            return;
        }
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);

    }

    /**
     * Unlike the states above, this hides the skip buttons without checking seekSeconds.
     */
    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
    }

    @Override
    protected void changeUiToPauseClear() {
        // Leaves the skip buttons as they were.
        super.changeUiToPauseClear();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        // Also hides the skip buttons without checking seekSeconds.
        forwardText.setVisibility(GONE);
        rewindText.setVisibility(GONE);
    }

    @Override
    public void onVideoResume(boolean seek) {
        super.onVideoResume(seek);
        // Rotation resumes only if a video has been prepared; otherwise it stays off.
        if (prepared)orientationHelper.setAutoRotateEnabled(true);
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        // Rotation is disabled while paused, so the device orientation cannot change the window.
        orientationHelper.setAutoRotateEnabled(false);
    }

    /**
     * onStartPlay fires when the media is prepared; onEvent receives the arguments of a play
     * error.
     */
    public interface PlayerEventListener {
        void onStartPlay();

        void onEvent(String url, Object... objects);
    }
}
