/*
 * Shows a sliding list of playback speeds from 3.0x down to 0.5x and reports the one tapped.
 * refreshOptions fills the container found in createContentView with one row per speed and tags
 * each row with its Float value. A click recolors the old and new rows, passes the speed to the
 * listener and dismisses the popup with its exit animation. The container slides in from the right
 * by one screen width and leaves the same way.
 */
package com.dortevel.pianku.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeedPopup extends AnimatedPopup {

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(Float speed);
    }

    OnSpeedSelectedListener listener;
    /**
     * List order sets row order, and onOptionClicked uses the same index to find the current row
     * among the container's children.
     */
    List<Float> speedOptions = new ArrayList<Float>(){
        {
            add(3.0f);
            add(2.5f);
            add(2.0f);
            add(1.5f);
            add(1.25f);
            add(1.0f);
            add(0.75f);
            add(0.5f);
        }
    };

    public SpeedPopup(Context context, OnSpeedSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    private LinearLayout container;
    private float currentSpeed = 1f;

    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_speed, null);
        container = view.findViewById(R.id.ll_parent);
        return view;
    }

    /**
     * Labels use Float's string form, so 3.0f shows as "3.0x" and 1.25f as "1.25x". A row turns
     * green only when its value compares equal to selectedSpeed, so a speed outside the list
     * leaves every row white.
     */
    public void refreshOptions(float selectedSpeed) {
        currentSpeed = selectedSpeed;
        for (Float option : speedOptions) {
            TextView item = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            item.setLayoutParams(params);
            item.setGravity(Gravity.CENTER);
            item.setText(option + "x");
            item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setTag(option);
            if (option.compareTo(currentSpeed)==0){
                item.setTextColor(Color.GREEN);
            } else {
                item.setTextColor(Color.WHITE);
            }
            item.setOnClickListener(v -> onOptionClicked(v));
            container.addView(item);
        }

    }

    private void onOptionClicked(View view) {
        // Unboxes the Float stored as the tag. indexOf then matches currentSpeed by Float.equals,
        // so the previous row is found only when currentSpeed is exactly one of the listed values.
        float selectedValue = (float) view.getTag();
        TextView currentItem = (TextView) container.getChildAt(speedOptions.indexOf(currentSpeed));
        currentItem.setTextColor(Color.WHITE);
        ((TextView)view).setTextColor(Color.GREEN);
        currentSpeed = selectedValue;
        listener.onSpeedSelected(selectedValue);
        dismissWithAnimation();
    }

    @Override
    public List<Animator> createEnterAnimators() {
        return new ArrayList<Animator>() {{
            add(ObjectAnimator.ofFloat(container, "translationX", ScreenUtils.getScreenWidth(), 0));
        }};
    }

    @Override
    public List<Animator> createExitAnimators() {
        return new ArrayList<Animator>() {{
            add(ObjectAnimator.ofFloat(container, "translationX", 0, ScreenUtils.getScreenWidth()));
        }};
    }

    @Override
    public boolean hasMask() {
        return false;
    }
}
