/*
 * Returns a chosen font style to the caller once an animation ends. The position is set under
 * "font_style_position" with RESULT_OK, and the activity behind the adapter's context is closed;
 * the other callbacks do nothing.
 */
package com.velradex.diary.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;

class FontStyleAnimatorListener implements Animator.AnimatorListener {

    final EmojisActivity.FontStyleAdapter owner;
    final int fontStylePosition;

    FontStyleAnimatorListener(EmojisActivity.FontStyleAdapter owner, final int fontStylePosition) {
        this.owner = owner;
        this.fontStylePosition = fontStylePosition;
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The casts below require the adapter's context to be an Activity.
        Intent intent = new Intent();
        intent.putExtra("font_style_position", fontStylePosition);
        ((Activity) owner.context).setResult(Activity.RESULT_OK, intent);
        ((Activity) owner.context).finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
