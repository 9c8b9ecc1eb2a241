/*
 * Feeds each frame of an integer-valued animation into Iris3CmdUtil.updateAutoScreenColor, so the
 * screen colour follows the animation.
 */
package com.ralsalia.iris.util;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final Iris3CmdUtil controller;

    AnimationUpdateListener(Iris3CmdUtil controller) {
        this.controller= controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator producing Integer values, such as one built with
        // ValueAnimator.ofInt.
        int factor = (int) animation.getAnimatedValue();
        controller.updateAutoScreenColor(factor);
    }
}
