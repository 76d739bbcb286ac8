/*
 * Shows notes kept in one stored list file, filters them with search chips that are typed or
 * picked from a calendar, sorts them by date, and routes add, edit and delete through an editor
 * activity and a confirm dialog. It can also pack the app data folder into a zip and upload it to
 * Google Drive. The first load in onCreateView reads notesItems on a background task, and when
 * that task ends it builds the adapter and attaches the screen's listeners. With no chips the
 * adapter shows notesItems; with chips it shows searchResults, which filterNotes rebuilds. Edits
 * and deletions are written back by saving the whole notesItems list to notesFilePath.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NoteListAdapter;
import app.ads.ConnectivityChecker;
import app.dialog.ProgressDialog;
import app.drive.DriveBackupHelper;
import app.util.DrawableTinter;
import app.reminder.compare.ItemDateComparator;
import app.task.TaskRunner;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.velradex.diary.R;
import com.velradex.diary.activities.EditNotesActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.utils.ScreenUtils.WrapContentLinearLayoutManager;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.KeyboardVisibilityListener;
import com.velradex.diary.utils.ThemeColours;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives the adapter's open, edit and delete callbacks and the calendar picker's chosen date.
 */
public class NotesFragment extends Fragment implements NoteListAdapter.NoteActionListener, CalendarDatePickerDialogFragment.OnDateSetListener, NotesFragmentRef
{
    RecyclerView notesRecyclerView;
    /**
     * The full note list in display order, and the list that most saves write to notesFilePath. It
     * stays null until a read succeeds. readNotesFile replaces the reference rather than filling
     * the old list, so code that holds an earlier reference does not see a later read.
     */
    ArrayList<Item> notesItems = null;// Items of the notes.
    /**
     * In-memory copy of the "ascending_order" preference. It is read again from the preferences
     * before each sort or editor launch, because the sort steps write the stored value and this
     * field alone can lag behind it.
     */
    boolean ascendingOrder = false;
    private TextView noResultsText, noItemsText;
    TextView snackbarText;
    private FrameLayout noResultsLayout;
    private LinearLayout noResultsInnerLayout;
    private RelativeLayout allFilesLayout;

    private Dialog deleteDialog;
    private FloatingActionButton addButton;

    SharedPreferences.Editor prefsEditor;
    private Typeface typeface;
    private int fontSize;
    private int themeColorIndex;
    ProgressBar loadProgressBar;

    private LinearLayout relationLayout;
    private TextView relationText, relationAndText, relationOrText;
    private FrameLayout searchClearLayout, infoLayout;
    /**
     * Holds the search chips followed by one trailing child that is not a chip. Chips are inserted
     * at index getChildCount() - 1, and clearSearch removes every child except the last. A count
     * of 1 therefore means no filter, and the adapter shows notesItems. A count above 1 means it
     * shows searchResults. A count above 2 means two or more chips, and the AND/OR row is shown.
     */
    private FlexboxLayout chipContainer;
    /**
     * Index of the row opened for editing, taken from whichever list the adapter showed at that
     * moment. It survives recreation under the "selectedPos" key and is read back when the
     * editor's result arrives.
     */
    private int selectedPosition;
    /**
     * Layout-manager scroll state. It comes from the saved bundle for the first load, or is
     * captured when the first chip is added, so that clearSearch can return the full list to where
     * the user was.
     */
    private Parcelable recyclerScrollState;
    private EditText searchEditText;
    private String searchText;
    /**
     * Filter output. It is final so that background steps clear and refill this one list in place.
     */
    final ArrayList<Item> searchResults = new ArrayList<>();
    NoteListAdapter notesAdapter;
    private FrameLayout sortLayout;

    /**
     * True while no chip is active. It gates hiding and showing the add button on scroll and is
     * saved as "searchEditTextIsEmpty".
     */
    private boolean searchFieldEmpty = true;
    /**
     * isRestoring is true from a recreation until the first load finishes, and while it is true
     * handleEditResult defers its work. isResultProcessStarted marks an editor launch whose result
     * has not been applied yet. fromEdit comes from the result extras and chooses between updating
     * an existing row and inserting a new one.
     */
    private boolean isRestoring, isResultProcessStarted, fromEdit;
    /**
     * True means a note must contain every chip's text to be listed; false means containing any
     * one chip's text is enough.
     */
    private boolean matchAllChips = true;
    private File appDirectory;
    /**
     * The latest list task. Starting a new one overwrites this reference without cancelling the
     * earlier task, so onDestroy can cancel only the most recent one.
     */
    private TaskRunner.Task<ArrayList<Item>> currentTask;
    private TaskRunner.Task<Boolean> driveTask;
    private int scrollDy;
    /**
     * maxUniqueNumber is the highest item id read from the file or reported back by the editor,
     * and it is sent to the editor as "item_unique_number". The load loops only raise it, while an
     * editor result may set it to any positive id. backupVersion is the suffix of the Drive backup
     * name; it starts at 1 and only ensureUniqueBackupName raises it.
     */
    private int maxUniqueNumber, backupVersion = 1;
    /**
     * The note returned by the editor. It is held until restoreItems or one of the update methods
     * applies it and sets this back to null.
     */
    private Item latestItem;

    private SharedPreferences sharedPrefs;
    private DriveBackupHelper driveHelper;
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Created in the first load, and only when notes exist. If it is still null, the Drive flow
     * shows no dialog.
     */
    ProgressDialog progressDialog;

    /**
     * notesFilePath is assigned only in the first load's background step, and every later read,
     * save and delete depends on that step having run. backupName holds the Drive name that
     * uploadBackup builds.
     */
    String notesFilePath, backupName;

    /**
     * Built with a custom card view in the first load's onPostExecute. Any code that shows it
     * relies on that callback having already run.
     */
    Snackbar snackbar;
    private CardView snackbarCard;

    private String remindersPath;

    /**
     * Starts as an empty list. It is loaded only to decide whether there is anything to back up.
     */
    private ArrayList<ReminderItem> reminderItems;
    /**
     * The last time the backup reminder was shown. It is read once per first load and is -1 when
     * no time has ever been stored.
     */
    private long backupDialogShownTime;

    public NotesFragment() {
        reminderItems =  new ArrayList<>();
    }

    /**
     * Re-reads the notes file on a background task and rebuilds the list from it. Unlike the first
     * load, it attaches no listeners, restores no scroll position, and reports the outcome in the
     * snackbar: an updated message when notes exist, or the empty state with a no-data message
     * otherwise. It clears the search text but leaves existing chips in place. It must run after
     * onCreateView's load has set notesFilePath and created the snackbar.
     */
    @SuppressLint("SetTextI18n")
    public void reloadNotes()
    {
        try {
            searchEditText.getText().clear();
            loadProgressBar.setVisibility(View.VISIBLE);
            currentTask = new TaskRunner.Task<ArrayList<Item>>() {
                @Override
                public void onPostExecute(ArrayList<Item> result) {
                    try {
                        loadProgressBar.setVisibility(View.GONE);
                        try {
                            // The check reads the field, not the result argument. Both hold the
                            // same list, because doInBackground returns notesItems.
                            if (notesItems != null && notesItems.size() > 0)
                            {
                                // The sort control is offered only when there are two or more
                                // notes to order.
                                if (notesItems.size() > 1)
                                {
                                    sortLayout.setVisibility(View.VISIBLE);
                                } else {
                                    sortLayout.setVisibility(View.GONE);
                                }

                                noResultsLayout.setClickable(false);
                                noResultsLayout.setVisibility(View.GONE);
                                allFilesLayout.setVisibility(View.VISIBLE);
                                notesRecyclerView.setVisibility(View.VISIBLE);
                                // A fresh adapter is built over the newly read list; the old
                                // adapter is not updated.
                                notesAdapter = new NoteListAdapter(getActivity(), notesItems, 1);
                                notesAdapter.setNoteActionListener(NotesFragment.this);
                                notesRecyclerView.setNestedScrollingEnabled(false);
                                notesRecyclerView.setItemViewCacheSize(10);
                                notesRecyclerView.setHasFixedSize(true);
                                notesRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                                notesRecyclerView.setAdapter(notesAdapter);


                                snackbarText.setText(getString(R.string.data_updated));
                                snackbar.show();

                            } else {

                                // INVISIBLE, unlike GONE, keeps the list container's space in the
                                // layout. The empty-state frame is made clickable so that a tap on
                                // it starts a new note.
                                allFilesLayout.setVisibility(View.INVISIBLE);
                                noResultsLayout.setVisibility(View.VISIBLE);
                                noResultsLayout.setClickable(true);
                                noItemsText.setVisibility(View.VISIBLE);
                                noResultsText.setText(getString(R.string.no_items_to_show));
                                noResultsText.setVisibility(View.VISIBLE);


                                snackbarText.setText(getString(R.string.no_data_in_notes_from_download));
                                snackbar.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadProgressBar.setVisibility(View.GONE);
                        snackbarText.setText("Exception came");
                        snackbar.show();

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();
                                addButton.show();
                            }
                        }, 2000);

                    }
                }

                @Override
                public ArrayList<Item> doInBackground()
                {
                    try {

                        // clear notesItems
                        if (notesItems != null)
                        {
                            // The old list is emptied first. If the read then fails, readNotesFile
                            // keeps this now-empty list and the empty-state branch runs.
                            notesItems.clear();
                        }
                        notesItems = readNotesFile();
                        if (notesItems != null && notesItems.size() > 0)
                        {
                            for (Item item : notesItems)
                            {
                                // Only raised here, never lowered, so the ids of notes deleted
                                // since the last load still count. Example: ids 3, 9 and 4 with a
                                // current value of 7 leave it at 9.
                                if (item.getUniqueItemId() > maxUniqueNumber) {
                                    maxUniqueNumber = item.getUniqueItemId();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return notesItems;
                }
            };
            // Stored in currentTask so that onDestroy can cancel a reload that is still running.
            TaskRunner.execute(currentTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads font size, font file and theme colour index from the default preferences. It then
     * restyles every themed view in place, including the adapter rows, the chips and the AND/OR
     * buttons, without touching the list data. It does nothing before onCreateView has stored the
     * preferences object. Any exception, such as a font index past the end of
     * FontFiles.fontFileNames, stops the remaining steps and is only printed.
     */
    public void applyPreferences()
    {
        try
        {
            if (sharedPrefs != null)
            {
                fontSize = sharedPrefs.getInt("font_size", 14);
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[sharedPrefs.getInt("font_style_clicked_position", 0)]);
                themeColorIndex = sharedPrefs.getInt("themeColour_position", 0);


                searchEditText.setTextSize(fontSize);
                searchEditText.setTypeface(typeface);
                noResultsText.setTextSize(fontSize);

                DrawableTinter.tint(loadProgressBar.getIndeterminateDrawable(), getResources().getColor(ThemeColours.colourIds[themeColorIndex]));


                // The smaller texts follow a fixed ladder below the main size: 16 gives 14 and 12,
                // 14 gives 12 and 10, 12 gives 10 and 9, and 10 gives 9 and 8. Any other stored
                // size leaves these texts at their previous sizes.
                if (fontSize == 16)
                {
                    noItemsText.setTextSize(14);
                    relationText.setTextSize(12);
                    relationAndText.setTextSize(12);
                    relationOrText.setTextSize(12);
                } else if (fontSize == 14)
                {
                    noItemsText.setTextSize(12);
                    relationText.setTextSize(10);
                    relationAndText.setTextSize(10);
                    relationOrText.setTextSize(10);
                } else if (fontSize == 12)
                {
                    noItemsText.setTextSize(10);
                    relationText.setTextSize(9);
                    relationAndText.setTextSize(9);
                    relationOrText.setTextSize(9);
                } else if (fontSize == 10)
                {
                    noItemsText.setTextSize(9);
                    relationText.setTextSize(8);
                    relationAndText.setTextSize(8);
                    relationOrText.setTextSize(8);
                }

                noResultsText.setTypeface(typeface);
                noItemsText.setTypeface(typeface);


                noResultsText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
                noItemsText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));


                addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeColours.colourIds[themeColorIndex])));

                snackbarCard.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
                snackbarText.setTypeface(typeface);

                // The adapter exists only after a load has found notes. When it is present, its
                // rows are redrawn with the new style.
                if (notesAdapter != null)
                {
                    notesAdapter.setStyle(fontSize, typeface, themeColorIndex);
                    notesAdapter.notifyDataSetChanged();
                }


                // The instanceof test skips the container's trailing non-chip child.
                for (int i = 0; i < chipContainer.getChildCount(); i++)
                {
                    View child = chipContainer.getChildAt(i);
                    if (child instanceof Chip) {
                        Chip chip = (Chip) child;
                        setChipColor(chip, themeColorIndex);
                        chip.setTextSize(fontSize);
                        chip.setTypeface(typeface);
                    }
                }
                // Uses the current matchAllChips value to decide which of the two buttons gets the
                // theme colour.
                styleRelationButtons(themeColorIndex);

                relationText.setTypeface(typeface);
                relationAndText.setTypeface(typeface);
                relationOrText.setTypeface(typeface);
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Applies the stored font and colour to the search field, the empty-state texts, the add
     * button and the snackbar, then empties the screen. It clears the search text, the in-memory
     * notesItems and the adapter rows, and shows the clickable empty state. Nothing is written to
     * the notes file, so a later load reads the notes again. Unlike applyPreferences, it leaves
     * the chips, the AND/OR buttons and the progress bar colour as they are.
     */
    @SuppressLint("SetTextI18n")
    public void resetViewsForNewFont()
    {
        try {
            if (sharedPrefs != null)
            {
                fontSize = sharedPrefs.getInt("font_size", 14);
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[sharedPrefs.getInt("font_style_clicked_position", 0)]);
                themeColorIndex = sharedPrefs.getInt("themeColour_position", 0);


                searchEditText.setTextSize(fontSize);
                searchEditText.setTypeface(typeface);
                noResultsText.setTextSize(fontSize);


                if (fontSize == 16)
                {
                    noItemsText.setTextSize(14);
                } else if (fontSize == 14)
                {
                    noItemsText.setTextSize(12);
                } else if (fontSize == 12)
                {
                    noItemsText.setTextSize(10);
                } else if (fontSize == 10)
                {
                    noItemsText.setTextSize(9);
                }

                noResultsText.setTypeface(typeface);
                noItemsText.setTypeface(typeface);


                noResultsText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
                noItemsText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));


                addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeColours.colourIds[themeColorIndex])));

