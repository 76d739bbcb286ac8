/*
 * Drives MainActivity's notes page under Robolectric, with one test per user task plus the edge
 * cases those tasks depend on. Each test seeds the stored notes with saveNotes, opens the activity
 * and waits for it to load, then clicks real views and compares two orders: shownTitles reads the
 * list's adapter and storedTitles reads the saved notes, so both the screen and the file are
 * checked. Edits go through editorSaves, which builds the EditNotesActivity that MainActivity
 * asked to start and passes its result back by hand. setUp leaves the device offline with the
 * backup reminder off; only job9 and the backup tests go online, and only backupNow starts the
 * drive that tearDown stops.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.api.services.drive.standin.DriveStandIn;
import com.velradex.diary.activities.EditNotesActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.custom_classes.Item;

import app.adapter.NoteListAdapter;
import app.backup.HelpVideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The notes page of MainActivity (issue 5, list side): jobs 1-7, 9, 10 and the slips they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NotesListTest {

    /**
     * Gives each test a fresh folder for photo files and the drive's storage, which JUnit deletes
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    /**
     * The preferences that withoutBackupReminder returns; the backup tests edit them to bring the
     * reminder back, and the sort test reads them.
     */
    private SharedPreferences prefs;
    /**
     * Set only by backupNow, so it is null in every other test; backupNow also sets it back to
     * null when it stops the drive before the upload.
     */
    private DriveStandIn drive;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = withoutBackupReminder();
        // Every test starts offline, so the help button shows its dialog and nothing can upload
        // until a test calls goOnline.
        goOffline();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those where drive is still null.
        stopDrive(drive);
    }

    // ---- helpers ----

    private List<String> storedTitles() throws Exception {
        // Keeps the order of storedNotes, so assertions on this list check the saved order and not
        // only which titles are saved.
        List<String> titles = new ArrayList<>();
        for (Item item : storedNotes())
            titles.add(item.getTitle());
        return titles;
    }

    private static void settle() throws InterruptedException {
        // One fixed pause after each click, so the list can refresh and animate before a test
        // reads the views.
        idle(1250);
    }

    /** MainActivity as the home card starts it, once the notes page has loaded. */
    private MainActivity open() throws Exception {
        // Waiting for the load and then settling keeps the first click from landing on an empty or
        // half-bound list.
        MainActivity activity = openMain(0);
        waitForLoaded(activity);
        settle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.files_recyclerview);
    }

    /** The titles in the list, none while the list is hidden behind the no-results view. */
    private static List<String> shownTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // A hidden list means the no-results view is showing, so "nothing matches" compares equal
        // to an empty list even if the adapter still holds items.
        if (list(activity).getVisibility() != View.VISIBLE)
            return titles;
        // getItems is the adapter's whole list and not only the rows on screen, so titles scrolled
        // out of view still count.
        for (Item item : ((NoteListAdapter) list(activity).getAdapter()).getItems())
            titles.add(item.getTitle());
        return titles;
    }

    private static void clickInRow(Activity activity, int row, int id) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen; the tall screen qualifier on the class keeps the seeded lists within
        // it.
        list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        settle();
    }

    /** Runs the editor the list started, lets the test fill it in, saves and hands the result back. */
    private void editorSaves(MainActivity activity, Consumer<EditNotesActivity> fill) throws Exception {
        // The intent MainActivity started for the editor, with its extras; building the editor
        // from it makes the editor see exactly what the list sent.
        ShadowActivity.IntentForResult started = startedForResult(activity, EditNotesActivity.class);
        EditNotesActivity editor = Robolectric.buildActivity(EditNotesActivity.class, started.intent).setup().get();
        settle();
        // The test's edits must happen before the save click, which finishes the editor.
        fill.accept(editor);
        editor.findViewById(R.id.save_fab).performClick();
        // Saving ends in finish, so isFinishing marks the point where the editor's result is set
        // and can be passed on.
        waitFor(editor::isFinishing);
        // Delivers the editor's result to MainActivity as if the editor had returned, using the
        // same intent so the result matches the request.
        passResult(editor, activity, started.intent);
        settle();
    }

    private static void search(Activity activity, String text) throws InterruptedException {
        EditText box = activity.findViewById(R.id.search_edit_text);
        box.setText(text);
        // Setting the text alone does not search; the search key action is what turns the box's
        // text into a chip.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static FlexboxLayout chips(Activity activity) {
        return activity.findViewById(R.id.flex_box_layout);
    }

    // ---- jobs ----

    @Test
    public void job1TheAddButtonWritesANoteThatGoesInDateOrder() throws Exception {
        // Two notes are seeded and the new one gets a date picked in the editor; the assertions
        // need it to land between them on screen and in the saved file, so adding must insert by
        // date rather than append.
        saveNotes(note(2, "march", "spring", 2, 1), note(1, "january", "winter", 0, 1));
        MainActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        settle();
        editorSaves(activity, editor -> {
            type(editor, R.id.title_edit_text, "february");
            type(editor, R.id.message_edit_text, "snow day");
            CalendarDatePickerDialogFragment picker = pickDate(editor, R.id.date_picker);
            // The month argument is zero-based, as the chip text in job6 shows for month 0.
            picker.onDayOfMonthSelected(2024, 1, 1);
            picker.getDialog().findViewById(R.id.done_button).performClick();
        });
        // The list refreshes after the result arrives, so the test waits for the third row before
        // checking the order.
        waitFor(() -> shownTitles(activity).size() == 3);
        assertEquals(Arrays.asList("march", "february", "january"), shownTitles(activity));
        assertEquals(Arrays.asList("march", "february", "january"), storedTitles());
    }

    private static CalendarDatePickerDialogFragment pickDate(EditNotesActivity editor, int id) {
        // The click only schedules the fragment transaction; idle lets it commit so
        // findFragmentByTag below can find it.
        editor.findViewById(id).performClick();
        idle();
        // The tag has to match the one the app uses when it shows the date picker.
        return (CalendarDatePickerDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
    }

    @Test
    public void job2TappingARowOpensTheNoteSheetAndBackClosesIt() throws Exception {
        // With one note, row 0 is that note; the sheet must show its title and text, then leave
        // the expanded state on back.
        saveNotes(note(1, "picnic", "by the lake", 4, 2));
        MainActivity activity = open();
        clickInRow(activity, 0, R.id.list_of_files_cardView);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.diary_notes_bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("picnic", ((TextView) activity.findViewById(R.id.note_title_text)).getText().toString());
        assertEquals("by the lake", ((TextView) activity.findViewById(R.id.note_text)).getText().toString());
        activity.onBackPressed();
        settle();
        // Any state other than expanded passes, since back may collapse or hide the sheet.
        assertFalse(sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    @Test
    public void job3EditingFromARowUpdatesTheListAndTheFile() throws Exception {
        // Seeded newest first, so row 1 is "first"; after the edit the row keeps its place and the
        // saved file is rewritten in the same order.
        saveNotes(note(2, "second", "b", 1, 1), note(1, "first", "a", 0, 1));
        MainActivity activity = open();
        clickInRow(activity, 1, R.id.edit_note_layout);
        editorSaves(activity, editor -> type(editor, R.id.title_edit_text, "first, edited"));
        waitFor(() -> shownTitles(activity).contains("first, edited"));
        assertEquals(Arrays.asList("second", "first, edited"), shownTitles(activity));
        assertEquals(Arrays.asList("second", "first, edited"), storedTitles());
    }

    @Test
    public void job4DeletingFromARowRemovesItsPhotosAndEntry() throws Exception {
        // A real file in the note's photo list, so the test can see the delete remove it from
        // disk.
        File photo = tmp.newFile("photo.jpg");
        Item withPhoto = note(1, "only", "with photo", 0, 1);
        withPhoto.getPaths_list().add(photo.getPath());
        saveNotes(note(2, "keep", "stays", 1, 1), withPhoto);
        MainActivity activity = open();

        // Row 0 is "keep" and row 1 the photo note; deleting asks first in a dialog, and its
        // delete text confirms.
        clickInRow(activity, 1, R.id.delete_note_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.delete_text_layout).performClick();
        settle();
        assertFalse(photo.exists());
        assertEquals(Arrays.asList("keep"), storedTitles());
        assertEquals(app.getString(R.string.deleted_successfully), snackbarText(activity));

        // Deleting the last note removes the notes file itself and swaps the list for the
        // no-results frame.
        clickInRow(activity, 0, R.id.delete_note_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_text_layout).performClick();
        settle();
        assertFalse(notesFile().exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results_layout_frame).getVisibility());
    }

    @Test
    public void job5SearchChipsFilterWithAndOrAndClosingRestoresTheList() throws Exception {
        // The sticker note carries an expression message, so a search can match it even when its
        // title and text lack the word.
        Item sticker = note(3, "walk", "park", 2, 3);
        sticker.setExpressionMessage("Happy");
        saveNotes(sticker, note(2, "rain", "tea at home", 1, 2), note(1, "tea", "sunny", 0, 1));
        MainActivity activity = open();

        // The chip shows the search trimmed and in lower case, and its label must reach a contrast
        // ratio of at least 4.5 against the chip.
        search(activity, " TEA ");
        assertEquals("tea", ((Chip) chips(activity).getChildAt(0)).getText().toString());
        assertTrue(labelContrast((Chip) chips(activity).getChildAt(0)) >= 4.5);
        // With one chip, "rain" matches through its text and "tea" through its title.
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("rain", "tea")));
        search(activity, "happy");
        // A second chip defaults to AND; no note has both words, so the list empties and the
        // AND/OR switch appears.
        waitFor(() -> shownTitles(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relation_layout).getVisibility());
        activity.findViewById(R.id.relation_or_text_view).performClick();
        // Under OR the sticker note matches "happy", so all three notes show.
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("walk", "rain", "tea")));
        search(activity, "feb");
        // The flex box holds one child besides the chips: three chips make 4 children here, and
        // none makes 1 after the clear below.
        assertEquals(4, chips(activity).getChildCount());

        ((Chip) chips(activity).getChildAt(0)).performCloseIconClick();
        // Closing the first chip drops "tea"; under OR the remaining chips still match walk and
        // rain.
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("walk", "rain")));
        activity.findViewById(R.id.relation_and_text_view).performClick();
        waitFor(() -> shownTitles(activity).isEmpty());
        activity.findViewById(R.id.search_clear_button_layout).performClick();
        settle();
        // Clearing removes every chip and brings back the full list in date order.
        assertEquals(1, chips(activity).getChildCount());
        assertEquals(Arrays.asList("walk", "rain", "tea"), shownTitles(activity));

        // Blank text is refused with a toast and adds no chip.
        search(activity, "   ");
        assertEquals(app.getString(R.string.please_enter_some_text), ShadowToast.getTextOfLatestToast());
        assertEquals(1, chips(activity).getChildCount());
    }

    @Test
    public void job6TheCalendarDayBecomesAChipAndFilters() throws Exception {
        // The day picked below must filter the list down to "that day" alone, and the chip shows
        // that day in the app's display format.
        saveNotes(note(2, "later", "x", 1, 2), note(1, "that day", "y", 0, 5));
        MainActivity activity = open();
        activity.findViewById(R.id.calender_image_view_layout).performClick();
        settle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        picker.onDayOfMonthSelected(2024, 0, 5);
        picker.getDialog().findViewById(R.id.done_button).performClick();
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("that day")));
        assertEquals("Jan 5, 2024", ((Chip) chips(activity).getChildAt(0)).getText().toString());
    }

    @Test
    public void job7SortFlipsTheOrderAndSavesIt() throws Exception {
        // Seeded out of order; a sort click must reorder both the list and the saved file, and
        // store the direction in ascending_order.
        saveNotes(note(2, "b", "x", 1, 1), note(1, "a", "y", 0, 1), note(3, "c", "z", 2, 1));
        MainActivity activity = open();
        View sort = activity.findViewById(R.id.sortFrameLayout);
        assertEquals(View.VISIBLE, sort.getVisibility());
        sort.performClick();
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("a", "b", "c")));
        // The default passed is the opposite of the expected value, so a missing key fails the
        // check; the same holds for the second check.
        assertTrue(prefs.getBoolean("ascending_order", false));
        assertEquals(Arrays.asList("a", "b", "c"), storedTitles());
        sort.performClick();
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("c", "b", "a")));
        assertFalse(prefs.getBoolean("ascending_order", true));
        assertEquals(Arrays.asList("c", "b", "a"), storedTitles());
    }

    @Test
    public void job9HelpShowsTheVideoOnlineAndTheDriveDialogOffline() throws Exception {
        // Offline the help button shows a dialog and adds no video fragment; online it adds
        // HelpVideoFragment into video_fragment_container, and back removes it.
        saveNotes(note(1, "a", "b", 0, 1));
        MainActivity activity = open();
        activity.findViewById(R.id.information_layout).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("infoVideoFragment"));

        goOnline();
        activity.findViewById(R.id.information_layout).performClick();
        settle();
        Fragment video = activity.getSupportFragmentManager().findFragmentByTag("infoVideoFragment");
        assertTrue(video instanceof HelpVideoFragment);
        assertEquals(R.id.video_fragment_container, ((View) video.getView().getParent()).getId());
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("infoVideoFragment"));
    }

    private BottomSheetDialog backupReminder(MainActivity activity) throws Exception {
        // The reminder appears after the page loads, so the test waits until the latest dialog is
        // a showing BottomSheetDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /** Backs up from the reminder; -1 leaves the quota unlimited, -2 stops Drive before the upload. */
    private MainActivity backupNow(long quotaLimit) throws Exception {
        // quotaLimit also selects a mode: 0 or more sets the quota property to that value, -1 sets
        // no property, and -2 starts and then stops the drive so the upload cannot reach it.
        goOnline();
        drive = startDrive(tmp.newFolder("drive"));
        if (quotaLimit == -2) {
            // Clearing drive keeps tearDown from stopping it a second time.
            drive.stop();
            drive = null;
        }
        if (quotaLimit >= 0)
            System.setProperty("drive.quota.limit", String.valueOf(quotaLimit));
        saveNotes(note(1, "a", "b", 0, 1));
        // backup_chip 0 with a last-shown time 25 hours back (25 * 3600_000 = 90,000,000 ms) makes
        // the reminder show when the page opens.
        prefs.edit().putBoolean("show_back_up_dialog", true).putInt("backup_chip", 0)
                .putLong("backupDialogShownTime", System.currentTimeMillis() - 25 * 3600_000L).commit();
        MainActivity activity = open();
        backupReminder(activity).findViewById(R.id.backup_now_button).performClick();
        settle();
        // The upload starts only after the sign-in that follows the backup button.
        signIn(activity);
        return activity;
    }

    @Test
    public void job10BackupNowFromTheReminderUploadsTheZippedDiary() throws Exception {
        MainActivity activity = backupNow(-1);
        // Exactly one file must reach the drive; its name is then checked for the backup prefix
        // and the zip suffix.
        waitFor(() -> drive.names().size() == 1);
        String name = drive.names().get(0);
        assertTrue(name, name.startsWith("DiaryBackup") && name.endsWith("/V1.zip"));
        waitFor(() -> snackbarText(activity).equals(app.getString(R.string.file_uploaded_with_name) + " " + name));
        // The zip is built in the app folder before the upload, and waiting for it to vanish
        // checks that it is removed afterwards.
        File zip = new File(appDir(), "DiaryAppData/DiaryAppData.zip");
        waitFor(() -> !zip.exists());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- the rules and slips the jobs rest on ----

    @Test
    public void aTooSmallDriveQuotaUploadsNothing() throws Exception {
        // A quota of 10 is too small for the zipped diary, so the app refuses before uploading.
        MainActivity activity = backupNow(10);
        waitFor(() -> snackbarText(activity).equals(app.getString(R.string.space_not_available_in_google_drive)));
        // The extra pause gives any late upload time to land before the test checks that the drive
        // is still empty.
        settle();
        assertTrue(drive.names().isEmpty());
    }

    @Test
    public void aDriveThatCannotBeReachedIsToldAtBackup() throws Exception {
        // The drive is stopped before the backup, so connecting fails and the user sees the
        // connection error.
        MainActivity activity = backupNow(-2);
        waitFor(() -> snackbarText(activity).equals(app.getString(R.string.error_in_connecting_to_drive)));
    }

    @Test
    public void backupReminderWaitsForItsIntervalAndTheTickBoxStopsIt() throws Exception {
        // With backup_chip 1 and the same 25 hours elapsed, the reminder must not show even after
        // a long wait; with backup_chip 0 it does.
        saveNotes(note(1, "a", "b", 0, 1));
        prefs.edit().putBoolean("show_back_up_dialog", true).putInt("backup_chip", 1)
                .putLong("backupDialogShownTime", System.currentTimeMillis() - 25 * 3600_000L).commit();
        open();
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        prefs.edit().putInt("backup_chip", 0).commit();
        MainActivity activity = open();
        BottomSheetDialog reminder = backupReminder(activity);
        // The tick box writes show_back_up_dialog false at once, before the sheet is closed.
        reminder.findViewById(R.id.do_not_show_radio_button).performClick();
        assertFalse(prefs.getBoolean("show_back_up_dialog", true));
        reminder.findViewById(R.id.later_button).performClick();
        assertFalse(reminder.isShowing());
    }

    @Test
    public void anEditAfterTheActivityWasRecreatedIsStillApplied() throws Exception {
        saveNotes(note(1, "before", "a", 0, 1));
        // The controller is kept so the activity can be recreated; after recreate,
        // controller.get() is the new instance, and the edit round trip must reach and update it.
        ActivityController<MainActivity> controller = mainController(0).setup();
        waitFor(() -> controller.get().findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
        controller.recreate();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
        settle();
        clickInRow(activity, 0, R.id.edit_note_layout);
        editorSaves(activity, editor -> type(editor, R.id.title_edit_text, "after"));
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("after")));
        assertEquals(Arrays.asList("after"), storedTitles());
    }

    @Test
    public void deletingTheLastSearchResultKeepsTheOtherNotes() throws Exception {
        // Deleting while the search hides "coffee" must remove only "tea" from the saved notes,
        // and clearing the search must bring "coffee" back.
        saveNotes(note(2, "tea", "x", 1, 1), note(1, "coffee", "y", 0, 1));
        MainActivity activity = open();
        search(activity, "tea");
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("tea")));
        clickInRow(activity, 0, R.id.delete_note_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_text_layout).performClick();
        settle();
        assertEquals(Arrays.asList("coffee"), storedTitles());
        activity.findViewById(R.id.search_clear_button_layout).performClick();
        settle();
        assertEquals(Arrays.asList("coffee"), shownTitles(activity));
    }

    @Test
    public void editingASearchResultToAnotherDateKeepsEveryResultOnce() throws Exception {
        // Three notes match "tea" and "milk" does not; row 2 ("tea 1") gets a new date in the
        // editor.
        saveNotes(note(3, "tea 3", "x", 2, 1), note(2, "tea 2", "x", 1, 1), note(1, "tea 1", "x", 0, 1), note(4, "milk", "y", 0, 2));
        MainActivity activity = open();
        search(activity, "tea");
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("tea 3", "tea 2", "tea 1")));
        clickInRow(activity, 2, R.id.edit_note_layout);
        editorSaves(activity, editor -> {
            CalendarDatePickerDialogFragment picker = pickDate(editor, R.id.date_picker);
            picker.onDayOfMonthSelected(2024, 3, 1);
            picker.getDialog().findViewById(R.id.done_button).performClick();
        });
        settle();
        // The edited note moves to the top of the results and appears only once; the saved file
        // keeps "milk" after the three results.
        assertEquals(Arrays.asList("tea 1", "tea 3", "tea 2"), shownTitles(activity));
        assertEquals(Arrays.asList("tea 1", "tea 3", "tea 2", "milk"), storedTitles());
        activity.findViewById(R.id.sortFrameLayout).performClick();
        // A sort click reverses the filtered list, still with each result once.
        waitFor(() -> shownTitles(activity).equals(Arrays.asList("tea 2", "tea 3", "tea 1")));
    }

    @Test
    public void aDateWithoutACommaStillGetsTheRowsListeners() throws Exception {
        // A date string with no comma; the row hides its year view but must still get its click
        // listener.
        Item german = note(1, "tag", "x", 0, 1);
        german.setDate("01.01.2024");
        saveNotes(german);
        MainActivity activity = open();
        View row = row(activity, R.id.files_recyclerview, 0);
        assertEquals(View.GONE, row.findViewById(R.id.year_text_view).getVisibility());
        assertTrue(row.findViewById(R.id.list_of_files_cardView).hasOnClickListeners());
    }

    @Test
    public void scrollingOnPastTheTwentiethRowReachesTheLast() throws Exception {
        Item[] notes = new Item[25];
        for (int i = 0; i < 25; i++)
            notes[i] = note(25 - i, "note " + i, "x", 0, 25 - i);
        saveNotes(notes);
        MainActivity activity = open();
        for (int i = 0; i < 3; i++) { // within the 500 ms the twentieth row shows its spinner
            list(activity).scrollBy(0, 20000);
            idle(100);
        }
        // Position 24 must be bound, which means scrolling got past the twentieth row to the end.
        assertTrue(list(activity).findViewHolderForAdapterPosition(24) != null);
    }
}
