/*
 * Lists the device's notification sounds and records the chosen one in default shared preferences.
 * onCreate applies the stored theme, font and size, builds a themed snackbar, then runs
 * SoundLoadTask, which shows a progress dialog, fills three parallel lists from RingtoneManager,
 * works out the selected index and hands titles and Ringtone objects to a RingtoneAdapter. Leaving
 * through the back key or the back layout compares the stored "notification_position" with the
 * index found at load time and returns a "notification_changed" flag. finish then writes the URI
 * at the stored index to "notification_uri". The list's scroll state survives recreation through
 * onSaveInstanceState.
 */
package com.velradex.diary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RingtoneAdapter;
import app.dialog.ProgressDialog;
import app.task.BackgroundTask;

import com.google.android.material.snackbar.Snackbar;
import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.ArrayList;

public class NotificationSettingsActivity extends AppCompatActivity {

    private int fontSize;
    private int themeColour;
    private Snackbar snackbar;
    private Typeface typeface;
    private TextView snackbarText;
    /**
     * Layout-manager state read from the saved bundle; it is applied only after onResult has
     * attached the adapter and layout manager.
     */
    private Parcelable recyclerState;
    private RecyclerView recyclerView;
    private ProgressDialog loadingDialog;
    private SharedPreferences preferences;
    private SoundLoadTask soundLoadTask;
    /**
     * Index read from preferences when loading, or the matched default sound's index, or -1 when
     * neither exists; it is the baseline for detecting a changed choice on exit.
     */
    private int selectedPosition;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * These three lists are appended together by loadRingtones, so one index refers to the same
     * sound in each.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    private ArrayList<String> ringtoneUris = new ArrayList<>();
    private ArrayList<String> ringtoneTitles = new ArrayList<>();

    // This method will get all system notification sounds
    private void loadRingtones() {
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        // Rows are appended in cursor order, and that order fixes which sound each stored
        // notification_position refers to.
        while (cursor.moveToNext()) {
            String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The sound's URI is the collection URI plus its id, e.g. ".../media" and "12" give
            // ".../media/12"; this is the form matched against the default sound and saved as
            // notification_uri.
            String ringtoneSound = uri + "/" + id;
            // Add the ringtone to the ringtones list
            ringtones.add(RingtoneManager.getRingtone(this, Uri.parse(ringtoneSound)));
            // Add the ringtone uri to the ringtoneUris list
            ringtoneUris.add(ringtoneSound);
            // Add the ringtone title to the ringtoneTitles list
            ringtoneTitles.add(title);
        }
    }

