/*
 * Static screen helpers: RecyclerView layout managers that swallow index errors during layout, a
 * dp-to-pixel conversion, and window styling for the recents entry, status bar and immersive mode.
 * setTaskDescriptionColour takes a theme position and indexes ThemeColours.colourIds, so it must
 * lie in 0..27, while setStatusBarColour takes a resolved colour value.
 */
package com.velradex.diary.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.diary.R;

public class ScreenUtils {


	/**
	 * onLayoutChildren calls the superclass but catches IndexOutOfBoundsException and only logs it, so the
	 * exception never reaches the caller. supportsPredictiveItemAnimations always returns false.
	 */
	public static class WrapContentLinearLayoutManager extends LinearLayoutManager {
		public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			// Disables predictive animations, so RecyclerView skips the pre-layout pass they need.
			return false;
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				// The failed pass is left where it stopped, with this log entry as its only trace.
				Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
			}
		}
	}

	/**
	 * Grid counterpart of the linear manager above, with the same overrides.
	 */
	public static class WrapContentGridLayoutManager extends GridLayoutManager {

		public WrapContentGridLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
			}
		}
	}

	 public static int dpToPx(float dip, Context context) {
		// densityDpi / 160 gives pixels per dp: 16 dp at 480 dpi is 16 * 3 = 48 px; the cast drops
		// fractions, so 10.5 dp at 240 dpi, 15.75, becomes 15.
		return (int) ((dip) * (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	public static void setTaskDescriptionColour(Activity activity,int themeColourPosition){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String appName = activity.getString(R.string.app_name);
			// The app icon is decoded on every call and passed with the app name and theme colour
			// to the recents entry.
			Bitmap bitmap= BitmapFactory.decodeResource(activity.getResources(),R.mipmap.diary_app_icon);
			int colorPrimary = ContextCompat.getColor(activity, ThemeColours.colourIds[themeColourPosition]);
			activity.setTaskDescription(new ActivityManager.TaskDescription(appName, bitmap, colorPrimary));
		}
	}

	public static void setImmersiveMode(Activity activity)
	{
		View v = activity.getWindow().getDecorView();
		// Hides the status bar and lays content out beneath it; with the sticky flag, a swipe
		// shows the bar only briefly over the content.
		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_IMMERSIVE );
	}

	public static void setStatusBarColour(Activity activity,int colour){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// setStatusBarColor only takes effect with this flag set and the translucent status
			// flag cleared.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(colour);
		}
	}
}
