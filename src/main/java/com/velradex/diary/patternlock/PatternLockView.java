/*
 * A custom ViewGroup whose children are the grid's ImageView nodes. setUp adds the nodes,
 * onMeasure sizes each node to half a cell, and onLayout centres them in a square grid. Touch
 * events record the node indices into nodeList. onDraw joins the nodes with lines, and on lift the
 * list is handed to the CallBack.
 */
package com.velradex.diary.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A size x size grid of nodes for drawing an unlock pattern. Drawing across the nodes picks them
 * in order and a line joins them. When the finger lifts, the CallBack gets the pattern and answers
 * 1 when it is right (the drawing stays shown) or 2 when it is wrong; on any answer but 1 the
 * drawing is cleared for the next try.
 */
public class PatternLockView extends ViewGroup {

    public interface CallBack {
        int onFinish(PatternResult result);
    }

    /**
     * The picked node indices in order, row by row from the top left; patternString joins them.
     */
    public static class PatternResult {
        public String patternString;
        public List<Integer> nodeList;

        /**
         * The string is the indices joined with commas; for example, nodes 0, 4 and 8 give
         * "0,4,8". equals and hashCode use only this string.
         */
        PatternResult(List<Integer> nodeList) {
            this.nodeList = nodeList;
            this.patternString = TextUtils.join(",", nodeList);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PatternResult && patternString.equals(((PatternResult) o).patternString);
        }

        @Override
        public int hashCode() {
            return patternString.hashCode();
        }
    }

    /**
     * Nodes per side. Nodes are added only by setUp, so setSize or setUp must run before the grid
     * shows anything.
     */
    private int size = 3;
    private int nodeSrc, nodeHighlightSrc;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Picked child indices in pick order, never holding the same index twice.
     */
    private final List<Integer> nodeList = new ArrayList<>();
    /**
     * True from ACTION_DOWN until lift or cancel, while a trailing line follows the finger.
     */
    private boolean drawing;
    private float touchX, touchY;
    private CallBack callBack;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Also clears any drawn pattern, because setUp rebuilds every node.
     */
    public void setSize(int size) {
        this.size = size;
        setUp();
    }

    /**
     * Only re-images nodes that already exist; before setUp there are none, and setUp applies the
     * image itself.
     */
    public void setNodeSrc(int nodeSrc) {
        this.nodeSrc = nodeSrc;
        showNodes();
    }

    public void setNodeHighlightSrc(int nodeHighlightSrc) {
        this.nodeHighlightSrc = nodeHighlightSrc;
        showNodes();
    }

    /**
     * @param colourId a colour resource id
     */
    public void setLineColor(int colourId) {
        linePaint.setColor(ContextCompat.getColor(getContext(), colourId));
        invalidate();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Puts a fresh grid of size x size nodes in place.
     */
    public void setUp() {
        // Removes the old nodes and the picked list together, so no stale index can point at a
        // node that is gone.
        removeAllViews();
        nodeList.clear();
        for (int i = 0; i < size * size; i++) {
            addView(new ImageView(getContext()));
        }
        showNodes();
    }

    /**
     * Clears the drawn pattern.
     */
    public void reset() {
        // Does not notify the CallBack.
        nodeList.clear();
        drawing = false;
        showNodes();
        invalidate();
    }

    /**
     * Picked nodes get the highlight image and every other node gets the plain image.
     */
    private void showNodes() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(nodeList.contains(i) ? nodeHighlightSrc : nodeSrc);
        }
    }

    /**
     * Uses laid-out bounds, so centres are only meaningful after onLayout.
     */
    private float centreX(int node) {
        View view = getChildAt(node);
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private float centreY(int node) {
        View view = getChildAt(node);
        return (view.getTop() + view.getBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each node is half a cell on a side. In a 600x800 view with size 3 the cell is 200 and
        // each node is 100x100.
        int nodeSpec = MeasureSpec.makeMeasureSpec(Math.min(getMeasuredWidth(), getMeasuredHeight()) / size / 2,
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(nodeSpec, nodeSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres a square of size x size cells in the view. For 600x800 with size 3: the cell is
        // 200, left is 0 and top is 100.
        int cell = Math.min(r - l, b - t) / size;
        int left = (r - l - cell * size) / 2;
        int top = (b - t - cell * size) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View node = getChildAt(i);
            // Index i goes to column i % size and row i / size. Node 4 of 3x3 in the example lands
            // at x = 0 + 200 + 50 = 250 and y = 100 + 200 + 50 = 350.
            int x = left + (i % size) * cell + (cell - node.getMeasuredWidth()) / 2;
            int y = top + (i / size) * cell + (cell - node.getMeasuredHeight()) / 2;
            node.layout(x, y, x + node.getMeasuredWidth(), y + node.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One segment for each consecutive pair, so a pattern with a single node draws no line.
        for (int i = 1; i < nodeList.size(); i++) {
            canvas.drawLine(centreX(nodeList.get(i - 1)), centreY(nodeList.get(i - 1)),
                    centreX(nodeList.get(i)), centreY(nodeList.get(i)), linePaint);
        }
        // Trailing line from the last pick to the finger, shown only while the finger is down.
        if (drawing && !nodeList.isEmpty()) {
            int last = nodeList.get(nodeList.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), touchX, touchY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty pattern.
                reset();
                drawing = true;
                // the first node is picked as on a move
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                // A node is picked only when the finger is inside its image bounds, which cover
                // the middle half of its cell. A node the line crosses without the finger entering
                // it is not added.
                for (int i = 0; i < getChildCount(); i++) {
                    View node = getChildAt(i);
                    if (!nodeList.contains(i) && touchX >= node.getLeft() && touchX < node.getRight()
                            && touchY >= node.getTop() && touchY < node.getBottom()) {
                        nodeList.add(i);
                        showNodes();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                // Passes a copy so a later reset does not empty the list the CallBack holds. With
                // no CallBack set, the drawing stays shown.
                if (callBack != null && callBack.onFinish(new PatternResult(new ArrayList<>(nodeList))) != 1) {
                    reset();
                }
                return true;
            // A cancelled gesture clears the drawing without calling the CallBack.
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