    @Override
    public void finish() {
        // Whatever index preferences hold at this moment, not selectedPosition, decides which URI
        // is saved; an index past the loaded list throws and is caught below.
        super.finish();
        try {
            if (preferences != null) {
                int position = preferences.getInt("notification_position", -1);
                if (position >= 0) {
                    preferencesEditor.putString("notification_uri", ringtoneUris.get(position)).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Super is not called; finish is called directly after the result is set. With no
            // stored position (-1) setResult is skipped, so the caller gets RESULT_CANCELED.
            final int position = preferences.getInt("notification_position", -1);
            if (position >= 0) {
                // Set up intent to return data to the calling activity
                Intent intent = new Intent();
                // If the previous selection is not the current selection then send back notification
                if (position != selectedPosition) {
                    intent.putExtra("notification_changed", true);
                }
                setResult(RESULT_OK, intent);
            }
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeColour = preferences.getInt("themeColour_position", 0);
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColour]));
        ThemeColours.applyTheme(this, themeColour);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_notification_settings);
        try {
            // Restoring the recycler view position
            if (savedInstanceState != null) {
                recyclerState = savedInstanceState.getParcelable("rPosition");
            }
            // Kept in a field so that finish and the loading task can write through the same
            // editor.
            preferencesEditor = preferences.edit();
            preferencesEditor.apply();
            // Get font style
            int style = preferences.getInt("font_style_clicked_position", 0);
            // The stored style index picks a file name from FontFiles.fontFileNames under the
            // assets "fonts/" folder; the size defaults to 14.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/" + FontFiles.fontFileNames[style]);
            fontSize = preferences.getInt("font_size", 14);
            // Apply the custom font and size to the title
            TextView activityTitle = findViewById(R.id.activity_title_text);
            activityTitle.setTextSize(fontSize);
            activityTitle.setTypeface(typeface);
            ConstraintLayout colourLayout = findViewById(R.id.colour_layout);
            ConstraintLayout bubbleImageViewLayout = findViewById(R.id.bubble_imageview_layout);
            recyclerView = findViewById(R.id.notification_sounds_recycler_view);
            FrameLayout backLayout = findViewById(R.id.back_layout);
            colourLayout.setBackgroundResource(ThemeColours.colourIds[themeColour]);
            bubbleImageViewLayout.setBackgroundResource(ThemeColours.colourIds[themeColour]);
            soundLoadTask = new SoundLoadTask();
            // recyclerView has to be assigned before this point, since onResult sets its adapter
            // and layout manager.
            soundLoadTask.run();
            backLayout.setOnClickListener(v -> {
                // Runs the same exit steps as onBackPressed, after a 250 ms delay on the main
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        int position = preferences.getInt("notification_position", -1);
                        if (position >= 0) {
                            // Set up intent to return data to the calling activity
                            Intent intent = new Intent();
                            // If the previous selection is not the current selection then send back notification
                            if (position != selectedPosition) {
                                intent.putExtra("notification_changed", true);
                            }
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 250);
            });
            // The snackbar's own text view is hidden and a themed card layout is inserted at index
            // 0; onResult writes the error message into snackbarText and shows it.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            tv.setVisibility(View.INVISIBLE);
            View inflatedView = LayoutInflater.from(this).inflate(R.layout.snackbar_layout, null);
            snackbarText = inflatedView.findViewById(R.id.snackbar_textview);
            CardView cardView = inflatedView.findViewById(R.id.snackbar_textview_layout);
            cardView.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColour]));
            snackbarText.setTypeface(typeface);
            snackbarLayout.setPadding(10, 10, 10, 10);
            snackbarLayout.addView(inflatedView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (soundLoadTask != null) {
                soundLoadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ScreenUtils.setTaskDescriptionColour(this, themeColour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Save recycler view current scroll position
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() != null) {
                // Stored under "rPosition", the key onCreate reads back into recyclerState.
                state.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
            }
        }
    }

    private class SoundLoadTask extends BackgroundTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Show a progress dialog while the data is loading
                loadingDialog = new ProgressDialog(NotificationSettingsActivity.this);
                loadingDialog.setTypeface(typeface);
                loadingDialog.setMessageColor(themeColour);
                loadingDialog.setProgressColor(themeColour);
                loadingDialog.setMessage(getString(R.string.loading));
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String input) {
            try {
                // Runs first so that ringtoneUris is filled before the default sound is matched
                // against it below.
                loadRingtones();
                // Get the selected position stored in the preferences
                selectedPosition = preferences.getInt("notification_position", -1);
                // -1 means no index has been stored; the device's current default notification
                // sound is then looked up and, if its URI equals a loaded one, that index is both
                // used and saved.
                if (selectedPosition == -1) {
                    Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(NotificationSettingsActivity.this, RingtoneManager.TYPE_NOTIFICATION);
                    // No default notification sound is set when the device is silent
                    if (defaultUri != null) {
                        String actualRingToneUri = defaultUri.buildUpon().clearQuery().build().toString();
                        for (int i = 0; i < ringtoneUris.size(); i++) {
                            // The default URI's query text is dropped, so ".../media/12?title=x"
                            // matches ".../media/12" whole, and not ".../media/1".
                            if (actualRingToneUri.equals(ringtoneUris.get(i))) {
                                selectedPosition = i;
                                // Saving the match lets later loads read it directly and skip this
                                // search; with no match, selectedPosition stays -1.
                                preferencesEditor.putInt("notification_position", selectedPosition).apply();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // FALSE sends onResult to the error snackbar instead of building the list.
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onResult(Boolean result) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // The dialog is dismissed first on both the success and the error path.
                    loadingDialog.dismiss();
                }
                if (result) {
                    // Pass all the data to the adapter
                    RingtoneAdapter adapter = new RingtoneAdapter(NotificationSettingsActivity.this, selectedPosition, fontSize, typeface, themeColour, ringtoneTitles, ringtones);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(NotificationSettingsActivity.this, RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    // Restore the scrolling position of recycler view
                    if (recyclerState != null) {
                        // Applied after the layout manager is set, so the saved scroll offset
                        // lands on the newly filled list.
                        layoutManager.onRestoreInstanceState(recyclerState);
                    }
                } else {
                    snackbarText.setText(getString(R.string.error_occurred));
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
            // No need to be implemented
        }
    }
}
