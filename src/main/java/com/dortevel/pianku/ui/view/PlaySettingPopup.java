/*
 * Right-side playback settings panel with speed and picture layouts and a bottom-progress switch,
 * slid in and out horizontally by one screen width. The switch starts from the stored preference
 * and reports each change through the optional ProgressListener. hasMask is false, so the panel
 * has no tint or fade behind it.
 */
package com.dortevel.pianku.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import com.dortevel.pianku.R;
import com.dortevel.pianku.util.ScreenUtils;
import com.dortevel.pianku.util.prefs.PrefUtil;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放设置
 */
public class PlaySettingPopup extends AnimatedPopup {


    QMUIFloatLayout speedLayout;
    QMUIFloatLayout picLayout;
    ScrollView scrollView;
    SwitchCompat progressSwitch;
    /**
     * Package-visible; while null, switch changes are dropped.
     */
    ProgressListener listener;


    @Override
    public boolean hasMask() {
        // The mask view still fills the window and dismisses on tap; only its color and alpha
        // animation are skipped.
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.popup_play, null);
        speedLayout = contentView.findViewById(R.id.qfl_speed);
        picLayout = contentView.findViewById(R.id.qfl_pic);
        scrollView = contentView.findViewById(R.id.sv_parent);
        progressSwitch = contentView.findViewById(R.id.sc_progress);
        // The checked state is set before the listener is attached, so the initial value does not
        // reach ProgressListener.
        progressSwitch.setChecked(PrefUtil.isBottomProgress());
        progressSwitch.setOnCheckedChangeListener(this::onProgressChecked);
        return contentView;
    }

    /**
     * Receives the switch's new checked state on every user toggle.
     */
    public interface ProgressListener{
        void onToggled(boolean enabled);
    }
    private void onProgressChecked(CompoundButton buttonView, boolean isChecked) {
        // No listener means the toggle only changes the switch itself.
        if(listener == null) return;
        listener.onToggled(isChecked);
    }

    @Override
    public List<Animator> createEnterAnimators() {
        return new ArrayList<Animator>() {{
            // Slides the scroll view in from one screen width to the right.
            add(ObjectAnimator.ofFloat(scrollView, "translationX", ScreenUtils.getScreenWidth(), 0));
        }};
    }

    @Override
    public List<Animator> createExitAnimators() {
        return new ArrayList<Animator>() {{
            // Slides the scroll view back out by one screen width.
            add(ObjectAnimator.ofFloat(scrollView, "translationX", 0, ScreenUtils.getScreenWidth()));
        }};
    }

    protected PlaySettingPopup() {
        super(null);
    }
}
