// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: fullscreen as a second player of the same class
// laid over the activity's content view, the playback handed over with cloneParams both ways.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public abstract class GSYBaseVideoPlayer extends GSYVideoPlayer {

    // Set on the fullscreen player: the player it was started from.
    GSYBaseVideoPlayer mSmallPlayer;
    boolean mShowFullAnimation;
    protected boolean mFullHideStatusBar;
    private boolean mHideActionBar;
    private boolean mHideStatusBar;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (getFullWindowPlayer() != null) return null;
        GSYBaseVideoPlayer full;
        try {
            // Only a constructor taking just a Context is needed here; the library builds the
            // fullscreen player through the (Context, Boolean) constructor, passing true.
            full = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setId(GSYVideoManager.FULLSCREEN_ID);
        full.mIfCurrentIsFullscreen = true;
        full.mSmallPlayer = this;
        mIfCurrentIsFullscreen = true;
        mHideActionBar = actionBar;
        mHideStatusBar = statusBar;
        hideBars((Activity) context, true);
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        full.getFullscreenButton().setImageResource(getShrinkImageRes());
        full.getFullscreenButton().setOnClickListener(v -> backFromFull(context));
        if (mShowFullAnimation) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            full.startAnimation(fadeIn);
        }
        handOver(full);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    public void backFromFull(Context context) {
        GSYBaseVideoPlayer full = ((Activity) context).findViewById(GSYVideoManager.FULLSCREEN_ID);
        if (full != null) full.mSmallPlayer.backToNormal();
    }

    protected void backToNormal() {
        GSYBaseVideoPlayer full = (GSYBaseVideoPlayer) getFullWindowPlayer();
        if (full == null) return;
        ((ViewGroup) full.getParent()).removeView(full);
        mIfCurrentIsFullscreen = false;
        hideBars((Activity) getContext(), false);
        full.handOver(this);
        mFullscreenButton.setImageResource(getEnlargeImageRes());
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
    }

    private void handOver(GSYBaseVideoPlayer to) {
        mHandler.removeCallbacksAndMessages(null);
        cloneParams(this, to);
        if (to.mCurrentState == CURRENT_STATE_PREPAREING) {
            to.startPlayLogic();
        } else {
            to.setStateAndUi(to.mCurrentState);
        }
    }

    private void hideBars(Activity activity, boolean hide) {
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (mHideActionBar && bar != null) {
            if (hide) {
                bar.hide();
            } else {
                bar.show();
            }
        }
        if (mHideStatusBar) {
            if (hide) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mTitleTextView.setText(from.mTitle);
        to.mCache = from.mCache;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mCurrentState = from.mCurrentState;
        to.mDuration = from.mDuration;
        to.mPlayBase = from.position();
        to.mPlayStart = SystemClock.uptimeMillis();
        to.mSpeed = from.mSpeed;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mSeekRatio = from.mSeekRatio;
        to.mDismissControlTime = from.mDismissControlTime;
        to.mNeedShowWifiTip = from.mNeedShowWifiTip;
        to.mFullHideStatusBar = from.mFullHideStatusBar;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return ((Activity) getContext()).findViewById(GSYVideoManager.FULLSCREEN_ID);
    }

    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    public boolean isVerticalFullByVideoSize() {
        // No video size is known here, so no video counts as a vertical one.
        return false;
    }

    public void onVideoPause() {
        GSYVideoPlayer player = getCurrentPlayer();
        if (player.mCurrentState == CURRENT_STATE_PLAYING) player.setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume(boolean seek) {
        // The clock keeps the paused position, so there is nothing to seek back to.
        GSYVideoPlayer player = getCurrentPlayer();
        if (player.mCurrentState == CURRENT_STATE_PAUSE) player.setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void releaseVideos() {
        GSYVideoPlayer full = getFullWindowPlayer();
        if (full != null) full.release();
        release();
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    // When set, the fullscreen player also hides the system bars whenever it hides its controls.
    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        mFullHideStatusBar = fullHideStatusBar;
    }
}
