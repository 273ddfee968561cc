/*
 * When the splash animation ends, sets splashDone and asks StartupActivity to open the main
 * screen; the start and repeat events do nothing.
 */
package com.jalbebex.live;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {

    final StartupActivity activity ;

    SplashAnimationListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag must be set before the readiness check, which needs all four flags to be true.
        activity.splashDone = true ;
        activity.startMainIfReady();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
