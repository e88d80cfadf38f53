/*
 * Every method runs one vertical TranslateAnimation measured in the view's own height, where 0 is
 * its resting place and 1 is one full height down. Out, hide and collapse slide from 0 to 1;
 * expand makes the view visible first and slides from 1 to 0.
 */
package com.garrotor.amreader.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Slides the reader's bottom bar out of and into view. */
public class ViewAnimator {

    public static void animateOut(Context context, ViewGroup view, Animation.AnimationListener listener) {
        slide(context, view, 0, 1, listener);
    }

    public static void hide(Context context, ViewGroup view) {
        slide(context, view, 0, 1, null);
    }

    public static void collapse(Context context, ViewGroup view, Animation.AnimationListener listener) {
        slide(context, view, 0, 1, listener);
    }

    public static void expand(Context context, ViewGroup view) {
        view.setVisibility(View.VISIBLE);
        // Visibility comes before the animation starts, since a view that is not visible would not
        // show the slide.
        slide(context, view, 1, 0, null);
    }

    /** Moves the view vertically by fractions of its own height. */
    private static void slide(Context context, ViewGroup view, float fromY, float toY, Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // The duration is the platform's short animation time; no fill-after is set, so when the
        // slide ends the view is drawn at its layout position again unless the listener changes
        // it.
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
