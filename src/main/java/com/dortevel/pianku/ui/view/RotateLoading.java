/*
 * Draws a 270-degree arc and spins the whole view with an ObjectAnimator on its rotation property.
 * start begins an endless spin. stop cancels it, leaving the view at whatever angle it reached,
 * and then runs the callback. The paint and bounds are created once and reused on every draw.
 */
package com.dortevel.pianku.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dortevel.pianku.util.DensityUtils;

/**
 * Spinner of LoadingDialog: a white arc that turns once a second while started.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * "rotation" drives View.setRotation on every frame, so the view turns as a whole while the
     * arc itself is drawn at a fixed angle.
     */
    private final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtils.dp2px(3));
        paint.setColor(Color.WHITE);
        // Going from 0 to 360 in 1000 ms, linearly and repeating forever, gives one full turn per
        // second at constant speed.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the round-capped stroke inside the view. For
        // example, a 3dp stroke at density 2 is a 6px inset, so a 100px view gets an arc box from
        // 6 to 94.
        float inset = paint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at 0 degrees, the right-hand side, and sweeps 270 degrees clockwise,
        // leaving a quarter gap; useCenter false keeps it an open arc.
        canvas.drawArc(arcBounds, 0, 270, false, paint);
    }

    public void start() {
        animator.start();
    }

    /**
     * Stops turning, then runs onStopped unless it is null.
     */
    public void stop(Runnable onStopped) {
        animator.cancel();
        if (onStopped != null) {
            onStopped.run();
        }
    }
}
