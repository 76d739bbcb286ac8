/*
 * A horizontal menu whose children are its buttons. After inflation this layout becomes each
 * child's click listener and remembers which child is selected. Each click moves the selection and
 * redraws. The ball is drawn under whichever child is selected.
 */
package com.velradex.diary.jelly_animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The pages' menu: a row of MetaBallMenuImageView buttons with a ball drawn under the selected
 * one. The first button starts selected. A click selects its button and then tells the listener,
 * first onTextColorChange and then onClick.
 */
public class MetaBallMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Paint for the ball, white from construction.
     */
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MetaBallMenuImageView selectedButton;
    private MenuClickListener menuClickListener;

    public interface MenuClickListener {
        void onClick(View view);

        void onTextColorChange(View view);
    }

    public MetaBallMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        ballPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        // Needs at least one child. Every child must be a MetaBallMenuImageView, because this
        // line, onClick and dispatchDraw all cast to that type.
        selectedButton = (MetaBallMenuImageView) getChildAt(0);
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void onClick(View view) {
        // The old button is unselected first, so clicking the button that is already selected
        // leaves it selected.
        selectedButton.showSelected(false);
        selectedButton = (MetaBallMenuImageView) view;
        selectedButton.showSelected(true);
        // Redraws so the ball moves under the new selection.
        invalidate();
        if (menuClickListener != null) {
            menuClickListener.onTextColorChange(view);
            menuClickListener.onClick(view);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw so the ball lies under the buttons. Its centre is the
        // selected child's centre in this layout's coordinates and its radius is half the child's
        // shorter side; for example, a 48x40 button gets a radius of 20.
        canvas.drawCircle((selectedButton.getLeft() + selectedButton.getRight()) / 2f,
                (selectedButton.getTop() + selectedButton.getBottom()) / 2f,
                Math.min(selectedButton.getWidth(), selectedButton.getHeight()) / 2f, ballPaint);
        super.dispatchDraw(canvas);
    }
}
