/*
 * Runs the diary's home screen: its four cards open MainActivity on a chosen page or open the
 * store listing, the header artwork follows the saved theme colour, and a back press goes through
 * ExitActivity, which finishes this screen when it returns. Half a second after setup, the
 * measured height of the ad frame picks one of three outcomes: a native ad (reusing one the
 * application already holds, or loading a new one), an adaptive banner, or nothing. Separately,
 * Play in-app update state drives an update icon and a sliding snack bar. That state comes from
 * one initial query and from a registered install listener, and the snack bar's install button
 * completes a flexible update. onResume reapplies font size, typeface and status bar colour from
 * preferences, and onDestroy unregisters the update listener and destroys the ads this activity
 * created.
 */
package com.velradex.diary.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.ads.ConnectivityChecker;
import app.util.DrawableTinter;
import app.permission.PermissionUtils;
import app.ads2.NativeAdHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.velradex.diary.R;
import com.velradex.diary.application.DiaryApplication;
import com.velradex.diary.exitpage_new.ExitActivity;
import com.velradex.diary.exitpage_new.ExitPageLoader;
import com.velradex.diary.exitpage_new.t.ExitPageCallback;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.Collections;
import java.util.List;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Created in the delayed ad setup only when the ad frame is taller than 100 dp but shorter
     * than 220 dp, so it stays null in every other case; onDestroy checks for that.
     */
    private AdView bannerAdView;
    private ImageView topBannerImage;
    private ImageView diaryTitleImage;

    //Notes, Reminder, Settings and Rate Us text view.
    private TextView notesText;
    private TextView reminderText;
    private TextView settingsText;
    private TextView rateUsText;

    private SharedPreferences preferences;
    /**
     * Index into ThemeColours.colourIds, read from the "themeColour_position" preference in
     * onCreate and again in each onResume; showSnackBar uses it to tint the progress spinner.
     */
    private int themeColourPosition;
    /**
     * Set in onCreate. getAdaptiveBannerSize reads its width and the native-ad retry reloads into
     * it, so both depend on onCreate having reached that assignment.
     */
    private FrameLayout adContainer;
    /**
     * Only an ad delivered by loadNativeAd is kept here, so it can be destroyed when a newer one
     * replaces it or when the activity is destroyed; an ad borrowed from the application's holder
     * is not stored.
     */
    private NativeAd nativeAd;

    /**
     * Created in onCreate; the install listener, the snack bar's install button and onDestroy all
     * go through this same instance, and each checks it for null first.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Passed to startUpdateFlowForResult when the user taps the update icon.
     */
    private static final int APP_UPDATE_REQ_CODE = 10001;
    /**
     * Its visibility doubles as the "snack bar already shown" flag that showSnackBar checks, so
     * the slide-down animation plays only on the first showing.
     */
    CardView snackBarCardView;
    /**
     * Loaded once in onCreate; slideDownAnimation reveals the snack bar and slideUpAnimation hides
     * it after the install button is pressed.
     */
    Animation slideUpAnimation, slideDownAnimation;
    private TextView snackBarText;
    private ImageView updateAppImage;
    /**
     * Static, so other screens can read it through isAdLoaded without holding this activity. Only
     * the ExitPageLoader callback writes it, and nothing in this class sets it back to false.
     */
    private static boolean adLoaded;

    /**
     * Starts the preloading only when a network connection is available.
     */
    private void preloadAdsIfConnected() {
        // Without a network the preload is skipped entirely, so adLoaded keeps whatever value it
        // already had.
        boolean isConnected = ConnectivityChecker.isNetworkAvailable(getApplicationContext());
        if (!isConnected) {
            return;
        }
        preloadInterstitialAd();
    }

    /**
     * Converts the ad frame's width to dp, because the anchored adaptive size is requested in dp
     * and not in pixels.
     */
    private AdSize getAdaptiveBannerSize() {
        DisplayMetrics dm = new DisplayMetrics();
        // From Android R onward the display comes from the activity and real metrics are used. If
        // getDisplay returns null, dm keeps the defaults of a new DisplayMetrics instead of screen
        // values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = getDisplay();
            if(display != null)
                display.getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        float density = dm.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout the frame reports width 0, so the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = dm.widthPixels;
        }
        // Example: a 1080 px wide frame at density 2.75 gives 1080 / 2.75 = 392.7, and the int
        // cast truncates this to 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reports whether the exit-page content has confirmed loading during any launcher session in
     * this process.
     */
    public static boolean isAdLoaded() {
        return adLoaded;
    }

    private void preloadInterstitialAd() {
        // onConfirm is the only outcome that changes state here; a cancel leaves adLoaded
        // unchanged.
        ExitPageCallback exitPageCallback = new ExitPageCallback() {
            @Override
            public void onConfirm() {
                adLoaded =true;
            }

            @Override
            public void onCancel() {
                //Ignore
            }
        };
        // Uses the application context, so the loader does not hold a reference to this activity
        // while it works.
        new ExitPageLoader(getApplicationContext(), exitPageCallback).start();
    }

    private void loadBannerAd() {
        try {
            // Registers the device listed in the test_device string as a test device, so requests
            // from it are served as test ads. This global setting is applied again before every
            // banner and native request.
            List<String> testDeviceIds = Collections.singletonList(getString(R.string.test_device));
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            AdRequest request = new AdRequest.Builder().build();
            // The size has to be set on the AdView before loadAd. It is computed here, after the
            // AdView has been added to adContainer, so the container's width is used when it is
            // known.
            AdSize adSize = getAdaptiveBannerSize();
            bannerAdView.setAdSize(adSize);
            bannerAdView.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one native ad to an inflated ad_unified layout. Each optional asset that is missing
     * hides its view, so the card shows no empty slots.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Registers each asset view with the NativeAdView, so the SDK can track impressions
            // and clicks on them.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));

            // The headline is the only asset written without a null check on the ad's value; its
            // view is never hidden here.
            if (adView.getHeadlineView() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            if (adView.getBodyView() != null) {
                // A null body hides the view (GONE), so it takes no space; otherwise the view is
                // made visible and filled.
                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                }
                else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }
            }
            if (adView.getCallToActionView() != null) {
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                }
                else {
                    // This cast requires the layout's call-to-action view to be a MaterialButton.
                    // A different type throws, the catch below takes over, and setNativeAd is then
                    // never reached.
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((MaterialButton) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
            }
            if (adView.getIconView() != null) {
                // The icon drawable comes from the ad's image asset; without an icon the image
                // view is removed from the layout.
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                }
                else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            }

            // The SDK adds its image or video child views to the MediaView at runtime. Turning on
            // adjustViewBounds for image children lets their height follow the image's aspect
            // ratio instead of the slot size.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) { }
            });
            // Called last, after all asset views are registered and filled, so the SDK binds the
            // ad to a complete view. Any exception above skips this call.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives live download and install progress for the flexible update. It is registered in
     * onCreate and removed either on INSTALLED or in onDestroy.
     */
    InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            try {
                // While downloading, the update icon changes and the snack bar appears without its
                // install button (installationReady false).
                if (installState.installStatus() == InstallStatus.DOWNLOADING) { //Downloading
                    if (updateAppImage != null) {
                        updateAppImage.setImageResource(R.drawable.ic_update_24dp);
                    }
                    showSnackBar(false);

                } else if (installState.installStatus() == InstallStatus.DOWNLOADED) { //Ready to install
                    // Once downloaded, showSnackBar(true) swaps the spinner for the install button
                    // that calls completeUpdate.
                    showSnackBar(true);

                } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    if (appUpdateManager != null) {
                        // After installation the icon is hidden and the listener removes itself,
                        // so later state changes no longer reach this screen.
                        updateAppImage.setVisibility(View.GONE);
                        appUpdateManager.unregisterListener(installStateUpdatedListener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows or updates the bottom snack bar. With installationReady false it only reveals the bar
     * with its tinted spinner. With true it also changes the text, hides the spinner and shows the
     * install button.
     */
    private void showSnackBar(boolean installationReady) {
        try {
            ProgressBar progressBar = (findViewById(R.id.downloading_progress_bar));

            // The tint and slide-down happen only while the bar is hidden, so repeated DOWNLOADING
            // callbacks do not restart the animation.
            if (snackBarCardView.getVisibility() != View.VISIBLE) {
                snackBarCardView.startAnimation(slideDownAnimation);
                snackBarCardView.setVisibility(View.VISIBLE);
                // The spinner takes the current theme colour, looked up through
                // ThemeColours.colourIds at themeColourPosition.
                DrawableTinter.tint(progressBar.getIndeterminateDrawable(), ContextCompat.getColor(this,
                        ThemeColours.colourIds[themeColourPosition]));
            }

            if (installationReady) {
                snackBarText.setText(getString(R.string.app_update_ready));
                progressBar.setVisibility(View.GONE);

                // The install button is a frame that stays hidden until a download has finished.
                FrameLayout installFrameLayout = findViewById(R.id.install_frame_layout);
                installFrameLayout.setVisibility(View.VISIBLE);

                // A tap calls completeUpdate, which applies the downloaded update, and then slides
                // the bar away.
                installFrameLayout.setOnClickListener(v -> {
                    if (appUpdateManager != null) {
                        try {
                            appUpdateManager.completeUpdate();
                            snackBarCardView.startAnimation(slideUpAnimation);
                            slideUpAnimation.setAnimationListener(new LauncherAnimatorListener(this));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a fresh native ad into frameLayout. frameHeight is the frame's measured height, used
     * again here to cap the frame once the ad arrives.
     */
    private void loadNativeAd(FrameLayout frameLayout, String nativeID, int frameHeight) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, nativeID);
            builder.forNativeAd(nativeAd -> {
                try {
                    // Destroys the previous ad before replacing it, so at most one native ad
                    // loaded here is held at a time.
                    if (this.nativeAd != null) {
                        this.nativeAd.destroy();
                    }
                    this.nativeAd = nativeAd;

                    // Same cap as in onCreate: if the frame is at least 330 dp tall, it is fixed
                    // to exactly 330 dp and centred, so the ad card does not stretch over a tall
                    // frame.
                    if (frameHeight >= ScreenUtils.dpToPx(330, this)) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ScreenUtils.dpToPx(330, this));
                        params.gravity = Gravity.CENTER;
                        frameLayout.setLayoutParams(params);
                    }
                    // Inflating with no parent gives the new view default layout params inside
                    // frameLayout.
                    View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                    NativeAdView adView = view.findViewById(R.id.ad);

                    populateNativeAdView(nativeAd, adView);

                    // Clears any earlier ad view before adding the new one, so only one ad card is
                    // shown.
                    frameLayout.removeAllViews();
                    frameLayout.addView(view);
                    frameLayout.invalidate();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withNativeAdOptions(adOptions);

            List<String> testDeviceIds = Collections.singletonList(getString(R.string.test_device));
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            // On failure a new load is started with the same unit id and height. Each further
            // failure starts yet another request into adContainer.
            builder.withAdListener(new AdListener() {
               @Override
               public void onAdFailedToLoad(LoadAdError loadAdError) {
                   //Retry loading the ad after the failed attempt
                   loadNativeAd(adContainer, nativeID, frameHeight);
               }
            }).build().loadAd(new AdRequest.Builder().build());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the top banner and the title artwork for a theme index. Cases 1 to 27 each pick their
     * own pair of drawables; 0 and any value outside that range fall to default.
     */
    private void setTopBanner(int themeColourPosition) {
        try {
            switch (themeColourPosition) {
                // Default is placed first, but Java still matches the numbered cases before it.
                // For example, index 5 selects the yellow pair, and index 40 selects this accent
                // pair.
                default: { //Color accent
                    topBannerImage.setImageResource(R.drawable.top_banner_color_accent);

                    // Glide shows the shared title placeholder until the themed title drawable has
                    // loaded into diaryTitleImage.
                    Glide.with(this).
                            load(R.drawable.diary_new_title_color_accent).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 1: { //Pink
                    topBannerImage.setImageResource(R.drawable.top_banner_pink);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_pink).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 2: { //Amber
                    topBannerImage.setImageResource(R.drawable.top_banner_amber);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_amber).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 3: { //Blue gray
                    topBannerImage.setImageResource(R.drawable.top_banner_blue_grey);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_blue_grey).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 4: { //Cyan
                    topBannerImage.setImageResource(R.drawable.top_banner_cyan);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_cyan).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 5: { //Yellow
                    topBannerImage.setImageResource(R.drawable.top_banner_yellow);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_yellow).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 6: { //Light blue
                    topBannerImage.setImageResource(R.drawable.top_banner_light_blue);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_light_blue).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 7: { //Light green
                    topBannerImage.setImageResource(R.drawable.top_banner_light_green);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_light_green).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 8: { //Purple
                    topBannerImage.setImageResource(R.drawable.top_banner_purple);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_purple).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 9: { //Teal
                    topBannerImage.setImageResource(R.drawable.top_banner_teal);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_teal).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 10: { //Green
                    topBannerImage.setImageResource(R.drawable.top_banner_green);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_green).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 11: { //Lime
                    topBannerImage.setImageResource(R.drawable.top_banner_lime);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_lime).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 12: { //Orange
                    topBannerImage.setImageResource(R.drawable.top_banner_orange);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_orange).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 13: { //Deep purple
                    topBannerImage.setImageResource(R.drawable.top_banner_deep_purple);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_deep_purple).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 14: { //Red
                    topBannerImage.setImageResource(R.drawable.top_banner_red);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_red).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 15: { //Indigo
                    topBannerImage.setImageResource(R.drawable.top_banner_indigo);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_indigo).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 16: { //Sky blue
                    topBannerImage.setImageResource(R.drawable.top_banner_sky_blue);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_sky_blue).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 17: { //Reddish pink
                    topBannerImage.setImageResource(R.drawable.top_banner_reddish_pink);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_reddish_pink).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 18: { //Navy blue
                    topBannerImage.setImageResource(R.drawable.top_banner_navy_blue);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_navy_blue).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 19: { //Light orange
                    topBannerImage.setImageResource(R.drawable.top_banner_light_orange);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_light_orange).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 20: { //Baby pink
                    topBannerImage.setImageResource(R.drawable.top_banner_baby_pink);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_baby_pink).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 21: { //indigo_shafe
                    topBannerImage.setImageResource(R.drawable.top_banner_indigo_shade);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_indigo_shafe).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 22: { //light_green_shade
                    topBannerImage.setImageResource(R.drawable.top_banner_light_green_shade);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_light_green_shade).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 23: { //maroon_shade_1
                    topBannerImage.setImageResource(R.drawable.top_banner_maroon);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_maroon_shade_1).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 24: { //blue
                    topBannerImage.setImageResource(R.drawable.top_banner_blue);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_blue).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 25: { //light_cyan
                    topBannerImage.setImageResource(R.drawable.top_banner_light_cyan);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_light_cyan).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 26: { //mehandi_color
                    topBannerImage.setImageResource(R.drawable.top_banner_mehandi_color);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_mehandi_color).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }

                case 27: { //light_purple
                    topBannerImage.setImageResource(R.drawable.top_banner_light_purple);
                    Glide.with(this).
                            load(R.drawable.diary_new_title_light_purple).
                            apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).
                            into(diaryTitleImage);
                    break;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Re-themes this screen with the colour index MainActivity returned, without recreating the
     * activity.
     */
    private void applyThemeFromIntent(Intent data) {
        try {
            if (data == null || data.getExtras() == null) {
                return;
            }
            try {
                // A missing extra gives index 0. This local shadows the field, so the
                // themeColourPosition field keeps its old value until onResume reads preferences
                // again.
                int themeColourPosition = data.getExtras().getInt("changed_theme_color_position", 0);
                ThemeColours.applyTheme(this, themeColourPosition);
                setTopBanner(themeColourPosition);
            } catch (Exception e) { e.printStackTrace(); }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Handles two request codes: 40 from ExitActivity and 2001 from MainActivity. Any other code
     * is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Came from ExitActivity
        if (requestCode == 40) {
            // Any result from the exit screen ends the launcher, whatever the result code, so
            // backing out of the exit screen closes the app's launcher too.
            finish();
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 2001) {
            // Only RESULT_OK carries a theme change; other result codes leave the screen as it is.
            applyThemeFromIntent(data); //Returned from MainActivity
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not finish this activity directly; the
        // exit screen's result, handled in onActivityResult, finishes it.
        Intent launchExitActivity = new Intent(getApplicationContext(), ExitActivity.class);
        startActivityForResult(launchExitActivity, 40);
        // The application-wide ads-disabled flag is set to true each time back is pressed.
        DiaryApplication.getInstance().setAdsDisabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: theme and status bar first, then the content view, then view
        // lookups. The ad frame is measured later, inside a posted task.
        super.onCreate(savedInstanceState);

        // The same default preferences supply the theme index here and the font settings in
        // onResume.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Getting last selected colour from the theme colour list.
        themeColourPosition = preferences.getInt("themeColour_position", 0);

        //Initializing the status bar colour.
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourPosition]));

        // Runs before setContentView, so whatever it changes on the activity is already in place
        // when the layout inflates.
        ThemeColours.applyTheme(this, themeColourPosition);

        PermissionUtils.initialize(this, getString(R.string.app_name));

        //For sliding animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

        // All findViewById calls below depend on this layout's ids.
        setContentView(R.layout.activity_new_launcher);

        // A single try wraps the rest of setup. An exception skips everything after it, possibly
        // leaving the text views null, which is why onResume checks them.
        try {
            //Preloading ad once the activity is created.
            preloadAdsIfConnected();

            topBannerImage = findViewById(R.id.imageView);
            diaryTitleImage = findViewById(R.id.diary_title);

            //Setting top banner image
            setTopBanner(themeColourPosition);

            final CardView diaryNotesCardView = findViewById(R.id.diary_notes_card_view);
            final CardView reminderCardView = findViewById(R.id.reminder_card_view);
            final CardView settingsCardView = findViewById(R.id.settings_card_view);
            final CardView rateUsCardView = findViewById(R.id.rate_us_card_view);
            FrameLayout subOptionsFrameLayout = findViewById(R.id.sub_options_frame_layout);

            //Opens the about page
            subOptionsFrameLayout.setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));

            //CardViews text views.
            notesText = findViewById(R.id.notes_text_view);
            // These four text views are restyled in onResume with the user's font size and
            // typeface.
            reminderText = findViewById(R.id.reminder_text_view);
            settingsText = findViewById(R.id.settings_text_view);
            rateUsText = findViewById(R.id.rate_us_text_view);

            //Setting up clicklisteners for the cards.
            diaryNotesCardView.setOnClickListener(v -> {
                try {
                    // All three cards open MainActivity and differ only in view_pager_position (0,
                    // 1 or 2). Request code 2001 sends a theme change back to onActivityResult.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("view_pager_position", 0);
                    startActivityForResult(intent, 2001);
                }
                catch (Exception e) { e.printStackTrace(); }
            });

            reminderCardView.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("view_pager_position", 1);
                    startActivityForResult(intent, 2001);
                }
                catch (Exception e) { e.printStackTrace(); }
            });

            settingsCardView.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("view_pager_position", 2);
                    startActivityForResult(intent, 2001);
                }
                catch (Exception e) { e.printStackTrace(); }
            });

            rateUsCardView.setOnClickListener(v -> {
                try {
                    // Opens the app_url string with ACTION_VIEW. If no app can handle it, the
                    // exception is caught and only printed.
                    Uri uri = Uri.parse(getString(R.string.app_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                catch (Exception e) { e.printStackTrace(); }
            });

            // The ad frame's final height is only known after layout. So the choice of ad waits
            // 500 ms, then posts once more to the frame so that it runs after a layout pass.
            adContainer = findViewById(R.id.ad_frame_layout);
            FrameLayout adRootFrameLayout = findViewById(R.id.ad_root_layout);
            TextView loadingAdTextView = findViewById(R.id.loading_ad_text_view);
            adRootFrameLayout.postDelayed(() -> adContainer.post(() -> {
                try {
                    // Worked example: if dpToPx returns 660 for 220, 990 for 330 and 300 for 100,
                    // then a 1200 px frame is capped to 990 and gets a native ad, 500 px gets a
                    // banner, and 250 px gets no ad.
                    int frameHeight = adContainer.getMeasuredHeight();

                    if (frameHeight >= ScreenUtils.dpToPx(220, this)) {
                        if (frameHeight >= ScreenUtils.dpToPx(330, this)) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ScreenUtils.dpToPx(330, this));
                            params.gravity = Gravity.CENTER;
                            adContainer.setLayoutParams(params);
                        }

                        // A native ad the application already holds is shown straight away, with
                        // no new request. It is not kept in the nativeAd field, so onDestroy does
                        // not destroy it.
                        NativeAdHolder adHolder = DiaryApplication.getInstance().getNativeAdHolder();
                        if(adHolder != null){
                            View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                            NativeAdView adView = view.findViewById(R.id.ad);
                            populateNativeAdView(adHolder.getNativeAd(), adView);

                            adContainer.removeAllViews();
                            adContainer.addView(view);
                            adContainer.invalidate();
                        }
                        else if (ConnectivityChecker.isNetworkAvailable(getApplicationContext())) {
                            // The loading text shows only while a network request is in progress;
                            // with no network it is hidden and the frame stays empty.
                            loadNativeAd(adContainer, getString(R.string.main_native_id), frameHeight);
                            loadingAdTextView.setVisibility(View.VISIBLE);
                        } else {
                            loadingAdTextView.setVisibility(View.GONE);
                        }

                    } else if (frameHeight > ScreenUtils.dpToPx(100, this)) {
                        // Frames too short for a native card get an adaptive banner. It is
                        // created, assigned its unit id and added to the frame before
                        // loadBannerAd, which reads the frame's width.
                        bannerAdView = new AdView(this);
                        bannerAdView.setAdUnitId(getString(R.string.banner_id));
                        adContainer.addView(bannerAdView);

                        loadBannerAd();
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
            }), 500);

            ////-----------------------  In-app update ------------------------////
            snackBarCardView = findViewById(R.id.snack_bar_card_view);
            snackBarText = findViewById(R.id.snack_bar_content_text_view);
            updateAppImage = findViewById(R.id.update_app_image_view);
            slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.snack_bar_slide_up);
            slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.snack_bar_slide_down);

            // The update check starts here.
            appUpdateManager = AppUpdateManagerFactory.create(this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // The listener is registered before the query result arrives, so progress from a
            // download that is already running is still received.
            appUpdateManager.registerListener(installStateUpdatedListener);

            // The else branch checks updateResult.installStatus() against the same DOWNLOADED and
            // DOWNLOADING values that the install-state listener uses for ready and downloading.
            appUpdateInfoTask.addOnSuccessListener(updateResult -> {
                // The icon appears only for an available update that allows the flexible type. An
                // available update without flexible falls through to the last branch.
                if ((updateResult.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                        && updateResult.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    //When app update is available
                    if (updateAppImage != null) {
                        updateAppImage.setVisibility(View.VISIBLE);
                    }
                } else if (updateResult.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    //When App is already updated.

                } else {
                    // Any other availability lands here. Only the DOWNLOADED and DOWNLOADING
                    // statuses change the UI; other statuses leave it unchanged.
                    if (updateResult.installStatus() == InstallStatus.DOWNLOADED) {
                        showSnackBar(true);

                    } else if (updateResult.installStatus() == InstallStatus.DOWNLOADING) {
                        if (updateAppImage != null)
                            updateAppImage.setImageResource(R.drawable.ic_update_24dp);

                        showSnackBar(false);
                    }
                }

                if (updateAppImage != null) {
                    // The click handler checks the installStatus captured in updateResult when the
                    // query finished, not the live status later reported to the install listener.
                    updateAppImage.setOnClickListener(v -> {
                        try {
                            if (updateResult.installStatus() == InstallStatus.DOWNLOADING) {
                                Toast.makeText(this, "Update is downloading in the background", Toast.LENGTH_SHORT).show();

                            } else if (updateResult.installStatus() == InstallStatus.DOWNLOADED) {
                                Toast.makeText(this, "Please click on Install on the left", Toast.LENGTH_SHORT).show();

                            } else if (updateResult.installStatus() == InstallStatus.INSTALLING) {
                                Toast.makeText(this, "App is installing in the background", Toast.LENGTH_SHORT).show();

                            } else if (appUpdateManager != null) {
                                if (ConnectivityChecker.isNetworkAvailable(this)) {
                                    // onActivityResult only handles request codes 40 and 2001, so
                                    // a result for APP_UPDATE_REQ_CODE does nothing there.
                                    appUpdateManager.startUpdateFlowForResult(updateResult, AppUpdateType.FLEXIBLE,
                                            this, APP_UPDATE_REQ_CODE);

                                    // Starting the flow hides the icon and shows the snack bar in
                                    // its downloading form until the listener reports progress.
                                    updateAppImage.setVisibility(View.GONE);
                                    showSnackBar(false);

                                } else {
                                    Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    });
                }
            });
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Removing the listener stops install-state callbacks from touching the views of a destroyed
     * activity. The native ad and the banner held here are destroyed with it.
     */
    @Override
    protected void onDestroy() {
        // The native ad is destroyed only when loadNativeAd stored it, and the banner only when
        // the short-frame branch created it.
        super.onDestroy();
        if (appUpdateManager != null && installStateUpdatedListener != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    protected void onResume() {
        // Runs after every return to this screen, so font and colour changes made in MainActivity
        // take effect without recreating the activity.
        super.onResume();

        // The four views are all null if onCreate's setup failed before finding them; restyling is
        // then skipped.
        if (notesText != null && reminderText != null && settingsText != null && rateUsText != null) {
            try {
                //Getting last selected text size and style.
                int fontSize = preferences.getInt("font_size", 14);
                int fontStylePosition = preferences.getInt("font_style_clicked_position", 0);
                // A file name that is missing from assets throws, and the catch then skips all
                // remaining restyling, including the status bar colour.
                Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/" + FontFiles.
                        fontFileNames[fontStylePosition]);

                //Getting last selected colour from the theme colour list.
                themeColourPosition = preferences.getInt("themeColour_position", 0);

                //Initializing the status bar colour.
                ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourPosition]));

                // Also sets the task description colour for the current theme index, using the
                // value just read from preferences.
                ScreenUtils.setTaskDescriptionColour(this, themeColourPosition);

                // TextView.setTextSize(float) treats the value as sp, so the saved size scales
                // with the user's system font setting.
                notesText.setTextSize(fontSize);
                notesText.setTypeface(fontStyle);

                reminderText.setTextSize(fontSize);
                reminderText.setTypeface(fontStyle);

                settingsText.setTextSize(fontSize);
                settingsText.setTypeface(fontStyle);

                rateUsText.setTextSize(fontSize);
                rateUsText.setTypeface(fontStyle);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
