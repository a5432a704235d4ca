/*
 * Animates a view sliding in from the top or out again, while ChangeBounds moves the anchor with
 * it. show and hide differ only in the final visibility, VISIBLE or GONE.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.ChangeBounds;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

/**
 * Slides a view open or closed under its anchor; the anchor and the views after it move with it
 * inside the parent layout.
 */
public class SlideHelper {

    public static void show(View target, View anchorLayout, View parentLayout, int height, long durationMs) {
        slide(target, anchorLayout, parentLayout, height, durationMs, View.VISIBLE);
    }

    public static void hide(View target, View anchorLayout, View parentLayout, int height, long durationMs) {
        slide(target, anchorLayout, parentLayout, height, durationMs, View.GONE);
    }

    private static void slide(View target, View anchorLayout, View parentLayout, int height, long durationMs, int visibility) {
        TransitionSet transition = new TransitionSet()
                .addTransition(new Slide(Gravity.TOP).addTarget(target))
                .addTransition(new ChangeBounds().addTarget(anchorLayout))
                .setDuration(durationMs);
        // parentLayout must be a ViewGroup, because it is cast to one. beginDelayedTransition must
        // run before the changes below: it records the current layout, and the height and
        // visibility set next become the end state it animates to.
        TransitionManager.beginDelayedTransition((ViewGroup) parentLayout, transition);

        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // Both show and hide set this height before the visibility changes.
        layoutParams.height = height;
        target.setLayoutParams(layoutParams);
        target.setVisibility(visibility);
    }
}
