/*
 * Shows a themed list of six actions with one ad placed in the space left below the list. onCreate
 * styles the window and calls run on AboutLoaderTask. Its doInBackground fills three parallel
 * lists and builds the adapter. Its onResult attaches the adapter, routes item clicks to
 * openAppUrl, sendFeedback and shareApp, and 700 ms later measures the ad frame to pick a native
 * ad, a banner or no ad. The snackbar built in onCreate carries the error messages from those
 * actions, and onDestroy releases the loader task and whichever ad exists.
 */
package com.velradex.diary.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BackupSettingsAdapter;
import app.ads2.NativeAdHolder;
import app.ads.ConnectivityChecker;
import app.task.BackgroundTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.velradex.diary.R;
import com.velradex.diary.application.DiaryApplication;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for rate, feedback, share and update actions, with an ad sized to the remaining height.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Built by AboutLoaderTask.doInBackground and attached in onResult, so it stays null until the
     * task has produced it.
     */
    private BackupSettingsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Prepared once in onCreate and reused by openAppUrl, shareApp and sendFeedback, which set
     * snackbarTextView's text before calling show.
     */
    private Snackbar snackbar;
    private TextView snackbarTextView;
    private SharedPreferences preferences;
    private AboutLoaderTask loaderTask;
    /**
     * adFrameLayout holds whichever ad is chosen; adRootLayout is looked up only in onResult and
     * is re-laid out when the list reports a backup toggle.
     */
    private FrameLayout adFrameLayout, adRootLayout;
    /**
     * The native ad currently shown by this screen; it is destroyed before being replaced in
     * loadNativeAd and again in onDestroy.
     */
    private NativeAd nativeAd;
    /**
     * Created only when the measured frame fits a banner but not a native ad, so it stays null
     * otherwise.
     */
    private AdView bannerAdView;
    /**
     * Index into ThemeColours.colourIds, read once in onCreate and reused for the status bar, app
     * bar, snackbar card, adapter and task description colours.
     */
    private int themeColourIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Default 0 selects the first theme colour when no choice has been stored.
        themeColourIndex = preferences.getInt("themeColour_position", 0);
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
        ThemeColours.applyTheme(this, themeColourIndex);
        // Slide-in animation for opening; the back button and onBackPressed use the reverse pair.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setContentView(R.layout.activity_about);

        try {
            recyclerView = findViewById(R.id.about_recycler_view);
            adFrameLayout = findViewById(R.id.ad_frame_layout);
            // The task is kept in a field so onDestroy can cancel it.
            loaderTask = new AboutLoaderTask();
            loaderTask.run();

            TextView title = findViewById(R.id.about_title);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/"
                    + FontFiles.fontFileNames[preferences.getInt("font_style_clicked_position", 0)]);
            title.setTypeface(typeface);
            // Stored font size, 14 when unset, passed to setTextSize as a plain number.
            title.setTextSize(preferences.getInt("font_size", 14));

            ConstraintLayout constraintLayout = findViewById(R.id.app_bar_layout);
            constraintLayout.setBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
            // The built-in text is hidden and a themed custom layout is inserted at index 0, so
            // messages go through snackbarTextView, not setText on the snackbar.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
            View snackbarSubView = snackbar.getView();
            snackbarSubView.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            TextView textView = snackbarSubView.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);
            View snackView = LayoutInflater.from(this).inflate(R.layout.snackbar_layout, null);
            snackbarTextView = snackView.findViewById(R.id.snackbar_textview);
            CardView cardView = snackView.findViewById(R.id.snackbar_textview_layout);
            cardView.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
            snackbarTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/"
                    + FontFiles.fontFileNames[preferences.getInt("font_style_clicked_position", 0)]));
            // Padding on the snackbar container keeps the card off the screen edges, and the
            // transparent background set above lets only the card show.
            snackBarView.setPadding(10, 10, 10, 10);
            snackBarView.addView(snackView, 0);

            FrameLayout backFrameLayout = findViewById(R.id.back_frame_layout);
            backFrameLayout.setOnClickListener(v -> {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            });
        } catch (Exception e) {
            // Any failure while building the screen is only logged, so the activity can stay open
            // partly set up.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loaderTask != null) {
                // Cancelling the task and destroying both ad kinds runs after super.onDestroy;
                // each is null-checked because an ad is only created on some paths.
                loaderTask.cancel();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (bannerAdView != null) {
                bannerAdView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-applied on every resume so the recent-apps entry keeps the theme colour.
            ScreenUtils.setTaskDescriptionColour(this, themeColourIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline; for example 330 dp at 480 dpi gives 330 *
     * 3 = 990 px, truncated to int.
     */
    private int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = getDisplay();
            if (display != null) {
                display.getRealMetrics(metrics);
            }
        } else getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // The frame's current width is preferred; it is 0 before layout, in which case the full
        // display width is used.
        int frameWidth = adFrameLayout.getWidth();
        float adWidthPixels = frameWidth;
        if (adWidthPixels == 0) {
            adWidthPixels = metrics.widthPixels;
        }
        // Converts pixels to dp for the adaptive banner; for example 1080 px at density 2.75 gives
        // 392 dp after truncation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Determines whether the given intent can resolve to an activity.
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY.
        return resolveInfo.size() > 0;
    }

    /**
     * Requires bannerAdView to be created and added to adFrameLayout first, since its size is set
     * and its load started here.
     */
    private void loadBannerAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            List<String> testDeviceIds = Collections.singletonList(getString(R.string.test_device));
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // The test-device configuration is applied globally before each request, both here and
            // in loadNativeAd.
            MobileAds.setRequestConfiguration(configuration);
            bannerAdView.setAdSize(adSize);
            bannerAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the asset views from the ad_unified layout to the ad, fills each one, and hides body,
     * call to action or icon when the ad has none.
     */
    private void populateNativeAdView(@NonNull NativeAd nativeAd, @NonNull NativeAdView adView) {
        try {
            // Set the media view.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            if (adView.getHeadlineView() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            if (adView.getBodyView() != null) {
                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }
            }
            if (adView.getCallToActionView() != null) {
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((MaterialButton) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
            }
            if (adView.getIconView() != null) {
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            }
            // Image children that the media view adds later keep their aspect ratio because
            // adjustViewBounds is switched on as they arrive.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // Called after every asset view is registered and filled, so the ad is bound to the
            // finished layout.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one native ad and places it in frameLayout; height is the frame's measured pixel
     * height and decides how the ad is wrapped.
     */
    private void loadNativeAd(FrameLayout frameLayout, String adId, int height) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, adId);
            builder.forNativeAd(loadedAd -> {
                try {
                    if (nativeAd != null) {
                        // Only one native ad is held at a time, so the previous one is destroyed
                        // before the field is overwritten.
                        nativeAd.destroy();
                    }
                    nativeAd = loadedAd;
                    View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                    NativeAdView adView = view.findViewById(R.id.ad);
                    populateNativeAdView(loadedAd, adView);

                    // With room for at least 330 dp, the ad goes in a centred child frame capped
                    // at 330 dp tall; existing children of frameLayout are not removed on this
                    // path.
                    if (height >= dpToPx(330, this)) {
                        FrameLayout adFrame = new FrameLayout(this);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                dpToPx(330, this));
                        layoutParams.gravity = Gravity.CENTER;
                        adFrame.setLayoutParams(layoutParams);
                        frameLayout.addView(adFrame, layoutParams);
                        adFrame.addView(view);
                        adFrame.invalidate();
                    } else {
                        // On smaller frames the ad replaces everything in the frame.
                        frameLayout.removeAllViews();
                        frameLayout.addView(view);
                        frameLayout.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // On a failed load the same id and height are requested again into
                    // adFrameLayout, so each failure starts another request.
                    loadNativeAd(adFrameLayout, adId, height);
                }
            }).build();
            List<String> testDeviceIds = Collections.singletonList(getString(R.string.test_device));
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app link from resources; if no app can handle it, the themed snackbar reports that
     * instead.
     */
    private void openAppUrl() {
        try {
            Uri webpage = Uri.parse(getString(R.string.app_url));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(webpage);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            snackbarTextView.setText(getString(R.string.unable_to_find_app_to_open));
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareApp() {
        try {
            // Share text is the app name, a recommendation line and a store link built from this
            // package name, joined by " - ".
            String share = getString(R.string.app_name) + " - " + getString(R.string.recommand_message)
                    + " - " + "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, share);
            sendIntent.setType("text/plain");
            // Checked before starting, so no chooser opens when nothing accepts plain text.
            if (canResolveIntent(sendIntent)) {
                startActivity(sendIntent);
            } else {
                snackbarTextView.setText(getString(R.string.no_app_available));
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an email chooser with model, manufacturer, OS release, device and screen size in the
     * body, to be sent to the feedback address.
     */
    private void sendFeedback() {
        try {
            int deviceWidth;
            int deviceHeight;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above the real display metrics are read through getDisplay; older
                // versions use the window manager's default display.
                getDisplay().getRealMetrics(displayMetrics);
                deviceHeight = displayMetrics.heightPixels;
                deviceWidth = displayMetrics.widthPixels;
            } else {
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                deviceHeight = displayMetrics.heightPixels;
                deviceWidth = displayMetrics.widthPixels;
            }

            String message = "\n Model: " + Build.MODEL + " (" + Build.MANUFACTURER + ")";
            message += "\n OS: " + Build.VERSION.RELEASE;
            message += "\n Device: " + Build.DEVICE;
            // Screen size is written as width then height in pixels, for example 1080 X2400.
            message += "\n Screen: " + deviceWidth + " X" + deviceHeight;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            /* Fill it with Data */
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            /* Send it off to the Activity-Chooser */
            startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            snackbarTextView.setText(getString(R.string.no_email_clients));
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the reverse slide matches the back button in onCreate.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Inner task that builds the list on doInBackground and wires it to the screen in onResult.
     */
    @SuppressLint("StaticFieldLeak")
    private class AboutLoaderTask extends BackgroundTask<String, Void, String> {

        /**
         * The three lists are indexed together; entry i of each describes list row i.
         */
        private final List<String> titles = new ArrayList<>();
        private final List<String> descriptions = new ArrayList<>();
        private final List<Integer> iconResIds = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String note) {
            try {
                // Insertion order fixes the row positions used by onItemClick: 0 rate, 1 feedback,
                // 2 share, 3 version, 4 update check, 5 backup reminder.
                titles.add(getString(R.string.rate_us_capital));
                descriptions.add(getString(R.string.rate_us_small));
                iconResIds.add(R.drawable.ic_rateus);

                titles.add(getString(R.string.feedback_capital));
                descriptions.add(getString(R.string.feed_back_small));
                iconResIds.add(R.drawable.ic_feedback);

                titles.add(getString(R.string.share_capital));
                descriptions.add(getString(R.string.share_description));
                iconResIds.add(R.drawable.ic_share);

                titles.add(getString(R.string.version_capital));
                descriptions.add("1.8");
                iconResIds.add(R.drawable.ic_version);

                titles.add(getString(R.string.check_update_capital));
                descriptions.add(getString(R.string.check_update_small));
                iconResIds.add(R.drawable.ic_update);

                titles.add(getString(R.string.remind_to_take_backup_capital));
                descriptions.add(getString(R.string.reminds_every_week));
                iconResIds.add(R.drawable.ic_backup_reminder);

                // The adapter is built here. If building throws, it stays null, and the
                // setListener call in onResult throws and is caught there.
                adapter = new BackupSettingsAdapter(AboutActivity.this, preferences, titles, descriptions, iconResIds, themeColourIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is not used; onResult reads the adapter field instead.
            return null;
        }

        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected void onResult(String result) {
            try {
                // Attaching the adapter is deferred to onResult, which the task runs after
                // doInBackground.
                recyclerView.setLayoutManager(new LinearLayoutManager(AboutActivity.this));
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setListener(new BackupSettingsAdapter.BackupListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions 0 and 4 both open the app link; positions 3 and 5 have no case
                        // here and do nothing in this listener.
                        switch (position) {
                            case 0:
                            case 4:
                                try {
                                    openAppUrl();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    sendFeedback();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                try {
                                    shareApp();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onBackupToggled() {
                        // A backup toggle can change the list's height, so the ad area is laid out
                        // again.
                        adRootLayout.requestLayout();
                    }
                });
                adRootLayout = findViewById(R.id.ad_root_layout);
                TextView loadingTextView = findViewById(R.id.loading_ad_text_view);
                // The 700 ms delay and the extra post give the list and ad frame time to be
                // measured, because getMeasuredHeight is 0 before layout.
                adRootLayout.postDelayed(() -> adFrameLayout.post(() -> {
                    try {
                        int frameHeight = adFrameLayout.getMeasuredHeight();
                        // At density 2.0, 220 dp is 440 px, 330 dp is 660 px and 100 dp is 200 px.
                        // A 700 px frame gets a native ad capped at 660 px, a 300 px frame gets a
                        // banner, and a 150 px frame gets no ad.
                        if (frameHeight >= dpToPx(220, AboutActivity.this)) {
                            if (frameHeight >= dpToPx(330, AboutActivity.this)) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(330, AboutActivity.this));
                                layoutParams.gravity = Gravity.CENTER;
                                adFrameLayout.setLayoutParams(layoutParams);
                            }
                            // An ad already held by the application is shown at once; otherwise a
                            // new native ad is requested only when the network is available.
                            NativeAdHolder nativeAdHolder = DiaryApplication.getInstance().getNativeAdHolder();
                            if (nativeAdHolder != null) {
                                View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                                NativeAdView adView = view.findViewById(R.id.ad);
                                populateNativeAdView(nativeAdHolder.getNativeAd(), adView);
                                adFrameLayout.removeAllViews();
                                adFrameLayout.addView(view);
                                adFrameLayout.invalidate();
                            } else {
                                if (ConnectivityChecker.isNetworkAvailable(getApplicationContext())) {
                                    String adId = getString(R.string.main_native_id);
                                    loadNativeAd(adFrameLayout, adId, frameHeight);
                                    // The loading text is shown while a native request is pending
                                    // and hidden on every other path.
                                    loadingTextView.setVisibility(View.VISIBLE);
                                } else {
                                    loadingTextView.setVisibility(View.GONE);
                                }
                            }
                        } else if (frameHeight > dpToPx(100, AboutActivity.this)) {
                            loadingTextView.setVisibility(View.GONE);
                            // The banner is added to the frame before loadBannerAd so that
                            // getAdSize can read the frame width.
                            bannerAdView = new AdView(AboutActivity.this);
                            String adId = getString(R.string.banner_id);
                            bannerAdView.setAdUnitId(adId);
                            adFrameLayout.addView(bannerAdView);
                            loadBannerAd();
                        } else {
                            loadingTextView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }), 700);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
