package com.velradex.diary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

/**
 * Detects the soft keyboard on every global layout by comparing the visible window frame with the
 * root view height.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private View contentView;
	private OnKeyboardVisibilityChangedListener listener;
	private float density;
	private Boolean lastKeyboardVisible = null;
	/**
	 * One instance per callback. An entry is removed when attach is called again with the same
	 * callback, or when the activity's views leave the window.
	 */
	private static HashMap<OnKeyboardVisibilityChangedListener, KeyboardVisibilityListener> instances = new HashMap<>();

	private KeyboardVisibilityListener(Activity activity, OnKeyboardVisibilityChangedListener listener) {
		this.listener = listener;
		ViewGroup contentWrapper = activity.findViewById(android.R.id.content);
		// The first child of android.R.id.content is the activity's layout root. Before
		// setContentView there is no child, and this line throws.
		this.contentView = contentWrapper.getChildAt(0);
		this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The field, not the argument: it is null once this instance was detached.
				detach(KeyboardVisibilityListener.this.listener);
			}
		});
		this.density = activity.getResources().getDisplayMetrics().density;
	}

	public static void attach(Activity activity, OnKeyboardVisibilityChangedListener listener) {
		// Detaching first means re-attaching the same callback never leaves two layout listeners
		// calling it.
		detach(listener);
		instances.put(listener, new KeyboardVisibilityListener(activity, listener));
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static void detach(OnKeyboardVisibilityChangedListener listener) {
		if (instances.containsKey(listener)) {
			instances.get(listener).removeLayoutListener();
			instances.remove(listener);
		}
	}

	public interface OnKeyboardVisibilityChangedListener {
		void onVisibilityChanged(boolean visible);
	}

	private void removeLayoutListener() {
		// With the listener cleared, any layout pass that still arrives reports nothing.
		this.listener = null;
		contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		int screenHeight = contentView.getRootView().getHeight();

		// r.bottom is the position above soft keypad or device button.
		// if keypad is shown, the r.bottom is smaller than that before.
		int keypadHeight = screenHeight - (r.bottom - r.top);

		// The threshold is 200 dp. At density 3 the covered height must exceed 600 px, so 900 px
		// (300 dp) counts as visible.
		boolean keyboardVisible = keypadHeight / density > 200;

		if (listener != null) {
			// Only changes are reported. The first layout always reports, because
			// lastKeyboardVisible starts as null.
			if (lastKeyboardVisible == null || keyboardVisible != lastKeyboardVisible) {
				lastKeyboardVisible = keyboardVisible;
				listener.onVisibilityChanged(keyboardVisible);
			}
		}
	}
}
