/*
 * Robolectric tests for EditNotesActivity on a tall 360 × 1000 dp screen, so that sticker rows
 * deep in the sheet are laid out. The editor is reached either from MainActivity's add button or
 * built directly from a hand-made intent carrying isFrom. The job tests follow a new note from the
 * add button into the stored notes file, and clear and dictate into the message. The rule tests
 * cover rejecting an empty message, numbering new notes, removing a sticker, and keeping an edited
 * note's id. saved() and passResult carry the editor's result, a serialized Item under latestItem,
 * back to where the checks read it.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velradex.diary.activities.EditNotesActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.custom_classes.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The note editor (issue 5, editor side): jobs 1 and 8 and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainEditorTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        withoutBackupReminder();
    }

    /** MainActivity from the home card; waits for the notes page to load and taps its add button. */
    private ShadowActivity.IntentForResult addFromNotesPage(MainActivity main) throws InterruptedException {
        waitForLoaded(main);
        idle(500);
        main.findViewById(R.id.fab).performClick();
        idle(300);
        return startedForResult(main, EditNotesActivity.class);
    }

    private EditNotesActivity editor(Intent intent) throws InterruptedException {
        // setup drives create, start and resume; the short idle then runs anything the editor
        // posted.
        EditNotesActivity editor = Robolectric.buildActivity(EditNotesActivity.class, intent).setup().get();
        idle(100);
        return editor;
    }

    private static EditText message(Activity editor) {
        return editor.findViewById(R.id.message_edit_text);
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(300);
    }

    /**
     * BottomSheetBehavior.from throws IllegalArgumentException if the view does not carry a
     * bottom-sheet behavior.
     */
    private static BottomSheetBehavior<View> stickerSheet(Activity editor) {
        return BottomSheetBehavior.from(editor.findViewById(R.id.emojis_bottom_sheet));
    }

    /**
     * Opening the sheet must expand it before a row is tapped. findViewHolderForAdapterPosition
     * returns null for a row that is not laid out, so the chosen position must fit in the expanded
     * sheet.
     */
    private static void pickSticker(Activity editor, int position) throws InterruptedException {
        click(editor, R.id.smiley_button_layout);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, stickerSheet(editor).getState());
        RecyclerView stickers = editor.findViewById(R.id.emojis_recycler_view);
        stickers.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(300);
    }

    /**
     * Taps save and requires the editor to finish with RESULT_OK. It returns the Item from
     * latestItem.
     */
    private static Item saved(EditNotesActivity editor) throws InterruptedException {
        click(editor, R.id.save_fab);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return (Item) shadowOf(editor).getResultIntent().getSerializableExtra("latestItem");
    }

    // ---- jobs ----

    @Test
    public void job1ANoteWithATitleAndAStickerIsSavedFromTheAddButton() throws Exception {
        MainActivity main = openMain(0);
        ShadowActivity.IntentForResult started = addFromNotesPage(main);
        EditNotesActivity editor = editor(started.intent);
        ((EditText) editor.findViewById(R.id.title_edit_text)).setText("Lake");
        message(editor).setText("A swim before breakfast");
        pickSticker(editor, 11);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, stickerSheet(editor).getState());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.emoji_cancle_button).getVisibility());

        click(editor, R.id.save_fab);
        Intent result = shadowOf(editor).getResultIntent();
        // The default is true, so a missing FROM_EDIT extra would fail this check; a new note must
        // say false.
        assertFalse(result.getBooleanExtra("FROM_EDIT", true));
        // The editor's result is handed to MainActivity, which writes the notes file; the write is
        // checked by polling, not at once.
        passResult(editor, main, started.intent);
        waitFor(() -> notesFile().exists());

        Item stored = storedNotes().get(0);
        assertEquals("Lake", stored.getTitle());
        assertEquals("A swim before breakfast", stored.getMessage());
        // A new note is dated today in the US medium style, for example "Jan 5, 2022".
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date()), stored.getDate());
        assertEquals(11, stored.getSticker_position());
        // The expression message for sticker 11 is expected to begin with "love,".
        assertTrue(stored.getExpressionMessage().startsWith("love,"));
        // The id in the file must match item_id_assigned from the result. The default of 0 is not
        // a valid id here, because the rule tests expect ids to start from the next number.
        assertEquals(result.getIntExtra("item_id_assigned", 0), stored.getUniqueItemId());
    }

    @Test
    public void job8TheMessageIsClearedAndSpeechIsInsertedAtTheCursor() throws Exception {
        EditNotesActivity editor = editor(addFromNotesPage(openMain(0)).intent);
        // The clear button is hidden while the message is empty and appears as soon as text is
        // typed.
        View clear = editor.findViewById(R.id.delete_text);
        assertEquals(View.GONE, clear.getVisibility());
        message(editor).setText("Some words");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing goes through a confirmation dialog; only delete_layout empties the message, and
        // the button hides again.
        click(editor, R.id.delete_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.delete_layout).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        assertEquals("", message(editor).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        message(editor).setText("Hello world");
        // The cursor is placed right after "Hello", where the dictated text must land.
        message(editor).setSelection(5);
        click(editor, R.id.speechToText);
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not deliver a permission result by itself, so the grant is made and
        // then passed to the callback by hand with the request code the editor used.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Bundle results = new Bundle();
        // This is the key SpeechRecognizer uses for its result list. Only the first result, "big",
        // is used: it is capitalised, given a period and spaced in, so 5 + 1 + 4 puts the cursor
        // at 10, just after "Big.".
        results.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList("big", "bag")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("Hello Big. world", message(editor).getText().toString());
        assertEquals(10, message(editor).getSelectionStart());
        // The recognizer is destroyed once results arrive, so the next mic tap must create a new
        // one.
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());

        // With the permission held the mic starts at once; a recognizer error is shown.
        click(editor, R.id.speechToText);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("Not recognized", ((TextView) editor.findViewById(R.id.speech_description)).getText().toString());
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
        assertEquals("Hello Big. world", message(editor).getText().toString());
    }

    // ---- rules ----

    private Intent newNote(int highestId) {
        // item_unique_number is the highest id so far; a new note takes the next one, for example
        // 7 becomes 8.
        return new Intent(app, EditNotesActivity.class).putExtra("isFrom", "Main").putExtra("item_unique_number", highestId);
    }

    @Test
    public void anEmptyMessageIsRefusedWithAnErrorAndNothingIsReturned() throws Exception {
        EditNotesActivity editor = editor(newNote(3));
        ((EditText) editor.findViewById(R.id.title_edit_text)).setText("Only a title");
        // A message of only spaces counts as empty even with a title present. The editor stays
        // open, shows the notes_empty hint and marks the field with an error.
        message(editor).setText("   ");
        click(editor, R.id.save_fab);
        assertFalse(editor.isFinishing());
        assertEquals(app.getString(R.string.notes_empty), message(editor).getHint().toString());
        assertNotNull(message(editor).getError());
    }

    @Test
    public void aNewNoteTakesTheNextIdAndARemovedStickerLeavesNoWords() throws Exception {
        EditNotesActivity editor = editor(newNote(7));
        message(editor).setText("plain");
        pickSticker(editor, 2);
        // Cancelling the sticker makes its button INVISIBLE rather than GONE. The saved note then
        // has sticker position -1 and a null expression message.
        click(editor, R.id.emoji_cancle_button);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.emoji_cancle_button).getVisibility());
        Item item = saved(editor);
        assertEquals(8, item.getUniqueItemId());
        assertEquals(8, shadowOf(editor).getResultIntent().getIntExtra("item_id_assigned", 0));
        assertEquals(-1, item.getSticker_position());
        assertNull(item.getExpressionMessage());
    }

    @Test
    public void anEditedNoteKeepsItsIdAndBackClosesTheStickerSheetBeforeLeaving() throws Exception {
        // An edit intent carries the whole Item; paths_list is given an empty list rather than
        // left null.
        Item old = new Item();
        old.setUniqueItemId(42);
        old.setTitle("Old");
        old.setMessage("old text");
        old.setDate("Jan 5, 2022");
        old.setPaths_list(new ArrayList<>());
        old.setSticker_position(3);
        EditNotesActivity editor = editor(new Intent(app, EditNotesActivity.class).putExtra("isFrom", "Edit").putExtra("item", old));
        assertEquals("Old", ((EditText) editor.findViewById(R.id.title_edit_text)).getText().toString());
        assertEquals("Jan 5, 2022", ((TextView) editor.findViewById(R.id.date_picker)).getText().toString());

        // With the sticker sheet open, back collapses the sheet instead of leaving the editor.
        click(editor, R.id.smiley_button_layout);
        editor.onBackPressed();
        idle(300);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, stickerSheet(editor).getState());
        assertFalse(editor.isFinishing());

        message(editor).setText("new text");
        Item item = saved(editor);
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("FROM_EDIT", false));
        assertEquals(42, item.getUniqueItemId());
        assertEquals("new text", item.getMessage());
        assertEquals(3, item.getSticker_position());
        // The edited note also gets a numeric-month date form derived from its date, so "Jan 5,
        // 2022" becomes "Jan-5-2022".
        assertEquals("Jan-5-2022", item.getDate_with_month_numeric());
    }
}
