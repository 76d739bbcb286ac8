package com.velradex.diary.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the snack bar view once its animation ends. The start and repeat callbacks do nothing.
 */
class LauncherAnimatorListener implements Animation.AnimationListener {

    final LauncherActivity activity;

    LauncherAnimatorListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.snackBarCardView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
