/*
 * Shows the reminders kept in a serialized list file and lets the user add, edit, delete, re-sort
 * and reload them, keeping that file and the scheduled alarms in step. onCreateView styles the
 * views and starts a load task. Its doInBackground finds the file, reads the list and raises the
 * id, request-code and notification-id counters; its onPostExecute builds the adapter, the
 * snackbar and the click handlers. Add and edit open ReminderEditActivity for a result, which
 * flows through onActivityResult and readResultIntent into applyLatestReminder and, for edits,
 * updateReminder. The flags restoredFromState and resultProcessStarted decide whether a returned
 * item is applied at once or after the first load that follows recreation.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.ReminderAdapter;
import app.util.DrawableTinter;
import app.reminder.compare.ReminderDateComparator;
import app.task.TaskRunner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velradex.diary.R;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.utils.ScreenUtils.WrapContentLinearLayoutManager;
import com.velradex.diary.reminder.MyReminderReceiver;
import com.velradex.diary.reminder.ReminderEditActivity;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;

/**
 * Receives edit and delete taps from ReminderAdapter through onEditReminder and onDeleteReminder.
 * Both identify rows by their position in `reminders`, so the adapter's row order and this list's
 * order must match.
 */
public class RemindersFragment extends Fragment implements ReminderAdapter.ReminderActionListener {
    /**
     * Request code used for every editor launch; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int RESULT_CODE_REMINDERS_EDIT = 189;

    private int scrollDy;
    private View colorView;
    RecyclerView recyclerView;
    ReminderAdapter adapter;
    ProgressBar progressBar;
    private TextView noRemindersText, noRemindersTextFirst, remindersListText,
            snackbarText;
    /**
     * Copied from the "ascending_order" preference before each sort or editor launch. When false,
     * lists are put in ReminderDateComparator order and then reversed.
     */
    boolean ascendingOrder = false;
    private RelativeLayout reminderListLayout;
    private FrameLayout emptyLayout, sortLayout;
    private SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private FloatingActionButton addButton;
    /**
     * Set only by the first load task's doInBackground. loadReminders, saveReminders and deletion
     * all read it, so they depend on that load having run.
     */
    private String remindersFilePath;
    /**
     * Highest unique id, notification id and request code known so far, passed to the editor in
     * add mode. They start at 0, 20 and 888, are raised from loaded items, and are overwritten by
     * editor results and by saved state.
     */
    private int maxUniqueNumber, maxNotificationId = 20, maxRequestCode = 888;
    /**
     * Scroll state read from the "rPosition" key after recreation. It is applied to the new layout
     * manager when the first load shows the list.
     */
    private Parcelable layoutState;
    private ImageView sortIcon;
    /**
     * `resultProcessStarted` is true from launching the editor until its result is applied.
     * `restoredFromState` is true from a recreation from saved state until the view's first load
     * has run.
     */
    private boolean editMode, fromEditReminder, resultProcessStarted, restoredFromState;
    /**
     * The most recent load, reload or sort task; onDestroyView cancels whichever one is stored
     * here.
     */
    private TaskRunner.Task<ArrayList<ReminderItem>> currentTask;
    /**
     * clickedPosition is the row last opened for editing. It survives recreation through the
     * "clickedPos" key, so updateReminder still targets that row.
     */
    private int fontSize, themeColourPosition, clickedPosition;
    private Typeface typeface;
    private Snackbar snackbar;
    /**
     * Item returned by the editor, held until applyLatestReminder or updateReminder has placed it
     * in the list, then reset to null.
     */
    private ReminderItem latestReminder;
    /**
     * Shared list passed to each new adapter. It stays null until a load finds saved items or
     * applyLatestReminder creates it for the first reminder.
     */
    ArrayList<ReminderItem> reminders = null;
    private CardView snackbarCard;

    public static RemindersFragment newInstance() {
        return new RemindersFragment();
    }