                snackbarCard.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
                snackbarText.setTypeface(typeface);

                searchEditText.getText().clear();
                // Clears the list object itself, so any other holder of the same reference also
                // sees it empty.
                if (notesItems != null)
                {
                    notesItems.clear();
                }
                if (notesAdapter != null)
                {
                    notesAdapter.clearItems();
                }

                allFilesLayout.setVisibility(View.INVISIBLE);
                noResultsLayout.setVisibility(View.VISIBLE);
                noResultsText.setText(getString(R.string.no_items_to_show));
                noItemsText.setVisibility(View.VISIBLE);
                noResultsLayout.setClickable(true);
                sortLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry to clearSearch for callers outside the fragment.
     */
    public void clearSearchFromMain()
    {
        clearSearch();
    }

    /**
     * Handles two request codes. Every editor launch in this class uses 258, and signInToDrive
     * uses 9899. Results that are not RESULT_OK, or that carry no Intent, are ignored, so a
     * cancelled editor leaves isResultProcessStarted set until a later result is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            try {
                // An editor result is applied now or, during a recreation, left for the first load
                // to apply.
                if (requestCode == 258)
                {
                    handleEditResult(data);
                } else if (requestCode == 9899) {
                    try {
                        ((MainActivity)requireActivity()).setSettingsSignedIn();
                        // Backing up needs a network; without one, showDriveDialog is shown
                        // instead.
                        if (ConnectivityChecker.isNetworkAvailable(requireActivity()))
                        {
                            try
                            {
                                if (notesItems != null)
                                {
                                    notesItems.clear();
                                }
                                // The notes are read again from disk here, so the backup decision
                                // uses the current file contents.
                                notesItems = readNotesFile();

                                // Rebuilds the same app directory as the first load.
                                // getExternalFilesDir can return null when shared storage is
                                // unavailable. The resulting exception is caught and printed, and
                                // no backup starts.
                                appDirectory = new File(allFilesLayout.getContext().getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
                                if (!appDirectory.exists()) {
                                    appDirectory.mkdirs();
                                }


                                File folder = new File(appDirectory, "/DiaryAppData/RemindersContent/");
                                if (!folder.exists())
                                {
                                    folder.mkdirs();
                                }
                                // The only place remindersPath is assigned; it is set here before
                                // loadReminders reads it.
                                File reminderFile = new File(folder, "Reminders");
                                remindersPath = reminderFile.getPath();
                                reminderItems = loadReminders();


                                // A backup goes ahead only when at least one note or reminder
                                // exists.
                                if ((notesItems != null && notesItems.size() > 0) || (reminderItems != null && reminderItems.size() > 0))
                                {
                                    // The archive is written inside the folder it packs. Removing
                                    // an earlier archive first keeps zip4j from adding to an
                                    // existing file.
                                    if (new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").exists())
                                    {
                                        new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").delete();
                                    }

                                    // Use the authenticated account to sign in to the Drive service.
                                    Task<GoogleSignInAccount> googleSignInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                                    // Runs once the sign-in Task succeeds. It builds a Drive
                                    // client for the signed-in account, keeps a DriveBackupHelper
                                    // for listing and uploading, and starts the background
                                    // zip-and-upload task behind a loading dialog.
                                    googleSignInAccountTask.addOnSuccessListener(googleSignInAccount -> {
                                        try
                                        {
                                            // The drive.file scope limits this credential to files
                                            // the app itself creates or opens. It is the same
                                            // scope that signInToDrive requests.
                                            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(requireActivity(), Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                                            credential.setSelectedAccount(googleSignInAccount.getAccount());
                                            // The root URL comes from DriveBackupHelper.rootUrl
                                            // instead of the library's default.
                                            Drive drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(DriveBackupHelper.rootUrl()).setApplicationName("Drive API Migration").build();


                                            driveHelper = new DriveBackupHelper(drive);

                                            // The task is kept in driveTask so that onDestroy can
                                            // cancel it.
                                            driveTask = new app.backup.DriveQuotaTask(NotesFragment.this, drive);

                                            // progressDialog exists only when the first load found
                                            // notes. Without it, the task still runs but no dialog
                                            // is shown.
                                            if (progressDialog != null && !progressDialog.isShowing())
                                            {
                                                progressDialog.setMessage(getString(R.string.loading));
                                                progressDialog.show();
                                            }
                                            // Zipping and uploading run off the main thread.
                                            TaskRunner.execute(driveTask);

                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    });
                                    // A failed sign-in task is told in the snackbar.
                                    googleSignInAccountTask.addOnFailureListener(e -> {
                                        snackbarText.setText(getString(R.string.error_in_connecting_to_drive));
                                        snackbar.show();
                                    });

                                }

                                else
                                {
                                    // With nothing to back up, only the snackbar reports it.
                                    snackbarText.setText(getString(R.string.please_write_some_diary_notes_or_reminders));
                                    snackbar.show();
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }


                        } else
                        {
                            showDriveDialog();
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Public path to deletion that skips the confirm dialog onDeleteNote shows.
     */
    public void deleteItemAt(int position)
    {
        deleteItem(position);
    }

    /**
     * Returns the live list, so callers see later changes, and their own changes affect the
     * screen's data.
     */
    public ArrayList<Item> getItems()
    {
        return notesItems;
    }

    /**
     * The top-level list tasks reach the fragment through this.
     */
    @Override
    public NotesFragment getOwner()
    {
        return this;
    }

    /**
     * Counts every child, including the trailing non-chip one, so 1 means no chips. It returns 0
     * only before the view exists.
     */
    public int getChipCount()
    {
        if (chipContainer != null)
        {
            return chipContainer.getChildCount();
        } else
        {
            return 0;
        }
    }

    /**
     * Resolves a position against the list the adapter is showing: searchResults while any chip
     * exists, otherwise notesItems. It returns null when there are no chips and no notes. An
     * out-of-range position throws.
     */
    public Item getItemAt(int position)
    {
        Item returnItem = null;
        if (chipContainer.getChildCount() > 1)
        {
            returnItem = searchResults.get(position);
        } else if (notesItems != null && notesItems.size() > 0)
        {
            returnItem = notesItems.get(position);
        }

        return returnItem;
    }

    public void hideKeyboard()
    {
        KeyboardVisibilityListener.hideKeyboard(searchEditText);
    }

