/*
 * Lets the user pick a theme colour from a four-column grid of swatches and returns that choice to
 * the caller. onCreate reads the saved position from default shared preferences and applies it to
 * the status bar, theme and header layouts. It then builds the grid and an adaptive banner ad. A
 * tap previews and persists the colour after 250 ms, then finishes with the position under
 * "theme_colour_pos" after 700 ms. The grid's scroll position survives recreation through the
 * "rPosition" bundle key.
 */
package com.velradex.diary.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.Collections;
import java.util.List;

public class ThemeColoursActivity extends AppCompatActivity {

    private RelativeLayout colourLayout, bubbleLayout;
    /**
     * savedColour stays as read in onCreate and tints borders, ticks and the task description;
     * selectedColour moves with taps and decides which cell shows the tick.
     */
    private int selectedColour, savedColour;

    private RecyclerView recyclerView;
    private SharedPreferences.Editor editor;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Read from the bundle in onCreate and applied only after the adapter is attached.
     */
    private Parcelable scrollState;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide pair used on entry in onCreate.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ThemeColoursActivity.this);
        // Index into ThemeColours.colourIds; 0, the first colour, when nothing is stored yet.
        savedColour = sharedPreferences.getInt("themeColour_position", 0);

        ScreenUtils.setStatusBarColour(this, this.getResources().getColor(ThemeColours.colourIds[savedColour]));
        ThemeColours.applyTheme(ThemeColoursActivity.this, savedColour);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_colours);


        try {
            if (savedInstanceState != null) {
                scrollState = savedInstanceState.getParcelable("rPosition");
            }

            FrameLayout backpressIcon = findViewById(R.id.backpress_iv_layout);
            // The 250 ms delay matches the delay before a tapped colour is previewed.
            backpressIcon.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ThemeColoursActivity.this.finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }, 250));

            // Kept in a field because the swatch click handler writes the chosen position through
            // it.
            editor = sharedPreferences.edit();
            editor.apply();

            colourLayout = findViewById(R.id.colour_layout);
            bubbleLayout = findViewById(R.id.bubble_imageview_layout);

            TextView textView = findViewById(R.id.reminders_list_text);
            textView.setTextSize(sharedPreferences.getInt("font_size", 14));
            // Both the text size (in sp, default 14) and the font file index (default 0) come from
            // the same preferences as the theme colour.
            textView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[sharedPreferences.getInt("font_style_clicked_position", 0)]));

            colourLayout.setBackgroundResource(ThemeColours.colourIds[savedColour]);
            bubbleLayout.setBackgroundResource(ThemeColours.colourIds[savedColour]);

            // The tick starts on the colour already in use.
            selectedColour = savedColour;

            recyclerView = findViewById(R.id.colours_recyclerview);
            // Four columns, matching the quarter-screen-width cells made in onCreateViewHolder.
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
            recyclerView.setLayoutManager(layoutManager);

            ThemeColoursAdapter adapter = new ThemeColoursAdapter(ThemeColoursActivity.this);
            recyclerView.setAdapter(adapter);


            // Restoring after setAdapter lets the layout manager apply the saved scroll position
            // on its next layout pass.
            if (scrollState != null) layoutManager.onRestoreInstanceState(scrollState);



            adContainer = findViewById(R.id.ad_view_container);
            // The AdView is created in code and added to the container before loadAds runs.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);

            loadAds();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the ad width from pixels to dp for the adaptive banner. Example: a container not
     * yet measured (width 0) on a 1080 px screen at density 2.75 gives 1080 / 2.75 = 392.7,
     * truncated to 392 dp.
     */
    private AdSize computeAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // API 30 and above read real metrics from the activity's display; older versions use the
        // window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getDisplay().getRealMetrics(displayMetrics);
        else
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // During onCreate the container has not been laid out, so its width is 0 and the screen
        // width is used.
        if (adWidthPixels == 0) adWidthPixels = displayMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    private void loadAds() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = computeAdSize();
            adView.setAdSize(adSize);

            List<String> testDeviceIds = Collections.singletonList(getString(R.string.test_device));
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // Set globally before loadAd so the request uses this test device list.
            MobileAds.setRequestConfiguration(requestConfiguration);

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null) {
                // Releases the banner when the screen goes away; the null check covers an onCreate
                // that failed before the AdView was created.
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Uses the colour read in onCreate, not a newly tapped one.
            ScreenUtils.setTaskDescriptionColour(this, savedColour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Stored under the same "rPosition" key that onCreate reads back.
            if (recyclerView.getLayoutManager() != null)
                outState.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inner class so tap handlers can reach the activity's layouts, editor and selection state
     * directly.
     */
    private class ThemeColoursAdapter extends RecyclerView.Adapter<ThemeColoursActivity.ThemeColoursAdapter.ColourViewHolder> {


        private final Context context;
        private final int screenWidth;


        ThemeColoursAdapter(Context context) {
            this.context = context;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Read once; cell size is derived from it for every view holder.
            screenWidth = displayMetrics.widthPixels;
        }

        class ColourViewHolder extends RecyclerView.ViewHolder {

            private final ImageView colourImage;
            private final ImageView doneImage;
            RelativeLayout doneLayout;
            ImageView borderImage;
            private final CardView cardView;

            ColourViewHolder(final View itemView) {
                super(itemView);
                colourImage = itemView.findViewById(R.id.color_imageview);
                doneImage = itemView.findViewById(R.id.doneColorItem);
                doneLayout = itemView.findViewById(R.id.doneColorItemLayout);
                borderImage = itemView.findViewById(R.id.color_item_border_layout);
                cardView = itemView.findViewById(R.id.color_item_card);

            }

        }


        @NonNull
        @Override
        public ThemeColoursActivity.ThemeColoursAdapter.ColourViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.colour_item, parent, false);
            // Square cells a quarter of the screen width, e.g. 1080 px gives 270 px, so four fill
            // a row.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams);
            return new ColourViewHolder(view);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull ThemeColoursActivity.ThemeColoursAdapter.ColourViewHolder holder, final int position) {
            // The swatch takes its own colour; border and tick default to the saved colour and are
            // overridden below for the selected cell.
            holder.colourImage.setColorFilter(context.getResources().getColor(ThemeColours.colourIds[position]));
            holder.borderImage.setColorFilter(context.getResources().getColor(ThemeColours.colourIds[savedColour]));
            holder.doneImage.setColorFilter(context.getResources().getColor(ThemeColours.colourIds[savedColour]));

            holder.cardView.setOnClickListener(v -> {
                // One tap schedules two steps: at 250 ms the preview, selection change, redraw and
                // save; at 700 ms the result and finish, leaving time to see the change.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ScreenUtils.setStatusBarColour(ThemeColoursActivity.this, ThemeColoursActivity.this.getResources().getColor(ThemeColours.colourIds[position]));
                    colourLayout.setBackgroundResource(ThemeColours.colourIds[position]);
                    bubbleLayout.setBackgroundResource(ThemeColours.colourIds[position]);
                    selectedColour = position;
                    // Rebinds every cell so the tick leaves the old cell and appears on the new
                    // one.
                    notifyDataSetChanged();
                    // Same key onCreate reads, so the next launch starts with this colour.
                    editor.putInt("themeColour_position", position).apply();
                }, 250);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("theme_colour_pos", position);
                    ThemeColoursActivity.this.setResult(RESULT_OK, intent);
                    ThemeColoursActivity.this.finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }, 700);

            });


            // Only the cell matching selectedColour shows the tick, tinted with its own colour;
            // the others use INVISIBLE, which keeps the cell's layout size unchanged.
            if (selectedColour == position) {
                holder.doneLayout.setVisibility(View.VISIBLE);
                holder.borderImage.setColorFilter(context.getResources().getColor(ThemeColours.colourIds[position]));
                holder.doneImage.setColorFilter(context.getResources().getColor(ThemeColours.colourIds[position]));
            } else {
                holder.doneLayout.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            // One cell per entry in ThemeColours.colourIds, so every bound position is a valid
            // index.
            return ThemeColours.colourIds.length;
        }
    }

}
