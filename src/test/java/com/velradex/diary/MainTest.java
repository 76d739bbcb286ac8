package com.velradex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velradex.diary.activities.EditNotesActivity;
import com.velradex.diary.activities.LockScreenActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** MainActivity, the pager host (issue 5): jobs 3 (sheet side) and 11, and its pages and menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainTest {

    private Context app;
    private File notesFile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_back_up_dialog", false).commit();
        notesFile = new File(app.getExternalFilesDir(null), "DiaryApp/DiaryAppData/DiaryContent/DiaryNotes");
    }

    private static void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            idle(50);
        assertTrue(done.getAsBoolean());
    }

    private MainActivity open(int page) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("view_pager_position", page)).setup().get();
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

    private String whiteLabel(Activity main) {
        int white = app.getColor(R.color.white);
        for (int id : new int[]{R.id.notes_text, R.id.reminders_text, R.id.settings_text}) {
            TextView label = main.findViewById(id);
            if (label.getCurrentTextColor() == white)
                return label.getText().toString();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Item> stored() throws Exception {
        return (ArrayList<Item>) ObjectStorage.loadObject(notesFile.getPath());
    }

    // ---- jobs ----

    @Test
    public void job3ANoteEditedFromTheSheetIsShownListedAndStored() throws Exception {
        seed();
        MainActivity main = open(0);
        RecyclerView list = main.findViewById(R.id.files_recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        editFromSheet(main, list);
    }

    @Test
    public void aSheetEditAfterTheActivityWasRecreatedReachesTheShownList() throws Exception {
        seed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("view_pager_position", 0)).setup();
        idle(700);
        controller.recreate();
        idle(700);
        RecyclerView list = controller.get().findViewById(R.id.files_recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        editFromSheet(controller.get(), list);
    }

    private void seed() throws Exception {
        Item item = new Item();
        item.setUniqueItemId(1);
        item.setTitle("Market");
        item.setMessage("apples");
        item.setDate("Jun 1, 2024");
        item.setDate_with_month_numeric("Jun-1-2024");
        item.setPaths_list(new ArrayList<>());
        item.setSticker_position(-1);
        notesFile.getParentFile().mkdirs();
        ObjectStorage.saveObject(notesFile.getPath(), new ArrayList<>(Arrays.asList(item)));
    }

    /** Opens row 0 in the sheet, edits its message from the sheet and hands the editor's result back. */
    private void editFromSheet(MainActivity main, RecyclerView list) throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_of_files_cardView).performClick();
        idle(300);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.diary_notes_bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        main.findViewById(R.id.diary_notes_bottom_sheet).findViewById(R.id.edit_note_layout).performClick();
        idle(700);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditNotesActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(55555, started.requestCode);
        EditNotesActivity editor = Robolectric.buildActivity(EditNotesActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.message_edit_text)).setText("apples and pears");
        click(editor, R.id.save_fab);
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(700);

        assertEquals("apples and pears", ((TextView) main.findViewById(R.id.note_text)).getText().toString());
        waitFor(() -> {
            try {
                return stored().get(0).getMessage().equals("apples and pears");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, stored().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void job11TheLockComesFirstAndCancellingItLeavesTheDiary() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("password_set", true).commit();
        MainActivity main = open(0);
        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(13, lock.requestCode);
        shadowOf(main).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        MainActivity unlocked = open(1);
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
        assertEquals(app.getString(R.string.main_reminders), whiteLabel(reminders));

        MainActivity settings = open(2);
        assertEquals(2, page(settings));
        assertEquals(app.getString(R.string.main_settings), whiteLabel(settings));

        MainActivity notes = open(0);
        assertEquals(0, page(notes));
        assertEquals(app.getString(R.string.main_notes), whiteLabel(notes));
    }

    @Test
    public void eachMenuTapMovesThePagerEvenRightAfterAnotherMove() throws Exception {
        MainActivity main = open(0);
        click(main, R.id.reminders);
        assertEquals(1, page(main));
        click(main, R.id.settings);
        assertEquals(2, page(main));
        assertEquals(app.getString(R.string.main_settings), whiteLabel(main));
        click(main, R.id.notes_text);
        assertEquals(0, page(main));
        assertEquals(app.getString(R.string.main_notes), whiteLabel(main));

        // A swipe of the pager moves the menu with it.
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-250);
        pager.endFakeDrag();
        idle(700);
        assertEquals(1, page(main));
        assertEquals(app.getString(R.string.main_reminders), whiteLabel(main));
        click(main, R.id.settings);
        assertEquals(2, page(main));
    }
}
