/*
 * Exercises the app lock end to end. It covers choosing a PIN or pattern with a phone number on
 * SetLockForAppActivity, unlocking LockScreenActivity, and recovering a forgotten PIN through the
 * SMS code on PasswordResetActivity. Robolectric builds one activity at a time, so when one screen
 * starts another for a result, the test builds the next screen from the captured intent. It then
 * hands each result back with passResult, walking the chain from main to the lock screen, the
 * reset screen and the set-lock screen, and back. The shared preferences from
 * withoutBackupReminder are the state the screens write and the assertions read, under a fixed
 * 360×1000 dp screen.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.velradex.diary.activities.LockScreenActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.activities.PasswordResetActivity;
import com.velradex.diary.activities.SetLockForAppActivity;
import com.velradex.diary.patternlock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import core.external.app.data.CountryData;

/** The app lock: setting a PIN or pattern, unlocking, and the SMS reset (issue 10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AppLockTest {

    private Context app;
    /**
     * Keys such as password_set, lock_type, password, total_phone_no, phone_no and
     * country_position are read directly from these preferences.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = withoutBackupReminder();
    }

    /** The app lock row of the settings page opens the lock setting screen. */
    private SetLockForAppActivity fromSettings() throws InterruptedException {
        MainActivity main = openMain(2);
        // Row 5 of the settings list on main's page 2 is the app lock entry. Idling lets its click
        // start SetLockForAppActivity before started picks up that intent.
        row(main, R.id.settings_recycler_view, 5).performClick();
        idleFor(300);
        return Robolectric.buildActivity(SetLockForAppActivity.class, started(main, SetLockForAppActivity.class)).setup().get();
    }

    /** Save is handled 250 ms after the click. */
    private static void save(Activity activity) {
        activity.findViewById(R.id.save_card_view).performClick();
        // 300 ms covers the 250 ms delay with some margin, so the save has run before any
        // assertion.
        idleFor(300);
    }

    /** Draws across the given nodes of the grid with one finger. */
    private static void draw(PatternLockView view, int... nodes) {
        // Idling first lets pending layout run, so child bounds are set before their centres are
        // computed.
        idle();
        long time = SystemClock.uptimeMillis();
        // Sends one event per node plus a final UP. For nodes 0, 1, 2 that is DOWN on 0, MOVE on 1
        // and 2, then UP on 2, because the index is clamped to the last node. Event times step by
        // 1 ms from one shared down time.
        for (int i = 0; i <= nodes.length; i++) {
            View node = view.getChildAt(nodes[Math.min(i, nodes.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event lands on the node's centre. Child bounds are relative to the grid, which
            // is the coordinate space its own dispatchTouchEvent expects.
            MotionEvent event = MotionEvent.obtain(time, time + i, action,
                    (node.getLeft() + node.getRight()) / 2f, (node.getTop() + node.getBottom()) / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void fillCountryAndPhone(SetLockForAppActivity activity) {
        // India with this ten-digit number is what assertLockSaved expects to produce
        // +919876543210.
        type(activity, R.id.country_text_view, "India");
        type(activity, R.id.phoneNumberEditText, "9876543210");
    }

    private void assertLockSaved(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(prefs.getBoolean("password_set", false));
        // total_phone_no joins the country code and the number, phone_no holds the number behind a
        // plus only, and country_position indexes CountryData.countryNames.
        assertEquals("+919876543210", prefs.getString("total_phone_no", null));
        assertEquals("+9876543210", prefs.getString("phone_no", null));
        assertEquals("India", CountryData.countryNames[prefs.getInt("country_position", -1)]);
    }

    private static SetLockForAppActivity pickPin(SetLockForAppActivity activity) {
        AutoCompleteTextView lockType = activity.findViewById(R.id.lock_text_view);
        // The lock type field is a dropdown. Showing it and completing list selection 1 picks the
        // PIN type, which reveals the password field. Without this step, saving leads to the
        // pattern grid, as the pattern test shows.
        lockType.showDropDown();
        idle();
        lockType.setListSelection(1);
        lockType.performCompletion();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordField).getVisibility());
        return activity;
    }

    @Test
    public void setAPinLock() throws Exception {
        SetLockForAppActivity activity = pickPin(fromSettings());
        fillCountryAndPhone(activity);
        type(activity, R.id.passwordEditText, "1234");
        type(activity, R.id.reEnterPasswordEditText, "1234");
        save(activity);
        assertLockSaved(activity);
        // The PIN is stored as typed, with lock_type Pin.
        assertEquals("1234", prefs.getString("password", null));
        assertEquals("Pin", prefs.getString("lock_type", null));
    }

    @Test
    public void aPinThatDiffersOrAShortPhoneNumberIsNotSaved() {
        // Built directly rather than through settings, because only the validation on save is
        // checked here.
        SetLockForAppActivity activity = pickPin(Robolectric.buildActivity(SetLockForAppActivity.class).setup().get());
        fillCountryAndPhone(activity);
        type(activity, R.id.passwordEditText, "1234");
        type(activity, R.id.reEnterPasswordEditText, "1235");
        save(activity);
        // PINs 1234 and 1235 do not match, so the save is refused with passwords_not_matched.
        assertEquals(app.getString(R.string.passwords_not_matched), text(activity, R.id.snackbar_textview));

        type(activity, R.id.reEnterPasswordEditText, "1234");
        // With matching PINs, nine digits (987654321) are refused as an invalid phone number.
        type(activity, R.id.phoneNumberEditText, "987654321");
        save(activity);
        assertEquals(app.getString(R.string.please_enter_valid_phone_no), text(activity, R.id.snackbar_textview));
        assertFalse(activity.isFinishing());
        // Neither refused save finishes the screen or writes password_set.
        assertFalse(prefs.contains("password_set"));
    }

    @Test
    public void setAPatternLockAndOpenTheLockScreenWithIt() throws Exception {
        SetLockForAppActivity activity = fromSettings();
        fillCountryAndPhone(activity);
        // With no type picked and a valid phone, save moves on to the pattern grid instead of
        // finishing.
        save(activity);
        PatternLockView pattern = activity.findViewById(R.id.lock_view_circle);
        assertEquals(View.VISIBLE, pattern.getVisibility());

        // Three nodes are too few. Four nodes are accepted as the first draw and the screen asks
        // for confirmation. A confirmation ending at node 4 instead of 5 does not match and resets
        // to the first draw, so the two matching draws of 0-4-8-7-6 then set the pattern.
        draw(pattern, 0, 1, 2);
        assertEquals(app.getString(R.string.please_connect_atleast_four_circles), text(activity, R.id.title_text_view));
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.please_confirm_your_pattern), text(activity, R.id.title_text_view));
        draw(pattern, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.please_draw_a_pattern), text(activity, R.id.title_text_view));
        draw(pattern, 0, 4, 8, 7, 6);
        draw(pattern, 0, 4, 8, 7, 6);
        assertEquals(app.getString(R.string.pattern_set), text(activity, R.id.title_text_view));
        save(activity);
        assertLockSaved(activity);

        // A lock screen built afterwards checks against the saved pattern. The same path without
        // its last node is wrong and leaves the screen open, while the full path finishes it with
        // RESULT_OK.
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        draw(lockScreen.findViewById(R.id.lock_view_circle), 0, 4, 8, 7);
        assertEquals(app.getString(R.string.wrong_pattern), text(lockScreen, R.id.title_text_view));
        assertFalse(lockScreen.isFinishing());
        draw(lockScreen.findViewById(R.id.lock_view_circle), 0, 4, 8, 7, 6);
        assertTrue(lockScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lockScreen).getResultCode());
    }

    @Test
    public void theDiaryOpensOnlyPastTheRightPin() {
        // commit writes synchronously, so openMain finds the PIN lock at once.
        prefs.edit().putBoolean("password_set", true).putString("lock_type", "Pin").putString("password", "2580").commit();
        MainActivity main = openMain(0);
        // lockOf gives the lock request main issued. Building the lock screen from its intent and
        // passing the result back is how main learns the outcome.
        ShadowActivity.IntentForResult lock = lockOf(main);
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lock.intent).setup().get();
        // The PIN is checked as it is typed. The wrong four digits show wrong_pin and clear the
        // field for another try.
        type(lockScreen, R.id.pin_edit_text, "1111");
        assertEquals(app.getString(R.string.wrong_pin), text(lockScreen, R.id.title_text_view));
        assertEquals("", text(lockScreen, R.id.pin_edit_text));
        assertFalse(lockScreen.isFinishing());
        type(lockScreen, R.id.pin_edit_text, "2580");
        assertTrue(lockScreen.isFinishing());
        // RESULT_OK passed back keeps main open. The second half shows that RESULT_CANCELED from a
        // back press makes main finish.
        passResult(lockScreen, main, lock.intent);
        assertFalse(main.isFinishing());

        MainActivity leftMain = openMain(0);
        ShadowActivity.IntentForResult leftLock = lockOf(leftMain);
        LockScreenActivity leftScreen = Robolectric.buildActivity(LockScreenActivity.class, leftLock.intent).setup().get();
        leftScreen.onBackPressed();
        assertTrue(leftScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(leftScreen).getResultCode());
        passResult(leftScreen, leftMain, leftLock.intent);
        assertTrue(leftMain.isFinishing());
    }

    private static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The newest PhoneAuthProvider log line ends with the six-digit code, so the last six
        // characters are taken. With no log lines under that tag, logs.get throws.
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    @Test
    public void aForgottenLockIsResetByTheSmsCode() {
        // Online state is set before the reset is requested.
        goOnline();
        // The reset uses the stored total_phone_no, and the first log line must name that number.
        prefs.edit().putBoolean("password_set", true).putString("lock_type", "Pin").putString("password", "2580")
                .putString("total_phone_no", "+919876543210").commit();

        MainActivity main = openMain(0);
        ShadowActivity.IntentForResult lock = lockOf(main);
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lock.intent).setup().get();
        lockScreen.findViewById(R.id.forgot_text_view).performClick();
        ShadowActivity.IntentForResult toReset = startedForResult(lockScreen, PasswordResetActivity.class);
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, toReset.intent).setup().get();

        // The first press requests a code and reveals the validation field.
        reset.findViewById(R.id.pin_reset_card_view).performClick();
        idle();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.validation_edit_text).getVisibility());
        String firstCode = lastSmsCode();
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg.contains("+919876543210"));
        // Countdown checks: after 5 s the label reads resend_in_60_sec, after 35 s in total it
        // reads 30 seconds, and after 66 s it reads ReSend, so the second press resends.
        idleFor(5000);
        assertEquals(app.getString(R.string.resend_in_60_sec), text(reset, R.id.resetTextView));
        idleFor(30000);
        assertEquals(app.getString(R.string.resend_in_string, 30), text(reset, R.id.resetTextView));
        idleFor(31000);
        assertEquals("ReSend", text(reset, R.id.resetTextView));
        reset.findViewById(R.id.pin_reset_card_view).performClick();
        idle();
        String code = lastSmsCode();
        // Exactly two log lines under the tag means the resend made one more request.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size());

        // the first code no longer holds after the resend
        String wrong = code.equals(firstCode) ? (code.charAt(0) == '0' ? "1" : "0") + code.substring(1) : firstCode;
        // If both codes happen to match, the wrong code is built by swapping the first digit
        // between 0 and 1, so 482913 becomes 082913. Otherwise the stale first code serves as the
        // wrong one.
        type(reset, R.id.validation_edit_text, wrong);
        reset.findViewById(R.id.validate_card_view).performClick();
        idle();
        assertEquals(app.getString(R.string.code_in_correct), text(reset, R.id.snackbar_textview));
        // A rejected code starts nothing for a result.
        assertEquals(null, shadowOf(reset).peekNextStartedActivityForResult());

        type(reset, R.id.validation_edit_text, code);
        reset.findViewById(R.id.validate_card_view).performClick();
        idle();
        // The right code leads straight to SetLockForAppActivity for a new lock.
        ShadowActivity.IntentForResult toSet = startedForResult(reset, SetLockForAppActivity.class);
        SetLockForAppActivity setLock = Robolectric.buildActivity(SetLockForAppActivity.class, toSet.intent).setup().get();
        // In this flow the phone field is hidden, and total_phone_no keeps the stored number while
        // only the new PIN is typed.
        assertEquals(View.GONE, setLock.findViewById(R.id.phoneNumberField).getVisibility());
        type(setLock, R.id.passwordEditText, "4321");
        type(setLock, R.id.reEnterPasswordEditText, "4321");
        save(setLock);
        assertEquals("4321", prefs.getString("password", null));
        assertEquals("+919876543210", prefs.getString("total_phone_no", null));

        // Results unwind in reverse order. The reset screen and then the lock screen finish on
        // receiving theirs, and main stays open.
        passResult(setLock, reset, toSet.intent);
        assertTrue(reset.isFinishing());
        passResult(reset, lockScreen, toReset.intent);
        assertTrue(lockScreen.isFinishing());
        passResult(lockScreen, main, lock.intent);
        assertFalse(main.isFinishing());
    }
}
