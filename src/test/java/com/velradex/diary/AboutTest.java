/*
 * Drives the About screen under Robolectric. Each test opens it through the home screen's sub
 * options and waits until its list holds six rows. The tests then address those rows by adapter
 * position: row scrolls a position into view so its holder exists, and clickRow taps the row and
 * returns whatever activity About started. The adapter's row order is therefore what the tests
 * depend on. Preferences come from offlineAfterBackupStep in setUp, and the reminder test reads
 * back what the row writes to them. tearDown calls dropActivityContexts after every test.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velradex.diary.activities.AboutActivity;
import com.velradex.diary.activities.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About screen reached from the home screen (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Kept so the reminder test can read back what the switch and chips stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = offlineAfterBackupStep();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one that failed.
        dropActivityContexts();
    }

    /** Opens About from the home screen's sub options and waits for the loader to fill the list. */
    private static AboutActivity about() throws InterruptedException {
        LauncherActivity home = openHome();
        // The click on the sub options frame makes home start About, and started(home,
        // AboutActivity.class) supplies the intent that buildActivity builds the screen from.
        home.findViewById(R.id.sub_options_frame_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(home, AboutActivity.class)).setup().get();
        RecyclerView list = about.findViewById(R.id.about_recycler_view);
        // Polling for a first child covers the asynchronous fill. The count check then fixes the
        // six positions that row and clickRow index into.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(6, list.getAdapter().getItemCount());
        return about;
    }

    private static View row(AboutActivity about, int position) {
        RecyclerView list = about.findViewById(R.id.about_recycler_view);
        // Only attached rows have a view holder. Scrolling first and idling 100 ms lays out rows
        // further down, such as position 5, so findViewHolderForAdapterPosition does not return
        // null.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent clickRow(AboutActivity about, int position) {
        // The tap goes to about_root_layout inside the row. After idling, getNextStartedActivity
        // pops the intent that the tap queued, or returns null when nothing was started.
        row(about, position).findViewById(R.id.about_root_layout).performClick();
        idle();
        return shadowOf(about).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRowsShowAndOpenTheStoreFeedbackAndShare() throws Exception {
        AboutActivity about = about();
        assertEquals(about.getString(R.string.rate_us_capital), text(row(about, 0), R.id.about_title));
        assertEquals("1.8", text(row(about, 3), R.id.about_description));
        Uri store = Uri.parse(about.getString(R.string.app_url));
        // Rows 0 and 4 both open the R.string.app_url address, so both intents must carry the same
        // data Uri.
        assertEquals(store, clickRow(about, 0).getData());
        assertEquals(store, clickRow(about, 4).getData());

        // Feedback is wrapped in a chooser. The real email intent is its EXTRA_INTENT, typed
        // message/rfc822, with a body that includes a Model: line.
        Intent chooser = clickRow(about, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Model:"));

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registering an activity for text/plain ACTION_SEND gives the share row something to
        // resolve to. Without it, clickRow(about, 2) returns null, as the next test shows.
        addActivityFor(share, "other.app");
        Intent sent = clickRow(about, 2);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + about.getPackageName()));
    }

    @Test
    public void withNoAppToTakeThemShareAndFeedbackSaySo() throws Exception {
        AboutActivity about = about();
        // With nothing to take the share, no activity is recorded and the snackbar shows
        // no_app_available instead.
        assertNull(clickRow(about, 2));
        TextView message = about.findViewById(R.id.snackbar_textview);
        assertEquals(about.getString(R.string.no_app_available), message.getText().toString());

        // checkActivities(true) makes Robolectric refuse intents that no registered activity
        // handles. The email chooser then fails, and no_email_clients replaces the earlier text in
        // the same snackbar view.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(clickRow(about, 1));
        assertEquals(about.getString(R.string.no_email_clients), message.getText().toString());
    }

    @Test
    public void theBackupReminderSwitchAndChipsAreStored() throws Exception {
        AboutActivity about = about();
        View reminder = row(about, 5);
        SwitchMaterial toggle = reminder.findViewById(R.id.switch_material);
        ChipGroup chips = reminder.findViewById(R.id.backup_chip_group);
        // With the preferences from setUp, the reminder starts switched on with the one-week chip
        // checked.
        assertTrue(toggle.isChecked());
        assertEquals(R.id.one_week_chip, chips.getCheckedChipId());
        assertEquals(about.getString(R.string.reminds_every_week), text(reminder, R.id.about_description));

        // Each toggle writes show_back_up_dialog at once. The opposite defaults in the two reads
        // prove the value was stored rather than defaulted, and switching off also hides the
        // chips.
        toggle.performClick();
        assertFalse(prefs.getBoolean("show_back_up_dialog", true));
        assertEquals(View.GONE, chips.getVisibility());
        toggle.performClick();
        assertTrue(prefs.getBoolean("show_back_up_dialog", false));

        // ids and texts are parallel arrays indexed by the stored backup_chip value: 0 is the day
        // chip, 1 the week, 2 two weeks and 3 four weeks.
        int[] ids = {R.id.one_day_chip, R.id.one_week_chip, R.id.two_weeks_chip, R.id.four_weeks_chip};
        int[] texts = {R.string.reminds_every_24_hours, R.string.reminds_every_week, R.string.reminds_every_2_weeks, R.string.reminds_every_4_weeks};
        // For example, value 2 clicks two_weeks_chip and expects backup_chip 2 and the
        // reminds_every_2_weeks description. The first value differs from the checked week chip,
        // so every click changes the choice.
        for (int value : new int[]{2, 0, 3}) {
            long before = System.currentTimeMillis();
            reminder.findViewById(ids[value]).performClick();
            assertEquals(value, prefs.getInt("backup_chip", -1));
            // A chip click also sets backupDialogShownTime to the current time, so the stored time
            // is never earlier than the moment taken just before the click.
            assertTrue(prefs.getLong("backupDialogShownTime", 0) >= before);
            assertEquals(about.getString(texts[value]), text(reminder, R.id.about_description));
            // The checked chip's label must reach a contrast of at least 3 as measured by
            // labelContrast.
            assertTrue(labelContrast(reminder.findViewById(ids[value])) >= 3);
        }
    }

    @Test
    public void theAdAreaStaysEmptyAndTheBackArrowCloses() throws Exception {
        AboutActivity about = about();
        // A short real sleep plus three seconds of idled looper time let any ad load finish. The
        // frame may hold wrapper groups, but none may be a NativeAdView or have children of its
        // own.
        Thread.sleep(100);
        idleFor(3000);
        ViewGroup adFrame = about.findViewById(R.id.ad_frame_layout);
        for (int i = 0; i < adFrame.getChildCount(); i++) {
            assertFalse(adFrame.getChildAt(i) instanceof NativeAdView);
            assertEquals(0, ((ViewGroup) adFrame.getChildAt(i)).getChildCount());
        }
        // The back frame finishes About instead of starting another screen.
        about.findViewById(R.id.back_frame_layout).performClick();
        assertTrue(about.isFinishing());
    }
}
