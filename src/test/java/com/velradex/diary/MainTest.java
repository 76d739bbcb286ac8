/*
 * Robolectric tests for MainActivity, which hosts the notes, reminders and settings pages in a
 * ViewPager under a three-label menu. They cover editing a note from the notes bottom sheet, also
 * after the activity was recreated, and the password lock that opens ahead of the diary. They also
 * check that the page requested at launch is shown, and that the menu highlight follows taps and
 * swipes. The screen is tall so list rows are laid out. Helpers idle 700 ms after opening and
 * after each tap. whiteLabel identifies the marked menu item by its white text colour.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velradex.diary.activities.EditNotesActivity;
import com.velradex.diary.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** MainActivity, the pager host (issue 5): jobs 3 (sheet side) and 11, and its pages and menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        withoutBackupReminder();
    }

    private MainActivity open(int page) throws InterruptedException {
        MainActivity main = openMain(page);
        idle(700);
        return main;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(700);
    }

    private static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /**
     * Returns the text of the first label drawn in white, or null if none is. The checks assume
     * exactly one label is marked.
     */
    private String whiteLabel(Activity main) {
        int white = app.getColor(R.color.white);
        for (int id : new int[]{R.id.notes_text, R.id.reminders_text, R.id.settings_text}) {
            TextView label = main.findViewById(id);
            if (label.getCurrentTextColor() == white)
                return label.getText().toString();
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void job3ANoteEditedFromTheSheetIsShownListedAndStored() throws Exception {
        saveNotes(note(1, "Market", "apples", 5, 1));
        MainActivity main = open(0);
        RecyclerView list = main.findViewById(R.id.files_recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        editFromSheet(main, list);
    }

    @Test
    public void aSheetEditAfterTheActivityWasRecreatedReachesTheShownList() throws Exception {
        saveNotes(note(1, "Market", "apples", 5, 1));
        // The activity is recreated after its first load, so the edit must reach the new
        // instance's list; the list is therefore looked up on controller.get().
        ActivityController<MainActivity> controller = mainController(0).setup();
        idle(700);
        controller.recreate();
        idle(700);
        RecyclerView list = controller.get().findViewById(R.id.files_recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        editFromSheet(controller.get(), list);
    }

    /** Opens row 0 in the sheet, edits its message from the sheet and hands the editor's result back. */
    private void editFromSheet(MainActivity main, RecyclerView list) throws Exception {
        // Tapping row 0's card must open the notes sheet fully expanded.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_of_files_cardView).performClick();
        idle(300);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.diary_notes_bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // The sheet's edit action launches the editor for result with request code 55555.
        main.findViewById(R.id.diary_notes_bottom_sheet).findViewById(R.id.edit_note_layout).performClick();
        idle(700);
        ShadowActivity.IntentForResult started = startedForResult(main, EditNotesActivity.class);
        assertEquals(55555, started.requestCode);
        EditNotesActivity editor = Robolectric.buildActivity(EditNotesActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.message_edit_text)).setText("apples and pears");
        click(editor, R.id.save_fab);
        passResult(editor, main, started.intent);
        idle(700);

        // The sheet's own text is updated at once from the result.
        assertEquals("apples and pears", ((TextView) main.findViewById(R.id.note_text)).getText().toString());
        // The file may be briefly missing or half written, so any exception while reading it
        // counts as "not yet".
        waitFor(() -> {
            try {
                return storedNotes().get(0).getMessage().equals("apples and pears");
            } catch (Exception e) {
                return false;
            }
        });
        // Editing replaces the note rather than adding one: the file still holds one note and the
        // list one row.
        assertEquals(1, storedNotes().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void job11TheLockComesFirstAndCancellingItLeavesTheDiary() throws Exception {
        // With password_set true, opening MainActivity launches the lock first; cancelling the
        // lock must finish the diary.
        prefs().edit().putBoolean("password_set", true).commit();
        MainActivity main = open(0);
        ShadowActivity.IntentForResult lock = lockOf(main);
        shadowOf(main).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        MainActivity unlocked = open(1);
        // The first for-result launch of this new instance is taken as its lock; answering it with
        // RESULT_OK must keep the diary open on the page that was asked for.
        ShadowActivity.IntentForResult again = shadowOf(unlocked).getNextStartedActivityForResult();
        shadowOf(unlocked).receiveResult(again.intent, Activity.RESULT_OK, null);
        idle(700);
        assertFalse(unlocked.isFinishing());
        assertEquals(1, page(unlocked));
    }

    // ---- pages and menu ----

    @Test
    public void theHomeCardsPageIsOpenedAndMarkedInTheMenu() throws Exception {
        MainActivity reminders = open(1);
        assertEquals(1, page(reminders));
        assertEquals(app.getString(R.string.reminders), whiteLabel(reminders));

        MainActivity settings = open(2);
        assertEquals(2, page(settings));
        assertEquals(app.getString(R.string.settings), whiteLabel(settings));

        MainActivity notes = open(0);
        assertEquals(0, page(notes));
        assertEquals(app.getString(R.string.notes), whiteLabel(notes));
    }

    @Test
    public void eachMenuTapMovesThePagerEvenRightAfterAnotherMove() throws Exception {
        MainActivity main = open(0);
        click(main, R.id.reminders);
        assertEquals(1, page(main));
        click(main, R.id.settings);
        assertEquals(2, page(main));
        assertEquals(app.getString(R.string.settings), whiteLabel(main));
        // The labels themselves act as menu buttons here; a tap right after another move must
        // still move the pager.
        click(main, R.id.notes_text);
        assertEquals(0, page(main));
        assertEquals(app.getString(R.string.notes), whiteLabel(main));

        // A swipe of the pager moves the menu with it.
        ViewPager pager = main.findViewById(R.id.viewPager);
        // A fake drag of 250 px to the left moves the pager one page forward, and the menu
        // highlight must follow the swipe.
        pager.beginFakeDrag();
        pager.fakeDragBy(-250);
        pager.endFakeDrag();
        idle(700);
        assertEquals(1, page(main));
        assertEquals(app.getString(R.string.reminders), whiteLabel(main));
        click(main, R.id.settings);
        assertEquals(2, page(main));
    }
}
