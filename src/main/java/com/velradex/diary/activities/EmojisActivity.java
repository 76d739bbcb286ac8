/*
 * Shows a scrollable list of font styles, each row previewing one asset font, plus a preview line
 * and an adaptive banner ad. onCreate reads the theme and last font index from default shared
 * preferences, restores or receives the selected index, and hands it to the inner
 * FontStyleAdapter, which owns the selection from then on. Choosing a new row updates the preview
 * text and writes the index back to preferences through the activity's shared editor. Confirming a
 * row puts "font_style_position" into a RESULT_OK intent and finishes. onSaveInstanceState keeps
 * the selected index and the list's scroll state so recreation lands on the same row.
 */
package com.velradex.diary.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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

/**
 * Hosts the font list and returns the chosen font index to whatever activity started it for a
 * result.
 */
public class EmojisActivity extends AppCompatActivity {

    /**
     * Created in code in onCreate rather than inflated, then placed inside adViewContainer.
     */
    private AdView adView;

    /**
     * Measured by getBannerAdSize to pick the banner width, so it must be assigned before
     * loadBannerAd runs.
     */
    private FrameLayout adViewContainer;
    /**
     * Index into ThemeColours.colourIds and transparentColourIds, read once in onCreate from
     * "themeColour_position" with default 0.
     */
    private int themeColourPosition;
    /**
     * Row index currently shown as selected. It comes from the launch extras or saved state and is
     * passed to the adapter, which keeps its own copy.
     */
    private int selectedFontPosition = 0;

    // Stores final recyclerView position for later use
    private Parcelable recyclerPosition;

    /**
     * Shared with the adapter, whose click handler stores the picked font through it.
     */
    private SharedPreferences.Editor preferencesEditor;
    private RecyclerView fontsRecyclerView;
    /**
     * Its typeface follows the most recently picked font.
     */
    private TextView fontPreviewText;

    // Loads & display banner ad
    private void loadBannerAd() {
        try {

            AdRequest adRequest = new AdRequest.Builder().build();
            // The size must be set on the AdView before loadAd is called.
            AdSize adSize = getBannerAdSize();
            // Step 4 - Set the adaptive ad size on the ad view.
            adView.setAdSize(adSize);
            // Step 5 - Start loading the ad in the background.
            adView.loadAd(adRequest);

            // Registers the device id from the test_device string resource so that device receives
            // test ads.
            List<String> testDevices = Collections.singletonList(getString(R.string.test_device));
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
            MobileAds.setRequestConfiguration(requestConfiguration);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Determines the size of the ad based on window width
    private AdSize getBannerAdSize() {
        // On API 30 and newer the display is read through getDisplay(), and older versions go
        // through the window manager's default display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getDisplay().getRealMetrics(displayMetrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        float density = displayMetrics.density;

        // Step 2 - Determine the screen width (less decorations) to use for the ad width.

        float adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // In onCreate the container has not been measured yet, so its width is 0 and the full
            // display width is used instead.
            adWidthPixels = displayMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    protected void applyEnterTransition() {
        // Slide pair used when the screen opens, called from onCreate.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void applyExitTransition() {
        // Reverse slide pair, applied after the activity finishes.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after super so the animation overrides the default transition of the closing
        // activity.
        applyExitTransition();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The same index picks both the status bar colour and the theme, and it must be applied
        // before setContentView.
        themeColourPosition = sharedPreferences.getInt("themeColour_position", 0);

        // Setting Status bar Colour
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourPosition]));

        ThemeColours.applyTheme(this, themeColourPosition);

        setContentView(R.layout.activity_stickers);

        try {

            // The back icon waits 250 ms before finishing, which lets its touch feedback show,
            // then plays the exit slide.
            findViewById(R.id.backpress_iv_layout).setOnClickListener(view -> {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }, 250);

            });

            applyEnterTransition();

            // Keeps one editor for the whole activity so the adapter can reuse it on every pick.
            preferencesEditor = sharedPreferences.edit();
            preferencesEditor.apply();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int deviceWidth = displayMetrics.widthPixels;
            RelativeLayout baseColorLayout = findViewById(R.id.colour_layout);
            RelativeLayout baseLayout = findViewById(R.id.bubble_imageview_layout);
            fontsRecyclerView = findViewById(R.id.fonts_recyclerview);
            fontPreviewText = findViewById(R.id.reminders_list_text);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            int margin = (int) (deviceWidth / 3.5);
            layoutParams.setMargins(0, margin, 0, 0);

