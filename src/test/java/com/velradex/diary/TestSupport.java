/*
 * Helpers shared by the test classes, built on Robolectric's paused main looper, whose clock moves
 * only when a test moves it. idle, idleFor and waitFor step that clock while giving real
 * background threads time to run, and nextScreen and the row and load waits are built on waitFor.
 * Other helpers set the network, prefs and system properties that change how the app or
 * Robolectric behaves. Some of these come in pairs that must be undone in order:
 * offlineAfterBackupStep with dropActivityContexts, and startDrive with stopDrive. The rest open
 * screens, read the intents and results they start, measure colour contrast, search views for
 * snackbar text, and write and read the notes file through ObjectStorage.
 */
package com.velradex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.api.services.drive.standin.DriveStandIn;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.activities.LockScreenActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The helper code the test classes share. */
final class TestSupport {

    /**
     * Only static helpers, so no instance is ever made.
     */
    private TestSupport() {
    }

    // ---- the main looper ----

    /** Runs what is due on the main looper now. */
    static void idle() {
        // Runs the tasks due at the looper's current time without moving its clock, so delayed
        // posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by the given time at once. */
    static void idleFor(long millis) {
        // Moves the clock forward and runs every task that comes due along the way, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the given time pass in 50 ms steps, giving background threads a moment in each. */
    static void idle(long millis) throws InterruptedException {
        // The time is rounded up to whole 50 ms steps: idle(120) steps at i = 0, 50 and 100, so it
        // moves the clock 150 ms and sleeps about 30 ms of real time.
        for (long i = 0; i < millis; i += 50) {
            idleFor(50);
            // The looper's clock is virtual, so this real sleep is what lets pool threads make
            // progress between steps.
            Thread.sleep(10);
        }
    }

    /** Idles the main looper, 50 ms at a time, while background work (pool threads, the Drive stand-in) runs. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so work that is already done costs no sleep or clock
        // step.
        boolean ok = done.getAsBoolean();
        // The loop stops after 500 tries, each moving the clock 50 ms and sleeping at least 20 ms,
        // so a condition that never holds fails after 25 s of looper time and at least 10 s of
        // real time.
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(20);
            idleFor(50);
            ok = done.getAsBoolean();
        }
        // Runs whatever the finished work posted for now, such as a callback, before the caller
        // looks at the result.
        idle();
        // The test fails here, not by hanging, if the condition never held within the tries.
        assertTrue(ok);
    }

    /** Lets time pass until a screen is started, and gives its intent. */
    static Intent nextScreen() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the lambda keeps what it saw in
        // this one-slot array; calling it again would give the next intent or null.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    // ---- the network ----

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void goOnline() {
        ConnectivityManager manager = connectivity();
        // Arguments in order: detailed state, type, subtype 0, available, state; the app sees a
        // connected and available Wi-Fi network through getActiveNetworkInfo.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Code that checks NetworkCapabilities instead of NetworkInfo sees the Wi-Fi transport on
        // the active network.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    static void goOffline() {
        // With no active network info, getActiveNetworkInfo returns null, which reads as no
        // connection.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    // ---- prefs and set-up ----

    static SharedPreferences prefs() {
        // The application's default prefs file, which Robolectric resets for each test.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The prefs, with the backup reminder sheet turned off. */
    static SharedPreferences withoutBackupReminder() {
        SharedPreferences prefs = prefs();
        // commit() writes synchronously, so the flag is in place before any screen is built.
        prefs.edit().putBoolean("show_back_up_dialog", false).commit();
        return prefs;
    }

    /** Offline, past the first-run backup step, with activity contexts; undo with dropActivityContexts. */
    static SharedPreferences offlineAfterBackupStep() {
        // Activities get a display as on a device, so the app's getDisplay() calls (API 30+) work.
        System.setProperty("robolectric.createActivityContexts", "true");
        goOffline();
        SharedPreferences prefs = prefs();
        // Set, as in the second test of StartTest, so the splash moves on to home rather than to
        // the backup restore.
        prefs.edit().putBoolean("back_up_process", true).commit();
        return prefs;
    }

    static void dropActivityContexts() {
        // Clearing the property returns Robolectric to its default for activities built after
        // this.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** FileProvider keeps its roots statically, from the external folder of an earlier test. */
    static void clearFileProviderRoots() throws ReflectiveOperationException {
        // The private static field is read by reflection; if the FileProvider in use has no field
        // of this name, NoSuchFieldException goes up to the test.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // ---- the Drive stand-in ----

    /** Starts the Drive stand-in on the folder and points the app's Drive calls at it. */
    static DriveStandIn startDrive(File folder) throws IOException {
        DriveStandIn drive = DriveStandIn.start(folder);
        System.setProperty("drive.root.url", drive.rootUrl());
        return drive;
    }

    static void stopDrive(DriveStandIn drive) {
        // Taking null lets a teardown call this even when startDrive failed, and the properties
        // are cleared either way, drive.quota.limit included, so a limit one test set does not
        // carry into the next.
        if (drive != null)
            drive.stop();
        System.clearProperty("drive.root.url");
        System.clearProperty("drive.quota.limit");
    }

    // ---- screens ----

    /** The intent the home cards start MainActivity with, on the given pager page. */
    static Intent mainIntent(int page) {
        // The view_pager_position extra picks the page MainActivity opens on.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("view_pager_position", page);
    }

    static ActivityController<MainActivity> mainController(int page) {
        // The controller is not yet created, so a caller can step the lifecycle itself.
        return Robolectric.buildActivity(MainActivity.class, mainIntent(page));
    }

    static MainActivity openMain(int page) {
        // setup() runs create, start, postCreate, resume and visible before the activity is
        // returned.
        return mainController(page).setup().get();
    }

    /** Waits until the page's list has loaded (its progress bar is gone). */
    static void waitForLoaded(Activity main) throws InterruptedException {
        // The null check keeps waiting, rather than throwing, while the layout has no progress bar
        // yet.
        waitFor(() -> main.findViewById(R.id.load_progress_bar) != null
                && main.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
    }

    static LauncherActivity openHome() {
        return openHome(Robolectric.buildActivity(LauncherActivity.class));
    }

    static LauncherActivity openHome(ActivityController<LauncherActivity> controller) {
        // setup() brings the home screen to resumed, and its start-up requests are queued before
        // they are cleared below.
        LauncherActivity home = controller.setup().get();
        shadowOf(home).clearNextStartedActivities(); // the first-run permission request
        return home;
    }

    /** The activity started last by from, which must be of the expected class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        // The intent is taken off from's queue, so a second call checks the screen started after
        // it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The activity started for result by from, which must be of the expected class. */
    static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> expected) {
        // Also taken off the queue; the returned value carries the request code as well as the
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Hands the result that from finished with to the activity that started it. */
    static void passResult(Activity from, Activity to, Intent started) {
        // receiveResult looks up the request code that started was sent with and calls
        // onActivityResult on to with the code and data from's setResult gave it.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The lock screen the diary starts for result 13 when a lock is set. */
    static ShadowActivity.IntentForResult lockOf(Activity main) {
        ShadowActivity.IntentForResult lock = startedForResult(main, LockScreenActivity.class);
        // A different request code fails the test even when the lock screen was started.
        assertEquals(13, lock.requestCode);
        return lock;
    }

    /** The sign-in stand-in comes back with its local account. */
    static ShadowActivity.IntentForResult signIn(Activity activity) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Answers RESULT_OK and hands back the request intent itself as the result data, so the
        // extras it carried return with it.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        return signIn;
    }

    /** Lets an app of the given package take the intent. */
    static void addActivityFor(Intent intent, String packageName) {
        // Only a ResolveInfo is registered: for packageName "org.sample.app" the activity name is
        // "org.sample.app.Main", enough for the package manager to report that something takes the
        // intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    // ---- views ----

    /** The contrast ratio of two opaque colours, from 1 (the same) to 21 (black on white). */
    static double contrast(int a, int b) {
        // max and min make the ratio the same whichever colour comes first: white (1.0) against
        // black (0.0) gives (1 + 0.05) / (0 + 0.05) = 21.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int colour) {
        // Alpha is not read, which is why the colours must be opaque.
        int[] channels = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        double luminance = 0;
        for (int i = 0; i < 3; i++) {
            double v = channels[i] / 255.0;
            // Each channel is linearised first, then weighted; the weights sum to 1. Mid grey 128
            // gives v ≈ 0.502 and ((0.557) / 1.055)^2.4 ≈ 0.216, so grey (128, 128, 128) has
            // luminance ≈ 0.216.
            luminance += weights[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return luminance;
    }

    /** The contrast of a chip's label with the chip, in the chip's present state. */
    static double labelContrast(Chip chip) {
        // The background is taken for the chip's current drawable state, so a checked or pressed
        // chip is measured as shown; 0 is used when no state of the list matches.
        return contrast(chip.getCurrentTextColor(), chip.getChipBackgroundColor().getColorForState(chip.getDrawableState(), 0));
    }

    /** The row of the list, once the list has laid it out. */
    static View row(Activity activity, int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // Waits because the RecyclerView binds rows only on layout passes, which run on the
        // looper.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the first snackbar shown over the activity, "" when none. */
    static String snackbarText(Activity activity) {
        // The search starts at the decor view, so a snackbar attached anywhere in the window is
        // found.
        return snackbarText(activity.getWindow().getDecorView());
    }

    private static String snackbarText(View view) {
        // isShown needs the view and all its ancestors visible, so a hidden snackbar is passed
        // over; a shown one with empty text also counts as none.
        if (view.getId() == R.id.snackbar_textview && view.isShown())
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    return text;
            }
        return "";
    }

    // ---- the diary's notes ----

    static File appDir() {
        // Under the app's external files folder, which Robolectric gives the application.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DiaryApp");
    }

    static File notesFile() {
        return new File(appDir(), "DiaryAppData/DiaryContent/DiaryNotes");
    }

    /** A note of the given day of 2024, dated as the editor dates it. */
    static Item note(int id, String title, String message, int month, int day) {
        // Months are 0-based in GregorianCalendar: month 0, day 5 gives "Jan 5, 2024" in US medium
        // format.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new GregorianCalendar(2024, month, day).getTime());
        Item item = new Item();
        item.setUniqueItemId(id);
        item.setTitle(title);
        item.setMessage(message);
        item.setDate(date);
        // Commas are dropped and spaces turned into dashes: "Jan 5, 2024" becomes "Jan-5-2024".
        item.setDate_with_month_numeric(date.replaceAll(",", "").replace(" ", "-"));
        // An empty list, not null, so code that walks the paths sees none.
        item.setPaths_list(new ArrayList<>());
        item.setSticker_position(-1);
        return item;
    }

    static void saveNotes(Item... items) throws IOException {
        File notes = notesFile();
        // The DiaryAppData/DiaryContent folders are made first, so the save has a folder to write
        // into.
        notes.getParentFile().mkdirs();
        // Copied into a java.util.ArrayList because Arrays.asList gives another List class, and
        // storedNotes casts what it reads back to ArrayList.
        ObjectStorage.saveObject(notes.getPath(), new ArrayList<>(Arrays.asList(items)));
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Item> storedNotes() throws Exception {
        // The cast is unchecked: only a file that holds an ArrayList passes it, and its items are
        // not checked until they are used.
        return (ArrayList<Item>) ObjectStorage.loadObject(notesFile().getPath());
    }
}
