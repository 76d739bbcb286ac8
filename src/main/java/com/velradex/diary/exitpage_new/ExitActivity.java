/*
 * Shows an exit screen with six promoted-app slots, a rate-us control and an exit button that
 * finishes the activity. onCreate wires the views and fills the slots from a JSON file under the
 * app's external files dir, or from built-in defaults when that file is empty or missing. It then
 * polls LauncherActivity until ads are reported loaded and re-reads the file into the same ads
 * list. A self-rescheduling runnable alternates the rate-us text and layout until either is
 * tapped, which opens a rating dialog. That dialog's hand demo is driven together with
 * RateAnimationListener through the shared rating, ratingBar, handImage, handAnimation and
 * animHandler fields.
 */
package com.velradex.diary.exitpage_new;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.velradex.diary.R;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.exitpage_new.s.ExitPageData;
import com.velradex.diary.rating_bar.SimpleRatingBar;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity
        implements SimpleRatingBar.OnRatingChangeListener {

    /**
     * Pairs the icon and title views for one ad position; onCreate builds one per index of
     * imageIds and titleIds, so both arrays must keep the same length and order.
     */
    private static final class AppSlot {
        ImageView icon;
        TextView title;
    }

    /**
     * Drives the ad-load poll; onDestroy clears it so no poll runs after the activity is gone.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    private String adsFilePath;
    /**
     * Raw text read from adsFilePath; an empty string means no file or a failed read and selects
     * the built-in defaults.
     */
    private String adsJson;
    /**
     * The slot click listeners read this list at click time, so the poll refills it in place
     * rather than replacing it, and listeners set earlier see the new entries.
     */
    private ArrayList<ExitPageData> ads;

    private final int[] imageIds = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    private final int[] titleIds = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
    private final ArrayList<AppSlot> slots = new ArrayList<>();

    /**
     * Replaced by each showRateDialog call; onDestroy dismisses it if still showing.
     */
    private Dialog rateDialog;
    private RelativeLayout rateUsLayout;
    private TextView rateUsText;
    private TextView rateText;
    SimpleRatingBar ratingBar;
    /**
     * Last rating the user chose; 0 means none yet, which keeps RateAnimationListener looping its
     * demo and makes the dialog's button open the store.
     */
    float rating;
    /**
     * Holds the demo replays posted by RateAnimationListener; stopHandAnimation and onDestroy
     * clear it.
     */
    final Handler animHandler = new Handler(Looper.getMainLooper());
    private int themePosition;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Package-private, like ratingBar, rating, handImage and animHandler, so RateAnimationListener
     * in the same package can reach them.
     */
    Animation handAnimation;
    ImageView handImage;
    private final Handler toggleHandler = new Handler(Looper.getMainLooper());

    // Alternates the rate-us text and layout with a circular reveal, rescheduling itself every 1.5 s.
    private final Runnable toggleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (rateUsText.getVisibility() == View.VISIBLE) {
                    rateUsLayout.bringToFront();
                    rateUsLayout.setVisibility(View.INVISIBLE);
                    // Before Lollipop there is no circular reveal, so the two views swap at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (rateUsText.getVisibility() == View.VISIBLE) {
                            rateUsText.setVisibility(View.GONE);
                        }
                        rateUsLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // The reveal grows from the middle of the left edge (x 0, y height/2)
                            // to twice the width, which reaches every corner: for a 200x60 view
                            // the far corner is about 202 px away, inside the 400 px radius.
                            int cx = (rateUsLayout.getHeight()) / 2;
                            int initialRadius = 0;
                            int finalRadius = rateUsLayout.getWidth() * 2;
                            Animator anim = ViewAnimationUtils.createCircularReveal(rateUsLayout, initialRadius, cx, 0, finalRadius);
                            anim.setDuration(1000);
                            rateUsLayout.setVisibility(View.VISIBLE);
                            anim.start();
                            // The text is hidden only after the reveal ends, so for that second
                            // both views are visible with the layout in front.
                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (rateUsText.getVisibility() == View.VISIBLE) {
                                        rateUsText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Mirror case: the text is revealed over the layout, and the layout is hidden
                    // once the reveal ends.
                    rateUsText.bringToFront();
                    rateUsText.setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (rateUsLayout.getVisibility() == View.VISIBLE) {
                            rateUsLayout.setVisibility(View.GONE);
                        }
                        rateUsText.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            int cx = (rateUsText.getHeight()) / 2;
                            int initialRadius = 0;
                            int finalRadius = rateUsText.getWidth() * 2;
                            Animator anim = ViewAnimationUtils.createCircularReveal(rateUsText, initialRadius, cx, 0, finalRadius);
                            anim.setDuration(1000);
                            rateUsText.setVisibility(View.VISIBLE);
                            anim.start();
                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (rateUsLayout.getVisibility() == View.VISIBLE) {
                                        rateUsLayout.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                // Rescheduling sits in finally so the toggle keeps going even if a swap throws;
                // the 1.5 s period leaves 0.5 s after each 1 s reveal.
                toggleHandler.postDelayed(this, 1500);
            }
        }
    };

    /**
     * Maps app_name to name, app_icon_link to description, local_path_for_app_icon to url,
     * app_play_store_link to path and version_number to count. Invalid JSON or a missing
     * "exit_ads" array gives an empty list. A missing required key in any entry stops parsing and
     * returns the entries built so far. A missing local path is only logged and leaves url unset.
     */
    private ArrayList<ExitPageData> parseAds(String exitAds) {
        ArrayList<ExitPageData> adArrayList = new ArrayList<>();
        JSONArray array;
        try {
            JSONObject baseJsonResponse = new JSONObject(exitAds);
            if (baseJsonResponse == JSONObject.NULL) {
                return adArrayList;
            }
            array = baseJsonResponse.getJSONArray("exit_ads");
            if (array == null || array.length() <= 0) {
                return adArrayList;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject adEntry = array.getJSONObject(i);
                if (adEntry == JSONObject.NULL) {
                    continue;
                }
                ExitPageData data = new ExitPageData();
                data.setName(adEntry.getString("app_name"));
                data.setDescription(adEntry.getString("app_icon_link"));
                try {
                    String localPath = adEntry.getString("local_path_for_app_icon");
                    if (localPath != null) {
                        data.setUrl(localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.setPath(adEntry.getString("app_play_store_link"));
                data.setCount(adEntry.getInt("version_number"));
                adArrayList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adArrayList;
    }

    /**
     * Tries the market: URI first; if no app handles it, falls back to the web link in
     * R.string.app_link, and shows a toast only when neither can be opened.
     */
    private void openPlayStore() {
        try {
            try {
                Uri appUri = Uri.parse("market://details?id=com.velradex.diary");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(appUri);
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                try {
                    Uri storeUri = Uri.parse(getString(R.string.app_link));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(storeUri);
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills slots in order from the ad at the same index; slots past ads.size() are left unchanged
     * and ads past the sixth are ignored.
     */
    private void showAds(ArrayList<ExitPageData> ads) {
        try {
            for (int i = 0; i < slots.size(); i++) {
                AppSlot slot = slots.get(i);
                if (i < ads.size()) {
                    slot.title.setText(ads.get(i).getName());
                    slot.icon.setContentDescription(ads.get(i).getName());
                    // An icon is set only from a local file that exists; default ads have no url,
                    // so their slots keep whatever image the view already has.
                    if (ads.get(i).getUrl() != null) {
                        File file;
                        try {
                            file = new File(ads.get(i).getUrl());
                            if (file.exists()) {
                                final Uri imagePath;
                                // From API 23 on, the image goes through the FileProvider
                                // authority named in R.string.provider; older releases use a plain
                                // file URI.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    String fileProvider = getString(R.string.provider);
                                    imagePath = FileProvider.getUriForFile(this, fileProvider, file);
                                } else {
                                    imagePath = Uri.fromFile(file);
                                }
                                slot.icon.setImageURI(imagePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The listener looks up ads.get(index) when clicked, not now, so it follows
                    // later in-place changes to the list.
                    final int index = i;
                    slot.icon.setOnClickListener(view -> {
                        try {
                            try {
                                Uri appUri = Uri.parse(ads.get(index).getPath());
                                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                                rateIntent.setData(appUri);
                                startActivity(rateIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                try {
                                    Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + ads.get(index).getPath().split("=")[1]);
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(storeUri);
                                    startActivity(browserIntent);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(ExitActivity.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on every call and resets rating to 0, so the hand demo starts over
     * each time the dialog opens.
     */
    private void showRateDialog() {
        try {
            rating = 0;
            rateDialog = new Dialog(this);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.dialog_rate_app);
            rateDialog.setCanceledOnTouchOutside(false);
            rateDialog.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(Objects.requireNonNull(rateDialog.getWindow()).getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            handImage = rateDialog.findViewById(R.id.hand_image_view);
            ImageView close = rateDialog.findViewById(R.id.close_rate_dialog);
            rateText = rateDialog.findViewById(R.id.rate_5_stars);
            ratingBar = rateDialog.findViewById(R.id.simple_rating_bar);
            ratingBar.setOnRatingBarChangeListener(this);
            close.setOnClickListener(view -> rateDialog.dismiss());
            // The first hand animation is posted on this local handler 200 ms after setup, and the
            // listener attached there keeps replaying it until the user rates.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = () -> {
                try {
                    rating = 0;
                    handImage.startAnimation(handAnimation);
                    handImage.setVisibility(View.VISIBLE);
                    handAnimation.setAnimationListener(new RateAnimationListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            handler.postDelayed(runnable, 200);
            rateText.setOnClickListener(view -> {
                try {
                    // Records the button press before choosing an action, whatever the rating.
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("RateClick", true);
                    prefsEditor.apply();
                    // A rating of 0 (none chosen) or of 4 and up sends the user to the store;
                    // anything in between, e.g. 2 or 3.5, opens the feedback email instead.
                    if (rating == 0) {
                        openPlayStore();
                        if (rateDialog != null && rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        return;
                    } else if (rating >= 4) {
                        openPlayStore();
                        if (rateDialog != null && rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        return;
                    } else {
                        try {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            int width;
                            int height;
                            // From API 30 the activity's display gives its real size; older
                            // releases read the default display's metrics.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                getDisplay().getRealMetrics(displayMetrics);
                                height = displayMetrics.heightPixels;
                                width = displayMetrics.widthPixels;
                            } else {
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                height = displayMetrics.heightPixels;
                                width = displayMetrics.widthPixels;
                            }
                            // The email body lists model, maker, OS release, device name and
                            // screen size in pixels, e.g. " Screen: 1080 X2340".
                            String screenDetails = "\n Model: " + Build.MODEL + " (" + Build.MANUFACTURER + ")";
                            screenDetails += "\n OS: " + Build.VERSION.RELEASE;
                            screenDetails += "\n Device: " + Build.DEVICE;
                            screenDetails += "\n Screen: " + width + " X" + height;
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            emailIntent.putExtra(Intent.EXTRA_TEXT, screenDetails);
                            try {
                                startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(ExitActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ExitActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Size and transparent background are applied after the content and listeners are set,
            // with both dimensions wrapping the dialog layout.
            rateDialog.getWindow().setAttributes(lp);
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Any dismissal, whether by the close icon, back or the action button, stops the hand
            // demo and its pending replays.
            rateDialog.setOnDismissListener(dialog -> stopHandAnimation());
            // Skips showing while the activity is finishing or while this dialog is already up.
            if (!isFinishing() && rateDialog != null && !rateDialog.isShowing()) {
                rateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second call also drops the delayed first post from onCreate and any other message still
     * queued on toggleHandler.
     */
    private void stopToggle() {
        try {
            toggleHandler.removeCallbacks(toggleTask);
            toggleHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on a user rating and on dialog dismissal; clears queued replays before stopping the
     * animation so none restarts it.
     */
    private void stopHandAnimation() {
        try {
            animHandler.removeCallbacksAndMessages(null);
            handImage.clearAnimation();
            handImage.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's lines joined without separators. A missing file gives an empty string,
     * and so does a read that fails part way, so callers treat empty as no data. adsFilePath must
     * already be set by onCreate.
     */
    public String readAdsFile() {
        StringBuilder sb = new StringBuilder();
        File file = new File(adsFilePath);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
        if (fromUser) {
            try {
                this.rating = rating;
                stopHandAnimation();
                if (rating <= 3) {
                    rateText.setText(getString(R.string.feedback));
                } else {
                    rateText.setText(getString(R.string.rate_5_star));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Used as an index into ThemeColours.colourIds here and again in onResume, so it must be a
        // valid index.
        themePosition = prefs.getInt("themeColour_position", 0);
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themePosition]));
        setContentView(R.layout.activity_exit_net);
        try {
            // getExternalFilesDir can return null when storage is unavailable; the resulting
            // exception is caught below and the rest of the setup is skipped.
            adsFilePath = (getExternalFilesDir(null)).getAbsolutePath() + "/.Visu/scripts/vs_exitAds.txt";
            Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
            // The same Animation object, with its duration set to 1700 ms, is started on all six
            // icons.
            exitAnim.setDuration(1700);
            handAnimation = AnimationUtils.loadAnimation(this, R.anim.hand_up);
            rateUsLayout = findViewById(R.id.rate_us_relative_layout);
            rateUsText = findViewById(R.id.rate_us);
            Button exit = findViewById(R.id.exit);
            // Tapping either rate-us view opens the dialog and stops the toggle, leaving both
            // views in whatever state the toggle last set.
            rateUsText.setOnClickListener(view -> {
                try {
                    showRateDialog();
                    stopToggle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            rateUsLayout.setOnClickListener(view -> {
                try {
                    showRateDialog();
                    stopToggle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Leaving the screen goes through finish, which leads to onDestroy clearing every
            // handler.
            exit.setOnClickListener(view -> finish());
            for (int i = 0; i < imageIds.length; i++) {
                AppSlot slot = new AppSlot();
                slot.icon = findViewById(imageIds[i]);
                slot.title = findViewById(titleIds[i]);
                slot.icon.startAnimation(exitAnim);
                slots.add(slot);
            }
            // Starts non-null so the fallback and showAds still work if the read below throws.
            ads = new ArrayList<>();
            try {
                adsJson = readAdsFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or missing file falls back to six built-in entries that set only path and
            // name, so the DefaultExitAds arrays need at least six items.
            if (adsJson != null && adsJson.length() > 0) {
                ads = parseAds(adsJson);
            } else {
                for (int i = 0; i < 6; i++) {
                    ExitPageData adData = new ExitPageData();
                    adData.setPath(DefaultExitAds.appLinks[i]);
                    adData.setName(DefaultExitAds.appNames[i]);
                    ads.add(adData);
                }
            }
            showAds(ads);
            // Polls until the launcher reports ads loaded, then reloads the list from the ads file.
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Once ads are reported loaded the poll does not reschedule, so the file
                        // is re-read only once; until then it checks again every 2 s.
                        if (LauncherActivity.isAdLoaded()) {
                            runOnUiThread(() ->
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        String json = null;
                                        try {
                                            json = readAdsFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // An empty parse result keeps the current list; a
                                        // non-empty one replaces its contents in place before the
                                        // slots are refreshed.
                                        if (json != null && json.length() > 0) {
                                            ArrayList<ExitPageData> freshAds = parseAds(json);
                                            if (freshAds.size() > 0) {
                                                ads.clear();
                                            }
                                            ads.addAll(freshAds);
                                            showAds(ads);
                                        }
                                    }, 500)
                            );
                        } else {
                            pollHandler.postDelayed(this, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0);
            // The first run waits 1.5 s on toggleHandler, so stopToggle and onDestroy cancel it too,
            // and is then queued on the view. Every later run comes from toggleHandler through
            // toggleTask's own reschedule.
            toggleHandler.postDelayed(() -> rateUsLayout.post(toggleTask), 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears all three handlers so no toggle, poll or demo replay runs after destruction, and
        // dismisses the dialog so its window is not left attached.
        super.onDestroy();
        try {
            if (pollHandler != null) {
                pollHandler.removeCallbacksAndMessages(null);
            }
            if (animHandler != null) {
                animHandler.removeCallbacksAndMessages(null);
            }
            if (toggleHandler != null) {
                toggleHandler.removeCallbacksAndMessages(null);
            }
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.dismiss();
                rateDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reapplies the theme colour to the task description each time the activity returns to
            // the front.
            ScreenUtils.setTaskDescriptionColour(this, themePosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
