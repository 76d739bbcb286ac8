/*
 * Runs the resend-code countdown on the password reset screen. Each tick shows the remaining
 * seconds. At the end, it re-enables the send-code card at full opacity and shows the resend
 * label.
 */
package com.velradex.diary.activities;

import android.os.CountDownTimer;

import com.velradex.diary.R;

class ResendCountDownTimer extends CountDownTimer {
    final PasswordResetActivity activity;

    ResendCountDownTimer(PasswordResetActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.sendCodeCard.setEnabled(true);
        activity.sendCodeCard.setAlpha(1);
        activity.actionTextView.setText(activity.getString(R.string.resend));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left shows 4.
        activity.actionTextView.setText(activity.getString(R.string.resend_in_string, millisUntilFinished / 1000));
    }

}
