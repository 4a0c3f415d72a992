/*
 * Listens to the slide-out animation of SlideOutRunnable and sets the slide view to GONE when the
 * animation ends, which also frees its layout space. Start and repeat events are ignored.
 */
package com.galnotra.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

class SlideOutAnimationListener implements Animation.AnimationListener {
    final SlideOutRunnable owner;

    public void onAnimationEnd(Animation animation) {
        // Without it the view would reappear at its original place after the animation.
        UILessSwitchOrLinkActivity.getSlideView(owner.activity).setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    SlideOutAnimationListener(SlideOutRunnable runnable) {
        owner = runnable;
    }
}