    /**
     * Inflates the layout, looks up the views, styles them from the stored preferences and reads
     * the saved bundle, then starts the first load. The screen's listeners are attached in that
     * load's onPostExecute, so taps that arrive before it finishes do nothing. notesFilePath, the
     * snackbar and the dialogs do not exist until then either. The view is returned at once with
     * only the progress bar visible. If setup throws, the exception is printed and the partly
     * set-up view is still returned.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notes_fragment_layout, container, false);

        try {
            allFilesLayout = view.findViewById(R.id.all_files_recyclerview_layout);
            loadProgressBar = view.findViewById(R.id.load_progress_bar);
            noResultsLayout = view.findViewById(R.id.no_results_layout_frame);
            sortLayout = view.findViewById(R.id.sortFrameLayout);

            relationLayout = view.findViewById(R.id.relation_layout);
            relationText = view.findViewById(R.id.relation_text_view);
            relationAndText = view.findViewById(R.id.relation_and_text_view);
            relationOrText = view.findViewById(R.id.relation_or_text_view);

            infoLayout = view.findViewById(R.id.information_layout);

            chipContainer = view.findViewById(R.id.flex_box_layout);

            noResultsInnerLayout = view.findViewById(R.id.no_results_inner_layout);
            notesRecyclerView = view.findViewById(R.id.files_recyclerview);
            noResultsText = view.findViewById(R.id.no_results_text);
            noItemsText = view.findViewById(R.id.no_items_text);

            searchEditText = view.findViewById(R.id.search_edit_text);
            searchClearLayout = view.findViewById(R.id.search_clear_button_layout);
            FrameLayout calenderLayout = view.findViewById(R.id.calender_image_view_layout);

            // Full-size, centred parameters. The search paths later use a copy with a 200-pixel
            // top margin instead.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            noResultsInnerLayout.setGravity(Gravity.CENTER);
            noResultsInnerLayout.setLayoutParams(layoutParams);


            // The editor is kept for reuse by the reminder and sort code. Each use calls apply,
            // which writes asynchronously.
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            prefsEditor = sharedPrefs.edit();
            // The saved sort direction is read once here and again before each use.
            ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
            themeColorIndex = sharedPrefs.getInt("themeColour_position", 0);
            int fontPosition = sharedPrefs.getInt("font_style_clicked_position", 0);
            fontSize = sharedPrefs.getInt("font_size", 14);
            // Font files are looked up by the stored index under the assets' fonts folder.
            typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontPosition]);

            addButton = view.findViewById(R.id.fab);
            addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeColours.colourIds[themeColorIndex])));

            DrawableTinter.tint(loadProgressBar.getIndeterminateDrawable(), getResources().getColor(ThemeColours.colourIds[themeColorIndex]));

            searchEditText.setTextSize(fontSize);
            searchEditText.setTypeface(typeface);
            noResultsText.setTextSize(fontSize);

            if (fontSize == 16)
            {
                noItemsText.setTextSize(14);
            } else if (fontSize == 14)
            {
                noItemsText.setTextSize(12);
            } else if (fontSize == 12)
            {
                noItemsText.setTextSize(10);
            } else if (fontSize == 10)
            {
                noItemsText.setTextSize(9);
            }

            noResultsText.setTypeface(typeface);
            noItemsText.setTypeface(typeface);


            noResultsText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
            noItemsText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));


            // Start state: the list and empty-state frames are hidden and the progress bar is
            // shown until the load callback picks one of them.
            searchEditText.setText("");
            noResultsLayout.setClickable(false);
            noResultsLayout.setVisibility(View.GONE);
            allFilesLayout.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.VISIBLE);


            // These keys are written in onSaveInstanceState. A missing key reads as false or 0.
            if (savedInstanceState != null)
            {
                // Marks a recreation, so that an editor result arriving before the load ends waits
                // for it instead of touching half-built views.
                isRestoring = true;
                isResultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted");
                searchFieldEmpty = savedInstanceState.getBoolean("searchEditTextIsEmpty");
                recyclerScrollState = savedInstanceState.getParcelable("rPosition");
                maxUniqueNumber = savedInstanceState.getInt("currentMaxUniqueNumber");
                selectedPosition = savedInstanceState.getInt("selectedPos");
            }


            currentTask = new TaskRunner.Task<ArrayList<Item>>() {
                @Override
                public void onPostExecute(ArrayList<Item> result) {
                    try {
                        loadProgressBar.setVisibility(View.GONE);

                        try {
                            // With notes, the list is shown and wired up. Without notes, the
                            // clickable empty state is shown.
                            if (notesItems != null && notesItems.size() > 0)
                            {
                                if (notesItems.size() > 1)
                                {
                                    sortLayout.setVisibility(View.VISIBLE);

                                } else
                                {
                                    sortLayout.setVisibility(View.GONE);
                                }

                                noResultsLayout.setClickable(false);
                                noResultsLayout.setVisibility(View.GONE);
                                allFilesLayout.setVisibility(View.VISIBLE);
                                notesRecyclerView.setVisibility(View.VISIBLE);
                                // set up the RecyclerView
                                notesAdapter = new NoteListAdapter(getActivity(), notesItems, 1);
                                notesAdapter.setNoteActionListener(NotesFragment.this);
                                notesRecyclerView.setNestedScrollingEnabled(false);
                                notesRecyclerView.setItemViewCacheSize(10);
                                notesRecyclerView.setHasFixedSize(true);
                                // The layout manager is kept in a local variable so that the
                                // scroll state from the bundle can be restored right after the
                                // adapter is set.
                                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                notesRecyclerView.setLayoutManager(layoutManager);
                                notesRecyclerView.setAdapter(notesAdapter);

                                if (recyclerScrollState != null)
                                {
                                    // Restores where the list was scrolled before the recreation.
                                    layoutManager.onRestoreInstanceState(recyclerScrollState);
                                }


                                // Both dialogs are created only on this branch. showBackupReminder
                                // is reached only from the delayed check below, and the Drive flow
                                // checks progressDialog for null.
                                progressDialog = new ProgressDialog(requireActivity());
                                progressDialog.setTypeface(typeface);
                                progressDialog.setMessageColor(themeColorIndex);
                                progressDialog.setProgressColor(themeColorIndex);
                                progressDialog.setMessage(getString(R.string.loading));

                                bottomSheetDialog = new BottomSheetDialog(requireActivity());

                                // Two seconds after the list appears, the backup reminder check
                                // runs.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // Defaults to true. The reminder stays on until the check
                                        // box inside the reminder turns it off.
                                        if (sharedPrefs.getBoolean("show_back_up_dialog", true))
                                        {
                                            // Interval by the stored backup_chip choice: 0 gives
                                            // 24 hours, 1 or any unlisted value gives 168, 2 gives
                                            // 336 and 3 gives 672.
                                            int hours = 168;
                                            int selectedChip = sharedPrefs.getInt("backup_chip", 1);
                                            if (selectedChip == 0)
                                            {
                                                hours = 24;
                                            } else if (selectedChip == 2)
                                            {
                                                hours = 336;
                                            } else if (selectedChip == 3)
                                            {
                                                hours = 672;
                                            }

                                            // isRecent stays true while the interval has not
                                            // yet passed, so the reminder appears only once it
                                            // has. The shown time is then stored to start the next
                                            // interval. Example with 168 hours: shown at time T,
                                            // it appears again on the first load after T +
                                            // 604,800,000 ms.
                                            if (!isRecent(hours, backupDialogShownTime))
                                            {
                                                showBackupReminder();

                                                // Only the stored value changes here; the
                                                // backupDialogShownTime field keeps the time read at
                                                // load.
                                                prefsEditor.putLong("backupDialogShownTime", new Date().getTime());
                                                prefsEditor.apply();
                                            }
                                        }


                                    }
                                }, 2000);

                            } else
                            {
                                allFilesLayout.setVisibility(View.INVISIBLE);
                                noResultsLayout.setVisibility(View.VISIBLE);
                                noResultsLayout.setClickable(true);
                                noItemsText.setVisibility(View.VISIBLE);
                                noResultsText.setText(getString(R.string.no_items_to_show));
                                noResultsText.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // A pending editor result from before the recreation is applied now. It is
                        // applied only when no search was active at save time, because the chips
                        // themselves are not rebuilt.
                        if (isResultProcessStarted && isRestoring && searchFieldEmpty)
                        {
                            restoreItems();
                        }
                        // Only results that arrive before this first load ends wait for it.
                        isRestoring = false;

                        // The layout was inflated fresh, with no chips, so the flag is reset to
                        // match.
                        searchFieldEmpty = true;

                        // Opens the activity's info video when online; otherwise showDriveDialog
                        // is shown.
                        infoLayout.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onClick(View v) {

                                try {
                                    if (ConnectivityChecker.isNetworkAvailable(requireActivity()))
                                    {
                                        ((MainActivity) requireActivity()).showInfoVideo();
                                        hideKeyboard();
                                    } else
                                    {
                                        showDriveDialog();
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // Switching to AND acts only when OR was active. It restyles the buttons
                        // and runs an app.backup.ReloadItemsTask, kept in currentTask.
                        relationAndText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if (!matchAllChips) {
                                    try {
                                        matchAllChips = true;
                                        styleRelationButtons(themeColorIndex);
                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        currentTask = new app.backup.ReloadItemsTask(NotesFragment.this);
                                        TaskRunner.execute(currentTask);


                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });

                        // The OR counterpart: it acts only when AND was active, and runs an
                        // app.backup.ReloadItemsSafeTask.
                        relationOrText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (matchAllChips) {
                                    try {
                                        matchAllChips = false;
                                        styleRelationButtons(themeColorIndex);
                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        currentTask = new app.backup.ReloadItemsSafeTask(NotesFragment.this);
                                        TaskRunner.execute(currentTask);


                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });

                        // The user clicks on it when there are no items present in the app accessible storage
                        noResultsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                try {
                                    // The editor receives the current sort direction and the
                                    // highest id so far. Request code 258 routes its result to
                                    // handleEditResult.
                                    ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                                    Intent edit = new Intent(getActivity(), EditNotesActivity.class);
                                    edit.putExtra("isFrom", "Main");
                                    edit.putExtra("sort", ascendingOrder);
                                    edit.putExtra("item_unique_number", maxUniqueNumber);
                                    startActivityForResult(edit, 258);
                                    // Set after launching, so a recreation before the result
                                    // arrives knows an edit is pending. onSaveInstanceState saves it.
                                    isResultProcessStarted = true;
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // The user clicks on it to add a note
                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // The editor opens 250 ms after the tap. The launch, and the flag
                                // set after it, match the empty-state handler.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        try {
                                            ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                                            Intent edit = new Intent(getActivity(), EditNotesActivity.class);
                                            edit.putExtra("isFrom", "Main");
                                            edit.putExtra("sort", ascendingOrder);
                                            edit.putExtra("item_unique_number", maxUniqueNumber);
                                            startActivityForResult(edit, 258);
                                            isResultProcessStarted = true;

                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 250);
                            }
                        });

                        // The stored flag is read again on every tap because the sort tasks flip
                        // it. With no chips and some notes, the full list is sorted and saved.
                        // With chips, the search results and the full list are sorted, and the
                        // full list is saved. With chips but no results, nothing happens.
                        sortLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                                // Both branches test the same conditions; the stored flag only
                                // picks which pair of task classes runs.
                                if (!ascendingOrder) {
                                    if (notesItems != null && notesItems.size() > 0 && chipContainer.getChildCount() == 1) {
                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        currentTask = new app.backup.SortNotesAscendingTask(NotesFragment.this);
                                        TaskRunner.execute(currentTask);

                                    } else if (searchResults.size() != 0 && chipContainer.getChildCount() > 1) {
                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        currentTask = new app.backup.SortAllAscendingTask(NotesFragment.this);
                                        TaskRunner.execute(currentTask);

                                    }

                                } else {
                                    if (notesItems != null && notesItems.size() > 0 && chipContainer.getChildCount() == 1) {
                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        currentTask = new app.backup.SortNotesDescendingTask(NotesFragment.this);
                                        TaskRunner.execute(currentTask);

                                    } else if (searchResults.size() != 0 && chipContainer.getChildCount() > 1) {
                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        currentTask = new app.backup.SortAllDescendingTask(NotesFragment.this);
                                        TaskRunner.execute(currentTask);

                                    }

                                }
                            }
                        });

                        // The snackbar is anchored to the activity's content view. Its own text is
                        // hidden and a themed card layout is inserted as its first child, so every
                        // message goes through snackbarText and the colour through snackbarCard.
                        snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), getString(R.string.deleted_successfully), Snackbar.LENGTH_LONG);

                        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.Transparent));
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setVisibility(View.INVISIBLE);
                        View snackView = LayoutInflater.from(getActivity()).inflate(R.layout.snackbar_layout, null);
                        snackbarText = snackView.findViewById(R.id.snackbar_textview);
                        snackbarCard = snackView.findViewById(R.id.snackbar_textview_layout);
                        snackbarCard.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
                        snackbarText.setTypeface(typeface);
                        snackbarLayout.setPadding(10, 10, 10, 10);
                        snackbarLayout.addView(snackView, 0);

                        styleRelationButtons(themeColorIndex);


                        //  Listens for the Keyboard search button click action
                        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                            {
                                boolean handled = false;

                                // handle the keyboard search action
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                    try {

                                        loadProgressBar.setVisibility(View.VISIBLE);
                                        searchText = searchEditText.getText().toString().toLowerCase(Locale.US);
                                        searchText = searchText.trim();

                                        // Example: "  Rain " becomes the chip "rain", while "   "
                                        // trims to empty and is rejected.
                                        if (searchText.length() > 0) {

                                            // The chip is added before the task starts, so
                                            // filterNotes reads it.
                                            addSearchChip(searchText);
                                            addButton.hide();

                                            currentTask = new app.backup.ReloadItemsSimpleTask(NotesFragment.this);
                                            TaskRunner.execute(currentTask);

                                        } else {


                                            requireActivity().runOnUiThread(() -> {
                                                Toast.makeText(chipContainer.getContext(), getString(R.string.please_enter_some_text), Toast.LENGTH_SHORT).show();
                                            });
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    handled = true;
                                }

                                return handled;
                            }
                        });



                        // The search field is focusable only while the keyboard is open.
                        KeyboardVisibilityListener.attach(getActivity(), isOpen -> {

                            // handle open/close events
                            searchEditText.setFocusable(isOpen);
                        });



                        // Until it is touched, the field cannot take focus. The first touch
                        // enables focus in touch mode, and returning false lets the field handle
                        // that touch normally.
                        searchEditText.setFocusable(false);
                        searchEditText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                searchEditText.setFocusableInTouchMode(true);
                                return false;
                            }
                        });

                        // The picker opens 100 ms after the tap and reports back to onDateSet,
                        // which adds a date chip.
                        calenderLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment().setDoneText("ok").setCancelText("cancel").setOnDateSetListener(NotesFragment.this);
                                        datePickerDialog.show(requireActivity().getSupportFragmentManager(), "fragment_date_picker_name");
                                    }
                                }, 100);

                            }
                        });

                        calenderLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Toast.makeText(getActivity(), getString(R.string.calender), Toast.LENGTH_LONG).show();
                                return true;
                            }
                        });

                        // Scrolling down hides the add button and scrolling up shows it again, but
                        // only while no chip is active.
                        notesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                            {
                                super.onScrolled(recyclerView, dx, dy);

                                try {
                                    scrollDy = dy;
                                    if (dy > 0 && addButton.getVisibility() == View.VISIBLE)
                                    {
                                        if (searchFieldEmpty)
                                        {
                                            addButton.hide();
                                        }

                                    } else if (dy < 0 && addButton.getVisibility() != View.VISIBLE)
                                    {
                                        if (searchFieldEmpty)
                                        {
                                            addButton.show();
                                        }
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });


                        searchClearLayout.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint({"SetTextI18n", "InflateParams"})
                            @Override
                            public void onClick(View v) {
                                try {
                                    clearSearch();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public ArrayList<Item> doInBackground() {
                    // Runs off the main thread. It builds the data folders under the app's
                    // external files directory, sets notesFilePath, reads the notes and finds the
                    // highest item id. On the first run it also seeds the backup-reminder
                    // timestamp.
                    try {
                        appDirectory = new File(allFilesLayout.getContext().getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
                        if (!appDirectory.exists()) {
                            appDirectory.mkdirs();
                        }


                        // Notes live in DiaryApp/DiaryAppData/DiaryContent/DiaryNotes. The Drive
                        // backup later packs the whole DiaryAppData folder.
                        File folder = new File(appDirectory, "/DiaryAppData/DiaryContent/");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        File file = new File(folder, "DiaryNotes");

                        // The only assignment of notesFilePath; every read and save elsewhere
                        // needs it.
                        notesFilePath = file.getPath();


                        // The same location as appDirectory plus DiaryAppData/.images; it is
                        // created up front.
                        File imageFolder = new File(allFilesLayout.getContext().getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp/DiaryAppData/.images");

                        if (!imageFolder.exists()) {
                            imageFolder.mkdirs();
                        }
                        // A missing or unreadable file leaves notesItems null, and the callback
                        // then shows the empty state.
                        notesItems = readNotesFile();

                        if (notesItems != null && notesItems.size() > 0) {
                            for (Item item : notesItems) {
                                if (item.getUniqueItemId() > maxUniqueNumber) {
                                    maxUniqueNumber = item.getUniqueItemId();
                                }
                            }

                        }


                        // Store the current time as the last backup dialog time if it is not set yet
                        backupDialogShownTime = sharedPrefs.getLong("backupDialogShownTime", -1);
                        // On the first run the current time is stored, but the field keeps -1 for
                        // this session. The elapsed time computed in isRecent then exceeds
                        // every interval, so the reminder check passes on this first load.
                        if (backupDialogShownTime == -1)
                        {
                            prefsEditor.putLong("backupDialogShownTime", new Date().getTime());
                            prefsEditor.apply();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return notesItems;
                }
            };
            TaskRunner.execute(currentTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Cancels the latest list task and the Drive task and empties both in-memory lists. The notes
     * file is not touched, so the next onCreateView reads everything back.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            if (currentTask != null) {
                currentTask.cancel(true);
            }

            if (driveTask != null) {
                driveTask.cancel(true);
            }
            // searchResults is final, so it is emptied rather than replaced.
            searchResults.clear();
            if (notesItems != null) {
                notesItems.clear();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds sign-in options that ask for the e-mail address and the drive.file scope, then
     * launches the sign-in screen under request code 9899.
     */
    private void signInToDrive()
    {
        // Start to sign in
        GoogleSignInOptions signInOptions;
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        Scope DRIVE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
        builder.requestScopes(DRIVE_FILE);
        signInOptions = builder.build();

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(requireActivity(), signInOptions).getSignInIntent(), 9899);

    }

    /**
     * Adds one chip with the given text and updates the search controls. It does not run the
     * filter itself; callers start that. The first chip saves the list's scroll position for
     * clearSearch, and the second shows the AND/OR row. Closing a chip either returns to the full
     * list, when it was the last chip, or runs the filter again over the remaining chips.
     */
    private void addSearchChip(String text)
    {
        try {
            // Inflated with the container as parent for layout parameters but not attached;
            // addView below attaches it.
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.chip_style_layout, chipContainer, false);

            chip.setText(text);
            setChipColor(chip, themeColorIndex);

            chip.setTypeface(typeface);
            chip.setTextSize(fontSize);
            chip.setCheckable(false);

            // Inserting before the last child keeps the non-chip child at the end, which the count
            // checks elsewhere rely on. Example: with one child before the call, the index is 0
            // and the count afterwards is 2.
            chipContainer.addView(chip, chipContainer.getChildCount() - 1);

            // The typed text now lives in the chip, so the field is emptied for the next term.
            searchEditText.getText().clear();

            if (searchClearLayout.getVisibility() != View.VISIBLE) {
                searchClearLayout.setVisibility(View.VISIBLE);
            }

            // A count of 2 means this is the first chip. The list still shows notesItems, so its
            // scroll position is saved now.
            if (chipContainer.getChildCount() == 2 && notesRecyclerView.getLayoutManager() != null) {
                recyclerScrollState = notesRecyclerView.getLayoutManager().onSaveInstanceState();
            }

            // A count above 2 means at least two chips, the first point where AND and OR give
            // different results.
            if (chipContainer.getChildCount() > 2 && relationLayout.getVisibility() != View.VISIBLE) {
                relationLayout.setVisibility(View.VISIBLE);
                styleRelationButtons(themeColorIndex);
                relationText.setTypeface(typeface);
                relationAndText.setTypeface(typeface);
                relationOrText.setTypeface(typeface);

                if (fontSize == 16) {
                    relationText.setTextSize(12);
                    relationAndText.setTextSize(12);
                    relationOrText.setTextSize(12);
                } else if (fontSize == 14) {
                    relationText.setTextSize(10);
                    relationAndText.setTextSize(10);
                    relationOrText.setTextSize(10);
                } else if (fontSize == 12) {
                    relationText.setTextSize(9);
                    relationAndText.setTextSize(9);
                    relationOrText.setTextSize(9);
                } else if (fontSize == 10) {
                    relationText.setTextSize(8);
                    relationAndText.setTextSize(8);
                    relationOrText.setTextSize(8);
                }


            }
            searchFieldEmpty = false;


            // Removing the last chip puts notesItems back in the adapter or, with no notes, shows
            // a non-clickable empty state. Removing one of several chips runs the filter again
            // with ChipRemovedSearchTask, and dropping back to one chip hides the AND/OR row.
            // Unlike clearSearch, this does not restore the saved scroll position.
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        chipContainer.removeView(chip);
                        if (chipContainer.getChildCount() == 1) {
                            searchFieldEmpty = true;
                            searchClearLayout.setVisibility(View.GONE);
                            if (notesItems != null && notesItems.size() > 0) {
                                if (noResultsLayout.getVisibility() == View.VISIBLE) {
                                    noResultsLayout.setVisibility(View.GONE);
                                }
                                notesRecyclerView.setVisibility(View.VISIBLE);

                                // The full list goes back into the adapter; the saved scroll
                                // position is left as it is.
                                notesAdapter.setItems(notesItems);

                                addButton.show();


                                if (notesItems.size() > 1) {
                                    sortLayout.setVisibility(View.VISIBLE);
                                } else {
                                    sortLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // In this case the empty-state block is pushed 200 pixels down.
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layoutParams.setMargins(0, 200, 0, 0);
                                noResultsInnerLayout.setLayoutParams(layoutParams);
                                noResultsInnerLayout.setGravity(Gravity.CENTER);

                                noResultsLayout.setVisibility(View.VISIBLE);
                                noResultsText.setText(getString(R.string.no_items_to_show));
                                noItemsText.setVisibility(View.INVISIBLE);
                                noResultsLayout.setClickable(false);
                            }
                        } else if (chipContainer.getChildCount() > 1) {
                            if (chipContainer.getChildCount() == 2) {
                                relationLayout.setVisibility(View.GONE);
                            }

                            loadProgressBar.setVisibility(View.VISIBLE);
                            currentTask = new ChipRemovedSearchTask(NotesFragment.this);
                            TaskRunner.execute(currentTask);


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a themed confirm dialog for the note at position. Cancel closes it after 250 ms.
     * Delete closes it and, after 500 ms, calls deleteItem with the captured position. deleteItem
     * resolves that position against whichever list the adapter shows.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onDeleteNote(final ArrayList<Item> note, final int position)
    {
        try {
            // A new dialog is built on every call, and deleteDialog holds the latest one for the
            // button handlers.
            deleteDialog = new Dialog(requireActivity());

            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (deleteDialog.getWindow() != null)
            {
                deleteDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            }
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.delete_note_dialog, null);
            deleteDialog.setContentView(dialogView);

            TextView message = dialogView.findViewById(R.id.dialog_text);

            TextView cancelTextView = dialogView.findViewById(R.id.cancel_text);
            TextView deleteTextView = dialogView.findViewById(R.id.delete_text);

            FrameLayout cancelLayout = dialogView.findViewById(R.id.cancel_text_layout);

            FrameLayout deleteLayout = dialogView.findViewById(R.id.delete_text_layout);

            RelativeLayout colorLayout = dialogView.findViewById(R.id.colorLayout);


            RelativeLayout totalLayout = dialogView.findViewById(R.id.total_layout);

            int width = getResources().getDisplayMetrics().widthPixels;
            // The dialog body is as wide as the screen and half as tall, for example 1080 by 540
            // pixels on a 1080-pixel-wide display.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, width / 2);
            totalLayout.setLayoutParams(relativeParams);

            message.setTextSize(fontSize);
            message.setTypeface(typeface);

            deleteTextView.setTextSize(fontSize);
            deleteTextView.setTypeface(typeface);

            deleteTextView.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
            cancelTextView.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeColorIndex]));

            DrawableTinter.tint(colorLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));

            cancelTextView.setTextSize(fontSize);
            cancelTextView.setTypeface(typeface);

            if (deleteDialog != null && !deleteDialog.isShowing())
            {
                deleteDialog.show();
            }

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            try {
                                if (deleteDialog != null && deleteDialog.isShowing())
                                {
                                    deleteDialog.dismiss();
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 250);


                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {

                            try {
                                if (deleteDialog != null && deleteDialog.isShowing())
                                {
                                    deleteDialog.dismiss();
                                }
                                // position was captured when the dialog opened and is used
                                // unchanged 500 ms after the tap.
                                deleteItem(position);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 500);


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Re-applies the bottom sheet's transparent background and window settings, which
     * showBackupReminder sets first. From API 30 the window is told not to fit system windows;
     * below that, the deprecated full-screen flag is used.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (bottomSheetDialog != null && bottomSheetDialog.getWindow() != null)
        {
            bottomSheetDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bottomSheetDialog.getWindow().setDecorFitsSystemWindows(false);
            } else {
                //noinspection deprecation
                bottomSheetDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

    }


    /**
     * Saves the flags and positions that onCreateView reads back. The scroll state is saved only
     * once a layout manager has been set, which happens after the first load finds notes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("isResultProcessStarted", isResultProcessStarted);
            outState.putBoolean("searchEditTextIsEmpty", searchFieldEmpty);
            outState.putInt("currentMaxUniqueNumber", maxUniqueNumber);
            outState.putInt("selectedPos", selectedPosition);
            if (notesRecyclerView.getLayoutManager() != null) {
                outState.putParcelable("rPosition", notesRecyclerView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor on the tapped note and stores its index in selectedPosition, which the
     * result handling later uses to find the row. The index comes from the list the adapter shows,
     * so it may point into searchResults.
     */
    @Override
    public void onEditNote(ArrayList<Item> note, final int position) {
        try {
            selectedPosition = position;
            Item item = note.get(position);
            Intent edit = new Intent(getActivity(), EditNotesActivity.class);
            edit.putExtra("isFrom", "Edit");
            edit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            edit.putExtra("item", item);
            startActivityForResult(edit, 258);
            isResultProcessStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands viewing over to the host activity, which must be a MainActivity or the cast throws.
     */
    @Override
    public void onOpenNote(ArrayList<Item> note, final int position)
    {
        ((MainActivity) requireActivity()).showNote(note, position);
    }


    /**
     * Callback from the calendar picker that the calendar control opens.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment view, int year, int monthOfYear, int dayOfMonth)
    {
        filterByDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Turns a picked date into a chip and filters on it in the background. The calendar is first
     * set to the epoch, so that set leaves no leftover milliseconds. It is then formatted in the
     * US medium style: an abbreviated month name, the day, a comma and the full year. filterNotes
     * lower-cases both sides, so letter case does not affect the match.
     */
    private void filterByDate(int y, int m, int d)
    {
        try {

            loadProgressBar.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(y, m, d, 0, 0, 0);
            Date date = calendar.getTime();
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            // The chip is added on the main thread before the background filter reads the chips.
            addSearchChip(dateFormat.format(date));

            // Filters in the background and then shows the results, the same work as the chip
            // tasks.
            currentTask = new TaskRunner.Task<ArrayList<Item>>() {
                @Override
                public void onPostExecute(ArrayList<Item> result) {
                    showSearchResults();
                }

                @Override
                public ArrayList<Item> doInBackground() {
                    try {
                        filterNotes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The results travel through the searchResults field, not through the return
                    // value.
                    return null;
                }
            };
            TaskRunner.execute(currentTask);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // true while fewer than the given hours have passed since the given time
    private boolean isRecent(double hours, long backupShownTime)
    {
        // Example with 24 hours and a time stored 30 hours ago: diff is 108,000,000 ms against a
        // limit of 86,400,000, so the method returns false and the reminder shows. A stored time
        // in the future gives a negative diff, so it returns true.
        double diff = new Date().getTime() - backupShownTime;

        long hour = (3600000);
        return diff < hour * hours;
    }



    /**
     * Fills the bottom sheet with the themed backup reminder and shows it 250 ms later. The check
     * box writes show_back_up_dialog immediately, so the choice holds even if the sheet is
     * dismissed without a button. Backup now signs in to Drive when online and otherwise shows the
     * Drive dialog; both buttons close the sheet. It requires bottomSheetDialog, which the first
     * load creates.
     */
    private void showBackupReminder()
    {
        try {

            if (bottomSheetDialog.getWindow() != null)
            {
                bottomSheetDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    bottomSheetDialog.getWindow().setDecorFitsSystemWindows(false);
                } else
                {
                    //noinspection deprecation
                    bottomSheetDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }

            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.drive_back_up_reminder_layout, null);


            RadioButton radioButton = dialogView.findViewById(R.id.do_not_show_radio_button);

            LinearLayout linearLayout = dialogView.findViewById(R.id.title_layout);

            FrameLayout positiveLayout = dialogView.findViewById(R.id.backup_now_layout);
            FrameLayout negativeLayout = dialogView.findViewById(R.id.later_layout);


            TextView title = dialogView.findViewById(R.id.title_text_view);
            TextView messageTextView = dialogView.findViewById(R.id.back_up_description_text_view);

            Button positiveButton = dialogView.findViewById(R.id.backup_now_button);
            Button negativeButton = dialogView.findViewById(R.id.later_button);



            DrawableTinter.tint(linearLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));
            DrawableTinter.tint(positiveLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));
            DrawableTinter.tint(negativeLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));

            messageTextView.setTextSize(fontSize);
            messageTextView.setTypeface(typeface);

            positiveButton.setTextSize(fontSize);
            positiveButton.setTypeface(typeface);

            negativeButton.setTextSize(fontSize);
            negativeButton.setTypeface(typeface);

            radioButton.setTypeface(typeface);

            title.setTypeface(typeface);
            // The title is five units larger than the body text, for example 19 with a font size
            // of 14.
            title.setTextSize(fontSize + 5);

            // The empty and filled check box drawables are both tinted now, so a toggle only swaps
            // them.
            Drawable drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.check_box_icon);
            if (drawable != null)
            {
                DrawableTinter.tint(drawable, ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));
            }
            radioButton.setButtonDrawable(drawable);

            Drawable filledDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.filled_check_box_icon);
            if (filledDrawable != null)
            {
                DrawableTinter.tint(filledDrawable, ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));
            }

            bottomSheetDialog.setContentView(dialogView);

            // The sheet is shown 250 ms later, after its content view has been set.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                bottomSheetDialog.show();
            }, 250);




            radioButton.setOnClickListener(v -> {
                try {
                    // The selected state, not the checked state, records the choice, and each tap
                    // flips it. Ticking stores false for show_back_up_dialog; unticking stores
                    // true.
                    if (!radioButton.isSelected())
                    {
                        radioButton.setChecked(true);
                        radioButton.setSelected(true);
                        radioButton.setButtonDrawable(filledDrawable);
                        prefsEditor.putBoolean("show_back_up_dialog", false);
                    } else
                    {
                        radioButton.setChecked(false);
                        radioButton.setSelected(false);
                        radioButton.setButtonDrawable(drawable);
                        prefsEditor.putBoolean("show_back_up_dialog", true);
                    }

                    prefsEditor.apply();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            });

            positiveButton.setOnClickListener(v -> {
                try {
                    // Backing up needs a network, so sign-in starts only when one is available.
                    if (ConnectivityChecker.isNetworkAvailable(requireActivity()))
                    {
                        signInToDrive();
                    } else
                    {
                        showDriveDialog();

                    }

                    bottomSheetDialog.dismiss();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            });


            negativeButton.setOnClickListener(v -> {
                try {
                    bottomSheetDialog.dismiss();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            });




        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Drops every chip and returns to the unfiltered list. It clears the typed text, removes every
     * child of the chip container except the trailing one, and gives the adapter notesItems. The
     * scroll position saved with the first chip is restored once and then forgotten. It needs
     * notesAdapter and notesItems; if either is null, the exception is printed after the views
     * above have already been reset.
     */
    private void clearSearch()
    {
        try {
            if (searchEditText.getText().toString().trim().length() >= 1)
            {
                searchEditText.getText().clear();
            }


            if (noResultsLayout.getVisibility() == View.VISIBLE) {
                noResultsLayout.setVisibility(View.GONE);
            }

            // Removes the children from index 0 up to, but not including, the last one. Example:
            // three chips plus the trailing child give a count of 4, so 3 views are removed.
            chipContainer.removeViews(0, chipContainer.getChildCount() - 1);
            searchFieldEmpty = true;
            addButton.show();
            searchClearLayout.setVisibility(View.GONE);
            relationLayout.setVisibility(View.GONE);
            notesRecyclerView.setVisibility(View.VISIBLE);
            notesAdapter.setItems(notesItems);


            if (recyclerScrollState != null && notesRecyclerView.getLayoutManager() != null) {
                notesRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerScrollState);
            }
            // Forgotten after one use, so the next search captures a fresh position.
            recyclerScrollState = null;
            // Emptied in place, since searchResults is final.
            searchResults.clear();


            // With no notes at all the list container is hidden; with one note only the sort
            // control is hidden.
            if (notesItems.size() > 1) {
                sortLayout.setVisibility(View.VISIBLE);
            } else {
                if (notesItems.size() == 0) {
                    allFilesLayout.setVisibility(View.GONE);
                }
                sortLayout.setVisibility(View.GONE);
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Shows the activity_drive layout as a themed dialog that its OK button closes 250 ms after
     * the tap.
     */
    @SuppressLint("SetTextI18n")
    private void showDriveDialog()
    {
        try {
            Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            }
            dialog.setContentView(R.layout.activity_drive);

            ConstraintLayout totalLayout = dialog.findViewById(R.id.total_layout);

            // The width is nine tenths of the screen and the height half of it. Example: a
            // 1080-pixel screen gives a margin of 108, a width of 972 and a height of 540.
            int width = getResources().getDisplayMetrics().widthPixels;
            int leftMargin = width / 10;
            int requiredWidth = width - leftMargin;

            // The size is applied in a posted runnable, so the parameters are set once the
            // dialog's view has been laid out.
            totalLayout.post(() -> {
                try {
                    FrameLayout.LayoutParams  layoutParams = new FrameLayout.LayoutParams(requiredWidth, width / 2);
                    totalLayout.setLayoutParams(layoutParams);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });

            Button okButton = dialog.findViewById(R.id.ok);
            RelativeLayout okLayout = dialog.findViewById(R.id.ok_layout);

            FrameLayout colorLayout = dialog.findViewById(R.id.colorLayout);

            TextView first = dialog.findViewById(R.id.textView1);
            TextView second = dialog.findViewById(R.id.textView2);


            first.setTypeface(typeface);
            second.setTypeface(typeface);
            okButton.setTypeface(typeface);

            first.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColorIndex]));
            DrawableTinter.tint(okLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColorIndex]));


            colorLayout.setBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColorIndex]));

            okButton.setOnClickListener(v ->
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }, 250)
            );



            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Packs the DiaryAppData folder into DiaryAppData.zip, stored inside that same folder, and
     * uploads it. A quotaBytes of -1 skips the size check; otherwise a zip larger than quotaBytes
     * is not uploaded and the snackbar says so. The method returns true once uploadBackup has
     * returned, while the upload itself finishes later through the listeners in uploadBackupFile.
     * The inner DriveQuotaTask calls it from doInBackground, so UI changes go through
     * runOnUiThread.
     */
    final boolean zipAndUpload(final long quotaBytes)
    {
        boolean isSuccess = false;
        try
        {
            // The dialog is shown if it is hidden, and its message is changed either way.
            requireActivity().runOnUiThread(() -> {
                if (progressDialog != null && !progressDialog.isShowing())
                {
                    progressDialog.setMessage("Zipping.....");
                    progressDialog.show();
                } else
                {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.setMessage("Zipping.....");
                    }
                }
            });


            // The archive path lies inside the folder being packed.
            new ZipFile(new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").getAbsolutePath()).addFolder(new File(appDirectory, "/DiaryAppData"));


            if (quotaBytes != -1 )
            {
                // Example: a quotaBytes of 5,000,000 and a 6,200,000-byte zip fail this test, so
                // the upload does not start.
                if ((quotaBytes < new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").length()))
                {
                    requireActivity().runOnUiThread(() -> {

                        snackbarText.setText(getString(R.string.space_not_available_in_google_drive));
                        snackbar.show();
                    });

                } else
                {

                    // now upload
                    try
                    {

                        uploadBackup();
                        isSuccess = true;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            } else
            {
                try
                {

                    uploadBackup();
                    isSuccess = true;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return isSuccess;
    }


    /**
     * Deletes the row at pos in whichever list the adapter shows and saves the full list. With no
     * chips, pos indexes notesItems directly. With chips, pos indexes searchResults, and the
     * matching note in notesItems is found by unique id, because search rows come from item.clone
     * rather than being the list entries. When the full list ends up empty, the notes file is
     * deleted instead of saved. After either branch a two-second confirmation is shown, and the
     * add button returns when it ends.
     */
    private void deleteItem(int pos) {
        try {
            if (chipContainer.getChildCount() == 1) {
                notesAdapter.deleteItemAndFile(pos);
                // Removes the same index from the full list after the adapter call.
                notesItems.remove(pos);
                // With two or more notes left, sorting stays available and the list is saved. With
                // one left, sorting is hidden and the list is saved. With none, the empty state is
                // shown and the file is deleted.
                if (notesItems.size() > 1) {
                    sortLayout.setVisibility(View.VISIBLE);
                    try {
                        ObjectStorage.saveObject(notesFilePath, notesItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    sortLayout.setVisibility(View.GONE);
                    if (notesItems.size() == 0) {
                        try {
                            allFilesLayout.setVisibility(View.GONE);
                            allFilesLayout.setVisibility(View.INVISIBLE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            noResultsLayout.setClickable(true);
                            noItemsText.setVisibility(View.VISIBLE);
                            noResultsText.setText(getString(R.string.no_items_to_show));
                            noResultsText.setVisibility(View.VISIBLE);
                            if (new File(notesFilePath).exists()) {
                                new File(notesFilePath).delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            ObjectStorage.saveObject(notesFilePath, notesItems);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (chipContainer.getChildCount() > 1) {
                // Read before the adapter removes it, so its id can still be looked up.
                Item deletedItem = notesAdapter.getItem(pos);

                notesAdapter.deleteItemAndFile(pos);
                searchResults.remove(pos);
                int selectedPos = -1;
                for (int k = 0; k < notesItems.size(); k++) {
                    if (deletedItem.getUniqueItemId() == notesItems.get(k).getUniqueItemId()) {
                        selectedPos = k;
                        break;
                    }
                }
                // -1 means no full-list note has that id, and the full list is then left as it is.
                if (selectedPos != -1) {
                    notesItems.remove(selectedPos);
                }
                if (notesAdapter.getItems().size() > 1) {
                    sortLayout.setVisibility(View.VISIBLE);
                    try {
                        ObjectStorage.saveObject(notesFilePath, notesItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    sortLayout.setVisibility(View.GONE);
                    if (notesAdapter.getItems().size() == 0) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(0, 200, 0, 0);
                        noResultsInnerLayout.setLayoutParams(layoutParams);
                        noResultsInnerLayout.setGravity(Gravity.CENTER);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        noResultsText.setText(getString(R.string.found_no_results));
                        noItemsText.setVisibility(View.INVISIBLE);
                        noResultsLayout.setClickable(false);
                        // The full list may still hold notes outside the filter; they are saved
                        // even though the search view is now empty.
                        if (notesItems.size() > 0) {
                            ObjectStorage.saveObject(notesFilePath, notesItems);
                        } else if (new File(notesFilePath).exists()) {
                            new File(notesFilePath).delete();
                        }

                    } else {
                        try {
                            ObjectStorage.saveObject(notesFilePath, notesItems);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
            // Runs after both branches: the add button is hidden while the confirmation shows.
            addButton.hide();
            snackbarText.setText(getString(R.string.deleted_successfully));
            snackbar.show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    snackbar.dismiss();
                    addButton.show();
                }
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the reminder list from remindersPath. On a read or class error it returns the previous
     * value, which is an empty list if nothing was loaded before.
     */
    private ArrayList<ReminderItem> loadReminders()
    {
        try {
            // The cast is unchecked, so whatever list the file holds is taken as reminders.
            reminderItems = (ArrayList) ObjectStorage.loadObject(remindersPath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return reminderItems;
    }

    /**
     * Replaces notesItems with the list stored at notesFilePath and returns it. On a read or class
     * error it keeps and returns the previous notesItems, which is null before the first
     * successful read. It is called both from background tasks and, in onActivityResult, on the
     * main thread.
     */
    private ArrayList<Item> readNotesFile()
    {
        try {
            notesItems = (ArrayList) ObjectStorage.loadObject(notesFilePath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return notesItems;
    }

    /**
     * Rebuilds searchResults from notesItems using the text of every chip. Each note's title,
     * message, date and, when present, expression message are lower-cased with the US locale and
     * trimmed, and so is each chip. With matchAllChips, a note is kept when each chip appears in
     * at least one of those fields; otherwise one matching chip is enough. Example: with chips
     * rain and park, a note titled Rain walk with message at the park is kept under both rules,
     * while a note with only Rain day in its title is kept only under OR.
     */
    final void filterNotes() {
        try {
            // Cleared first, so a filter run with no notes leaves no results.
            searchResults.clear();
            if (notesItems != null && notesItems.size() > 0)
            {
                ArrayList<String> chipStrings = new ArrayList<>();
                // The chip texts are read from the views at the start of the filter; the trailing
                // non-chip child is skipped.
                for (int i = 0; i < chipContainer.getChildCount(); i++) {
                    View child = chipContainer.getChildAt(i);
                    if (child instanceof Chip) {
                        Chip mChip = (Chip) child;
                        chipStrings.add(mChip.getText().toString());
                    }
                }
                for (int i = 0; i < notesItems.size(); i++) {
                    // A note with no title, message or date throws here, and the catch skips only
                    // that note.
                    try {
                        Item item = notesItems.get(i);


                        String title = item.getTitle().toLowerCase(Locale.US);
                        String note = item.getMessage().toLowerCase(Locale.US);
                        String date = item.getDate().toLowerCase(Locale.US);
                        String expressionMessage = null;

                        title = title.trim();
                        note = note.trim();
                        date = date.trim();
                        if (item.getExpressionMessage() != null) {
                            expressionMessage = item.getExpressionMessage().toLowerCase(Locale.US);
                            expressionMessage = expressionMessage.trim();
                        }

                        if (matchAllChips) {
                            boolean isMatching;

                            for (int k = 0; k < chipStrings.size(); k++) {
                                String searchText = chipStrings.get(k);
                                searchText = searchText.toLowerCase(Locale.US);
                                searchText = searchText.trim();

                                // && binds tighter than ||, so the expression field is tested only
                                // when it is non-null.
                                if (date.contains(searchText) || title.contains(searchText) || note.contains(searchText) || expressionMessage != null && expressionMessage.contains(searchText)) {
                                    isMatching = true;
                                } else {
                                    isMatching = false;
                                    break;
                                }


                                // The break above ends the loop at the first miss, so reaching the
                                // last chip with a match means every chip matched.
                                if (isMatching && k == chipStrings.size() - 1) {
                                    // The result of item.clone(item) is added, so later code finds
                                    // the full-list note by unique id rather than by identity.
                                    searchResults.add(item.clone(item));
                                }

                            }
                        } else {

                            for (int k = 0; k < chipStrings.size(); k++) {
                                String searchText = chipStrings.get(k);
                                searchText = searchText.toLowerCase(Locale.US);
                                searchText = searchText.trim();

                                // The order of the fields only decides which branch adds the note;
                                // each branch adds it once and stops.
                                if (date.contains(searchText)) {
                                    searchResults.add(item.clone(item));
                                    break;
                                } else if (title.contains(searchText)) {
                                    searchResults.add(item.clone(item));
                                    break;

                                } else if (note.contains(searchText)) {
                                    searchResults.add(item.clone(item));
                                    break;

                                } else if (expressionMessage != null && expressionMessage.contains(searchText)) {
                                    searchResults.add(item.clone(item));
                                    break;
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies an edited note to notesItems at position, which must index the unfiltered list, by
     * copying its fields onto the existing object. If the date is unchanged, the row is updated
     * and the list saved at once. If the date changed, the list is sorted again in the stored
     * direction, the note's new index is found by unique id, and the row is moved there in two 300
     * ms steps before saving. Every path ends by clearing latestItem and the activity's edited
     * item.
     */
    public void updateItemInList(Item changedItem, int position) {
        try {
            // An index outside notesItems throws here, and the catch then leaves everything
            // unchanged.
            Item item = notesItems.get(position);


            String prevDate = item.getDate();
            String currentDate = Objects.requireNonNull(changedItem).getDate();
            // The fields are copied onto the existing object, so any other holder of that object
            // sees the edit.
            item.setTitle(changedItem.getTitle());
            item.setMessage(changedItem.getMessage());
            item.setDate(changedItem.getDate());
            item.setDate_with_month_numeric(changedItem.getDate_with_month_numeric());
            item.setPaths_list(changedItem.getPaths_list());
            item.setSticker_position(changedItem.getSticker_position());
            item.setUniqueItemId(changedItem.getUniqueItemId());
            item.setExpressionMessage(changedItem.getExpressionMessage());

            if (!prevDate.equals(currentDate)) {
                ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                // Sorts ascending with ItemDateComparator, then reverses the list when the stored
                // flag asks for descending order.
                Collections.sort(notesItems, new ItemDateComparator());
                if (!ascendingOrder) {
                    Collections.reverse(notesItems);
                }


                // Stays 0 when no note has the edited id.
                int newPos = 0;
                for (int k = 0; k < notesItems.size(); k++) {
                    if (notesItems.get(k).getUniqueItemId() == changedItem.getUniqueItemId()) {
                        newPos = k;
                        break;
                    }
                }
                int finalPos = newPos;
                // The first step runs after 300 ms: the row is refreshed and, when the note moved,
                // the list scrolls.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The sort left the note at the same index, so only its content is
                            // refreshed.
                            if (finalPos == position) {
                                notesAdapter.updateItem(position, changedItem);


                                try {
                                    ObjectStorage.saveObject(notesFilePath, notesItems);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                latestItem = null;
                                ((MainActivity) requireActivity()).clearEditedItem();

                            } else {
                                notesAdapter.updateItem(position, changedItem);
                                int scrollPos;
                                // The scroll goes one row past the target in the direction of
                                // travel. Example: moving from 5 to 2 scrolls to 1. In a list of
                                // 6, moving from 2 to 5 scrolls to 6, which is clamped to 5.
                                if (position > finalPos) {
                                    scrollPos = finalPos - 1;
                                    if (scrollPos < 0) {
                                        scrollPos = 0;
                                    }
                                } else {
                                    scrollPos = finalPos + 1;
                                    if (scrollPos > notesItems.size() - 1) {
                                        scrollPos = notesItems.size() - 1;
                                    }
                                }
                                notesRecyclerView.scrollToPosition(scrollPos);

                                // The second step, 300 ms after the scroll, moves the row and
                                // saves.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            notesAdapter.notifyItemMoved(position, finalPos);
                                            // notifyItemMoved runs before moveItem changes the
                                            // adapter's own list. In this path the adapter's
                                            // items, not notesItems, are what get saved.
                                            notesAdapter.moveItem(position, finalPos, changedItem);



                                            try {
                                                ObjectStorage.saveObject(notesFilePath, notesAdapter.getItems());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            latestItem = null;
                                            ((MainActivity) requireActivity()).clearEditedItem();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, 300);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);


            } else {
                // The date is unchanged, so the order is too; only the row is refreshed and the
                // list saved.
                notesAdapter.updateItem(position, changedItem);
                try {
                    ObjectStorage.saveObject(notesFilePath, notesItems);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                latestItem = null;
                ((MainActivity) requireActivity()).clearEditedItem();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies an edited note while a filter is active; position indexes searchResults. The
     * matching full-list index is found by unique id before any field is overwritten. The note is
     * then tested against the chips again. If it still matches, its row is updated and, when the
     * date changed, moved within the sorted results. If not, the row leaves the results with a
     * snackbar. Either way the edited object replaces the full-list entry, the full list is sorted
     * again when the date changed, and it is saved.
     */
    public void updateSearchItem(Item changedItem, int position) {
        try {
            // An index outside searchResults throws here, and the catch leaves everything
            // unchanged.
            Item item = searchResults.get(position);


            // Looked up first because the copy below also overwrites the unique id.
            int selectedPos = -1;
            for (int i = 0; i < notesItems.size(); i++) {
                if (notesItems.get(i).getUniqueItemId() == item.getUniqueItemId()) {
                    selectedPos = i;
                    break;

                }
            }
            String prevDate = item.getDate();
            String currentDate = Objects.requireNonNull(changedItem).getDate();
            // The fields are copied onto the search-result object; further down, that object
            // replaces the full-list entry.
            item.setTitle(changedItem.getTitle());
            item.setMessage(changedItem.getMessage());
            item.setDate(changedItem.getDate());
            item.setDate_with_month_numeric(changedItem.getDate_with_month_numeric());
            item.setPaths_list(changedItem.getPaths_list());
            item.setSticker_position(changedItem.getSticker_position());
            item.setUniqueItemId(changedItem.getUniqueItemId());
            item.setExpressionMessage(changedItem.getExpressionMessage());

            ArrayList<String> chipStrings = new ArrayList<>();
            for (int i = 0; i < chipContainer.getChildCount(); i++) {
                View child = chipContainer.getChildAt(i);
                if (child instanceof Chip) {
                    Chip chip = (Chip) child;
                    chipStrings.add(chip.getText().toString());
                }
            }

            // The edited note is tested again with the same rules as filterNotes.
            String title = item.getTitle().toLowerCase(Locale.US);
            String note = item.getMessage().toLowerCase(Locale.US);
            String date = item.getDate().toLowerCase(Locale.US);
            String expressionMessage = null;


            title = title.trim();
            note = note.trim();
            date = date.trim();
            if (item.getExpressionMessage() != null) {
                expressionMessage = item.getExpressionMessage().toLowerCase(Locale.US);
                expressionMessage = expressionMessage.trim();
            }
            // Starts as true, so with no chips the note counts as matching.
            boolean isMatching = true;

            if (matchAllChips) {
                for (int k = 0; k < chipStrings.size(); k++) {
                    String searchText = chipStrings.get(k);
                    searchText = searchText.toLowerCase(Locale.US);
                    searchText = searchText.trim();

                    if (date.contains(searchText) || title.contains(searchText) || note.contains(searchText) || expressionMessage != null && expressionMessage.contains(searchText)) {
                        isMatching = true;
                    } else {
                        isMatching = false;
                        break;
                    }

                    if (k == chipStrings.size() - 1 && isMatching) {
                        isMatching = true;
                    }

                }
            } else {
                for (int k = 0; k < chipStrings.size(); k++) {
                    String searchText = chipStrings.get(k);
                    searchText = searchText.toLowerCase(Locale.US);
                    searchText = searchText.trim();
                    if (date.contains(searchText)) {
                        isMatching = true;
                        break;
                    } else if (title.contains(searchText)) {
                        isMatching = true;
                        break;
                    } else if (note.contains(searchText)) {
                        isMatching = true;
                        break;
                    } else if (expressionMessage != null && expressionMessage.contains(searchText)) {
                        isMatching = true;
                        break;
                    } else {
                        // Under OR, the note fails only after the last chip has also missed.
                        if (k == chipStrings.size() - 1) {
                            isMatching = false;
                        }
                    }

                }

            }


            if (isMatching) {
                if (!prevDate.equals(currentDate)) {
                    ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                    // Only the results are sorted here. The row move below uses this order.
                    Collections.sort(searchResults, new ItemDateComparator());
                    if (!ascendingOrder) {
                        Collections.reverse(searchResults);
                    }

                    int newPos = 0;
                    for (int k = 0; k < searchResults.size(); k++) {
                        if (searchResults.get(k).getUniqueItemId() == changedItem.getUniqueItemId()) {
                            newPos = k;
                            break;
                        }
                    }


                    int finalPos = newPos;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Same-index and moved cases as in updateItemInList, applied to
                                // the rows of the searchResults sorted above, with the same
                                // one-row-past target rule.
                                if (finalPos == position) {
                                    notesAdapter.updateItem(position, changedItem);

                                } else {
                                    notesAdapter.updateItem(position, changedItem);

                                    int newPos = 0;
                                    if (position > finalPos) {
                                        newPos = finalPos - 1;
                                        if (newPos < 0) {
                                            newPos = 0;
                                        }
                                    } else {
                                        newPos = finalPos + 1;
                                        if (newPos > searchResults.size() - 1) {
                                            newPos = searchResults.size() - 1;
                                        }
                                    }
                                    notesRecyclerView.scrollToPosition(newPos);

                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                notesAdapter.notifyItemMoved(position, finalPos);
                                                notesAdapter.moveItem(position, finalPos, changedItem);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    }, 300);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300);

                    // The edited search object replaces the full-list entry, and the full list is
                    // then sorted in the direction read above.
                    notesItems.remove(selectedPos);
                    notesItems.add(selectedPos, item);

                    Collections.sort(notesItems, new ItemDateComparator());
                    if (!ascendingOrder) {
                        Collections.reverse(notesItems);
                    }

                    try {
                        ObjectStorage.saveObject(notesFilePath, notesItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {
                    // The date is unchanged: the row is refreshed in place, and the full-list
                    // entry is replaced when one was found.
                    notesAdapter.updateItem(position, changedItem);
                    if (selectedPos != -1) {
                        notesItems.remove(selectedPos);
                        notesItems.add(selectedPos, item);
                    }
                    try {
                        ObjectStorage.saveObject(notesFilePath, notesItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                latestItem = null;
                ((MainActivity) requireActivity()).clearEditedItem();
            } else {

                // The note no longer matches the chips, so it leaves the results and the adapter
                // but stays in the full list with its new content.
                searchResults.remove(position);
                notesAdapter.removeItem(position);
                snackbarText.setText(getString(R.string.item_deleted_from_search));
                snackbar.show();


                // The full list is updated in place when the date is unchanged; otherwise the
                // entry is replaced and the list sorted again.
                if (prevDate.equals(currentDate)) {
                    if (selectedPos != -1) {
                        notesItems.remove(selectedPos);
                        notesItems.add(selectedPos, item);
                    }
                    try {
                        ObjectStorage.saveObject(notesFilePath, notesItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                    notesItems.remove(selectedPos);
                    notesItems.add(selectedPos, item);

                    Collections.sort(notesItems, new ItemDateComparator());
                    if (!ascendingOrder) {
                        Collections.reverse(notesItems);
                    }


                    try {
                        ObjectStorage.saveObject(notesFilePath, notesItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                latestItem = null;
                ((MainActivity) requireActivity()).clearEditedItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads what the editor sent back: the note as latestItem, whether an existing note was
     * edited, and an assigned item id, which becomes maxUniqueNumber when positive. During a
     * recreation it stops there, and the first load's callback calls restoreItems once the list
     * exists.
     */
    private void handleEditResult(Intent data) {
        try {

            latestItem = (Item) data.getSerializableExtra("latestItem");
            if (data.getExtras() != null) {
                fromEdit = data.getExtras().getBoolean("FROM_EDIT");
                int itemId = data.getExtras().getInt("item_id_assigned", 0);
                if (itemId > 0) {
                    maxUniqueNumber = itemId;
                }
            }
            if (!isRestoring) {
                restoreItems();
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Applies latestItem to the screen and the file. Without chips: if no list was ever read, a
     * one-note list is created and saved; with a list, an edit goes to updateItemInList and a new
     * note is inserted in sorted order, both after 500 ms. With chips, updateSearchItem handles
     * the note after 500 ms. isResultProcessStarted is cleared at the end, before the delayed
     * steps run.
     */
    private void restoreItems()
    {
        try {
            // The list container is shown up front; the branches below either fill it or switch
            // back to the empty state.
            noResultsLayout.setVisibility(View.GONE);
            allFilesLayout.setVisibility(View.VISIBLE);
            notesRecyclerView.setVisibility(View.VISIBLE);
            if (chipContainer.getChildCount() == 1)
            {
                // notesItems is null when no read has ever succeeded, for example when no notes
                // file existed at load.
                if (notesItems == null) {
                    try {

                        if (latestItem != null) {
                            notesItems = new ArrayList<>();
                            notesItems.add(latestItem);
                            // The first note gets its own adapter, since none was created while
                            // the list was empty.
                            notesAdapter = new NoteListAdapter(getActivity(), notesItems, 0);
                            notesAdapter.setNoteActionListener(this);
                            notesRecyclerView.setNestedScrollingEnabled(false);
                            notesRecyclerView.setItemViewCacheSize(10);
                            notesRecyclerView.setHasFixedSize(true);
                            notesRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                            notesRecyclerView.setAdapter(notesAdapter);
                            sortLayout.setVisibility(View.GONE);

                            try {
                                ObjectStorage.saveObject(notesFilePath, notesItems);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            latestItem = null;
                        } else {
                            allFilesLayout.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            noResultsLayout.setClickable(true);
                            noItemsText.setVisibility(View.VISIBLE);
                            noResultsText.setText(getString(R.string.no_items_to_show));
                            noResultsText.setVisibility(View.VISIBLE);
                        }
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // An edited note updates its row at selectedPosition after 500 ms.
                    if (fromEdit) {
                        try {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Item changedItem = latestItem;
                                    if (changedItem != null) {
                                        updateItemInList(changedItem, selectedPosition);
                                    }


                                }
                            }, 500);

                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        try {
                            if (latestItem != null) {
                                // The new note is added, the whole list is sorted in the stored
                                // direction, and indexOf finds the note through Item.equals. The
                                // adapter then receives it at that index.
                                notesItems.add(latestItem);

                                ascendingOrder = sharedPrefs.getBoolean("ascending_order", false);
                                Collections.sort(notesItems, new ItemDateComparator());
                                if (!ascendingOrder) {
                                    Collections.reverse(notesItems);
                                }
                                int newPos = notesItems.indexOf(latestItem);
                                // The insertion and the save happen 500 ms later, at the index
                                // computed now.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            notesAdapter.addItem(newPos, latestItem);
                                            notesRecyclerView.scrollToPosition(newPos);

                                            try {
                                                ObjectStorage.saveObject(notesFilePath, notesItems);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (notesItems.size() > 1) {
                                                sortLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                sortLayout.setVisibility(View.GONE);
                                            }
                                            latestItem = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, 500);

                            }

                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }


                    }

                }




            } else if (chipContainer.getChildCount() > 1)
            {
                // Uses the same 500 ms delay as the unfiltered paths; here selectedPosition
                // indexes searchResults.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Item changedItem = latestItem;
                        if (changedItem != null) {
                            updateSearchItem(changedItem, selectedPosition);
                        }

                    }
                }, 500);


            }
            // Cleared before the posted updates run, so if the screen is recreated in that window,
            // the result is not applied a second time.
            isResultProcessStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread after a filter task and switches the screen to the filter output.
     * With results, the adapter gets searchResults and sorting is offered when there are two or
     * more. With none, a non-clickable empty state with a no-results message replaces the list, so
     * tapping it cannot start a new note. The add button is hidden in both cases.
     */
    final void showSearchResults() {
        loadProgressBar.setVisibility(View.GONE);
        addButton.hide();
        int filteredCount = searchResults.size();
        try {

            if (filteredCount > 0) {

                if (searchResults.size() > 1) {
                    sortLayout.setVisibility(View.VISIBLE);
                } else {
                    sortLayout.setVisibility(View.GONE);
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                noResultsInnerLayout.setGravity(Gravity.CENTER);
                noResultsInnerLayout.setLayoutParams(layoutParams);
                noResultsLayout.setVisibility(View.GONE);
                notesRecyclerView.setVisibility(View.VISIBLE);

                // No adapter exists when the first load found no notes, and then nothing is handed
                // over.
                if (notesAdapter != null) {
                    notesAdapter.setItems(searchResults);
                }

            } else {

                // The same 200-pixel top margin as the empty state shown after closing a chip.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 200, 0, 0);
                noResultsInnerLayout.setLayoutParams(layoutParams);
                noResultsInnerLayout.setGravity(Gravity.CENTER);

                noResultsLayout.setVisibility(View.VISIBLE);
                noResultsText.setText(getString(R.string.found_no_results));
                noItemsText.setVisibility(View.INVISIBLE);
                noResultsLayout.setClickable(false);

                sortLayout.setVisibility(View.GONE);
                notesRecyclerView.setVisibility(View.GONE);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Gives the chip the background state list for theme index position, from 0 to 27. Any other
     * index leaves the chip's current background.
     */
    private void setChipColor(Chip chip, int position)
    {
        switch (position)
        {
            case 0:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_accent);
                break;
            case 1:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_pink);
                break;
            case 2:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_amber);
                break;
            case 3:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_blue_gray);
                break;
            case 4:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_cyan);
                break;
            case 5:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_yellow);
                break;
            case 6:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_blue);
                break;
            case 7:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_green);
                break;
            case 8:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_purple);
                break;
            case 9:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_teal);
                break;
            case 10:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_green);
                break;
            case 11:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_lime);
                break;
            case 12:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_orange);
                break;
            case 13:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_deep_purple);
                break;
            case 14:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_red);
                break;
            case 15:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_indigo);
                break;
            case 16:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_sky_blue);
                break;
            case 17:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_reddish_pink);
                break;
            case 18:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_navy_blue);
                break;
            case 19:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_orange);
                break;
            case 20:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_baby_pink);
                break;
            case 21:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_indigo_shade);
                break;
            case 22:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_green_shade);
                break;
            case 23:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_marron_shade_1);
                break;
            case 24:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_blue);
                break;
            case 25:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_cyan);
                break;
            case 26:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_mehendi_color);
                break;
            case 27:
                chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_purple);
                break;
        }
    }


    /**
     * Highlights the active combine button. With matchAllChips the AND button gets the theme's
     * tinted background and white text, otherwise the OR button does, and the other button gets
     * the plain relation background with the default black text. position is the theme colour
     * index, from 0 to 27; any other value leaves both buttons as they were.
     */
    private void styleRelationButtons(int position)
    {
        switch (position)
        {
            // Every case follows this pattern and differs only in the drawable chosen for the
            // active button.
            case 0:
                if (matchAllChips)
                {

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_accent);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_accent);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }

                break;
            case 1:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_pink);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));

                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_pink);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 2:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_amber);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_amber);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 3:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_blue_grey);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_blue_grey);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 4:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_cyan);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_cyan);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 5:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_yellow);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_yellow);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 6:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_blue);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_blue);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 7:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_green);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_green);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 8:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_purple);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_purple);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 9:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_teal);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_teal);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 10:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_green);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_green);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 11:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_lime);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_lime);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 12:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_orange);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_orange);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 13:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_deep_purple);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_deep_purple);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }

                break;
            case 14:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_red);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_red);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 15:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_indigo);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_indigo);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 16:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_sky_blue);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_sky_blue);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;
            case 17:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_reddish_pink);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_reddish_pink);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 18:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_navy_blue);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_navy_blue);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 19:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_orange);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_orange);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 20:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_baby_pink);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_baby_pink);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 21:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_indigo_shade);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_indigo_shade);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 22:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_green_shade);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_green_shade);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 23:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_marron_shade1);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_marron_shade1);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 24:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_blue);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_blue);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;


            case 25:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_cyan);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_cyan);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 26:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_mehandi_color);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_mehandi_color);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;

            case 27:
                if (matchAllChips)
                {
                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_purple);
                    relationAndText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));


                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background);
                    relationOrText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));


                } else
                {

                    relationOrText.setBackground(null);
                    relationOrText.setBackgroundResource(R.drawable.relation_background_transparent_color_light_purple);
                    relationOrText.setTextColor(relationAndText.getContext().getResources().getColor(R.color.white));

                    relationAndText.setBackground(null);
                    relationAndText.setBackgroundResource(R.drawable.relation_background);
                    relationAndText.setTextColor(relationOrText.getContext().getResources().getColor(R.color.project_default_black_color));
                }
                break;


        }

    }

    /**
     * Runs filterNotes off the main thread and then showSearchResults, reaching the fragment
     * through a weak reference. If the fragment has been collected, get returns null and each step
     * throws a NullPointerException that is printed, so nothing is shown.
     */
    private static class ReloadItemsTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private WeakReference<NotesFragment> reference;

        private ReloadItemsTask(NotesFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try {
                reference.get().showSearchResults();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public ArrayList<Item> doInBackground()
        {
            try {
                reference.get().filterNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Performs the same steps as ReloadItemsTask.
     */
    private static class ReloadItemsSimpleTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private WeakReference<NotesFragment> reference;

        private ReloadItemsSimpleTask(NotesFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try {
                reference.get().showSearchResults();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public ArrayList<Item> doInBackground()
        {
            try {
                reference.get().filterNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Performs the same steps as ReloadItemsTask; its reference field is final.
     */
    private static class ReloadItemsSafeTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private final WeakReference<NotesFragment> reference;

        private ReloadItemsSafeTask(NotesFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try {
                reference.get().showSearchResults();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public ArrayList<Item> doInBackground()
        {
            try {
                reference.get().filterNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The same filter-then-show steps. addSearchChip's close handler starts this class after one
     * of several chips is removed.
     */
    private static class ChipRemovedSearchTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private final WeakReference<NotesFragment> reference;

        private ChipRemovedSearchTask(NotesFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try {
                reference.get().showSearchResults();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public ArrayList<Item> doInBackground()
        {
            try {
                reference.get().filterNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Flips the stored ascending_order flag, sorts notesItems by date in the new direction and
     * saves it, all off the main thread. It then hides the progress bar and hands notesItems to
     * the adapter. Example: a stored false becomes true, so the list keeps the comparator's order
     * and is not reversed.
     */
    private static class SortNotesAscendingTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private final WeakReference<NotesFragment> reference;

        private SortNotesAscendingTask(NotesFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try
            {
                reference.get().loadProgressBar.setVisibility(View.GONE);
                reference.get().notesAdapter.setItems(reference.get().notesItems);
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        @Override
        public ArrayList<Item> doInBackground()
        {
            // Reads the stored flag rather than the field, so the toggle starts from the last
            // saved direction.
            reference.get().ascendingOrder = !reference.get().sharedPrefs.getBoolean("ascending_order", false);
            reference.get().prefsEditor.putBoolean("ascending_order", reference.get().ascendingOrder);
            reference.get().prefsEditor.apply();
            Collections.sort(reference.get().notesItems, new ItemDateComparator());
            if (!reference.get().ascendingOrder) {
                Collections.reverse(reference.get().notesItems);
            }
            try {
                // The new order is saved, so the next load reads the notes in the same order.
                ObjectStorage.saveObject(reference.get().notesFilePath, reference.get().notesItems);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Performs the same steps as SortNotesAscendingTask. The direction comes from flipping the
     * stored flag, not from the class name.
     */
    private static class SortNotesDescendingTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private final WeakReference<NotesFragment> reference;

        private SortNotesDescendingTask(NotesFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try
            {
                reference.get().loadProgressBar.setVisibility(View.GONE);
                reference.get().notesAdapter.setItems(reference.get().notesItems);
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        @Override
        public ArrayList<Item> doInBackground() {
            // The same toggle: a stored true becomes false, and the sorted list is reversed into
            // descending order.
            reference.get().ascendingOrder = !reference.get().sharedPrefs.getBoolean("ascending_order", false);
            reference.get().prefsEditor.putBoolean("ascending_order", reference.get().ascendingOrder);
            reference.get().prefsEditor.apply();
            Collections.sort(reference.get().notesItems, new ItemDateComparator());
            if (!reference.get().ascendingOrder) {
                Collections.reverse(reference.get().notesItems);
            }
            try {
                ObjectStorage.saveObject(reference.get().notesFilePath, reference.get().notesItems);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Like SortNotesAscendingTask, but it sorts searchResults and does not save anything; the
     * stored flag is still flipped.
     */
    private static class SortAllAscendingTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private final WeakReference<NotesFragment> reference;

        private SortAllAscendingTask(NotesFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try
            {
                reference.get().loadProgressBar.setVisibility(View.GONE);
                // The adapter shows the sorted results.
                reference.get().notesAdapter.setItems(reference.get().searchResults);
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        @Override
        public ArrayList<Item> doInBackground()
        {
            reference.get().ascendingOrder = !reference.get().sharedPrefs.getBoolean("ascending_order", false);
            reference.get().prefsEditor.putBoolean("ascending_order", reference.get().ascendingOrder);
            reference.get().prefsEditor.apply();
            Collections.sort(reference.get().searchResults, new ItemDateComparator());
            if (!reference.get().ascendingOrder) {
                Collections.reverse(reference.get().searchResults);
            }

            return null;
        }
    }


    /**
     * Performs the same steps as SortAllAscendingTask; the flipped stored flag sets the direction.
     */
    private static class SortAllDescendingTask extends TaskRunner.Task<ArrayList<Item>>
    {
        private final WeakReference<NotesFragment> reference;

        private SortAllDescendingTask(NotesFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(ArrayList<Item> result)
        {
            try
            {
                reference.get().loadProgressBar.setVisibility(View.GONE);
                reference.get().notesAdapter.setItems(reference.get().searchResults);
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        @Override
        public ArrayList<Item> doInBackground() {
            reference.get().ascendingOrder = !reference.get().sharedPrefs.getBoolean("ascending_order", false);
            reference.get().prefsEditor.putBoolean("ascending_order", reference.get().ascendingOrder);
            reference.get().prefsEditor.apply();
            Collections.sort(reference.get().searchResults, new ItemDateComparator());
            if (!reference.get().ascendingOrder) {
                Collections.reverse(reference.get().searchResults);
            }

            return null;
        }
    }

    /**
     * Builds the Drive name from "DiaryBackup", the current day as dd-MMM-yyyy in the device
     * locale, "/V" and backupVersion. It makes that name unique against files already listed on
     * Drive and hands it to uploadBackupFile. It runs on the background task, and the change to
     * the dialog message is posted to the main thread. Any error, including a failing listFiles
     * call, is printed and ends the attempt.
     */
    private void uploadBackup()
    {
        try {

            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            backupName = "DiaryBackup" + format.format(date) + "/V" + backupVersion;
            String folderName = backupName + ".zip";

            requireActivity().runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.setMessage("Uploading.....");

                } else
                {
                    if (progressDialog != null && !progressDialog.isShowing())
                    {
                        progressDialog.setMessage("Uploading.....");
                        progressDialog.show();
                    }
                }
            });


            FileList list = driveHelper.listFiles();
            // Name clashes are checked only when the listing returned files.
            if (list != null && list.getFiles().size() > 0)
            {

                ensureUniqueBackupName(folderName, list.getFiles());

            }


            // The name is passed without the .zip ending that the clash check compares against.
            uploadBackupFile(backupName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Raises backupVersion until folderName matches no listed file name, rebuilding backupName
     * each time and scanning again from the start. Example: with names ending in V1.zip and V2.zip
     * listed for today's prefix and backupVersion at 1, two rounds leave it at 3. The counter is
     * kept in the fragment, so a later upload by the same instance starts from the last value.
     */
    private void ensureUniqueBackupName(String folderName, List<com.google.api.services.drive.model.File> files) {
        for (int i = 0; i < files.size(); i++) {
            String actualName = files.get(i).getName();
            if (folderName.equals(actualName)) {
                backupVersion++;
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                backupName = "DiaryBackup" + format.format(date) + "/V" + backupVersion;
                folderName = backupName + ".zip";
                // The recursive call scans again with the new name, and the break stops the outer
                // loop from continuing with the old name.
                ensureUniqueBackupName(folderName, files);
                break;
            }
        }
    }


    /**
     * Starts the upload through DriveBackupHelper and returns without waiting. On success the
     * local zip is deleted; on failure the error message is shown in a long toast. Nothing happens
     * when the sign-in flow has not built a helper.
     */
    private void uploadBackupFile(String folderName)
    {
        try {
            if (driveHelper != null) {
                // The returned Task completes later, and its listeners run when the upload ends.
                Task<String> voidTask = driveHelper.uploadBackup(folderName, allFilesLayout.getContext());
                voidTask.addOnSuccessListener(taskResult -> {

                    if (new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").exists()) {
                        new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").delete();
                    }

                });

                voidTask.addOnFailureListener(e -> Toast.makeText(requireActivity(), e.getMessage(), Toast.LENGTH_LONG).show());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner task that runs zipAndUpload with no quota limit and hides the progress bar when it
     * reports failure. As a non-static inner class, it reads the fragment's fields directly.
     */
    private class DriveQuotaTask extends TaskRunner.Task<Boolean>
    {

        private DriveQuotaTask(NotesFragment fragment, Drive driveService)
        {
        }

        @Override
        public Boolean doInBackground()
        {
            boolean isSuccess = false;
            try
            {
                // no quota is known here, so the size check is skipped
                isSuccess = zipAndUpload(-1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return isSuccess;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Boolean result) {
            try
            {
                if (!result)
                {
                    // On failure only the progress bar is hidden; the progress dialog is not
                    // changed here.
                    loadProgressBar.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Returns a new fragment with no arguments bundle.
     */
    public static NotesFragment newInstance()
    {
        return new NotesFragment();
    }
}
