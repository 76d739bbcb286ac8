/*
 * Loops a rating demo in the activity's dialog. Each time the hand animation ends while the
 * activity's rating is still 0, the bar is filled to 5 at once and the hand is hidden. After 800
 * ms the bar is reset to 0 and the hand animation replays, which ends here again.
 */
package com.velradex.diary.exitpage_new;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.velradex.diary.rating_bar.SimpleRatingBar;

class RateAnimationListener implements Animation.AnimationListener {

    final ExitActivity activity;

    RateAnimationListener(ExitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // A non-zero rating, stored by onRatingChanged when the user rates, ends the loop
            // because no replay is posted.
            if (activity.rating == 0) {
                SimpleRatingBar.AnimationBuilder builder = activity.ratingBar.getAnimationBuilder();
                builder.setDuration(0);
                builder.setInterpolator(new LinearInterpolator());
                builder.setRating(5);
                builder.start();
                activity.handImage.setVisibility(View.INVISIBLE);
                activity.animHandler.postDelayed(() -> {
                    activity.ratingBar.setRating(0f);
                    activity.handImage.startAnimation(activity.handAnimation);
                    activity.handImage.setVisibility(View.VISIBLE);
                }, 800);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
