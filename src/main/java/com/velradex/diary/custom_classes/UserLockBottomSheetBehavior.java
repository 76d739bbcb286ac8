package com.velradex.diary.custom_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The nested scroll and fling hooks are overridden to do nothing, so scrolling content inside the
 * sheet neither drags nor flings it.
 */
public class UserLockBottomSheetBehavior<V extends View>extends BottomSheetBehavior<V> {

    public UserLockBottomSheetBehavior(){
        super();
    }

    public UserLockBottomSheetBehavior(Context context , AttributeSet attributeSet){
        super(context,attributeSet);

    }

    /**
     * Returning false leaves the fling to the scrolling child instead of the sheet.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, float velocityX, float velocityY) {
        return false;
    }
    //Here draging will stop ( like when we scroll  bottom sheet up it will not  even move little upward with same value to user feeling like it is not attached with any layout)
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {

    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {

    }

    /**
     * Like onTouchEvent below, always returns false without calling the superclass.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, V child, MotionEvent event)  {
        return false;
    }

    /**
     * Declining every nested scroll means CoordinatorLayout sends this behavior no further nested
     * scroll events for that gesture.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes)  {
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, V child, MotionEvent event)  {return false;
    }




}
