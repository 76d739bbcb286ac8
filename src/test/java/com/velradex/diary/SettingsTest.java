/*
 * Robolectric tests walk the settings page of MainActivity (opened on page 2) row by row and check
 * what each row changes. The rows cover theme colour, font style, font size, the notification and
 * lock screens, saved PDFs, and Drive backup and restore. Each test opens the page, clicks rows of
 * settings_recycler_view, and lets the main looper run through idle or waitFor before asserting.
 * Assertions read SharedPreferences, the intents and results of started activities, the views of
 * the NotesFragment page, and the file names held by the DriveStandIn. setUp gives every test a
 * fresh temp directory behind the DriveStandIn, and tearDown stops it, so Drive contents never
 * carry over between tests. Results of child activities reach MainActivity only through
 * passResult, called with the intent MainActivity used to start them.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.drive.standin.DriveStandIn;
import com.velradex.diary.activities.EmojisActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.activities.NotificationSettingsActivity;
import com.velradex.diary.activities.SavedPDFActivity;
import com.velradex.diary.activities.SetLockForAppActivity;
import com.velradex.diary.activities.ThemeColoursActivity;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.backup.DriveFilesFragment;
import app.backup.NotesFragment;

/** The settings page (issue 8), reached as the home card reaches it: MainActivity page 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest {

    /**
     * The Robolectric application, used for resources, colours, strings, the cache directory and
     * the AlarmManager.
     */
    private Context app;
    /**
     * Read after each action to check stored values such as themeColour_position,
     * font_style_clicked_position and font_size.
     */
    private SharedPreferences prefs;
    /**
     * Holds the files the app uploads; tests seed it with put and inspect it with names().
     */
    private DriveStandIn drive;
    /**
     * Root under which the tests create DiaryAppData and PdfFiles before the activity reads them.
     */
    private File appDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = withoutBackupReminder();
        appDir = appDir();
        clearFileProviderRoots();
        // createTempDirectory makes a new empty directory on every call, so each test starts with
        // an empty Drive.
        drive = startDrive(Files.createTempDirectory("drive").toFile());
    }

    /**
     * Pairs with startDrive in setUp, so every test stops the server it started.
     */
    @After
    public void tearDown() {
        stopDrive(drive);
    }

    /**
     * The 700 ms wait lets the settings page lay out its rows before row() reads them by position.
     */
    private MainActivity openSettings() throws InterruptedException {
        MainActivity main = openMain(2);
        idle(700);
        return main;
    }

    /**
     * Positions as the tests use them: 0 is the Drive row, 1 theme colour, 2 font style, 3 font
     * size, 4 notification sound, 5 app lock, 6 saved PDFs.
     */
    private static void clickRow(Activity main, int position) throws InterruptedException {
        row(main, R.id.settings_recycler_view, position).performClick();
        idle(300);
    }

    /**
     * Returns the view of the first NotesFragment in the fragment manager, or null when none is
     * attached; callers then fail with a NullPointerException rather than a failed assertion.
     */
    private static View notesPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NotesFragment)
                return f.getView();
        return null;
    }

    private static void clickDialogItem(int index) throws InterruptedException {
        // Assumes the latest dialog is an androidx AlertDialog with a list; any other dialog type
        // throws ClassCastException here.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(index);
        idle(300);
    }

    /** Texts of the themed snackbars shown over the activity. */
    private static List<String> snackbarTexts(View view, List<String> texts) {
        // Depth-first walk of the whole tree, so the text of every view with the snackbar_textview
        // id is collected, even when several snackbars are shown at once.
        if (view.getId() == R.id.snackbar_textview)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                snackbarTexts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }

    private static boolean snackbarShows(Activity main, String text) {
        // Exact match on the whole text, so callers must build the full string, for example the
        // uploaded-message string, a space and the backup name.
        return snackbarTexts(main.getWindow().getDecorView(), new ArrayList<>()).contains(text);
    }

    /** Signs in on the Drive row (the sign-in stand-in) and picks an entry of the Drive choice. */
    private static void driveRow(MainActivity main, int choice) throws InterruptedException {
        View driveRow = row(main, R.id.settings_recycler_view, 0);
        // The sign-in button is shown only before sign-in; once signed in, the Drive frame layout
        // is clicked instead, so the helper works in either state.
        View signInButton = driveRow.findViewById(R.id.export_import_sign_in_button);
        (signInButton.isShown() ? signInButton : driveRow.findViewById(R.id.google_drive_frame_layout)).performClick();
        idle(300);
        // After sign-in a list dialog offers the Drive choices; in these tests item 0 backs up now
        // and item 1 opens the list of backups on Drive.
        signIn(main);
        idle(300);
        clickDialogItem(choice);
    }

    private void saveNote(String title) throws Exception {
        // Both folders are created before saving; the restore test later writes its Reminders file
        // into RemindersContent.
        new File(appDir, "DiaryAppData/.images").mkdirs();
        new File(appDir, "DiaryAppData/RemindersContent").mkdirs();
        saveNotes(note(1, title, "note text", 5, 1));
    }

    /**
     * Converts sp to pixels with the current display metrics, because TextView.getTextSize returns
     * pixels; at a scaled density of 1.0, sp(16) is 16 px, and at 2.0 it is 32 px.
     */
    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    // ---- jobs ----

    @Test
    public void job1ThemeColourRethemesTheNotesPageAndGoesBackHome() throws Exception {
        MainActivity main = openSettings();
        // Row 1 starts ThemeColoursActivity for a result; startedForResult returns the intent and
        // request it was started with.
        clickRow(main, 1);
        ShadowActivity.IntentForResult started = startedForResult(main, ThemeColoursActivity.class);

        // Building the activity from the started intent gives it the same extras MainActivity
        // sent.
        ThemeColoursActivity colours = Robolectric.buildActivity(ThemeColoursActivity.class, started.intent).setup().get();
        row(colours, R.id.colours_recyclerview, 3).findViewById(R.id.color_item_card).performClick();
        // Picking a colour makes the activity finish itself; the 800 ms wait covers that.
        idle(800);
        assertTrue(colours.isFinishing());
        // The default of 0 differs from the picked 3, so a missing key fails the check.
        assertEquals(3, prefs.getInt("themeColour_position", 0));
        passResult(colours, main, started.intent);
        idle(300);

        FloatingActionButton add = notesPage(main).findViewById(R.id.fab);
        // Picked index 3 maps through ThemeColours.colourIds[3] to the colour the FAB on the notes
        // page is tinted with.
        assertEquals(app.getColor(ThemeColours.colourIds[3]), add.getBackgroundTintList().getDefaultColor());

        // Back from settings finishes MainActivity with RESULT_OK and carries the picked position;
        // the default of -1 makes a missing extra fail.
        main.onBackPressed();
        idle(300);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(3, shadowOf(main).getResultIntent().getIntExtra("changed_theme_color_position", -1));
    }

    @Test
    public void job2FontStyleRestylesTheNotesPage() throws Exception {
        MainActivity main = openSettings();
        clickRow(main, 2);
        ShadowActivity.IntentForResult started = startedForResult(main, EmojisActivity.class);
        // On the first open, the current font position sent to the picker is 0.
        assertEquals(0, started.intent.getIntExtra("font_style_clicked_position", -1));

        EmojisActivity fonts = Robolectric.buildActivity(EmojisActivity.class, started.intent).setup().get();
        row(fonts, R.id.fonts_recyclerview, 2).performClick();
        // Choosing a font finishes the picker, and waitFor polls until it has.
        waitFor(fonts::isFinishing);
        assertEquals(2, shadowOf(fonts).getResultIntent().getIntExtra("font_style_position", -1));
        // The position is both returned in the result intent and stored in prefs, so either path
        // can restyle the page.
        assertEquals(2, prefs.getInt("font_style_clicked_position", 0));
        passResult(fonts, main, started.intent);
        idle(300);

        // The expected typeface is loaded from fonts/ plus FontFiles.fontFileNames[2], the same
        // index that was picked.
        Typeface chosen = Typeface.createFromAsset(app.getAssets(), "fonts/" + FontFiles.fontFileNames[2]);
        assertEquals(chosen, ((TextView) notesPage(main).findViewById(R.id.search_edit_text)).getTypeface());
        assertEquals(chosen, ((TextView) main.findViewById(R.id.notes_text)).getTypeface());
    }

    @Test
    public void job3FontSizeIsStoredAndApplied() throws Exception {
        MainActivity main = openSettings();
        clickRow(main, 3);
        // Dialog item 3 stores a font size of 16; the default of 14 in getInt makes a missing key
        // fail.
        clickDialogItem(3);
        assertEquals(16, prefs.getInt("font_size", 14));
        // Sizes are floats in pixels, so they are compared with a tolerance of 0.01.
        assertEquals(sp(16), ((TextView) main.findViewById(R.id.notes_text)).getTextSize(), 0.01);
        assertEquals(sp(16), ((TextView) notesPage(main).findViewById(R.id.search_edit_text)).getTextSize(), 0.01);
        // The settings row titles are resized too, so row 1 is read again after the change.
        TextView title = row(main, R.id.settings_recycler_view, 1).findViewById(R.id.recycler_item_title);
        assertEquals(sp(16), title.getTextSize(), 0.01);
    }

    @Test
    public void jobs4And5RowsOpenNotificationSoundAndAppLock() throws Exception {
        MainActivity main = openSettings();
        // Each click is followed by started(), which names the activity the row is expected to
        // open.
        clickRow(main, 4);
        started(main, NotificationSettingsActivity.class);
        clickRow(main, 5);
        started(main, SetLockForAppActivity.class);
    }

    @Test
    public void job6SavedPdfsAreListedOpenedSharedAndDeleted() throws Exception {
        // A file with only a PDF header is enough for the list; it is written before the page
        // opens so the list sees it.
        File pdf = new File(appDir, "PdfFiles/Diary.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        MainActivity main = openSettings();
        clickRow(main, 6);
        // started() returns the intent SavedPDFActivity was launched with, and the activity is
        // built from it.
        SavedPDFActivity saved = Robolectric.buildActivity(SavedPDFActivity.class, started(main, SavedPDFActivity.class)).setup().get();
        View card = row(saved, R.id.saved_pdf_recycler_view, 0);
        assertEquals("Diary.pdf", ((TextView) card.findViewById(R.id.pdf_file_name)).getText().toString());
        // A tap on a card opens the file with ACTION_VIEW and the application/pdf type.
        card.performClick();
        idle(300);
        Intent view = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // The long click selects the card so that share_pdfs acts on it.
        card.performLongClick();
        saved.findViewById(R.id.share_pdfs).performClick();
        idle(300);
        Intent share = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps an ACTION_SEND intent whose EXTRA_STREAM carries the file.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        idle(1000);

        // The card is selected again before delete, and the dialog's delete_frame_layout confirms.
        card.performLongClick();
        saved.findViewById(R.id.delete_pdfs).performClick();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_frame_layout).performClick();
        idle(300);
        assertFalse(pdf.exists());
        // With the only file gone, the empty-list image is shown.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_pdf_image_view).getVisibility());
    }

    @Test
    public void job7DriveBackUpNowUploadsTheDiary() throws Exception {
        saveNote("Trip");
        MainActivity main = openSettings();
        driveRow(main, 0);
        // The first backup of the day is version 1, named DiaryBackup followed by today's
        // dd-MMM-yyyy date and /V1.zip.
        String name = backupName(1);
        waitFor(() -> drive.names().contains(name));
        // The snackbar text is the file_uploaded_with_name string, a space, then the uploaded
        // name.
        waitFor(() -> snackbarShows(main, app.getString(R.string.file_uploaded_with_name) + " " + name));
        // the Drive row now shows the Drive layout instead of the sign-in button
        assertEquals(View.VISIBLE, row(main, R.id.settings_recycler_view, 0).findViewById(R.id.google_drive_frame_layout).getVisibility());
    }

    @Test
    public void job7DriveBackupTappedInTheListIsRestoredToTheNotesPage() throws Exception {
        saveNote("From backup");
        // A monthly reminder whose first alarm is a day ahead and whose month alarm is 30 days
        // after that.
        ReminderItem rent = new ReminderItem();
        rent.setReminder_title("Rent");
        rent.setReminder_type("Monthly");
        rent.setDate_string(Calendar.getInstance());
        rent.setAlarmTime(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        rent.setMonthAlarmTime(rent.getAlarmTime() + AlarmManager.INTERVAL_DAY * 30);
        File reminders = new File(appDir, "DiaryAppData/RemindersContent/Reminders");
        // Stored at RemindersContent/Reminders so that it lands inside the zipped DiaryAppData
        // folder.
        ObjectStorage.saveObject(reminders.getPath(), new ArrayList<>(Arrays.asList(rent)));
        File zip = new File(app.getCacheDir(), "backup.zip");
        // The whole DiaryAppData folder is zipped in the cache and uploaded as backup1.zip.
        new ZipFile(zip).addFolder(new File(appDir, "DiaryAppData"));
        drive.put("backup1.zip", Files.readAllBytes(zip.toPath()));
        // The local notes and reminders are deleted after zipping, so only the restore can bring
        // them back.
        new File(appDir, "DiaryAppData/DiaryContent/DiaryNotes").delete();
        reminders.delete();

        MainActivity main = openSettings();
        // Choice 1 opens the list of Drive backups, and its first row is backup1.zip, the only
        // file on Drive.
        driveRow(main, 1);
        View file = row(main, R.id.drive_files_recycler_view, 0);
        file.findViewById(R.id.drive_file_layout).performClick();
        RecyclerView notes = notesPage(main).findViewById(R.id.files_recyclerview);
        // The restore finishes in the background, so the test waits until the notes list has a
        // first row.
        waitFor(() -> notes.findViewHolderForAdapterPosition(0) != null);
        assertEquals("From backup", ((TextView) notes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.title_text_view_adapter)).getText().toString());
        // The backup list leaves the back stack once the restore is done.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // the restored monthly reminder repeats a month after its first time
        assertEquals(AlarmManager.INTERVAL_DAY * 30, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().interval);
    }

    // ---- rules and error paths ----

    private static String backupName(int version) {
        // Formats today's date in the default locale on every call, so the name matches the app's
        // only when both run on the same day; for example, backupName(2) ends in /V2.zip.
        return "DiaryBackup" + new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()) + "/V" + version + ".zip";
    }

    @Test
    public void aBackupTakesTheNextVersionNotYetOnDrive() throws Exception {
        saveNote("Trip");
        // With V1 already on Drive, the next backup of the day has to take V2.
        drive.put(backupName(1), new byte[]{1});
        MainActivity main = openSettings();
        driveRow(main, 0);
        waitFor(() -> drive.names().contains(backupName(2)));
        // The local DiaryAppData.zip made for the upload is removed once the upload is done.
        waitFor(() -> !new File(appDir, "DiaryAppData/DiaryAppData.zip").exists());
    }

    @Test
    public void backUpNeedsANoteOrReminderAndSpaceOnDrive() throws Exception {
        // With no notes or reminders saved, the backup shows the please-write message instead of
        // uploading.
        MainActivity main = openSettings();
        driveRow(main, 0);
        waitFor(() -> snackbarShows(main, app.getString(R.string.please_write_some_diary_notes_or_reminders)));
        main.finish();

        saveNote("Trip");
        // drive.quota.limit is set to 10 before the second activity opens; with a note saved, that
        // backup reports no space, and Drive stays empty.
        System.setProperty("drive.quota.limit", "10");
        MainActivity second = openSettings();
        driveRow(second, 0);
        waitFor(() -> snackbarShows(second, app.getString(R.string.space_not_available_in_google_drive)));
        assertTrue(drive.names().isEmpty());
    }

    @Test
    public void backClosesTheDriveBackupList() throws Exception {
        // One file on Drive gives the backup list something to show.
        drive.put("old.zip", new byte[]{1});
        MainActivity main = openSettings();
        driveRow(main, 1);
        idle(500);
        // The backup list is one back-stack entry; back pops it without finishing MainActivity,
        // and no DriveFilesFragment remains attached.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        idle(300);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof DriveFilesFragment);
    }

    @Test
    public void savedPdfsShowNewestPathFirstOrEmptyImage() throws Exception {
        // With no PdfFiles folder yet, the empty-list image is shown.
        SavedPDFActivity empty = Robolectric.buildActivity(SavedPDFActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_pdf_image_view).getVisibility());

        File dir = new File(appDir, "PdfFiles");
        dir.mkdirs();
        // Written in the order b, a, c but listed as c, b, a, so the order does not depend on
        // write order.
        for (String name : new String[]{"b.pdf", "a.pdf", "c.pdf"})
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        SavedPDFActivity saved = Robolectric.buildActivity(SavedPDFActivity.class).setup().get();
        assertEquals(View.GONE, saved.findViewById(R.id.no_pdf_image_view).getVisibility());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            shown.add(((TextView) row(saved, R.id.saved_pdf_recycler_view, i).findViewById(R.id.pdf_file_name)).getText().toString());
        assertEquals(Arrays.asList("c.pdf", "b.pdf", "a.pdf"), shown);
        // Opening the list on its own starts no other activity.
        assertNull(shadowOf(saved).getNextStartedActivity());
    }

    @Test
    public void theDriveBackupListRecreatedWithTheActivityStillCloses() throws Exception {
        drive.put("old.zip", new byte[]{1});
        // The controller is kept so that the activity can be recreated with the backup list open.
        ActivityController<MainActivity> controller = mainController(2).setup();
        idle(700);
        driveRow(controller.get(), 1);
        idle(500);
        controller.recreate();
        idle(700);
        MainActivity main = controller.get();
        // After recreation the list's cancel button still pops it, leaving the back stack empty,
        // and the error snackbar is shown.
        main.findViewById(R.id.cancel_drive_fragment).performClick();
        idle(300);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(snackbarShows(main, app.getString(R.string.error)));
    }
}