            baseColorLayout.setBackgroundResource(ThemeColours.colourIds[themeColourPosition]);
            baseLayout.setBackgroundResource(ThemeColours.colourIds[themeColourPosition]);
            // TextView.setTextSize(float) uses sp, so the default "font_size" gives a 14 sp
            // preview.
            fontPreviewText.setTextSize(sharedPreferences.getInt("font_size", 14));
            // Starts the preview in the font saved under "font_style_clicked_position", which is
            // the same key the adapter writes on each new pick.
            fontPreviewText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[sharedPreferences.getInt("font_style_clicked_position", 0)]));
            fontPreviewText.setText("Change font style");


            // On a fresh launch the caller's extra chooses the row, and getInt yields 0 when the
            // key is absent. On recreation the saved bundle wins instead.
            if (savedInstanceState == null) {

                Bundle extras = getIntent().getExtras();
                if (extras != null) {

                    selectedFontPosition = extras.getInt("font_style_clicked_position");

                }
            } else {

                selectedFontPosition = savedInstanceState.getInt("font_style_clicked_position", 0);
                // Holds the layout manager's scroll state from onSaveInstanceState, or null on a
                // fresh launch.
                recyclerPosition = savedInstanceState.getParcelable("rPosition");

            }

            // The adapter copies this index. Later picks update only the adapter's copy, not
            // selectedFontPosition.
            EmojisActivity.FontStyleAdapter fontStyleAdapter = new EmojisActivity.FontStyleAdapter(this, selectedFontPosition);
            fontsRecyclerView.setAdapter(fontStyleAdapter);
            fontsRecyclerView.scrollToPosition(selectedFontPosition);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            fontsRecyclerView.setLayoutManager(linearLayoutManager);

            // Restoring recyclerView position
            if (recyclerPosition != null) {
                // Puts the list back at its earlier scroll offset after rotation or process
                // recreation.
                linearLayoutManager.onRestoreInstanceState(recyclerPosition);
            }

            adViewContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            // The ad unit id must be set before the view loads an ad.
            adView.setAdUnitId(getString(R.string.banner_id));
            adViewContainer.addView(adView);
            // Load and show your banner ad
            loadBannerAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Reapplied on every resume so the recent-apps entry uses the theme colour.
            ScreenUtils.setTaskDescriptionColour(this, themeColourPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {

            // Saved under the same key that onCreate reads from savedInstanceState.
            outState.putInt("font_style_clicked_position", selectedFontPosition);
            // Saving recyclerView position
            if (fontsRecyclerView.getLayoutManager() != null) {
                Parcelable recyclerViewPosition = fontsRecyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", recyclerViewPosition);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    // RecyclerView Adapter - Lists font styles for EmojisActivity
    class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.FontStyleViewHolder> {
        /**
         * The adapter is an inner class, so it reaches the activity's preview text, editor, theme
         * index, setResult and finish directly.
         */
        final Context context;
        private int selectedPosition;
        /**
         * These three values set the circular reveal on the tapped row and are recomputed from
         * that row's layout on each click.
         */
        private int revealCenterX;
        private int revealCenterY;
        private int revealRadius;

        FontStyleAdapter(Context context, int selectedPosition) {
            this.context = context;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public EmojisActivity.FontStyleAdapter.FontStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fonts_recyclerview_layout, parent, false);
            return new EmojisActivity.FontStyleAdapter.FontStyleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FontStyleViewHolder holder, final int position) {

            // Each row previews the font at its own index in FontFiles.fontFileNames, so the row
            // position and the font index are the same number.
            holder.stickerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + FontFiles.fontFileNames[position]));
            holder.bottomText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + FontFiles.fontFileNames[position]));


            holder.itemView.setOnClickListener(v -> {

                // The reveal starts at the centre of the options layout. Its radius is the
                // layout's full width, so for a 600-wide by 120-high layout it grows from (300,
                // 60) to 600.
                revealCenterX = holder.optionsLayout.getMeasuredWidth() / 2;
                revealCenterY = holder.optionsLayout.getMeasuredHeight() / 2;
                revealRadius = holder.optionsLayout.getWidth();

                // Queues a rebind of the previously selected row. It runs after selectedPosition
                // changes below, so that row then binds as unselected.
                notifyItemChanged(this.selectedPosition);

                //Selected StickerText Colour
                holder.optionsLayout.setBackgroundColor(context.getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
                holder.stickerText.setTextColor(context.getResources().getColor(R.color.white));
                holder.radioButton.setBackgroundResource(R.drawable.ic_tick_icon);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // A tap on a different row selects it. A tap on the row that is already
                    // selected confirms the choice.
                    if (selectedPosition != position) {

                        Animator circularReveal = ViewAnimationUtils.createCircularReveal(holder.optionsLayout,
                                revealCenterX, revealCenterY, 0f, revealRadius);
                        holder.optionsLayout.setVisibility(View.VISIBLE);
                        circularReveal.start();

                        // The listener receives this adapter and the tapped position.
                        circularReveal.addListener(new FontStyleAnimatorListener(this, position));

                        this.selectedPosition = position;

                        // Changing Preview text Font style
                        fontPreviewText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[position]));

                        // Persists the pick immediately, so the next opening of this screen
                        // previews this font even if no result is returned.
                        preferencesEditor.putBoolean("font_style_clicked", true);
                        preferencesEditor.putInt("font_style_clicked_position", position);
                        preferencesEditor.apply();

                    } else {

                        // A second tap on the selected row returns its index to the caller and
                        // closes the screen.
                        Intent intent = new Intent();
                        intent.putExtra("font_style_position", position);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }

                } else {

                    // Below Lollipop there is no reveal, and one tap both selects and, after 350
                    // ms, returns the result.
                    if (selectedPosition != position) {

                        // For Versions lower than Lollipop makes Options Layout Visible without Reveal Animation
                        holder.optionsLayout.setVisibility(View.VISIBLE);
                        this.selectedPosition = position;

                        // Changing Preview text Font style
                        fontPreviewText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[position]));

                        preferencesEditor.putBoolean("font_style_clicked", true);
                        preferencesEditor.putInt("font_style_clicked_position", position);
                        preferencesEditor.apply();

                        // After saving Font Style and position, returning the result to the calling activity
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            Intent intent = new Intent();
                            intent.putExtra("font_style_position", position);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }, 350);

                    } else {

                        Intent intent = new Intent();
                        intent.putExtra("font_style_position", position);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }

                }


            });

            // Row appearance is driven only by selectedPosition. The else branch resets every
            // styled property, because recycled rows may still carry the selected look.
            if (selectedPosition == position) {

                //Selected StickerText Colour
                holder.optionsLayout.setVisibility(View.VISIBLE);
                holder.optionsLayout.setBackgroundColor(context.getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
                holder.stickerText.setTextColor(context.getResources().getColor(R.color.white));
                holder.radioButton.setBackgroundResource(R.drawable.ic_tick_icon);

            } else {

                holder.optionsLayout.setVisibility(View.INVISIBLE);
                holder.stickerText.setTextColor(context.getResources().getColor(R.color.ash));
                holder.optionsLayout.setBackgroundColor(Color.WHITE);
                holder.radioButton.setBackgroundResource(0);

            }

        }

        @Override
        public int getItemCount() {

            // One row per font file name, matching the indexes used in onBindViewHolder.
            return FontFiles.fontFileNames.length;

        }

        class FontStyleViewHolder extends RecyclerView.ViewHolder {

            private final TextView stickerText;
            private final TextView bottomText;
            private final ImageView radioButton;
            private final LinearLayout optionsLayout;


            FontStyleViewHolder(View itemView) {
                super(itemView);

                // Looks up the row's views once per holder so binding avoids repeated findViewById
                // calls.
                stickerText = itemView.findViewById(R.id.sticker_textview);
                bottomText = itemView.findViewById(R.id.bottom_layout_textview);
                radioButton = itemView.findViewById(R.id.sticker_radio_button);
                optionsLayout = itemView.findViewById(R.id.options_layout);

            }
        }
    }
}