    /**
     * Asks for confirmation in a themed dialog before deleting the row at clickedPos. On
     * confirmation it cancels that reminder's alarm and removes the row from the adapter and the
     * list. It then saves the list, or deletes the file when the list is empty, and shows a
     * snackbar.
     */
    @SuppressLint("SetTextI18n")
    private void showDeleteDialog(int clickedPos) {
        try {
            Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = dialog.getWindow();
            if (window != null)
                window.setBackgroundDrawableResource(R.color.Transparent);

            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.delete_reminder_dialog, null);

            TextView dialogText = view.findViewById(R.id.dialog_text);
            TextView cancelText = view.findViewById(R.id.cancel_text);

            TextView eraseText = view.findViewById(R.id.erase_text);
            FrameLayout eraseTextLayout = view.findViewById(R.id.erase_text_layout);
            FrameLayout cancelTextLayout = view.findViewById(R.id.cancel_text_layout);

            RelativeLayout colorLayout = view.findViewById(R.id.colorLayout);
            RelativeLayout totalLayout = view.findViewById(R.id.total_layout);
            // The dialog box is as wide as the screen and half as high; for example, a 1080 px
            // wide screen gives a 1080 × 540 px box.
            int width = getResources().getDisplayMetrics().widthPixels;

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(width, width / 2);
            totalLayout.setLayoutParams(layoutParams);

            eraseText.setText("Delete");

            cancelText.setText("Cancel");
            dialogText.setText("Do you want to delete it ?");

            eraseText.setTextSize(fontSize);
            eraseText.setTypeface(typeface);

            cancelText.setTextSize(fontSize);
            cancelText.setTypeface(typeface);

            dialogText.setTextSize(fontSize);
            dialogText.setTypeface(typeface);

            // The header block and both buttons take the colour selected by themeColour_position,
            // matching the rest of the screen.
            Drawable drawableColor = colorLayout.getBackground();
            DrawableTinter.tint(drawableColor,
                    ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColourPosition]));

            eraseText.setTextColor(getResources().getColor(ThemeColours.
                    colourIds[themeColourPosition]));
            cancelText.setTextColor(getResources().getColor(ThemeColours.
                    colourIds[themeColourPosition]));

            dialog.setContentView(view);
            dialog.show();

            // Deletion runs 250 ms after the tap. By then `clickedPos` must still point to the
            // same row in `reminders`. A further tap before then finds the dialog dismissed and
            // deletes nothing more.
            eraseTextLayout.setOnClickListener(V -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (!dialog.isShowing()) return;
                    dialog.dismiss();
                    // A PendingIntent for the same receiver class and the reminder's request code
                    // matches the one created when the alarm was set, because Intent matching
                    // ignores extras. Cancelling it therefore drops that reminder's pending
                    // broadcast.
                    ReminderItem reminderItem = reminders.get(clickedPos);
                    Intent intent = new Intent(getActivity(), MyReminderReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                            reminderItem.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntent.cancel();
                    // The adapter row is removed before the list item, and both at the same index.
                    adapter.removeReminder(clickedPos);
                    reminders.remove(clickedPos);

                    // An empty list is stored as no file at all rather than as a saved empty list.
                    if (reminders.size() < 1) {
                        reminderListLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setClickable(true);
                        File file = new File(remindersFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        saveReminders(reminders);
                        emptyLayout.setVisibility(View.GONE);
                        emptyLayout.setClickable(false);
                        reminderListLayout.setVisibility(View.VISIBLE);
                        // The sort control appears only when there are at least two reminders to
                        // order.
                        if (reminders.size() > 1) {
                            sortLayout.setVisibility(View.VISIBLE);
                        } else {
                            sortLayout.setVisibility(View.GONE);
                        }
                    }

                    // The add button is hidden while the snackbar shows and comes back when the
                    // snackbar is dismissed 2000 ms later.
                    addButton.hide();

                    // snackbar and snackbarText are created by the first load's onPostExecute, so
                    // deletion depends on that load having finished.
                    snackbarText.setText(getString(R.string.deleted_successfully));
                    snackbar.show();

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        snackbar.dismiss();
                        addButton.show();
                    }, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250));

            // Cancel also waits 250 ms before dismissing, matching the delete button's delay.
            cancelTextLayout.setOnClickListener(view13 -> new Handler(Looper.getMainLooper()).postDelayed(() ->
                    dialog.dismiss(), 250));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the list file into `reminders` and returns that field. On a read or class error the
     * field keeps whatever it held before; in reloadReminders, that is the list it has just
     * cleared.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<ReminderItem> loadReminders() {
        try {
            reminders = (ArrayList<ReminderItem>) ObjectStorage.
                    loadObject(remindersFilePath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return reminders;
    }

    /**
     * Places latestReminder on screen after an editor result. With no list yet, it creates one
     * holding just that item, builds a new adapter and saves the file. With a list, after 500 ms
     * it either inserts the item at its sorted position or, when the editor was editing, hands it
     * to updateReminder at clickedPosition.
     */
    private void applyLatestReminder() {
        try {
            // The list area is shown first; the no-list branch below switches back to the empty
            // view when there is no item to add.
            emptyLayout.setVisibility(View.GONE);
            emptyLayout.setClickable(false);
            reminderListLayout.setVisibility(View.VISIBLE);

            if (reminders == null) {
                try {
                    if (latestReminder != null) {

                        reminders = new ArrayList<>();

                        reminders.add(latestReminder);

                        adapter = new ReminderAdapter(getActivity(), reminders
                                , 0);
                        adapter.setListener(this);

                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
                                getActivity(), RecyclerView.VERTICAL, false));
                        recyclerView.setAdapter(adapter);

                        saveReminders(reminders);

                        latestReminder = null;
                    } else {
                        reminderListLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // fromEditReminder comes from the editor's result extras and separates an edit of
                // an existing row from a new reminder.
                if (!fromEditReminder) {

                    int delayMilli = 500;

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            if (latestReminder != null) {
                                // The new item is appended, the whole list is re-sorted in the
                                // preferred direction, and the item's index is found with indexOf,
                                // which uses ReminderItem.equals. For example, with three saved
                                // items, if it sorts to index 1 the adapter inserts at 1 and the
                                // view scrolls there.
                                reminders.add(latestReminder);

                                ascendingOrder = preferences.getBoolean("ascending_order", false);
                                Collections.sort(reminders, new ReminderDateComparator());
                                if (!ascendingOrder) Collections.reverse(reminders);

                                int indexItem = reminders.indexOf(latestReminder);

                                try {
                                    adapter.addReminder(indexItem, latestReminder);
                                    recyclerView.scrollToPosition(indexItem);
                                    saveReminders(reminders);
                                    if (reminders.size() > 1) {
                                        sortLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        sortLayout.setVisibility(View.GONE);
                                    }
                                    latestReminder = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, delayMilli);
                } else {
                    try {
                        int delayMilli = 500;

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (latestReminder != null) {

                                updateReminder(latestReminder, clickedPosition);

                            }
                        }, delayMilli);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cleared here, before the delayed insert or update has run. A state save within those
            // 500 ms records the result as already applied.
            resultProcessStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the editor's returned item and counters into fields, then applies the item. It skips
     * that step when the fragment was recreated and its first load has not yet run.
     */
    private void readResultIntent(Intent data) {
        try {
            if (data != null) {
                latestReminder = (ReminderItem) data.
                        getSerializableExtra("latestReminder");
            }

            if (data != null && data.getExtras() != null) {
                fromEditReminder = data.getExtras().
                        getBoolean("fromEditReminder");

                int reminderUniqueNumber = data.getExtras().
                        getInt("reminder_id_assigned", 0);
                int requestCode = data.getExtras().
                        getInt("request_id_assigned", 888);
                int notificationId = data.getExtras().
                        getInt("notification_id_assigned", 20);


                // Each counter is taken only when its extra is above the default floor of 0, 888
                // or 20, so a missing extra leaves the current value. For example,
                // request_id_assigned 901 sets maxRequestCode to 901, while a missing one yields
                // 888 and changes nothing. A value above the floor replaces the counter even when
                // it is lower than the current one.
                if (reminderUniqueNumber > 0) {
                    maxUniqueNumber = reminderUniqueNumber;
                }

                if (requestCode > 888) {
                    maxRequestCode = requestCode;
                }
                if (notificationId > 20) {
                    maxNotificationId = notificationId;
                }

            }

            // After recreation the list and views are not ready yet. The first load's
            // onPostExecute applies the item instead, because it finds resultProcessStarted and
            // restoredFromState both true.
            if (!restoredFromState) {
                applyLatestReminder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list to remindersFilePath; a write failure is only printed.
     */
    final void saveReminders(ArrayList<ReminderItem> list) {
        try {
            ObjectStorage.saveObject(remindersFilePath, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an OK result with data from the reminder editor is handled; anything else leaves
     * latestReminder and the list untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE_REMINDERS_EDIT
                && resultCode == Activity.RESULT_OK && data != null) {
            try {
                readResultIntent(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Styles the screen from preferences and restores the counters and scroll state after
     * recreation. It then starts the load task that fills the list and wires the click handlers.
     * The root view is returned even if setup throws part-way.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_reminders_showing,
                container, false);
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            preferencesEditor = preferences.edit();
            progressBar = rootView.findViewById(R.id.load_progress_bar);

            addButton = rootView.findViewById(R.id.add_reminder);

            colorView = rootView.findViewById(R.id.colorView);

            sortIcon = rootView.findViewById(R.id.high_to_low_icon);

            reminderListLayout = rootView.findViewById(R.id.reminder_recyclerview_layout);
            emptyLayout = rootView.findViewById(R.id.no_reminders_layout_frame);
            noRemindersText = rootView.findViewById(R.id.no_reminders_text);
            noRemindersTextFirst = rootView.findViewById(R.id.no_reminders_text_first);
            recyclerView = rootView.findViewById(R.id.reminder_recyclerview);

            // Turning off change animations stops rows rebound by updateReminder from
            // cross-fading. The cast relies on the default item animator being a
            // SimpleItemAnimator.
            SimpleItemAnimator itemAnimator =
                    (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);

            sortLayout = rootView.findViewById(R.id.sortFrameLayout);
            remindersListText = rootView.findViewById(R.id.reminders_list_text);

            // Defaults are theme colour 0, font size 14 and font style 0. The two positions select
            // entries of ThemeColours.colourIds and FontFiles.fontFileNames.
            themeColourPosition = preferences.getInt("themeColour_position", 0);
            fontSize = preferences.getInt("font_size", 14);
            typeface = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[preferences.getInt("font_style_clicked_position", 0)]);

            Drawable drawableSortFav = sortIcon.getDrawable();
            DrawableTinter.tint(drawableSortFav,
                    ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColourPosition]));

            noRemindersText.setTextSize(fontSize);
            noRemindersText.setTypeface(typeface);

            // The secondary empty-state text is one step smaller: 16→14, 14→12, 12→10, 10→9. Any
            // other size leaves it at its layout size.
            if (fontSize == 16) {
                noRemindersTextFirst.setTextSize(14);
            } else if (fontSize == 14) {
                noRemindersTextFirst.setTextSize(12);
            } else if (fontSize == 12) {
                noRemindersTextFirst.setTextSize(10);
            } else if (fontSize == 10) {
                noRemindersTextFirst.setTextSize(9);
            }

            noRemindersTextFirst.setTypeface(typeface);

            noRemindersText.setTextColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));
            noRemindersTextFirst.setTextColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));

            remindersListText.setTextSize(fontSize);
            remindersListText.setTypeface(typeface);

            remindersListText.setTextColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));

            colorView.setBackgroundColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));

            Drawable drawableProgress = progressBar.getIndeterminateDrawable();
            DrawableTinter.tint(drawableProgress, getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));

            // Restores the values onSaveInstanceState wrote and marks the instance as recreated,
            // so that readResultIntent defers to the first load.
            if (savedInstanceState != null) {
                restoredFromState = true;
                layoutState = savedInstanceState.getParcelable("rPosition");

                maxUniqueNumber = savedInstanceState.getInt("currentMaxUniqueNumber");
                maxRequestCode = savedInstanceState.getInt("currentMaxRequestCode");
                maxNotificationId = savedInstanceState.getInt("currentMaxNotificationId");

                clickedPosition = savedInstanceState.getInt("clickedPos");

                resultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted");
            }

            // First load. doInBackground sets the file path, loads the list and raises the
            // counters, then returns null; onPostExecute reads the `reminders` field rather than
            // its argument.
            currentTask = new TaskRunner.Task<ArrayList<ReminderItem>>() {

                @Override
                public ArrayList<ReminderItem> doInBackground() {
                    try {
                        // The file ends up at <external files
                        // dir>/DiaryApp/DiaryAppData/RemindersContent/Reminders; mkdirs creates
                        // any missing directories along the way.
                        File file = new File(reminderListLayout.getContext()
                                .getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
                        if (!(file.exists())) {
                            file.mkdirs();
                        }
                        File  remindersAppDataContent = new File(file,
                                "/DiaryAppData/RemindersContent/");
                        if (!remindersAppDataContent.exists()) {
                            remindersAppDataContent.mkdirs();
                        }

                        File remindersFile = new File(remindersAppDataContent,
                                "Reminders");

                        remindersFilePath = remindersFile.getPath();

                        // The loaded list is shown in its saved order; no sort runs here.
                        ascendingOrder = preferences.getBoolean("ascending_order", false);

                        reminders = loadReminders();

                        // Raises each counter to the largest value among the saved items so the
                        // editor can hand out numbers above them. For example, request codes 890
                        // and 905 with a current 888 give 905.
                        if (reminders != null && reminders.size() > 0) {
                            //finding max unique number,
                            //  request code and notification id
                            for (ReminderItem reminderItem : reminders) {
                                if (reminderItem.getUniqueId() > maxUniqueNumber) {
                                    maxUniqueNumber = reminderItem.getUniqueId();
                                }
                                if (reminderItem.getRequestCode() > maxRequestCode) {
                                    maxRequestCode = reminderItem.getRequestCode();
                                }
                                if (reminderItem.getNotificationId() > maxNotificationId) {
                                    maxNotificationId = reminderItem.getNotificationId();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;

                }

                @SuppressWarnings("ConstantConditions")
                @Override
                public void onPostExecute(ArrayList<ReminderItem> result) {
                    try {
                        // Both areas are hidden first, and exactly one of the list or the empty
                        // view is shown below.
                        progressBar.setVisibility(View.GONE);
                        reminderListLayout.setVisibility(View.GONE);

                        if (reminders != null && reminders.size() > 0) {
                            if (reminders.size() > 1) {
                                sortLayout.setVisibility(View.VISIBLE);
                            } else {
                                sortLayout.setVisibility(View.GONE);
                            }

                            reminderListLayout.setVisibility(View.VISIBLE);
                            adapter = new ReminderAdapter(getActivity(), reminders
                                    , 1);
                            adapter.setListener(RemindersFragment.this);

                            recyclerView.setHasFixedSize(true);

                            LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                                    getActivity(), RecyclerView.VERTICAL, false);

                            recyclerView.setLayoutManager(layoutManager);

                            recyclerView.setAdapter(adapter);

                            // The scroll position from before recreation is applied only after the
                            // adapter and layout manager exist.
                            if (layoutState != null) {
                                layoutManager.onRestoreInstanceState(layoutState);
                            }

                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setClickable(true);
                        }

                        // Applies an editor result that arrived while the recreated fragment was
                        // still loading. restoredFromState is then cleared so later results are
                        // applied directly.
                        if (resultProcessStarted && restoredFromState) {
                            applyLatestReminder();
                        }
                        restoredFromState = false;

                        // One snackbar is built per view and reused by deletion and reload. Its
                        // own text is hidden and a themed card layout is inserted at index 0, with
                        // snackbarText set for each message. The cast relies on Snackbar's view
                        // being a SnackbarLayout, a FrameLayout subclass.
                        snackbar = Snackbar.make(requireActivity().findViewById
                                        (android.R.id.content)
                                , getString(R.string.deleted_successfully)
                                , Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        FrameLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbarView;

                        View customSnackbar = snackbar.getView();
                        customSnackbar.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.Transparent));

                        TextView textView = customSnackbar.findViewById
                                (R.id.snackbar_text);
                        textView.setVisibility(View.INVISIBLE);

                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams")
                        View snackView = layoutInflater.
                                inflate(R.layout.snackbar_layout, null);

                        snackbarText = snackView.findViewById(R.id.snackbar_textview);
                        snackbarCard = snackView.findViewById(R.id.snackbar_textview_layout);
                        snackbarCard.setCardBackgroundColor(getResources().
                                getColor(ThemeColours.colourIds[themeColourPosition]));
                        snackbarText.setTypeface(typeface);

                        snackbarLayout.setPadding(10, 10
                                , 10, 10);
                        snackbarLayout.addView(snackView, 0);

                        // Tapping the empty view opens the editor in add mode with the current
                        // counters. resultProcessStarted is set after the launch so a recreation
                        // during editing is remembered.
                        emptyLayout.setOnClickListener(V -> {
                            try {
                                editMode = false;
                                ascendingOrder = preferences.getBoolean("ascending_order", false);
                                Intent intent = new Intent(getActivity(),
                                        ReminderEditActivity.class);
                                intent.putExtra("reminders_edit", editMode);
                                intent.putExtra("sort", ascendingOrder);
                                intent.putExtra("reminder_unique_number", maxUniqueNumber);
                                intent.putExtra("reminder_request_code", maxRequestCode);
                                intent.putExtra("reminder_notification_id", maxNotificationId);
                                startActivityForResult(intent, RESULT_CODE_REMINDERS_EDIT);
                                resultProcessStarted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Scrolling down hides the add button and scrolling up shows it again.
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                scrollDy = dy;
                                if (dy > 0 && addButton.getVisibility() == View.VISIBLE) {
                                    addButton.hide();
                                } else if (dy < 0 && addButton.getVisibility() != View.VISIBLE) {
                                    addButton.show();
                                }
                            }
                        });

                        // With no list loaded, the tap does nothing. Otherwise the current
                        // preference picks the task: false starts SortAscendingTask and true
                        // starts SortDescendingTask. Each gets a SortHolder around this fragment
                        // and is stored as currentTask so onDestroyView can cancel it.
                        sortLayout.setOnClickListener(V -> {
                            ascendingOrder = preferences.getBoolean("ascending_order", false);
                            if (!ascendingOrder) {
                                if (reminders == null) {
                                    return;
                                }

                                progressBar.setVisibility(View.VISIBLE);

                                currentTask = new SortAscendingTask(new SortHolder(RemindersFragment.this));
                                TaskRunner.execute(currentTask);
                            } else {
                                if (reminders == null) {
                                    return;
                                }

                                progressBar.setVisibility(View.VISIBLE);
                                currentTask = new SortDescendingTask(new SortHolder(RemindersFragment.this));
                                TaskRunner.execute(currentTask);
                            }
                        });

                        addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                                ThemeColours.colourIds[themeColourPosition])));
                        // Same add-mode launch as the empty view, after a 250 ms delay.
                        addButton.setOnClickListener(V -> new Handler(Looper.getMainLooper()).
                                postDelayed(() -> {
                                    try {
                                        editMode = false;
                                        ascendingOrder = preferences.getBoolean("ascending_order", false);
                                        Intent intent = new Intent(getActivity(),
                                                ReminderEditActivity.class);
                                        intent.putExtra("reminders_edit", editMode);
                                        intent.putExtra("sort", ascendingOrder);

                                        intent.putExtra("reminder_unique_number", maxUniqueNumber);
                                        intent.putExtra("reminder_request_code", maxRequestCode);
                                        intent.putExtra("reminder_notification_id", maxNotificationId);

                                        startActivityForResult(intent, RESULT_CODE_REMINDERS_EDIT);
                                        resultProcessStarted = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, 250));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Until this task's onPostExecute finishes, the snackbar, the click handlers and the
            // list are not set up.
            TaskRunner.execute(currentTask);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Cancels the stored task and empties the list's contents. The list object itself stays in
     * `reminders`, and the next onCreateView loads it again from the file.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (currentTask != null) {
                currentTask.cancel(true);
            }
            if (reminders != null) {
                reminders.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-reads font size, font style and theme colour and re-applies them to the themed views, the
     * snackbar card and the adapter rows. It does nothing before onCreateView has set preferences,
     * needs the snackbar card from the first load, and lets exceptions reach the caller.
     */
    public void refreshTheme() {
        if (preferences != null) {
            fontSize = preferences.getInt("font_size", 14);
            typeface = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[preferences.getInt
                            ("font_style_clicked_position", 0)]);
            themeColourPosition = preferences.getInt("themeColour_position", 0);
            colorView.setBackgroundColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));

            addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition])));

            noRemindersText.setTextSize(fontSize);

            if (fontSize == 16) {
                noRemindersTextFirst.setTextSize(14);
            } else if (fontSize == 14) {
                noRemindersTextFirst.setTextSize(12);
            } else if (fontSize == 12) {
                noRemindersTextFirst.setTextSize(10);
            } else if (fontSize == 10) {
                noRemindersTextFirst.setTextSize(9);
            }

            noRemindersText.setTypeface(typeface);
            noRemindersTextFirst.setTypeface(typeface);

            noRemindersText.setTextColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));
            noRemindersTextFirst.setTextColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));

            Drawable drawableSort = sortIcon.getDrawable();
            DrawableTinter.tint(drawableSort,
                    ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColourPosition]));
            remindersListText.setTextSize(fontSize);
            remindersListText.setTypeface(typeface);

            remindersListText.setTextColor(getResources().getColor(
                    ThemeColours.colourIds[themeColourPosition]));
            snackbarCard.setCardBackgroundColor(getResources().
                    getColor(ThemeColours.colourIds[themeColourPosition]));
            snackbarText.setTypeface(typeface);

            if (adapter != null) {
                adapter.applyStyle(fontSize, typeface, themeColourPosition);
                // notifyDataSetChanged rebinds every row so the style set by applyStyle becomes
                // visible.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the same style refresh as refreshTheme, then empties the in-memory list and the
     * adapter and shows the empty view. The list file is neither deleted nor rewritten here.
     */
    public void clearReminderList() {
        try {
            if (preferences != null) {
                fontSize = preferences.getInt("font_size", 14);
                typeface = Typeface.createFromAsset(requireActivity().getAssets(),
                        "fonts/" + FontFiles.fontFileNames[preferences.getInt
                                ("font_style_clicked_position", 0)]);
                themeColourPosition = preferences.getInt("themeColour_position", 0);
                colorView.setBackgroundColor(getResources().getColor(
                        ThemeColours.colourIds[themeColourPosition]));

                addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                        ThemeColours.colourIds[themeColourPosition])));

                noRemindersText.setTextSize(fontSize);

                if (fontSize == 16) {
                    noRemindersTextFirst.setTextSize(14);
                } else if (fontSize == 14) {
                    noRemindersTextFirst.setTextSize(12);
                } else if (fontSize == 12) {
                    noRemindersTextFirst.setTextSize(10);
                } else if (fontSize == 10) {
                    noRemindersTextFirst.setTextSize(9);
                }

                noRemindersText.setTypeface(typeface);
                noRemindersTextFirst.setTypeface(typeface);

                noRemindersText.setTextColor(getResources().getColor(
                        ThemeColours.colourIds[themeColourPosition]));
                noRemindersTextFirst.setTextColor(getResources().getColor(
                        ThemeColours.colourIds[themeColourPosition]));

                Drawable drawableSort = sortIcon.getDrawable();
                DrawableTinter.tint(drawableSort,
                        ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeColourPosition]));
                remindersListText.setTextSize(fontSize);
                remindersListText.setTypeface(typeface);

                remindersListText.setTextColor(getResources().getColor(
                        ThemeColours.colourIds[themeColourPosition]));
                snackbarCard.setCardBackgroundColor(getResources().
                        getColor(ThemeColours.colourIds[themeColourPosition]));
                snackbarText.setTypeface(typeface);

                if (reminders != null) reminders.clear();

                if (adapter != null) adapter.clearReminders();

                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setClickable(true);
                reminderListLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy; it may be null before anything is loaded.
     */
    public ArrayList<ReminderItem> getReminders() {
        return reminders;
    }

    /**
     * Ignores items and deletes from this fragment's own list at clickedPos.
     */
    @Override
    public void onDeleteReminder(ArrayList<ReminderItem> items, int clickedPos) {
        showDeleteDialog(clickedPos);
    }

    /**
     * Saves the counters, the edited row, the result flag and the list's scroll state under the
     * keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("currentMaxUniqueNumber", maxUniqueNumber);
            outState.putInt("currentMaxNotificationId", maxNotificationId);
            outState.putInt("currentMaxRequestCode", maxRequestCode);

            outState.putInt("clickedPos", clickedPosition);

            outState.putBoolean("isResultProcessStarted", resultProcessStarted);

            if (recyclerView.getLayoutManager() != null) {
                outState.putParcelable("rPosition",
                        recyclerView.getLayoutManager().onSaveInstanceState());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the list file, rebuilds the adapter, re-registers each reminder's alarm according
     * to its type and reports "data updated" in the snackbar. If the result step throws, it shows
     * an error snackbar instead. Needs remindersFilePath and the snackbar from the first load.
     */
    public void reloadReminders() {
        try {
            reminderListLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            currentTask = new TaskRunner.Task<ArrayList<ReminderItem>>() {

                @Override
                public ArrayList<ReminderItem> doInBackground() {

                    // The old list is emptied first. If loadReminders then fails, `reminders`
                    // stays as this empty list and the empty view is shown.
                    if (reminders != null) {
                        reminders.clear();
                    }
                    reminders = loadReminders();

                    // Raises the counters the same way as the first load.
                    if (reminders != null && reminders.size() > 0) {
                        //finding max unique number,
                        //  request code and notification id
                        for (ReminderItem reminderItem : reminders) {
                            if (reminderItem.getUniqueId() > maxUniqueNumber) {
                                maxUniqueNumber = reminderItem.getUniqueId();
                            }
                            if (reminderItem.getRequestCode() > maxRequestCode) {
                                maxRequestCode = reminderItem.getRequestCode();
                            }
                            if (reminderItem.getNotificationId() > maxNotificationId) {
                                maxNotificationId = reminderItem.getNotificationId();
                            }
                        }
                    }

                    return null;

                }

                @SuppressWarnings("ConstantConditions")
                @Override
                public void onPostExecute(ArrayList<ReminderItem> result) {
                    try {
                        progressBar.setVisibility(View.GONE);

                        if (reminders != null && reminders.size() > 0) {
                            try {
                                if (reminders.size() > 1) {
                                    sortLayout.setVisibility(View.VISIBLE);
                                } else {
                                    sortLayout.setVisibility(View.GONE);
                                }

                                reminderListLayout.setVisibility(View.VISIBLE);

                                adapter = new ReminderAdapter(getActivity(), reminders, 1);
                                adapter.setListener(RemindersFragment.this);

                                recyclerView.setHasFixedSize(true);
                                // Keeps up to 10 off-screen rows bound before recycling them.
                                recyclerView.setItemViewCacheSize(10);
                                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
                                        getActivity(), RecyclerView.VERTICAL, false));
                                recyclerView.setAdapter(adapter);
                                if (reminders.size() != 0) {
                                    // re-register the alarms of the reloaded reminders
                                    for (int i = 0; i < reminders.size(); i++) {
                                        // Each alarm uses the reminder's request code with
                                        // FLAG_UPDATE_CURRENT, so it matches any earlier
                                        // PendingIntent for the same code and receiver. Setting an
                                        // alarm with a matching PendingIntent replaces the old
                                        // alarm rather than adding a second one.
                                        Intent intent = new Intent(getActivity()
                                                , MyReminderReceiver.class);
                                        intent.putExtra("message", reminders.get(i).getReminder_title());
                                        intent.putExtra("notification_id", reminders.get(i).getNotificationId());

                                        PendingIntent alarmIntent;
                                        AlarmManager alarmManager;

                                        // The type string must match one of these four cases
                                        // exactly; any other type schedules nothing.
                                        switch (reminders.get(i).getReminder_type()) {
                                            case "Only once":
                                                // A one-time reminder is set again at its stored
                                                // time only if it has not fired; fired ones are
                                                // skipped. Each rescheduled reminder shows a short
                                                // toast.
                                                if (!reminders.get(i).isAlarmFired()) {
                                                    Toast.makeText(getActivity(), "Reset reminders", Toast.LENGTH_SHORT).show();
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);

                                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminders.get(i).getAlarmTime(), alarmIntent);

                                                }
                                                break;
                                            // If not fired, it repeats daily from the stored alarm
                                            // time. If fired, the next run is the stored date and
                                            // time plus one day; for example, a reminder stored
                                            // for 09:30 on some day is set for 09:30 the following
                                            // day and then repeats every day.
                                            case "Daily":
                                                if (!reminders.get(i).isAlarmFired()) {
                                                    Toast.makeText(getActivity(), "Reset reminders", Toast.LENGTH_SHORT).show();
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);

                                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminders.get(i).getAlarmTime()
                                                            , AlarmManager.INTERVAL_DAY, alarmIntent);
                                                } else {
                                                    Calendar nextAlarmCalendar = Calendar.getInstance();
                                                    nextAlarmCalendar.set(Calendar.HOUR_OF_DAY, reminders.get(i).getDate_string().get(Calendar.HOUR_OF_DAY));
                                                    nextAlarmCalendar.set(Calendar.MINUTE, reminders.get(i).getDate_string().get(Calendar.MINUTE));
                                                    nextAlarmCalendar.set(Calendar.SECOND, 0);
                                                    nextAlarmCalendar.set(Calendar.DATE, reminders.get(i).getDate_string().get(Calendar.DATE));
                                                    nextAlarmCalendar.set(Calendar.MONTH, reminders.get(i).getDate_string().get(Calendar.MONTH));
                                                    nextAlarmCalendar.set(Calendar.YEAR, reminders.get(i).getDate_string().get(Calendar.YEAR));
                                                    nextAlarmCalendar.add(Calendar.DATE, 1);
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmCalendar.getTimeInMillis()
                                                            , AlarmManager.INTERVAL_DAY, alarmIntent);
                                                }
                                                break;
                                            // Fired weekly reminders take the stored weekday and
                                            // time within the current week and move one week
                                            // ahead. For example, a Monday 18:00 reminder checked
                                            // mid-week is set for Monday 18:00 of the next week,
                                            // then repeats every 7 days.
                                            case "Weekly":
                                                if (!reminders.get(i).isAlarmFired()) {
                                                    Toast.makeText(getActivity(), "Reset reminders", Toast.LENGTH_SHORT).show();
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);

                                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminders.get(i).getAlarmTime()
                                                            , AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                                                } else {
                                                    Calendar nextAlarmCalendar = Calendar.getInstance();
                                                    nextAlarmCalendar.set(Calendar.HOUR_OF_DAY, reminders.get(i).getDate_string().get(Calendar.HOUR_OF_DAY));
                                                    nextAlarmCalendar.set(Calendar.MINUTE, reminders.get(i).getDate_string().get(Calendar.MINUTE));
                                                    nextAlarmCalendar.set(Calendar.SECOND, 0);
                                                    nextAlarmCalendar.set(Calendar.DAY_OF_WEEK, reminders.get(i).getDate_string().get(Calendar.DAY_OF_WEEK));
                                                    nextAlarmCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmCalendar.getTimeInMillis()
                                                            , AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                                                }
                                                break;
                                            // The repeat interval is the gap between the stored
                                            // month alarm time and the stored alarm time. In the
                                            // fired case the current month is kept, the stored
                                            // day, year and time are set, and one month is added;
                                            // for example, day 15 at 08:00 becomes day 15 at 08:00
                                            // next month.
                                            case "Monthly":
                                                if (!reminders.get(i).isAlarmFired()) {
                                                    Toast.makeText(getActivity(), "Reset reminders", Toast.LENGTH_SHORT).show();
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);

                                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminders.get(i).getAlarmTime()
                                                            , reminders.get(i).getMonthAlarmTime() - reminders.get(i).getAlarmTime(), alarmIntent);
                                                } else {
                                                    Calendar nextAlarmCalendar = Calendar.getInstance();
                                                    nextAlarmCalendar.set(Calendar.HOUR_OF_DAY, reminders.get(i).getDate_string().get(Calendar.HOUR_OF_DAY));
                                                    nextAlarmCalendar.set(Calendar.MINUTE, reminders.get(i).getDate_string().get(Calendar.MINUTE));
                                                    nextAlarmCalendar.set(Calendar.SECOND, 0);
                                                    nextAlarmCalendar.set(Calendar.DATE, reminders.get(i).getDate_string().get(Calendar.DATE));
                                                    nextAlarmCalendar.set(Calendar.YEAR, reminders.get(i).getDate_string().get(Calendar.YEAR));
                                                    nextAlarmCalendar.add(Calendar.MONTH, 1);
                                                    alarmIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(i).getRequestCode(), intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmCalendar.getTimeInMillis()
                                                            , reminders.get(i).getMonthAlarmTime() - reminders.get(i).getAlarmTime(), alarmIntent);
                                                }

                                                break;
                                        }
                                    }
                                }
                                snackbarText.setText(getString(R.string.data_updated));
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                reminderListLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setClickable(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        // On failure the progress bar is hidden, an error message shows for 2000
                        // ms, and the add button is shown again.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        snackbarText.setText(getString(R.string.exception_came));
                        snackbar.show();
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            snackbar.dismiss();
                            addButton.show();
                        }, 2000);
                    }

                }
            };

            TaskRunner.execute(currentTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the edited values into the existing list item in place. If the date is unchanged,
     * only its row is rebound; if it changed, the list is re-sorted and the row animated to its
     * new place. On success the list is saved and latestReminder cleared.
     */
    public void updateReminder(ReminderItem reminderItem,
                               int position) {

        try {
            ReminderItem oldReminder = reminders.get(position);
            // oldDate is read before setDate_string overwrites it; comparing it with the new date
            // decides whether a re-sort is needed.
            long oldDate = oldReminder.getDate_string().getTimeInMillis();
            long newDate =
                    Objects.requireNonNull(reminderItem).getDate_string().
                            getTimeInMillis();


            // Only these fields are copied; other fields of the old item, such as its alarm times
            // and fired flag, keep their values.
            oldReminder.setReminder_title(reminderItem.getReminder_title());
            oldReminder.setTime(reminderItem.getTime());
            oldReminder.setDate(reminderItem.getDate());
            oldReminder.setDate_string(reminderItem.getDate_string());
            oldReminder.setNotificationId(reminderItem.getNotificationId());
            oldReminder.setRequestCode(reminderItem.getRequestCode());
            oldReminder.setReminder_type(reminderItem.getReminder_type());
            oldReminder.setUniqueId(reminderItem.getUniqueId());


            if (oldDate != newDate) {

                ascendingOrder = preferences.getBoolean("ascending_order", false);
                Collections.sort(reminders, new ReminderDateComparator());
                if (!ascendingOrder) Collections.reverse(reminders);

                // After sorting, the item is found again by unique id; if nothing matches, newPos
                // stays 0.
                int newPos = 0;
                for (int i = 0; i < reminders.size(); i++) {
                    if (reminders.get(i).getUniqueId() == reminderItem.getUniqueId()) {
                        newPos = i;
                        break;
                    }
                }
                int actualPos = newPos;

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        // If the item keeps its index, only that row is rebound.
                        if (actualPos == position) {
                            adapter.updateReminder(position, reminderItem);
                            saveReminders(reminders);
                            latestReminder = null;
                        } else {
                            adapter.updateReminder(position, reminderItem);
                            int nxtPos;
                            // The scroll target is one row past the destination in the direction
                            // of travel, clamped to the list, so the destination row is on screen
                            // before the move. For example, moving from 5 to 2 scrolls to 1.
                            // Moving from 2 to 5 in an 8-row list scrolls to 6; a move to 7 would
                            // clamp 8 to 7.
                            if (position > actualPos) {
                                nxtPos = actualPos - 1;
                                if (nxtPos < 0) nxtPos = 0;
                            } else {
                                nxtPos = actualPos + 1;
                                if (nxtPos > reminders.size() - 1) nxtPos = reminders.size() - 1;
                            }
                            recyclerView.scrollToPosition(nxtPos);
                            // 300 ms after the scroll, the adapter is told of the move and moves
                            // the item, then the list is saved. Counting the 500 ms in
                            // applyLatestReminder, this runs about 1100 ms after the result
                            // arrives.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                try {
                                    adapter.notifyItemMoved(position, actualPos);
                                    adapter.moveReminder(position, actualPos, reminderItem);
                                    saveReminders(reminders);
                                    latestReminder = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 300);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 300);
            } else {
                // Same date: the row is rebound after 1000 ms, while the list is saved and
                // latestReminder cleared at once.
                new Handler(Looper.getMainLooper()).postDelayed(() -> adapter.updateReminder(position, reminderItem), 1000);
                try {
                    saveReminders(reminders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                latestReminder = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the editor in edit mode for the tapped row, passing its position and the sort
     * preference but not the counters. clickedPosition is kept for updateReminder and for saved
     * state.
     */
    @Override
    public void onEditReminder(ArrayList<ReminderItem> items, int clickedPos) {
        try {
            clickedPosition = clickedPos;
            ascendingOrder = preferences.getBoolean("ascending_order", false);
            editMode = true;
            Intent intent = new Intent(getActivity(), ReminderEditActivity.class);
            intent.putExtra("reminders_edit", editMode);
            intent.putExtra("sort", ascendingOrder);
            intent.putExtra("position", clickedPos);
            startActivityForResult(intent, RESULT_CODE_REMINDERS_EDIT);
            resultProcessStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
