// Stand-in for GSYVideoPlayer's GSYVideoPlayer, the player view's base. It decodes nothing: it builds
// the standard controls in code, adds the subclass's layout, gets the MediaSource of the URL from the
// play manager and then keeps the position on a clock while playing. Every prepared video lasts
// DURATION here, as no decoder reads its real length.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.source.MediaSource;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import moe.codeest.enviews.ENDownloadView;

public abstract class GSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    // The stand-in's length of every prepared video: 45 minutes.
    static final int DURATION = 45 * 60 * 1000;

    protected Context mContext;
    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    protected RelativeLayout mThumbImageViewLayout;
    protected ImageView mLockScreen;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected String mOriginUrl;

    String mTitle;
    boolean mCache;
    TextView mTitleTextView;
    ImageView mBackButton;
    ImageView mFullscreenButton;
    View mRenderView;
    GSYSampleCallBack mVideoAllCallBack;
    LockClickListener mLockClickListener;
    boolean mIsTouchWiget = true;
    boolean mNeedShowWifiTip = true;
    float mSeekRatio = 1;
    int mDismissControlTime = 2500;
    // Position clock: mPlayBase ms at uptime mPlayStart, advancing at mSpeed while playing.
    float mSpeed = 1;
    int mDuration;
    long mPlayBase;
    long mPlayStart;
    long mSeekOnStart;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mComplete = () -> setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    private final Runnable mDismiss = () -> {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) hideAllWidget();
    };
    private float mDownX;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToError();

    protected abstract void hideAllWidget();

    protected abstract void onClickUiToggle();

    protected void init(Context context) {
        mContext = context;
        int dp = (int) getResources().getDisplayMetrics().density;
        mRenderView = new View(context);
        mRenderView.setBackgroundColor(Color.BLACK);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTopContainer = addBar(Gravity.TOP);
        mBackButton = addImage(mTopContainer, "返回", android.R.drawable.ic_menu_revert, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTopContainer.addView(mTitleTextView);
        mBottomContainer = addBar(Gravity.BOTTOM);
        mFullscreenButton = addImage(mBottomContainer, "全屏", getEnlargeImageRes(), new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        mBottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(mBottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 2 * dp, Gravity.BOTTOM));
        mStartButton = addImage(this, "播放", android.R.drawable.ic_media_play, new LayoutParams(60 * dp, 60 * dp, Gravity.CENTER));
        mLoadingProgressBar = new ENDownloadView(context);
        addView(mLoadingProgressBar, new LayoutParams(48 * dp, 48 * dp, Gravity.CENTER));
        mLockScreen = addImage(this, "锁定", android.R.drawable.ic_partial_secure, new LayoutParams(40 * dp, 40 * dp, Gravity.START | Gravity.CENTER_VERTICAL));
        // The subclass's layout goes above the standard controls.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        mBottomProgressBar.setVisibility(INVISIBLE);
        mLoadingProgressBar.setVisibility(INVISIBLE);
        mLockScreen.setVisibility(GONE);
        mStartButton.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_PAUSE);
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                setStateAndUi(CURRENT_STATE_PLAYING);
            } else if (mNeedShowWifiTip && !NetworkUtils.isWifiConnected(mContext)) {
                new AlertDialog.Builder(mContext).setMessage("当前非wifi网络，是否继续播放？")
                        .setPositiveButton("继续播放", (dialog, which) -> startPlayLogic())
                        .setNegativeButton("取消", null).show();
            } else {
                startPlayLogic();
            }
        });
        mLockScreen.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setImageResource(mLockCurScreen ? android.R.drawable.ic_secure : android.R.drawable.ic_partial_secure);
            if (mLockCurScreen) {
                hideAllWidget();
            } else {
                refreshUi();
            }
            setViewShowState(mLockScreen, VISIBLE);
            if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
        });
    }

    private LinearLayout addBar(int gravity) {
        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private ImageView addImage(ViewGroup parent, String description, int res, ViewGroup.LayoutParams params) {
        ImageView image = new ImageView(mContext);
        image.setContentDescription(description);
        image.setImageResource(res);
        parent.addView(image, params);
        return image;
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        stop();
        mOriginUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void startPlayLogic() {
        stop();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mHandler.post(() -> {
            MediaSource source = null;
            try {
                source = PlayerFactory.getPlayManager().prepare(mOriginUrl, mCache);
            } catch (Exception e) {
                Debuger.printfLog("prepare failed: " + e);
            }
            if (source == null) {
                setStateAndUi(CURRENT_STATE_ERROR);
                if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
                return;
            }
            mDuration = DURATION;
            mPlayBase = Math.min(mSeekOnStart, DURATION);
            mSeekOnStart = 0;
            setStateAndUi(CURRENT_STATE_PLAYING);
            changeTextureViewShowType();
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        });
    }

    public void release() {
        stop();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mDuration = 0;
        mPlayBase = 0;
    }

    void setStateAndUi(int state) {
        anchor();
        mCurrentState = state;
        scheduleCompletion();
        refreshUi();
    }

    protected void refreshUi() {
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                changeUiToNormal();
        }
    }

    protected void startDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismiss);
        mHandler.postDelayed(mDismiss, mDismissControlTime);
    }

    long position() {
        long played = mCurrentState == CURRENT_STATE_PLAYING ? (long) ((SystemClock.uptimeMillis() - mPlayStart) * mSpeed) : 0;
        return Math.min(mPlayBase + played, mDuration);
    }

    private void anchor() {
        mPlayBase = position();
        mPlayStart = SystemClock.uptimeMillis();
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mComplete);
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mHandler.postDelayed(mComplete, (long) ((mDuration - mPlayBase) / mSpeed));
        }
        mBottomProgressBar.setProgress(mDuration == 0 ? 0 : (int) (mPlayBase * 100 / mDuration));
    }

    public void seekTo(long position) {
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) return;
        mPlayBase = Math.max(0, Math.min(position, mDuration));
        mPlayStart = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public int getCurrentPositionWhenPlaying() {
        return (int) position();
    }

    public int getDuration() {
        return mDuration;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        anchor();
        mSpeed = speed;
        scheduleCompletion();
    }

    /**
     * Only taps and horizontal swipes act here; the library also changes brightness and volume on
     * vertical swipes and shows a progress dialog while dragging.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mDownX = event.getX();
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        float dx = event.getX() - mDownX;
        if (Math.abs(dx) < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
            onClickUiToggle();
            if (mIfCurrentIsFullscreen && mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickBlankFullscreen(mOriginUrl, mTitle, this);
            }
        } else if ((mIsTouchWiget || mIfCurrentIsFullscreen) && !mLockCurScreen) {
            // A swipe across the whole width moves by the duration divided by the seek ratio.
            seekTo(position() + (long) (dx / getWidth() * mDuration / mSeekRatio));
        }
        return true;
    }

    public void changeTextureViewShowType() {
        // Show type 1 is 16:9 and 2 is 4:3; the others fill the player.
        int type = GSYVideoType.getShowType();
        // The library's default show type 0 sizes the picture by the video's own aspect ratio
        // instead of filling the player.
        float ratio = type == 1 ? 16f / 9 : type == 2 ? 4f / 3 : 0;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (ratio > 0 && getWidth() > 0 && getHeight() > 0) {
            if (getWidth() > getHeight() * ratio) {
                params.width = (int) (getHeight() * ratio);
            } else {
                params.height = (int) (getWidth() / ratio);
            }
        }
        mRenderView.setLayoutParams(params);
    }

    public View getRenderProxy() {
        return mRenderView;
    }

    protected void setViewShowState(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /**
     * Always a platform icon here, while the library returns its own shrink and enlarge drawables
     * unless setShrinkImageRes or setEnlargeImageRes set others.
     */
    public int getShrinkImageRes() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    public int getEnlargeImageRes() {
        return android.R.drawable.ic_menu_zoom;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setSeekRatio(float seekRatio) {
        mSeekRatio = seekRatio;
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }
}
