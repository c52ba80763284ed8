/*
 * Base for full-screen popup windows whose subclasses supply a content layout and lists of enter
 * and exit animators. The constructor inflates the layout, puts a full-size mask view beneath its
 * children, and routes mask clicks and stray touches to the animated dismiss. The first
 * showWithAnimation builds and caches one AnimatorSet from the subclass animators plus a mask
 * fade; dismissWithAnimation does the same for exit, and only the end of the exit set calls
 * dismiss and reports to the ShowStateListener. The animating flag, set and cleared by that set's
 * listener, makes repeat dismiss calls during the exit a no-op. release drops the cached sets, the
 * listener and the item lists.
 */
package com.dortevel.pianku.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dortevel.pianku.R;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带遮罩动画的弹出窗
 */
public abstract class AnimatedPopup extends PopupWindow {


    /**
     * Full-size view placed at index 0 of the content root, so it catches taps that miss the
     * content; it is tinted and faded only when hasMask() is true.
     */
    private View maskView;

    /**
     * Built on the first show and reused; after release() it is null again, so the next show calls
     * createEnterAnimators() once more.
     */
    private AnimatorSet enterAnimator;

    private AnimatorSet exitAnimator;

    protected Context context;

    /**
     * True from the start of the exit set until it ends or is cancelled.
     */
    private boolean animating = false;

    private ShowStateListener showStateListener;


    /**
     * 创建弹出框加载布局的方法
     */
    public abstract View createContentView(LayoutInflater inflater);

    /**
     * 是否显示遮罩层
     */
    public boolean hasMask() {
        // Called from the constructor, so an override must not read subclass fields; returning
        // false leaves the mask transparent but still clickable and skips its alpha animators.
        return true;
    }

    /**
     * 设置出现动画
     */
    public abstract List<Animator> createEnterAnimators();

    /**
     * 设置消失动画
     */
    public abstract List<Animator> createExitAnimators();


    public AnimatedPopup(Context context) {
        super(context);
        // createContentView runs next, inside this constructor, so subclass field initializers
        // have not run yet; the returned view must be a ViewGroup because of the cast.
        this.context = context;
        //1.创建弹出框加载布局
        ViewGroup contentView = (ViewGroup) createContentView(LayoutInflater.from(context));
        //2.新建遮罩层
        maskView = new View(context);
        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (hasMask()) {
            maskView.setBackgroundColor(ColorUtils.getColor(R.color.mask_translucent_color));
        }
        //2.1遮罩层点击事件
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //遮罩点击消失动画
                dismissWithAnimation();
            }
        });
        //2.2添加遮罩层在弹出框布局下面
        contentView.addView(maskView, 0);
        //3.添加弹出框布局到弹出窗口
        this.setContentView(contentView);

        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        //4.设置弹出窗口属性
        setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key events such as back stay with the window underneath.
        setFocusable(false);
        // The framework window animation is replaced by the AnimatorSets built in
        // showWithAnimation and dismissWithAnimation.
        setAnimationStyle(R.style.anim_null);

        // Coordinates here are popup-local, so only events with x or y at or below 0 get past the
        // first check. A gesture counts as a tap when both raw deltas are under 20 px: down at
        // (100, 200) and up at (110, 215) gives 10 and 15, so it is a tap; a tap inside
        // itemBounds[i] clicks itemViews[i], any other tap dismisses.
        setTouchInterceptor(new View.OnTouchListener() {

            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //弹出框区域返回false，此popup不响应点击动作
                if (motionEvent.getX() > 0 && motionEvent.getY() > 0) return false;
                if (StringUtil.isEmpty(itemViews)) return false;


                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // itemBounds and itemViews are paired by index, so both lists must hold
                        // the same number of entries in the same order.
                        for (int i = 0; i < itemViews.size(); i++) {
                            if (itemBounds.get(i).contains(motionEvent.getRawX(), motionEvent.getRawY())) {
                                if (Math.abs(motionEvent.getRawX() - downX) < 20 && Math.abs(motionEvent.getRawY() - downY) < 20) {
                                    itemViews.get(i).performClick();
                                    return true;
                                }
                            }
                        }
                        if (Math.abs(motionEvent.getRawX() - downX) < 20 && Math.abs(motionEvent.getRawY() - downY) < 20) {
                            dismissWithAnimation();
                        }
                        // Resetting to the up position makes an ACTION_UP without a fresh
                        // ACTION_DOWN measure from this point.
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        break;
                }
                // Every other event reaching here is consumed.
                return true;
            }
        });
    }


    /**
     * 展示弹出框和遮罩层动画
     */
    public void showWithAnimation(View parent, int offsetX, int offsetY) {
        if (!isShowing()) {
            // The listener hears true before the window is shown, even when no enter animation
            // follows.
            if (showStateListener != null) {
                showStateListener.onVisibilityChanged(true);
            }

            //弹出框显示在右侧
            showAtLocation(parent, Gravity.RIGHT, offsetX, offsetY);
            //弹出框和遮罩层动画合集
            if (enterAnimator == null) {
                enterAnimator = new AnimatorSet();
                //弹出框的动画列表集合
                List<Animator> animatorList = createEnterAnimators();
                // A null or empty list leaves the window shown with no enter animation, and the
                // empty set stays cached, so later shows also skip building.
                if (StringUtil.isEmpty(animatorList)) return;
                //展示遮罩层动画
                if (hasMask()) {
                    // The subclass list must be mutable, since the mask fade is appended to it.
                    animatorList.add(ObjectAnimator.ofFloat(maskView, "alpha", 0, 1));
                }
                enterAnimator.playTogether(animatorList);
                enterAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                enterAnimator.setDuration(300);
            }
            enterAnimator.start();
        } else {
            // Showing while already shown acts as a toggle and runs the animated dismiss.
            dismissWithAnimation();
        }
    }

    public void showWithAnimation(View parent) {
        this.showWithAnimation(parent, 0, 0);
    }

    /**
     * 隐藏弹出框和遮罩动画
     */
    public void dismissWithAnimation() {
        if (animating) return;
        if (exitAnimator == null) {
            exitAnimator = new AnimatorSet();
            // Unlike the enter path, the list is not checked, so createExitAnimators() must return
            // a non-null mutable list.
            List<Animator> animatorList = createExitAnimators();

            if (hasMask()) {
                animatorList.add(ObjectAnimator.ofFloat(maskView, "alpha", 1, 0));
            }
            exitAnimator.playTogether(animatorList);
            exitAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
            exitAnimator.setDuration(300);
            // Attached only when the set is first built, so it is never added twice.
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled exit clears the flag but leaves the window shown.
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                    // The window is removed only after the animation ends, and only then is the
                    // listener told false.
                    dismiss();
                    if (showStateListener != null) {
                        showStateListener.onVisibilityChanged(false);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }
            });
        }
        exitAnimator.start();
    }

    /**
     * After this, no visibility callbacks are delivered, and the next show or dismiss rebuilds its
     * animator set.
     */
    public void release() {
        enterAnimator = null;
        exitAnimator = null;
        showStateListener = null;

        if (itemViews != null) {
            itemViews.clear();
            itemViews = null;
        }
        if (itemBounds != null) {
            itemBounds.clear();
            itemBounds = null;
        }
    }

    /**
     * Views clicked by taps that land in the rectangle at the same index of itemBounds.
     */
    private List<View> itemViews = null;
    private List<RectF> itemBounds = new ArrayList<>();

    /**
     * Receives true before the popup is shown and false after the exit animation has ended and the
     * window is dismissed.
     */
    public interface ShowStateListener {
        void onVisibilityChanged(boolean show);
    }

}
