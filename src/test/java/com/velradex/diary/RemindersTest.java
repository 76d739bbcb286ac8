/*
 * Drives the reminders feature end to end under Robolectric by clicking through the real screens
 * and then checking the results in three places: the rows in the page's RecyclerView, the list
 * serialized to the reminders file, and the alarms and notifications recorded by the shadow system
 * services. Helpers either add reminders through the editor (add button, tab, title, date, time,
 * save, then hand the result back to the page) or seed the file and alarms directly, then open the
 * page. Each test gets a fresh instance, so the fields and the players list start empty every
 * time. The sound-screen tests also swap in a fake media store.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.activities.NotificationSettingsActivity;
import com.velradex.diary.activities.SplashActivity;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.reminder.MyReminderReceiver;
import com.velradex.diary.reminder.ReminderEditActivity;
import com.velradex.diary.reminder.ReminderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The reminders page, its editor, the alarms and their notification, the sound screen (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RemindersTest {

    /**
     * Application context; every system service and preference read in these tests comes from it.
     */
    private Context app;
    private SharedPreferences prefs;
    private File file;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shared preferences the app reads, fetched through a TestSupport helper; tests write
        // sound settings to it and read back sort and sound choices.
        prefs = withoutBackupReminder();
        // The serialized reminders list on external storage, written by the page and by seed();
        // stored() and storedTitles() read it back.
        file = new File(app.getExternalFilesDir(null), "DiaryApp/DiaryAppData/RemindersContent/Reminders");
    }

    // ---- helpers ----

    /** The reminders page as the home card opens it: MainActivity on pager page 1. */
    private MainActivity openPage() throws InterruptedException {
        // Opens MainActivity on page 1 of the pager, asserts the pager is really there, and waits
        // for the page's first load before the test touches any rows.
        MainActivity main = openMain(1);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        waitForLoaded(main);
        idle(300);
        return main;
    }

    private static ShadowActivity.IntentForResult clickForEditor(Activity main, View view) throws InterruptedException {
        // Clicks an add, edit or card view, lets the click run, and returns the editor launch the
        // page recorded.
        view.performClick();
        idle(400);
        ShadowActivity.IntentForResult started = startedForResult(main, ReminderEditActivity.class);
        // Masking keeps only the low 16 bits, which is where a fragment's startActivityForResult
        // leaves the request code. The check therefore holds whether the activity or one of its
        // fragments launched the editor.
        assertEquals(189, started.requestCode & 0xffff);
        return started;
    }

    private static ReminderEditActivity editor(ShadowActivity.IntentForResult started) throws InterruptedException {
        // Builds the editor from the same intent the page started, so any extras the page put on
        // it, such as the request code or the item to edit, reach the editor.
        ReminderEditActivity editor = Robolectric.buildActivity(ReminderEditActivity.class, started.intent).setup().get();
        idle(300);
        return editor;
    }

    private static int tab(ReminderEditActivity editor) {
        // Which editor tab is showing: 0 is the Once tab and 1 the Repeat tab, as the tests below
        // use them.
        return ((ViewPager) editor.findViewById(R.id.reminder_viewPager)).getCurrentItem();
    }

    private static View page(ReminderEditActivity editor, Class<? extends Fragment> type) {
        // Finds the view of the first attached fragment of the given type. Ends in an
        // AssertionError that names the type when that tab's fragment has not been created yet.
        for (Fragment f : editor.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getName());
    }

    /** Picks the day in the betterpickers calendar and the time in the platform's time dialog. */
    private static void pickDateAndTime(ReminderEditActivity editor, View page, Calendar when) throws InterruptedException {
        page.findViewById(R.id.date_picker).performClick();
        idle(400);
        // The date dialog is looked up by its fragment tag. It exists only after the date picker
        // click and the idle above it have run.
        CalendarDatePickerDialogFragment calendar = (CalendarDatePickerDialogFragment)
                editor.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        // Calendar.MONTH is zero-based, and it goes to the picker unchanged, so a date in March
        // passes 2.
        calendar.onDayOfMonthSelected(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        calendar.getDialog().findViewById(R.id.done_button).performClick();
        idle(100);
        page.findViewById(R.id.time_picker).performClick();
        idle(400);
        // The time dialog is not a fragment, so the newest platform dialog is taken. This works
        // because the time picker click just opened it.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static Intent save(ReminderEditActivity editor, View page, int saveId) throws InterruptedException {
        // Clicks the tab's save button, which has a different id on each tab. A valid save must
        // finish the editor with RESULT_OK, and the intent it returns is what deliver() passes
        // back to the page.
        page.findViewById(saveId).performClick();
        idle(400);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    private static void deliver(MainActivity main, ShadowActivity.IntentForResult started, Intent result) throws InterruptedException {
        // Hands the result to the page against the original launch intent, so the page's result
        // handling matches it to the request. The long idle leaves time for the page to save the
        // file, set the alarm and refresh the list.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle(1500);
    }

    /** Adds a one-time reminder the way the user does: add button, Once tab, title, date, time, Save. */
    private Intent addOnce(MainActivity main, String title, Calendar when) throws InterruptedException {
        // All adds start here, and the editor opens on tab 0 (Once).
        ShadowActivity.IntentForResult started = clickForEditor(main, main.findViewById(R.id.add_reminder));
        ReminderEditActivity editor = editor(started);
        assertEquals(0, tab(editor));
        View once = page(editor, app.backup.ReminderOnceFragment.class);
        ((EditText) once.findViewById(R.id.title_edittext)).setText(title);
        pickDateAndTime(editor, once, when);
        Intent result = save(editor, once, R.id.save_button);
        deliver(main, started, result);
        return result;
    }

    private static Calendar daysAhead(int days, int hour, int minute) {
        // Builds a time whole days ahead at an exact hour and minute, with seconds and
        // milliseconds zeroed. Assertions can then compare to the minute.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static ReminderItem item(String title, String type, Calendar when, int id) {
        // Builds a reminder whose codes come from its id: id 1 gives request code 889 and
        // notification id 21, id 2 gives 890 and 22. Those are the values job 1 expects for a
        // first reminder added through the editor.
        ReminderItem item = new ReminderItem();
        item.setReminder_title(title);
        item.setReminder_type(type);
        item.setDate_string(when);
        item.setAlarmTime(when.getTimeInMillis());
        item.setUniqueId(id);
        item.setRequestCode(888 + id);
        item.setNotificationId(20 + id);
        return item;
    }

    /** Stores the reminders and sets their alarms as the editor did when they were added. */
    private void seed(ReminderItem... items) throws Exception {
        // The storage path is several folders deep, so the folders must exist before the list can
        // be written.
        file.getParentFile().mkdirs();
        // Saves a mutable ArrayList, the type stored() casts the file back to.
        ObjectStorage.saveObject(file.getPath(), new ArrayList<>(Arrays.asList(items)));
        for (ReminderItem item : items) {
            // The alarm intent carries the same target, extras and request code that job 1 finds
            // on an editor-set alarm. When the page later cancels or replaces the alarm by request
            // code, it matches these PendingIntents.
            Intent intent = new Intent(app, MyReminderReceiver.class).putExtra("message", item.getReminder_title())
                    .putExtra("notification_id", item.getNotificationId());
            alarmManager().setExact(AlarmManager.RTC_WAKEUP, item.getAlarmTime(),
                    PendingIntent.getBroadcast(app, item.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ReminderItem> stored() throws Exception {
        // Throws if the file is missing, which is why job 4 checks file.exists() after the last
        // deletion instead of loading.
        return (ArrayList<ReminderItem>) ObjectStorage.loadObject(file.getPath());
    }

    private List<String> storedTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (ReminderItem item : stored()) titles.add(item.getReminder_title());
        return titles;
    }

    private static List<String> rowTitles(MainActivity main) {
        // Reads only the rows that are attached, in layout order. The tall screen set in @Config
        // lets a short list show in full.
        RecyclerView list = main.findViewById(R.id.reminder_recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.reminder_title)).getText().toString());
        return titles;
    }

    private static View row(MainActivity main, int position) {
        // Gives a NullPointerException when the position is not laid out, because the view holder
        // is then null.
        return ((RecyclerView) main.findViewById(R.id.reminder_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(alarmManager());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires every scheduled alarm and returns the titles of the notifications posted. */
    private List<String> fireAll() throws InterruptedException {
        // Copies the scheduled list before firing, since firing can change the set the shadow
        // holds.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms()))
            alarms().fireAlarm(alarm);
        idle(100);
        List<String> titles = new ArrayList<>();
        // Collects the titles of every notification posted so far, including any posted before
        // this call.
        for (Notification n : notifications().getAllNotifications())
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        return titles;
    }

    private static boolean showsText(View view, String text) {
        // Matches only visible TextViews with exactly this text, and searches view groups
        // depth-first.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    // ---- jobs ----

    @Test
    public void job1AOneTimeReminderIsSetAsAnExactAlarmListedAndStored() throws Exception {
        MainActivity main = openPage();
        // The empty-state frame shows before anything is added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_reminders_layout_frame).getVisibility());
        Calendar when = daysAhead(1, 9, 30);
        addOnce(main, "Dentist", when);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // An interval of 0 means a one-shot alarm, not a repeating one.
        assertEquals(0, alarm.interval);
        // Dividing by 60000 compares whole minutes since the epoch, so anything below a minute
        // between the picked and the set time is ignored.
        assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Dentist", fired.getStringExtra("message"));
        assertEquals(21, fired.getIntExtra("notification_id", 0));
        // A first reminder gets 889 as its request code and 21 as its notification id, the same
        // values item() derives for id 1.
        assertEquals(889, shadowOf(alarm.operation).getRequestCode());

        assertEquals(Arrays.asList("Dentist"), rowTitles(main));
        ReminderItem saved = stored().get(0);
        assertEquals("Only once", saved.getReminder_type());
        assertEquals(889, saved.getRequestCode());
        assertEquals(when.getTimeInMillis() / 60000, saved.getAlarmTime() / 60000);
    }

    @Test
    public void job2AWeeklyReminderFromTheRepeatTabIsSetRepeating() throws Exception {
        MainActivity main = openPage();
        ShadowActivity.IntentForResult started = clickForEditor(main, main.findViewById(R.id.add_reminder));
        ReminderEditActivity editor = editor(started);
        ((com.google.android.material.tabs.TabLayout) editor.findViewById(R.id.reminders_tab)).getTabAt(1).select();
        idle(300);
        View repeat = page(editor, app.backup.ReminderRepeatFragment.class);
        ((EditText) repeat.findViewById(R.id.title_edittext)).setText("Gym");
        repeat.findViewById(R.id.weekly_button).performClick();
        Calendar when = daysAhead(2, 18, 0);
        pickDateAndTime(editor, repeat, when);
        deliver(main, started, save(editor, repeat, R.id.save_reminder));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Weekly repeats every seven days: 7 × 86,400,000 = 604,800,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        assertEquals("Gym", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
        assertEquals(Arrays.asList("Gym"), rowTitles(main));
        assertEquals("Weekly", stored().get(0).getReminder_type());
    }

    @Test
    public void job3EditingOpensTheTypesTabAndReplacesTheAlarmRowAndEntry() throws Exception {
        // Seeds Exam (request code 889) and Walk (request code 890), so the edit below must keep
        // 890.
        seed(item("Exam", "Only once", daysAhead(3, 10, 0), 1), item("Walk", "Daily", daysAhead(1, 7, 0), 2));
        MainActivity main = openPage();
        assertEquals(Arrays.asList("Exam", "Walk"), rowTitles(main));

        // The edit button on a "Only once" row opens the editor on tab 0.
        ReminderEditActivity onceEditor = editor(clickForEditor(main, row(main, 0).findViewById(R.id.edit_reminder_layout)));
        assertEquals(0, tab(onceEditor));

        // Tapping the card of a "Daily" row opens the editor on tab 1, filled with that reminder.
        ShadowActivity.IntentForResult started = clickForEditor(main, row(main, 1).findViewById(R.id.reminderCardView));
        ReminderEditActivity editor = editor(started);
        assertEquals(1, tab(editor));
        View repeat = page(editor, app.backup.ReminderRepeatFragment.class);
        EditText title = repeat.findViewById(R.id.title_edittext);
        // The title is filled in after the editor starts, so the test waits for it before reading
        // the radio buttons.
        waitFor(() -> "Walk".equals(title.getText().toString()));
        assertTrue(((RadioButton) repeat.findViewById(R.id.daily_button)).isChecked());
        title.setText("Run");
        repeat.findViewById(R.id.monthly_button).performClick();
        deliver(main, started, save(editor, repeat, R.id.save_reminder));

        assertEquals(Arrays.asList("Exam", "Run"), rowTitles(main));
        assertEquals("Monthly", stored().get(1).getReminder_type());
        assertEquals(890, stored().get(1).getRequestCode());
        // Only Run fires, not Walk. The edit replaced the alarm under request code 890 and did not
        // add a second one.
        List<String> fired = fireAll();
        assertTrue(fired.contains("Run"));
        assertFalse(fired.contains("Walk"));
    }

    @Test
    public void job4DeletingCancelsTheAlarmDropsTheRowAndTheEntryThenTheFile() throws Exception {
        seed(item("Exam", "Only once", daysAhead(3, 10, 0), 1), item("Walk", "Daily", daysAhead(1, 7, 0), 2));
        MainActivity main = openPage();

        // Deleting asks first. Only the erase option in the dialog removes the row, the stored
        // entry and the alarm.
        row(main, 0).findViewById(R.id.delete_reminder_layout).performClick();
        idle(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.erase_text_layout).performClick();
        idle(500);
        assertTrue(showsText(main.getWindow().getDecorView(), app.getString(R.string.deleted_successfully)));
        assertEquals(Arrays.asList("Walk"), rowTitles(main));
        assertEquals(Arrays.asList("Walk"), storedTitles());
        assertEquals(Arrays.asList("Walk"), fireAll());

        // Lets the page settle after the first deletion before the last remaining row is deleted.
        idle(2000);
        row(main, 0).findViewById(R.id.delete_reminder_layout).performClick();
        idle(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.erase_text_layout).performClick();
        idle(500);
        // When the last reminder goes, the file is removed rather than saved as an empty list, and
        // the empty-state frame comes back.
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_reminders_layout_frame).getVisibility());
    }

    @Test
    public void aDoubleTapOnDeleteRemovesOnlyTheChosenReminder() throws Exception {
        seed(item("Exam", "Only once", daysAhead(3, 10, 0), 1), item("Walk", "Daily", daysAhead(1, 7, 0), 2),
                item("Swim", "Weekly", daysAhead(2, 8, 0), 3));
        MainActivity main = openPage();
        row(main, 0).findViewById(R.id.delete_reminder_layout).performClick();
        idle(400);
        View erase = ShadowDialog.getLatestDialog().findViewById(R.id.erase_text_layout);
        // The second tap on the same erase option must not remove Walk, which moved up to row 0.
        erase.performClick();
        erase.performClick();
        idle(500);
        assertEquals(Arrays.asList("Walk", "Swim"), rowTitles(main));
        assertEquals(Arrays.asList("Walk", "Swim"), storedTitles());
    }

    @Test
    public void scrollingOnPastTheTwentiethRowReachesTheLast() throws Exception {
        ReminderItem[] items = new ReminderItem[25];
        // Twenty-five reminders, R0 at 30 days ahead down to R24 at 6 days, with ids 1 to 25,
        // enough rows to pass the twentieth.
        for (int i = 0; i < 25; i++) items[i] = item("R" + i, "Only once", daysAhead(30 - i, 9, 0), i + 1);
        seed(items);
        MainActivity main = openPage();
        RecyclerView list = main.findViewById(R.id.reminder_recyclerview);
        for (int i = 0; i < 3; i++) {  // within the 500 ms the twentieth row shows its spinner
            list.scrollBy(0, 20000);
            idle(100);
        }
        List<String> shown = rowTitles(main);
        // Only attached rows are read, so R24 as the last one proves the list scrolled all the way
        // down.
        assertEquals("R24", shown.get(shown.size() - 1));
    }

    @Test
    public void aReminderAddedAfterTheScreenWasRotatedIsListedAndStored() throws Exception {
        ActivityController<MainActivity> controller = mainController(1).setup();
        waitForLoaded(controller.get());
        // Recreating the activity rebuilds it the way a rotation does. The editor result must then
        // reach the new instance.
        controller.recreate();
        MainActivity main = controller.get();
        waitForLoaded(main);
        idle(300);
        addOnce(main, "Dentist", daysAhead(1, 9, 30));
        assertEquals(Arrays.asList("Dentist"), rowTitles(main));
        assertEquals(Arrays.asList("Dentist"), storedTitles());
    }

    @Test
    public void job5SortTurnsTheListAndTheFileAscendingThenDescending() throws Exception {
        // Seeded out of time order: May 5 days ahead, Late 9 and Soon 1.
        seed(item("May", "Only once", daysAhead(5, 9, 0), 1), item("Late", "Only once", daysAhead(9, 9, 0), 2),
                item("Soon", "Only once", daysAhead(1, 9, 0), 3));
        MainActivity main = openPage();
        View sort = main.findViewById(R.id.sortFrameLayout);
        assertEquals(View.VISIBLE, sort.getVisibility());

        sort.performClick();
        // The first tap sets ascending_order to true, so the earliest comes first: Soon, May,
        // Late. The same order is written back to the file.
        waitFor(() -> prefs.getBoolean("ascending_order", false));
        idle(300);
        assertEquals(Arrays.asList("Soon", "May", "Late"), rowTitles(main));
        assertEquals(Arrays.asList("Soon", "May", "Late"), storedTitles());

        sort.performClick();
        // The second tap clears the flag, so the order turns to latest first: Late, May, Soon.
        waitFor(() -> !prefs.getBoolean("ascending_order", true));
        idle(300);
        assertEquals(Arrays.asList("Late", "May", "Soon"), rowTitles(main));
        assertEquals(Arrays.asList("Late", "May", "Soon"), storedTitles());
    }

    @Test
    public void job6TheFiredAlarmPostsTheRemindersNotificationWithTheChosenSound() throws Exception {
        String sound = "content://media/internal/audio/media/7";
        // The sound URI is committed before the page opens, and the notification channel must take
        // it up.
        prefs.edit().putString("notification_uri", sound).commit();
        MainActivity main = openPage();
        addOnce(main, "Call mum", daysAhead(1, 20, 15));

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle(100);
        // A first reminder's notification uses id 21, as job 1 found on its alarm.
        Notification n = notifications().getNotification(21);
        assertNotNull(n);
        assertEquals("Call mum", n.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Uri.parse(sound), manager.getNotificationChannel(n.getChannelId()).getSound());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens the app through SplashActivity.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    /** A test double of the media store, serving four notification sounds. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection. Each row has four values (id, then the name
            // three times), so MatrixCursor rejects any projection that is not four columns wide.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only internal-audio URIs return sounds, and any other query gets an empty cursor.
            // The rows in list order are Bell 4, Chime 5, Drop 6 and Echo 45.
            if (uri.toString().contains("internal"))
                for (Object[] sound : new Object[][]{{4, "Bell"}, {5, "Chime"}, {6, "Drop"}, {45, "Echo"}})
                    cursor.addRow(new Object[]{sound[0], sound[1], sound[1], sound[1]});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Every MediaPlayer the sound screen creates, recorded by the create listener in soundScreen()
     * so tests can see whether one is playing.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private NotificationSettingsActivity soundScreen() throws InterruptedException {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Gives ids 4 to 6 a 1000 ms length and no preparation delay, so the shadow player can
        // play them. Id 45 has no entry.
        for (int id = 4; id <= 6; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://media/internal/audio/media/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_sounds_recycler_view);
        // The list is built after the screen starts, so the test waits until all four rows are
        // attached.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
        return screen;
    }

    private static RadioButton radio(NotificationSettingsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.notification_sounds_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification_radio_button);
    }

    @Test
    public void job7ATappedSoundIsStoredAndLeavingStoresItsUri() throws Exception {
        NotificationSettingsActivity screen = soundScreen();
        RecyclerView list = screen.findViewById(R.id.notification_sounds_recycler_view);
        assertEquals("Chime", ((TextView) list.getChildAt(1).findViewById(R.id.notification_name_text_view)).getText().toString());

        // Taps the third row, Drop, at position 2.
        list.getChildAt(2).performClick();
        idle(100);
        // The tapped position is saved at once and its sound plays. The radio buttons then allow
        // only one choice.
        assertEquals(2, prefs.getInt("notification_position", -1));
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
        assertTrue(radio(screen, 2).isChecked());
        assertFalse(radio(screen, 0).isChecked());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Leaving turns the saved position into a URI: position 2 is Drop, id 6, so the URI ends
        // in /6. The result tells the caller that the sound changed.
        assertEquals("content://media/internal/audio/media/6", prefs.getString("notification_uri", null));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("notification_changed", false));
    }

    // ---- rules, branches and error paths ----

    @Test
    public void theOnceTabRejectsAnEmptyTitleAPastTimeAndOneUnderFiveMinutesAhead() throws Exception {
        MainActivity main = openPage();
        ReminderEditActivity editor = editor(clickForEditor(main, main.findViewById(R.id.add_reminder)));
        View once = page(editor, app.backup.ReminderOnceFragment.class);
        EditText title = once.findViewById(R.id.title_edittext);

        pickDateAndTime(editor, once, daysAhead(1, 9, 0));
        // A title made only of spaces counts as empty.
        title.setText("   ");
        once.findViewById(R.id.save_button).performClick();
        idle(400);
        assertEquals("Field is empty", title.getError().toString());

        title.setText("Late");
        Calendar past = Calendar.getInstance();
        // Two minutes in the past must be turned away with a toast.
        past.add(Calendar.MINUTE, -2);
        pickDateAndTime(editor, once, past);
        once.findViewById(R.id.save_button).performClick();
        idle(400);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("shouldn't be less than today's"));

        Calendar soon = Calendar.getInstance();
        // Two minutes ahead is still under the five-minute minimum, so it is rejected too.
        soon.add(Calendar.MINUTE, 2);
        pickDateAndTime(editor, once, soon);
        once.findViewById(R.id.save_button).performClick();
        idle(400);
        assertEquals("Please select time more than 5 minutes to the current time",
                ShadowToast.getTextOfLatestToast());

        // None of the three tries finishes the editor or sets an alarm.
        assertFalse(editor.isFinishing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void newWeeklyAndMonthlyRemindersCountTheirIdsSoEachKeepsItsOwnAlarm() throws Exception {
        MainActivity main = openPage();
        int[] buttons = {R.id.weekly_button, R.id.monthly_button};
        String[] titles = {"Bins", "Rent"};
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = clickForEditor(main, main.findViewById(R.id.add_reminder));
            // The page passes 888 for the first add and 889 for the second. Together with the
            // stored 890 below and 889 in job 1, the alarm's code comes out one above the value
            // passed.
            assertEquals(888 + i, started.intent.getIntExtra("reminder_request_code", 0));
            ReminderEditActivity editor = editor(started);
            ((ViewPager) editor.findViewById(R.id.reminder_viewPager)).setCurrentItem(1);
            idle(300);
            View repeat = page(editor, app.backup.ReminderRepeatFragment.class);
            ((EditText) repeat.findViewById(R.id.title_edittext)).setText(titles[i]);
            repeat.findViewById(buttons[i]).performClick();
            pickDateAndTime(editor, repeat, daysAhead(4 + 10 * i, 8, 0));
            deliver(main, started, save(editor, repeat, R.id.save_reminder));
        }
        // Rent, the later add, is listed and stored before Bins.
        assertEquals(Arrays.asList("Rent", "Bins"), rowTitles(main));
        assertEquals(Arrays.asList("Rent", "Bins"), storedTitles());
        assertEquals(890, stored().get(0).getRequestCode());
        // The two reminders keep two separate alarms because their request codes differ.
        assertEquals(2, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (shadowOf(alarm.operation).getRequestCode() == 890)  // Rent repeats a month on (28 to 31 days, plus the clock's milliseconds)
                assertTrue(alarm.interval >= AlarmManager.INTERVAL_DAY * 28 && alarm.interval < AlarmManager.INTERVAL_DAY * 31 + 1000);
        List<String> fired = fireAll();
        assertTrue(fired.containsAll(Arrays.asList("Bins", "Rent")));
    }

    @Test
    public void withNoStoredSoundTheNotificationUsesTheDefaultOne() {
        Intent alarm = new Intent(app, MyReminderReceiver.class).putExtra("message", "Tea").putExtra("notification_id", 30);
        // Calls the receiver directly, as a fired alarm would, while no sound URI is stored.
        new MyReminderReceiver().onReceive(app, alarm);
        Notification n = notifications().getNotification(30);
        assertEquals("Tea", n.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no sound stored, the channel falls back to the system's default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel(n.getChannelId()).getSound());
    }

    @Test
    public void withNoStoredPositionTheDevicesDefaultSoundIsPreselectedAndKept() throws Exception {
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION,
                Uri.parse("content://media/internal/audio/media/45")); // Echo, whose id starts with Bell's
        NotificationSettingsActivity screen = soundScreen();
        // With no position stored, the device's default sound, Echo at position 3, is checked, and
        // that position is saved right away.
        assertTrue(radio(screen, 3).isChecked());
        assertFalse(radio(screen, 0).isChecked());
        assertEquals(3, prefs.getInt("notification_position", -1));

        screen.onBackPressed();
        assertEquals("content://media/internal/audio/media/45", prefs.getString("notification_uri", null));
        // The default choice is kept as a URI, but the result carries no changed flag because
        // nothing was tapped.
        assertFalse(shadowOf(screen).getResultIntent().hasExtra("notification_changed"));
    }
}
