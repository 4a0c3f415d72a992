/*
 * Slides the activity's slide view up out of sight over 300 ms and lets SlideOutAnimationListener
 * hide it at the end.
 */
package com.galnotra.sdk;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

public class SlideOutRunnable implements Runnable {
    final UILessSwitchOrLinkActivity activity;

    public void run() {
        // Any exception, such as one from a null slide view, is printed; the animation then never
        // starts, so the view is not hidden.
        try {
            // A toY of -1 moves the view up by 100% of its height.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1F);
            animation.setDuration(300L);
            animation.setAnimationListener(new SlideOutAnimationListener(this));
            UILessSwitchOrLinkActivity.getSlideView(activity).startAnimation(animation);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public SlideOutRunnable(UILessSwitchOrLinkActivity act) {
        activity = act;
    }
}
