/*
 * Robolectric tests that follow the launcher screen from the splash screen through its cards, its
 * theme and font restyling, the in-app update flow and its ad area, and then the exit page with
 * its app tiles, rating dialog and exit button. The tests share one preferences object opened in
 * setUp: some write to it before a lifecycle step, and others read what the activities stored. The
 * click helpers tap a view, drain the main looper and then take the next launch from the
 * activity's shadow. Each call removes that launch, so the checks read the launches in the order
 * the app made them. ShadowAppUpdateManagerFactory replaces the update manager only in the test
 * that names it in @Config.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.velradex.diary.activities.AboutActivity;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.activities.SplashActivity;
import com.velradex.diary.exitpage_new.ExitActivity;
import com.velradex.diary.rating_bar.SimpleRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, its in-app update, its ad area and the exit page (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Hands the real library's FakeAppUpdateManager to the home screen in place of Play's. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        /**
         * Set by the test before the home screen opens; create hands back this very instance, so
         * the test and the activity drive the same fake.
         */
        static AppUpdateManager manager;

        /**
         * Ignores the context; if manager was never set, the screen receives null.
         */
        @Implementation
        public static AppUpdateManager create(Context context) {
            return manager;
        }
    }

    private Context app;
    /**
     * Written by the font test before a resume and read by the rating test afterwards. Both checks
     * pass only if these are the preferences the activities themselves use.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = offlineAfterBackupStep();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failing ones.
        dropActivityContexts();
    }

    /**
     * Taps, runs whatever the tap posted, then removes and returns the next startActivityForResult
     * launch. It returns null if nothing was started, and consecutive calls see consecutive
     * launches.
     */
    private static ShadowActivity.IntentForResult clickForResult(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Same as clickForResult, but for launches made with plain startActivity; these sit in a
     * separate queue from the for-result ones.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fromTheStartTheHomeCardsOpenTheirPagesTheStoreAndAbout() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen's onward intent is reused to build the launcher, so the launcher sees
        // whatever extras the splash screen put on it.
        Intent next = nextScreen();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity home = openHome(Robolectric.buildActivity(LauncherActivity.class, next));

        // The array order is the pager position each card must request. For example, the reminder
        // card at index 1 must send view_pager_position 1; the default of -1 would expose a
        // missing extra.
        int[] cards = {R.id.diary_notes_card_view, R.id.reminder_card_view, R.id.settings_card_view};
        for (int page = 0; page < cards.length; page++) {
            ShadowActivity.IntentForResult started = clickForResult(home, cards[page]);
            assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(2001, started.requestCode);
            assertEquals(page, started.intent.getIntExtra("view_pager_position", -1));
        }
        // The rate card opens app_url directly with ACTION_VIEW, while the frame around the sub
        // options opens About.
        Intent rate = click(home, R.id.rate_us_card_view);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(app.getString(R.string.app_url)), rate.getData());
        assertEquals(AboutActivity.class.getName(), click(home, R.id.sub_options_frame_layout).getComponent().getClassName());
    }

    @Test
    public void aThemeResultAndTheFontPrefsRestyleTheHomeScreen() {
        // The controller is kept so the same instance can later be paused and resumed.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class);
        LauncherActivity home = openHome(controller);
        ImageView banner = home.findViewById(R.id.imageView);
        // getCreatedFromResId names the resource the banner drawable came from; before any theme
        // result, the accent banner is expected.
        assertEquals(R.drawable.top_banner_color_accent, shadowOf(banner.getDrawable()).getCreatedFromResId());

        Intent main = clickForResult(home, R.id.settings_card_view).intent;
        Intent data = new Intent().putExtra("changed_theme_color_position", 3);
        // Delivers a result from MainActivity to the launcher's onActivityResult as if the
        // settings page had picked theme position 3; the banner must then switch to the blue-grey
        // drawable.
        shadowOf(home).receiveResult(main, Activity.RESULT_OK, data);
        assertEquals(R.drawable.top_banner_blue_grey, shadowOf(banner.getDrawable()).getCreatedFromResId());

        // commit writes synchronously, so the values are in place before the resume; the check
        // shows that fonts are reapplied on resume, not only in onCreate.
        prefs.edit().putInt("font_size", 22).putInt("font_style_clicked_position", 1).commit();
        controller.pause().resume();
        // getTextSize reports pixels, so 22 sp is converted with the screen metrics. At
        // Robolectric's default mdpi density and font scale 1, this gives 22 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, home.getResources().getDisplayMetrics());
        for (int id : new int[]{R.id.notes_text_view, R.id.reminder_text_view, R.id.settings_text_view, R.id.rate_us_text_view}) {
            assertEquals(px, ((TextView) home.findViewById(id)).getTextSize(), 0.01f);
        }
    }

    @Test
    public void withPlayServicesAbsentNoUpdateIsOfferedAndTheAdAreaStaysEmpty() throws Exception {
        LauncherActivity home = openHome();
        // The real sleep gives work on other threads wall-clock time, while idleFor advances the
        // paused main looper by 3 s so delayed posts also run. A "never shown" check is only
        // meaningful after both.
        Thread.sleep(300);
        idleFor(3000);
        assertEquals(View.GONE, home.findViewById(R.id.update_app_image_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.snack_bar_card_view).getVisibility());

        // The frame may hold wrapper views, but none may be a native ad view or hold children. The
        // cast assumes every child is a ViewGroup, and an empty frame passes trivially.
        ViewGroup adFrame = home.findViewById(R.id.ad_frame_layout);
        for (int i = 0; i < adFrame.getChildCount(); i++) {
            assertFalse(adFrame.getChildAt(i) instanceof NativeAdView);
            assertEquals(0, ((ViewGroup) adFrame.getChildAt(i)).getChildCount());
        }
        // The cards must still work after the update check and ad load came to nothing.
        assertEquals(MainActivity.class.getName(),
                clickForResult(home, R.id.diary_notes_card_view).intent.getComponent().getClassName());
    }

    /**
     * Shadows only reach instrumented classes, so the update library's package is instrumented for
     * this test alone. That lets the shadow replace AppUpdateManagerFactory.create.
     */
    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class,
            instrumentedPackages = "com.google.android.play.core.appupdate")
    public void anAvailableUpdateDownloadsAndInstallsFromTheHomeScreen() throws Exception {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(app);
        // The fake, from the library's own testing package, reports an update as available; each
        // later call on it stands in for one step the user or the store would take.
        fake.setUpdateAvailable(2);
        ShadowAppUpdateManagerFactory.manager = fake;
        goOnline();
        LauncherActivity home = openHome();
        View icon = home.findViewById(R.id.update_app_image_view);
        View snackBar = home.findViewById(R.id.snack_bar_card_view);
        // The icon appears only after the update check answers, so the test polls rather than
        // asserting at once.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);

        // Tapping the icon must open the fake's confirmation dialog, hide the icon and show the
        // snack bar in its place.
        icon.performClick();
        assertTrue(fake.isConfirmationDialogVisible());
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.VISIBLE, snackBar.getVisibility());

        // Accept, download start and download complete are fired in that order, with an idle after
        // each so the screen's listener can update its views on the main thread.
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.downloading_progress_bar).getVisibility());
        fake.downloadCompletes();
        idle();
        assertEquals(app.getString(R.string.app_update_ready),
                ((TextView) home.findViewById(R.id.snack_bar_content_text_view)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.downloading_progress_bar).getVisibility());

        // Install must show the fake's install splash and hide the snack bar; after the install
        // completes, the icon stays hidden.
        home.findViewById(R.id.install_frame_layout).performClick();
        assertTrue(fake.isInstallSplashScreenVisible());
        waitFor(() -> snackBar.getVisibility() == View.GONE);
        fake.installCompletes();
        idle();
        assertEquals(View.GONE, icon.getVisibility());
    }

    private ExitActivity exitPage(LauncherActivity home) {
        home.onBackPressed();
        // Peek leaves the launch in the queue; exitClosesTheExitPageAndTheHomeScreen later takes
        // it to answer the launcher with a result for request code 40.
        ShadowActivity.IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(40, started.requestCode);
        return Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
    }

    @Test
    public void backShowsSixTilesThatOpenTheStoreFallingBackToTheWebLink() {
        LauncherActivity home = openHome();
        ExitActivity exit = exitPage(home);
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
        int[] images = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
        for (int i = 0; i < 6; i++) {
            assertEquals("Diary", ((TextView) exit.findViewById(titles[i])).getText().toString());
            // Without checkActivities, Robolectric records a launch even if nothing could handle
            // it, so every tile's market link shows up as started.
            assertEquals(Uri.parse("market://details?id=com.velradex.diary"), click(exit, images[i]).getData());
        }

        // With no store app, the tile falls back to the https page of the same package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Once checkActivities is on, starting an intent with no handler throws
        // ActivityNotFoundException. Only the https link gets a handler here, so the market link
        // fails and the tile must fall back to the web link.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.velradex.diary");
        addActivityFor(new Intent(Intent.ACTION_VIEW, web), "browser");
        assertEquals(web, click(exit, R.id.app_image_3).getData());
    }

    private static void touchStar(SimpleRatingBar bar, int star) {
        // Aims at the middle of the chosen star's fifth of the bar. For a 500 px bar and star 2, x
        // is 500 × 1.5 / 5 = 150. This assumes five equal stars across the full width of a bar
        // that is already laid out.
        float x = bar.getWidth() * (star - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Each call taps rate_us again and returns the newest dialog, which must be showing; older
     * dialogs are not reused.
     */
    private static Dialog rateDialog(ExitActivity exit) {
        exit.findViewById(R.id.rate_us).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void twoStarsSendFeedbackFiveOrNoneOpenTheStoreAndTheClickIsStored() {
        ExitActivity exit = exitPage(openHome());
        Dialog dialog = rateDialog(exit);
        // Two stars turn the button into a feedback action: it must launch a chooser wrapping an
        // email (message/rfc822) intent and store RateClick as true.
        touchStar(dialog.findViewById(R.id.simple_rating_bar), 2);
        TextView rate = dialog.findViewById(R.id.rate_5_stars);
        assertEquals(exit.getString(R.string.feedback), rate.getText().toString());
        rate.performClick();
        Intent chooser = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(prefs.getBoolean("RateClick", false));

        dialog = rateDialog(exit);
        // Five stars turn the button back into the store action; tapping it opens the market link
        // and closes the dialog.
        touchStar(dialog.findViewById(R.id.simple_rating_bar), 5);
        rate = dialog.findViewById(R.id.rate_5_stars);
        assertEquals(exit.getString(R.string.rate_5_star), rate.getText().toString());
        rate.performClick();
        assertEquals(Uri.parse("market://details?id=com.velradex.diary"), shadowOf(exit).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());

        dialog = rateDialog(exit);
        // With no star touched, the button still goes to the store.
        dialog.findViewById(R.id.rate_5_stars).performClick();
        assertEquals(Uri.parse("market://details?id=com.velradex.diary"), shadowOf(exit).getNextStartedActivity().getData());

        // With only a browser, the rating opens the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.velradex.diary");
        // The same fallback as the tiles. With only a browser able to handle the link, the market
        // link fails and the rating opens the https page.
        addActivityFor(new Intent(Intent.ACTION_VIEW, web), "browser");
        touchStar(rateDialog(exit).findViewById(R.id.simple_rating_bar), 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_5_stars).performClick();
        assertEquals(web, shadowOf(exit).getNextStartedActivity().getData());
    }

    @Test
    public void exitClosesTheExitPageAndTheHomeScreen() {
        LauncherActivity home = openHome();
        ExitActivity exit = exitPage(home);
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // Takes the peeked exit launch and answers it with RESULT_CANCELED; the launcher must
        // finish when the exit page comes back that way.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }
}
