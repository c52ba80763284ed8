/*
 * Right-side play menu holding a line layout and an episode layout inside a scroll view, on the
 * mask and tap handling of AnimatedPopup. createContentView keeps references to those views, and
 * both animator lists move the scroll view horizontally by one screen width: in from the right
 * edge on show, back out on dismiss.
 */
package com.dortevel.pianku.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.dortevel.pianku.R;
import com.dortevel.pianku.util.ScreenUtils;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放菜单（线路、选集）
 */
public class PlayMenuPopup extends AnimatedPopup {


    QMUIFloatLayout lineLayout;
    QMUIFloatLayout episodeLayout;
    ScrollView scrollView;

    @Override
    public View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.popup_play_memu, null);
        lineLayout = contentView.findViewById(R.id.qfl_line);
        episodeLayout = contentView.findViewById(R.id.qfl_episode);
        scrollView = contentView.findViewById(R.id.sv_parent);
        return contentView;
    }

    @Override
    public List<Animator> createEnterAnimators() {
        // Double-brace initialization yields a mutable ArrayList subclass, so the base class can
        // append the mask fade.
        return new ArrayList<Animator>() {{
            // Starts one screen width to the right, fully off screen, and slides to its resting
            // position.
            add(ObjectAnimator.ofFloat(scrollView, "translationX", ScreenUtils.getScreenWidth(), 0));
        }};
    }

    @Override
    public List<Animator> createExitAnimators() {
        return new ArrayList<Animator>() {{
            // Reverses the enter slide, ending one screen width to the right.
            add(ObjectAnimator.ofFloat(scrollView, "translationX", 0, ScreenUtils.getScreenWidth()));
        }};
    }

    protected PlayMenuPopup() {
        super(null);
    }

}
