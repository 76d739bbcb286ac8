/*
 * An EditText that draws its own boxes in place of its text and background. A LengthFilter caps
 * input at itemCount, onTextChanged reports a full code, and onDraw paints one box per slot with
 * the typed characters centred in them. The colour setters only change paints and redraw.
 */
package com.velradex.diary.validation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A code input drawn as a row of itemCount boxes, one digit in each, the box to fill next shaded
 * with the item background colour. When every box is filled the OtpCompletionListener gets the
 * code.
 */
public class ValidationEditText extends AppCompatEditText {
    /**
     * Number of boxes, and the most characters the filter lets in.
     */
    private int itemCount = 6;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OtpCompletionListener otpCompletionListener;

    public ValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBackground(null);
        setCursorVisible(false);
        // Caps input at the box count so the text never runs past the last box.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        // The filter is replaced along with the count, so typing stops exactly at the new number
        // of boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        invalidate();
    }

    public void setLineColor(int colour) {
        linePaint.setColor(colour);
        invalidate();
    }

    public void setItemBackgroundColor(int colour) {
        itemPaint.setColor(colour);
        // Forces alpha 60 of 255 whatever alpha the colour had, so the shading is always faint.
        itemPaint.setAlpha(60);
        invalidate();
    }

    public void setOtpCompletionListener(OtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires whenever an edit leaves the text at full length, which can happen more than once
        // for the same code.
        if (otpCompletionListener != null && text.length() == itemCount) {
            otpCompletionListener.hideKeyboard(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the EditText's own text and cursor are not drawn; only
        // these boxes show.
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        // With width 600 and 6 boxes, each slot is 100 wide with a gap of 12.5, so box 0 spans
        // 12.5 to 87.5.
        float itemWidth = (float) getWidth() / itemCount;
        float gap = itemWidth / 8;
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        textPaint.setColor(getCurrentTextColor());
        // ascent is negative, so this centres the text's height vertically in the view.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < itemCount; i++) {
            box.set(i * itemWidth + gap, gap, (i + 1) * itemWidth - gap, getHeight() - gap);
            // Shades the slot the next character will go into; when every slot is full, length
            // equals itemCount and no box is shaded.
            if (i == length) {
                canvas.drawRect(box, itemPaint);
            }
            canvas.drawRect(box, linePaint);
            if (i < length) {
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, textPaint);
            }
        }
    }
}
