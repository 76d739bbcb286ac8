/*
 * Stand-in for Google Sign-In, which is not served here: the sign-in button, a plain frame with
 * its label. Clicks go to the listener set on the button itself.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int size) {
        label.setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }
}
