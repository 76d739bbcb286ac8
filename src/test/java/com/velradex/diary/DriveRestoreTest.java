/*
 * Covers the first-run restore from Google Drive on GetBackUpActivity. It runs against a drive
 * server that startDrive serves from a temporary folder and stopDrive shuts down after each test.
 * Tests build backups in memory as zips of Java-serialized note and reminder lists and put them on
 * the server. They then start the activity, answer its first dialog, sign in and tap rows of the
 * Drive file list. Outcomes are read back from files under DiaryApp/DiaryAppData in the external
 * files folder, from snackbar text, and from whether LauncherActivity was started. Data saved
 * locally before a pick decides whether a merge dialog comes up.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.standin.DriveStandIn;
import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.reminder.ReminderItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * First run, restore from Google Drive: GetBackUpActivity (what the splash opens on a first run)
 * with the sign-in stand-in and the Drive stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveRestoreTest {

    /**
     * A fresh folder per test holds the server's files, so backups never carry over. One test
     * deletes a file's folder under drive/ to make that file vanish.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DriveStandIn drive;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        drive = startDrive(folder.newFolder("drive"));
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one.
        stopDrive(drive);
    }

    // ---- helpers ----

    private static Item note(String title, String date) {
        Item item = new Item();
        item.setTitle(title);
        // The message is derived from the title, and the date uses the month-name form, such as
        // Mar-01-2024.
        item.setMessage(title + " text");
        item.setDate_with_month_numeric(date);
        return item;
    }

    private static ReminderItem reminder(String title) {
        ReminderItem item = new ReminderItem();
        item.setReminder_title(title);
        // Set to the current time. The tests compare reminders by title only.
        item.setDate_string(Calendar.getInstance());
        return item;
    }

    private static byte[] serialized(Object object) throws Exception {
        // Plain Java serialization of the whole object. The restore tests expect
        // ObjectStorage.loadObject to read this form back from the restored files.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /** A zip of name/content pairs; a name ending in / is a folder. */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Arguments come as name/content pairs, so an odd count throws on entries[i + 1]. A
            // null content leaves the entry empty, and a trailing / makes it a directory.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                if (entries[i + 1] != null)
                    out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A backup as the app makes one: DiaryAppData/{DiaryContent/DiaryNotes, RemindersContent/Reminders, .images}. */
    private static byte[] backup(String noteTitle, String reminderTitle) throws Exception {
        // The image is named after the note title, so a restore of "second" can be checked through
        // second.png.
        return zip("DiaryAppData/", null,
                "DiaryAppData/DiaryContent/", null,
                "DiaryAppData/DiaryContent/DiaryNotes", serialized(new ArrayList<>(Arrays.asList(note(noteTitle, "Mar-01-2024")))),
                "DiaryAppData/RemindersContent/", null,
                "DiaryAppData/RemindersContent/Reminders", serialized(new ArrayList<>(Arrays.asList(reminder(reminderTitle)))),
                "DiaryAppData/.images/", null,
                "DiaryAppData/.images/" + noteTitle + ".png", new byte[]{1, 2, 3});
    }

    private File dataFile(String path) {
        // Restored data sits under DiaryApp/DiaryAppData in the external files folder, and every
        // path given here is relative to it.
        return new File(app.getExternalFilesDir(null), "DiaryApp/DiaryAppData/" + path);
    }

    private static View click(View view) {
        // performClick returns false when no click listener ran, which fails the test at the click
        // itself.
        assertTrue(view.performClick());
        return view;
    }

    /** Starts the first-run screen and presses Continue (online) or Skip on its dialog. */
    private GetBackUpActivity start(int buttonId) {
        GetBackUpActivity activity = Robolectric.buildActivity(GetBackUpActivity.class).setup().get();
        // GetBackUpActivity shows its dialog during setup, so that dialog must be the latest one
        // shown.
        Dialog backupDialog = ShadowDialog.getLatestDialog();
        assertTrue(backupDialog.isShowing());
        click(backupDialog.findViewById(buttonId));
        idleFor(300);
        return activity;
    }

    /** Signs in and waits for the Drive list. */
    private RecyclerView signInAndList(GetBackUpActivity activity, int expected) throws Exception {
        // signIn answers the pending sign-in request, whose request code must be 1009.
        assertEquals(1009, signIn(activity).requestCode);
        // The list only appears once the screen switches after sign-in. The test waits for the
        // view first, then for its adapter to reach the expected count.
        waitFor(() -> activity.findViewById(R.id.drive_files_recycler_view) != null);
        RecyclerView list = activity.findViewById(R.id.drive_files_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected);
        // A fixed 1080×1920 measure and layout attach the rows, so row can find them among the
        // list's children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only attached children are searched, matched by shown file name. With no match the
            // test fails, naming the missing file.
            if (((TextView) row.findViewById(R.id.zip_file_name)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> load(File file) throws Exception {
        // The cast is unchecked; the caller picks the element type, for example
        // this.<Item>load(...).
        return (ArrayList<T>) ObjectStorage.loadObject(file.getPath());
    }

    /** Whether LauncherActivity is among the activities started since the last call. */
    private static boolean launcherStarted() {
        boolean started = false;
        // The loop empties the application's started-activity queue, so intents consumed here,
        // launcher or not, are gone for later checks.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            started |= intent.getComponent() != null && intent.getComponent().getClassName().equals(LauncherActivity.class.getName());
        return started;
    }

    /** Puts the backup on Drive, picks it from the list and presses the given button of the restore dialog. */
    private GetBackUpActivity pickAndPress(byte[] backup, int buttonId) throws Exception {
        // Exactly one backup is on the server, so the list must show a single row.
        drive.put("DiaryBackup1.zip", backup);
        GetBackUpActivity activity = start(R.id.bt_continue);
        RecyclerView list = signInAndList(activity, 1);

        click(row(list, "DiaryBackup1.zip").findViewById(R.id.drive_file_layout));
        idleFor(250);
        // The latest dialog may still be an earlier one, so the wait lasts until a dialog holding
        // the wanted button is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        click(ShadowDialog.getLatestDialog().findViewById(buttonId));
        idleFor(250);
        return activity;
    }

    /** Saves a local note "local", then picks the given backup from Drive and presses Merge. */
    private GetBackUpActivity mergeWithALocalNote(byte[] backup) throws Exception {
        goOnline();
        // The folder is created first, since saveObject is given a file path inside it.
        dataFile("DiaryContent").mkdirs();
        // The local note, dated Jan-05-2024, makes the pick ask how to combine the data instead of
        // restoring directly.
        ObjectStorage.saveObject(dataFile("DiaryContent/DiaryNotes").getPath(), new ArrayList<>(Arrays.asList(note("local", "Jan-05-2024"))));
        return pickAndPress(backup, R.id.merge_button);
    }

    // ---- jobs ----

    @Test
    public void skipGoesToTheLauncher() {
        GetBackUpActivity activity = start(R.id.bt_close);
        // Skip sets back_up_process to true and starts the launcher at once. The activity itself
        // finishes only after a further delay.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("back_up_process", false));
        assertTrue(launcherStarted());
        idleFor(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueOfflineShowsTheDriveDialogWhoseOkCloses() {
        goOffline();
        // Offline, Continue starts no sign-in and shows the Drive dialog, whose OK closes the
        // dialog and finishes the activity.
        GetBackUpActivity activity = start(R.id.bt_continue);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        click(offline.findViewById(R.id.ok));
        idleFor(300);
        assertFalse(offline.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueOnlineListsTheBackupsAndRestoresOneIntoAnEmptyApp() throws Exception {
        goOnline();
        // With no local data, picking the second of two backups restores it directly, without a
        // merge dialog.
        drive.put("DiaryBackup1.zip", backup("first", "call mum"));
        drive.put("DiaryBackup2.zip", backup("second", "water plants"));
        GetBackUpActivity activity = start(R.id.bt_continue);
        RecyclerView list = signInAndList(activity, 2);

        click(row(list, "DiaryBackup2.zip").findViewById(R.id.drive_file_layout));
        idleFor(250);
        // data_updated in the snackbar marks the restore as done before the files are checked.
        waitFor(() -> app.getString(R.string.data_updated).equals(snackbarText(activity)));

        List<Item> notes = load(dataFile("DiaryContent/DiaryNotes"));
        assertEquals(1, notes.size());
        assertEquals("second", notes.get(0).getTitle());
        List<ReminderItem> reminders = load(dataFile("RemindersContent/Reminders"));
        assertEquals("water plants", reminders.get(0).getReminder_title());
        assertTrue(dataFile(".images/second.png").exists());
        // The zip's top DiaryAppData folder is not nested inside the data folder: its notes,
        // reminders and images sit directly under it.
        assertFalse(dataFile("DiaryAppData").exists());
        // The launcher starts only after a further second.
        idleFor(1000);
        assertTrue(launcherStarted());
    }

    @Test
    public void pickingABackupInAnAppWithNotesMergesBothSets() throws Exception {
        GetBackUpActivity activity = mergeWithALocalNote(backup("first", "call mum"));
        waitFor(() -> app.getString(R.string.data_updated).equals(snackbarText(activity)));

        // both sets, newest first (ascending_order is off)
        List<Item> notes = load(dataFile("DiaryContent/DiaryNotes"));
        // Newest first: the backup note from Mar-01-2024 comes before the local note from
        // Jan-05-2024.
        assertEquals(2, notes.size());
        assertEquals("first", notes.get(0).getTitle());
        assertEquals("local", notes.get(1).getTitle());
        List<ReminderItem> reminders = load(dataFile("RemindersContent/Reminders"));
        // The backup's reminders are present after the merge as well.
        assertEquals("call mum", reminders.get(0).getReminder_title());
    }

    @Test
    public void aMergeWhoseBackupNotesCannotBeReadIsToldAndKeepsTheLocalNotes() throws Exception {
        // DiaryNotes holds three bytes that are not a serialized list, and the backup has no
        // Reminders file and no images.
        GetBackUpActivity activity = mergeWithALocalNote(zip("DiaryAppData/", null,
                "DiaryAppData/DiaryContent/", null,
                "DiaryAppData/DiaryContent/DiaryNotes", new byte[]{1, 2, 3},
                "DiaryAppData/RemindersContent/", null,
                "DiaryAppData/.images/", null));
        // The failed merge reports error_occurred, keeps the one local note unchanged and never
        // moves on to the launcher.
        waitFor(() -> app.getString(R.string.error_occurred).equals(snackbarText(activity)));

        List<Item> notes = load(dataFile("DiaryContent/DiaryNotes"));
        assertEquals(1, notes.size());
        assertEquals("local", notes.get(0).getTitle());
        idleFor(1000);
        assertFalse(launcherStarted());
    }

    @Test
    public void aBackupCanBeDeletedFromTheList() throws Exception {
        goOnline();
        drive.put("DiaryBackup1.zip", backup("first", "call mum"));
        drive.put("DiaryBackup2.zip", backup("second", "water plants"));
        GetBackUpActivity activity = start(R.id.bt_continue);
        RecyclerView list = signInAndList(activity, 2);

        // A long press selects the row and brings up the delete control.
        assertTrue(row(list, "DiaryBackup1.zip").findViewById(R.id.drive_file_layout).performLongClick());
        View delete = activity.findViewById(R.id.delete_drive_files);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        idleFor(250);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming removes the selected backup from the server. The list then drops to one row
        // and the delete control hides again.
        click(confirm.findViewById(R.id.delete_frame_layout));
        waitFor(() -> app.getString(R.string.deleted_successfully).equals(snackbarText(activity)));

        assertEquals(Arrays.asList("DiaryBackup2.zip"), drive.names());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void aZipWithoutTheDiaryFoldersIsRefused() throws Exception {
        goOnline();
        // The zip has DiaryAppData but no DiaryContent or RemindersContent folders, so the pick is
        // refused with please_select_valid_file and writes no notes.
        drive.put("Photos.zip", zip("DiaryAppData/", null, "DiaryAppData/notes.txt", new byte[]{1}));
        GetBackUpActivity activity = start(R.id.bt_continue);
        RecyclerView list = signInAndList(activity, 1);

        click(row(list, "Photos.zip").findViewById(R.id.drive_file_layout));
        idleFor(250);
        waitFor(() -> app.getString(R.string.please_select_valid_file).equals(snackbarText(activity)));
        assertFalse(dataFile("DiaryContent/DiaryNotes").exists());
        assertFalse(launcherStarted());
    }

    @Test
    public void onlyLocalRemindersStillAskAndJustImportReplacesThem() throws Exception {
        goOnline();
        dataFile("RemindersContent").mkdirs();
        // Local reminders alone still bring up the choice. Just import replaces them, so only the
        // backup's reminder remains, next to the backup's note.
        ObjectStorage.saveObject(dataFile("RemindersContent/Reminders").getPath(), new ArrayList<>(Arrays.asList(reminder("old"))));
        GetBackUpActivity activity = pickAndPress(backup("first", "call mum"), R.id.just_import_button);
        waitFor(() -> app.getString(R.string.data_updated).equals(snackbarText(activity)));

        List<ReminderItem> reminders = load(dataFile("RemindersContent/Reminders"));
        assertEquals(1, reminders.size());
        assertEquals("call mum", reminders.get(0).getReminder_title());
        assertEquals("first", this.<Item>load(dataFile("DiaryContent/DiaryNotes")).get(0).getTitle());
    }

    @Test
    public void aCancelledSignInOrAnEmptyDriveGoesToTheLauncher() throws Exception {
        goOnline();
        GetBackUpActivity cancelled = start(R.id.bt_continue);
        // Cancelling the first sign-in sends the app straight to the launcher.
        ShadowActivity.IntentForResult signIn = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launcherStarted());

        GetBackUpActivity empty = start(R.id.bt_continue);
        // With nothing on the server, sign-in shows the no-backup image, and the launcher follows
        // a second later.
        assertEquals(1009, signIn(empty).requestCode);
        waitFor(() -> empty.findViewById(R.id.no_back_up_imageView) != null
                && empty.findViewById(R.id.no_back_up_imageView).getVisibility() == View.VISIBLE);
        idleFor(1000);
        assertTrue(launcherStarted());
    }

    @Test
    public void aBackupThatCannotBeDownloadedIsToldAndNothingIsRestored() throws Exception {
        goOnline();
        // put returns the id that names the file's folder under drive/, which is deleted below.
        String id = drive.put("DiaryBackup1.zip", backup("first", "call mum"));
        GetBackUpActivity activity = start(R.id.bt_continue);
        RecyclerView list = signInAndList(activity, 1);
        // gone from Drive (deleted elsewhere) after the list was read
        FileUtils.deleteDirectory(new File(folder.getRoot(), "drive/" + id));

        // The tap still tries the stale list entry. The failed download shows download_error,
        // restores no notes and does not start the launcher.
        click(row(list, "DiaryBackup1.zip").findViewById(R.id.drive_file_layout));
        idleFor(250);
        waitFor(() -> app.getString(R.string.download_error).equals(snackbarText(activity)));
        assertFalse(dataFile("DiaryContent/DiaryNotes").exists());
        assertFalse(launcherStarted());
    }
}
