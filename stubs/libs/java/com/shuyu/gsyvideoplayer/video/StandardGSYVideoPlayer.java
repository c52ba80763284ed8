// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: which standard controls each player state
// shows. Its layout comes from the subclass's getLayoutId().
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import moe.codeest.enviews.ENDownloadView;

/**
 * Abstract here, unlike the library's StandardGSYVideoPlayer, which is concrete and supplies its
 * own standard layout from getLayoutId().
 */
public abstract class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // controls: the top and bottom bars (and the lock button in fullscreen); the thin bottom progress
    // bar shows while they are hidden.
    private void showUi(int controls, int start, int loading, int thumb) {
        setViewShowState(mTopContainer, controls);
        setViewShowState(mBottomContainer, controls);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomProgressBar, controls == VISIBLE ? INVISIBLE : VISIBLE);
        setViewShowState(mLockScreen, controls == VISIBLE && mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        if (loading == VISIBLE) {
            ((ENDownloadView) mLoadingProgressBar).start();
        } else {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    @Override
    protected void changeUiToNormal() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        showUi(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        startDismissControlViewTimer();
    }

    @Override
    protected void changeUiToPauseShow() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        startDismissControlViewTimer();
    }

    @Override
    protected void changeUiToCompleteShow() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToError() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        showUi(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToClear() {
        showUi(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPauseClear() {
        showUi(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToCompleteClear() {
        showUi(INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToPlayingBufferingClear() {
        showUi(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        if (mIfCurrentIsFullscreen && mFullHideStatusBar) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, mLockScreen.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (mBottomContainer.getVisibility() != VISIBLE) {
            refreshUi();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            changeUiToClear();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            changeUiToPauseClear();
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            changeUiToCompleteClear();
        }
    }

    /**
     * Uses the platform's play and pause icons, where the library draws the start button with its
     * own drawables.
     */
    protected void updateStartImage() {
        ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
