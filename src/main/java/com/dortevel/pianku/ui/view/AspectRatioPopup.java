/*
 * Shows a sliding list of picture-ratio choices and reports the one the user taps. The caller
 * fills the rows with refreshOptions after createContentView has found the container. Each row
 * carries its ratio code as a tag. A click recolors the old and new rows and passes the code to
 * the listener, and the popup stays open. The container slides in from the right edge by one
 * screen width and leaves the same way.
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

public class AspectRatioPopup extends AnimatedPopup {

    /**
     * Called once per tap with the tapped row's ratio code, even when that row was already
     * selected.
     */
    public interface OnSwitchPictureListener {
        void switchPicture(int ratio);
    }

    OnSwitchPictureListener listener;
    // 画面比例类型：0 自适应，6 18:9，1 16:9，2 4:3，4 全屏剪裁，-4 全屏拉伸
    List<Integer> ratioOptions = new ArrayList<Integer>(){
        {
            add(0);
            add(6);
            add(1);
            add(2);
            add(4);
            add(-4);
        }
    };

    public AspectRatioPopup(Context context, OnSwitchPictureListener listener) {
        super(context);
        this.listener = listener;
    }

    private LinearLayout container;
    private int currentRatio = 0;

    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_speed, null);
        container = view.findViewById(R.id.ll_parent);
        return view;
    }

    /**
     * Adds one row per option to the container in list order and colors the row equal to ratio
     * green. For example, refreshOptions(1) makes the "16 : 9" row green and the other five white.
     */
    public void refreshOptions(int ratio) {
        currentRatio = ratio;
        for (int option : ratioOptions) {
            String tx = "";
            // A code with no case below leaves the label empty.
            switch (option) {
                case 0:
                    tx = "自适应";
                    break;
                case 1:
                    tx = "16 : 9";
                    break;
                case 2:
                    tx = "4 : 3";
                    break;
                case 6:
                    tx = "18 : 9";
                    break;
                case 4:
                    tx = "全屏剪裁";
                    break;
                case -4:
                    tx = "全屏拉伸";
                    break;
            }
            TextView item = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.weight = 1.333f;
            params.gravity = Gravity.CENTER;
            item.setLayoutParams(params);
            item.setGravity(Gravity.CENTER);
            item.setText(tx);
            item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setTag(option);
            if (currentRatio == option){
                item.setTextColor(Color.GREEN);
            } else {
                item.setTextColor(Color.WHITE);
            }
            item.setOnClickListener(v -> onOptionClicked(v));
            container.addView(item);
        }

    }

    private void onOptionClicked(View view) {
        // The tag is the Integer set in refreshOptions, unboxed here.
        int selectedValue = (int) view.getTag();
        // Finds the highlighted row by the list index of currentRatio, which matches the child
        // index because rows were added in list order.
        TextView currentItem = (TextView) container.getChildAt(ratioOptions.indexOf(currentRatio));
        currentItem.setTextColor(Color.WHITE);
        ((TextView)view).setTextColor(Color.GREEN);
        currentRatio = selectedValue;
        listener.switchPicture(currentRatio);
    }

    @Override
    public List<Animator> createEnterAnimators() {
        return new ArrayList<Animator>() {{
            // Starts the container one screen width to the right and slides it to its laid-out
            // position.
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
