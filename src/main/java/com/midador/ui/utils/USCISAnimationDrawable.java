/*
 * Animation drawable that tells a listener when playback first reaches its last frame.
 */
package com.midador.ui.utils;

import android.graphics.drawable.AnimationDrawable;

public class USCISAnimationDrawable extends AnimationDrawable {

    private boolean finished = false;
    private IAnimationListener animationListener;

    public interface IAnimationListener {
        public void onAnimationFinished();
    }

    public IAnimationListener getAnimationListener() {
        return animationListener;
    }

    public void setAnimationListener(IAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public boolean selectDrawable(int index) {


        boolean handled = super.selectDrawable(index);
        // This check runs on every frame selection. index != 0 skips single-frame animations,
        // where the last frame is also the first, and finished makes the notice fire at most once
        // per instance, even when the animation loops.
        if (index != 0 && index == getNumberOfFrames() - 1 && !finished) {
            finished = true;
            // With no listener set, reaching the end still sets finished, so a listener added
            // later is never told.
            if(animationListener != null) {
                animationListener.onAnimationFinished();
            }
        }
        return handled;
    }


}
