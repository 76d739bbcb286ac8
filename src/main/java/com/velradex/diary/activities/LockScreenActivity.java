/*
 * Shows either a four-digit PIN field or a 3 by 3 pattern grid, chosen by the stored lock type,
 * and compares the entry with the stored secret. Both paths end in unlock, which sets RESULT_OK
 * and finishes. A wrong entry only changes the title and lets the user try again. The forgot link
 * opens a reset screen under request code 14, and onActivityResult unlocks when that screen
 * returns OK. The theme colour is read once in onCreate and used for the status bar, the theme and
 * the pattern line.
 */
package com.velradex.diary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.velradex.diary.R;
import com.velradex.diary.patternlock.PatternLockView;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

/**
 * Asks for the app lock before the diary shows. MainActivity starts it for result 13: the PIN or
 * pattern that SetLockForAppActivity saved, as lock_type says, returns RESULT_OK; back leaves
 * RESULT_CANCELED. A forgotten lock is reset through PasswordResetActivity, which returns
 * RESULT_OK once a new lock is set.
 */
public class LockScreenActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private TextView titleText;

    private void unlock() {
        // An empty Intent goes back with RESULT_OK, and finish returns control to the caller.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 14 with RESULT_OK unlocks. A cancelled reset leaves the lock screen up.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            unlock();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int themeColour = prefs.getInt("themeColour_position", 0);
        // Status bar and theme are set before setContentView, the point at which the layout is
        // inflated.
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColour]));
        ThemeColours.applyTheme(this, themeColour);
        setContentView(R.layout.activity_lock_screen);
        titleText = findViewById(R.id.title_text_view);
        EditText pinEdit = findViewById(R.id.pin_edit_text);
        PatternLockView patternView = findViewById(R.id.lock_view_circle);
        // Any value other than Pin, including a missing one that defaults to Pattern, shows the
        // pattern grid.
        if (prefs.getString("lock_type", "Pattern").equals("Pin")) {
            titleText.setText(getString(R.string.enter_pin));
            pinEdit.setVisibility(View.VISIBLE);
            pinEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The check runs only at exactly four characters. Three characters do nothing,
                    // and a wrong fourth clears the field for a new try.
                    if (editable.length() == 4) {
                        // If no password is stored, the default null never equals the text, so
                        // every PIN counts as wrong.
                        if (editable.toString().equals(prefs.getString("password", null))) {
                            unlock();
                        } else {
                            titleText.setText(getString(R.string.wrong_pin));
                            // Clearing the field inside afterTextChanged fires the watcher again
                            // with length 0, which does nothing.
                            editable.clear();
                        }
                    }
                }
            });
        } else {
            titleText.setText(getString(R.string.please_draw_a_pattern));
            patternView.setVisibility(View.VISIBLE);
            patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_accent);
            patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_accent);
            patternView.setLineColor(ThemeColours.colourIds[themeColour]);
            // A 3 by 3 grid of nodes.
            patternView.setSize(3);
            // The return value goes back to PatternLockView: 1 after a match, 2 after a mismatch.
            patternView.setCallBack(result -> {
                // If pattern_lock is missing, the default null never equals the drawn pattern, so
                // no pattern matches.
                if (result.patternString.equals(prefs.getString("pattern_lock", null))) {
                    unlock();
                    return 1;
                }
                titleText.setText(getString(R.string.wrong_pattern));
                return 2;
            });
        }
        // Request code 14 is the one onActivityResult checks.
        findViewById(R.id.forgot_text_view).setOnClickListener(view ->
                startActivityForResult(new Intent(this, PasswordResetActivity.class), 14));
    }
}
