/*
 * Lets the user create or edit a repeating reminder: a title, a start date and time, and a daily,
 * weekly or monthly repeat. The chosen moment lives in the shared Calendar currentTime, which the
 * date picker, the time picker, the restore path and the save handler all read and write.
 * repeatType records the checked radio button: 1 daily, 2 weekly, any other value monthly. In edit
 * mode the stored reminder list is read from a file and the clicked entry fills the form; in
 * create mode the arguments supply fresh ids. Saving builds a ReminderItem, schedules a repeating
 * AlarmManager broadcast to MyReminderReceiver under the item's request code, and hands the item
 * back to the host activity as its result before finishing it.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.util.DrawableTinter;
import app.task.TaskRunner;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.velradex.diary.R;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.reminder.MyReminderReceiver;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.KeyboardVisibilityListener;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnDateSetListener so the calendar date picker opened from dateButton reports the
 * picked date back to onDateSet on this fragment.
 */
public class ReminderRepeatFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener {


    /**
     * These radios show the themed drawables set on them, so every place that changes repeatType
     * also swaps all three button drawables to keep the icons in step.
     */
    private RadioButton dailyButton, weeklyButton, monthlyButton;
    private Button dateButton, timeButton;
    private EditText titleInput;
    private TimePickerDialog timePickerDialog;
    /**
     * The reminder's start moment. It must be non-null before setDateAndTime, setTimeText, either
     * picker or the save handler runs. onCreateView assigns it from Calendar.getInstance, the
     * saved bundle or the edited item.
     */
    private Calendar currentTime;
    /**
     * Copies of currentTime's hour and minute that the save handler uses to build the alarm
     * Calendar. setDateAndTime and the time picker callback refresh them.
     */
    private int hourOfDay, minuteOfDay;
    /**
     * Starts at 1 so a new reminder defaults to daily, matching the radio that onCreateView checks
     * in create mode.
     */
    private int repeatType = 1;
    /**
     * dateString is the lower-cased US medium date shown on dateButton, and timeString is the
     * HH:mm text on timeButton. onSaveInstanceState writes both.
     */
    private String dateString, timeString;
    /**
     * Replaced on every loadReminders call. Index clickedPosition picks the reminder being edited,
     * both when filling the form and when saving.
     */
    private ArrayList<ReminderItem> latestReminders = new ArrayList<>();
    /**
     * Loaded once in onCreateView and tinted with the theme colour. The same two instances are
     * shared by all three radio buttons.
     */
    private Drawable ic_radioChecked, ic_radioUnchecked;
    /**
     * Set in onCreateView before any load. It points at the Reminders file under the app's
     * external files directory.
     */
    private String reminderFilePath;
    /**
     * Read from the arguments only in edit mode; otherwise it stays 0.
     */
    private int clickedPosition;
    private boolean fromEditReminder;
    /**
     * In create mode these ids come from the arguments, are stored on the new item and are echoed
     * back in the result intent. In edit mode the stored item's ids are reused instead.
     */
    private int reminder_id, request_id, notification_id;


    /**
     * The fragment is recreated through this constructor, so all its inputs (edit flag, ids,
     * clicked position) must travel in the arguments bundle.
     */
    public ReminderRepeatFragment() {
        // Required empty public constructor
    }

    //    a new instance is returned
    public static ReminderRepeatFragment newInstance() {
        // No arguments are attached here. getArguments stays null unless the caller sets them, so
        // the fragment opens in create mode with every id at 0.
        return new ReminderRepeatFragment();
    }

    //  Loading all the previously saved reminders
    private ArrayList<ReminderItem> loadReminders() {

        // The unchecked cast assumes the file holds an ArrayList of ReminderItem. On IOException
        // or ClassNotFoundException only a stack trace is printed, and the field keeps its
        // previous value. Both callers clear it first, so that value is an empty list.
        try {

            latestReminders = (ArrayList<ReminderItem>) ObjectStorage.loadObject(reminderFilePath);

        } catch (IOException | ClassNotFoundException e) {

            e.printStackTrace();

        }

        return latestReminders;
    }

    //  Restoring any data lost from the fragment, for instance when rotated
    private void restoreFromLifeCycle(Bundle savedInstanceState) {

        // The whole restore runs in one try. If any step throws, the remaining steps are skipped
        // and only a stack trace is printed.
        try {
            String tempText;
            // The title is trimmed on restore, so leading or trailing spaces typed before a
            // rotation are dropped.
            if (savedInstanceState.getString("title") != null) {
                tempText = savedInstanceState.getString("title");//Restoring the Title
                if (tempText != null) {
                    titleInput.setText(tempText.trim());
                }
            }
            // onSaveInstanceState writes "date" and "current_time" together, so the date string
            // serves as the check that a saved calendar is present.
            if (savedInstanceState.getString("date") != null) {
                currentTime = (Calendar) savedInstanceState.getSerializable("current_time");//Restoring the time
            }
            // Must run after currentTime is restored. It refreshes both button texts and the
            // hourOfDay and minuteOfDay copies from the calendar.
            setDateAndTime();//Setting the date

            // A bundle without the key falls back to 1, which selects daily.
            repeatType = savedInstanceState.getInt("repeatSelection", 1);//Restoring the Alert type

            // Each branch both checks a radio and swaps all three drawables, the same steps the
            // click handlers perform, so the icons agree with repeatType.
            if (repeatType == 1) {//Repeating daily radio is checked on restoring

                dailyButton.setChecked(true);
                dailyButton.setButtonDrawable(ic_radioChecked);
                weeklyButton.setButtonDrawable(ic_radioUnchecked);
                monthlyButton.setButtonDrawable(ic_radioUnchecked);

            } else {
                // Any restored value other than 1 or 2 ends up in the monthly branch.
                if (repeatType == 2) {//Repeating weekly radio is checked on restoring


                    weeklyButton.setChecked(true);
                    weeklyButton.setButtonDrawable(ic_radioChecked);
                    dailyButton.setButtonDrawable(ic_radioUnchecked);
                    monthlyButton.setButtonDrawable(ic_radioUnchecked);

                } else {//Repeating monthly radio is checked

                    monthlyButton.setChecked(true);
                    monthlyButton.setButtonDrawable(ic_radioChecked);
                    dailyButton.setButtonDrawable(ic_radioUnchecked);
                    weeklyButton.setButtonDrawable(ic_radioUnchecked);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    //  Shows the date and time held in currentTime
    private void setDateAndTime() {

        // Splits currentTime into its fields and formats the date from a separate Calendar built
        // from those fields at midnight. Only the date part reaches the text. For example, a
        // currentTime at 14:05 gives hourOfDay 14, minuteOfDay 5 and the time text "14:05".
        try {

            Calendar calendar = Calendar.getInstance();
            // Starting from epoch zero clears the milliseconds, which set(year, month, day, 0, 0,
            // 0) would otherwise leave at their current value.
            calendar.setTimeInMillis(0);
            int year = currentTime.get(Calendar.YEAR);
            int month = currentTime.get(Calendar.MONTH);
            int day = currentTime.get(Calendar.DAY_OF_MONTH);
            hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
            minuteOfDay = currentTime.get(Calendar.MINUTE);
            setTimeText();
            calendar.set(year, month, day, 0, 0, 0);
            Date chosenDate = calendar.getTime();
            // A fixed US locale keeps the month-name text the same on every device. It is
            // lower-cased before display, and the save handler later stores that button text as
            // the item's date.
            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String result = df_medium_us.format(chosenDate);
            dateString = result.toLowerCase();
            // Writes back the same year, month and day it just read, so currentTime's date and
            // time are unchanged.
            currentTime.set(year, month, day);
            dateButton.setText(dateString);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats currentTime itself rather than hourOfDay and minuteOfDay, so the calendar must
     * already hold the new time when this runs. The save handler stores the button text as the
     * item's time.
     */
    private void setTimeText() {

        try {
            // HH counts hours 0 to 23, so midnight shows as 00:00. The default locale is used.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String result = simpleDateFormat.format(currentTime.getTime());
            timeString = result;
            timeButton.setText(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lint warning is suppressed because the title gets a touch listener without a matching
     * performClick. Everything after inflation runs in one try: if any step throws, the listeners
     * after it are never attached, but the view is still returned.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Missing keys fall back to false and 0, so an arguments bundle without these entries
        // behaves like create mode with zero ids.
        if (getArguments() != null) {
            fromEditReminder = getArguments().getBoolean("reminder_from_edit");
            reminder_id = getArguments().getInt("reminder_id_assigning");
            request_id = getArguments().getInt("reminder_request_code_assigning");
            notification_id = getArguments().getInt("reminder_notification_id_assigning");
        }

        // fromEditReminder can only be true when arguments were present, so getArguments is
        // non-null here.
        if (fromEditReminder) {
            clickedPosition = getArguments().getInt("clicked_reminder_position");
        }

        View view = inflater.inflate(R.layout.reminder_repeat_fragment_layout, container, false);

        try {

            dailyButton = view.findViewById(R.id.daily_button);
            weeklyButton = view.findViewById(R.id.weekly_button);
            monthlyButton = view.findViewById(R.id.monthly_button);
            TextView repeatText = view.findViewById(R.id.repeat_every_text);
            TextView reminderText = view.findViewById(R.id.time_text);
            TextView titleText = view.findViewById(R.id.date_text);
            dateButton = view.findViewById(R.id.date_picker);
            timeButton = view.findViewById(R.id.time_picker);
            titleInput = view.findViewById(R.id.title_edittext);
            final Button saveButton = view.findViewById(R.id.save_reminder);
            final RelativeLayout saveLayout = view.findViewById(R.id.save_reminder_layout);
            RelativeLayout cancelLayout = view.findViewById(R.id.cancel_reminder_layout);
            Button cancelButton = view.findViewById(R.id.cancel_reminder);

            //  If the folder and subfolder doesn't exist, they are made
            File folder = new File(saveLayout.getContext().getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");

            if (!folder.exists()) {
                folder.mkdirs();
            }

            // java.io.File resolves this child string against folder even though it begins with a
            // slash, so the path stays inside DiaryApp.
            File remindersContentFolder = new File(folder, "/DiaryAppData/RemindersContent/");

            if (!remindersContentFolder.exists()) {
                remindersContentFolder.mkdirs();
            }

            File reminderFile = new File(remindersContentFolder, "Reminders");

            // Only the path is kept. The file itself is read later by loadReminders.
            reminderFilePath = reminderFile.getPath();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

            //  Current theme colour and font saved as preference and retrieved
            final int themeClickedPosition = sharedPreferences.getInt("themeColour_position", 0);
            int textSize = sharedPreferences.getInt("font_size", 14);
            int fontClickedPosition = sharedPreferences.getInt("font_style_clicked_position", 0);

            //  Theme set to views
            saveButton.setTextSize(textSize);
            // Each styled view builds its own Typeface from the same asset file, so every view
            // shares the font chosen in preferences.
            saveButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));
            DrawableTinter.tint(saveLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeClickedPosition]));
            DrawableTinter.tint(cancelLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeClickedPosition]));
            cancelButton.setTextSize(textSize);
            cancelButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            // The label colour comes from the same colourIds entry used for the button backgrounds
            // and radio drawables.
            repeatText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeClickedPosition]));
            repeatText.setTextSize(textSize);
            repeatText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            reminderText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeClickedPosition]));
            reminderText.setTextSize(textSize);
            reminderText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            titleText.setTextColor(requireActivity().getResources().getColor(ThemeColours.colourIds[themeClickedPosition]));
            titleText.setTextSize(textSize);
            titleText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            dailyButton.setTextSize(textSize);
            dailyButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            weeklyButton.setTextSize(textSize);
            weeklyButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            monthlyButton.setTextSize(textSize);
            monthlyButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            timeButton.setTextSize(textSize);
            timeButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            dateButton.setTextSize(textSize);
            dateButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            titleInput.setTextSize(textSize);
            titleInput.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" + FontFiles.fontFileNames[fontClickedPosition]));

            // Both drawables are tinted before any radio shows them, so the icons carry the theme
            // colour from the first frame.
            ic_radioChecked = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_radio_button_fill_circle);
            ic_radioUnchecked = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_radio_button_outline);

            DrawableTinter.tint(ic_radioChecked, ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeClickedPosition]));//radio drawable is tinted according to currently selected colour
            DrawableTinter.tint(ic_radioUnchecked, ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[themeClickedPosition]));//radio drawable is tinted according to currently selected colour

            //  The keyboard visibility callback decides whether the title input is focusable
            KeyboardVisibilityListener.attach(getActivity(), b -> titleInput.setFocusable(b));

            // Starting non-focusable keeps the title from taking focus when the screen opens. The
            // first touch makes it focusable in touch mode.
            titleInput.setFocusable(false);
            titleInput.setOnTouchListener((v, event) -> {

                titleInput.setFocusableInTouchMode(true);

                //Automatically bringing the cursor to last point when edittext is touched
                titleInput.setSelection(titleInput.getText().length());

                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally: placing the cursor and raising the keyboard.
                return false;
            });

            //  Loading the latest saved reminders and setting them to fields for the corresponding position clicked to edit
            if (fromEditReminder) {

                // In edit mode the file read and entry lookup happen in doInBackground, and the
                // view updates happen in onPostExecute, both run through TaskRunner. Any failure
                // in the lookup returns null and leaves the form unfilled.
                TaskRunner.execute(new TaskRunner.Task<ReminderItem>() {

                    @Override
                    public ReminderItem doInBackground() {

                        try {

                            if (latestReminders != null) {
                                latestReminders.clear();
                            }
                            latestReminders = loadReminders();
                            // An empty list or an out-of-range clickedPosition throws here. The
                            // exception is caught below and the task yields null.
                            return latestReminders.get(clickedPosition);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(ReminderItem result) {

                        //  If there is a saved instance, its data is restored; otherwise the edited reminder's values are shown
                        try {

                            // A saved bundle takes precedence over the stored reminder, so unsaved
                            // edits survive recreation instead of being overwritten by the file
                            // contents.
                            if (savedInstanceState != null) {

                                restoreFromLifeCycle(savedInstanceState);

                            } else {

                                //  Setting Previous Values When Edit is Clicked
                                if (result != null) {

                                    titleInput.setText(result.getReminder_title());
                                    // The item's own Calendar object becomes currentTime, so later
                                    // picker changes modify that object directly.
                                    currentTime = result.getDate_string();
                                    setDateAndTime();

                                    // These are the same type strings the save handler writes, so
                                    // a reminder saved by this screen always maps back to its
                                    // radio button.
                                    switch (result.getReminder_type()) {

                                        case "Daily":
                                            repeatType = 1;
                                            dailyButton.setChecked(true);
                                            dailyButton.setButtonDrawable(ic_radioChecked);
                                            weeklyButton.setButtonDrawable(ic_radioUnchecked);
                                            monthlyButton.setButtonDrawable(ic_radioUnchecked);
                                            break;
                                        case "Weekly":
                                            repeatType = 2;
                                            weeklyButton.setChecked(true);
                                            weeklyButton.setButtonDrawable(ic_radioChecked);
                                            dailyButton.setButtonDrawable(ic_radioUnchecked);
                                            monthlyButton.setButtonDrawable(ic_radioUnchecked);
                                            break;
                                        case "Monthly":
                                            repeatType = 3;
                                            monthlyButton.setChecked(true);
                                            monthlyButton.setButtonDrawable(ic_radioChecked);
                                            dailyButton.setButtonDrawable(ic_radioUnchecked);
                                            weeklyButton.setButtonDrawable(ic_radioUnchecked);
                                            break;
                                        // An unrecognised type checks daily but leaves repeatType
                                        // unchanged, which is still 1 unless a bundle restore
                                        // changed it.
                                        default:
                                            dailyButton.setChecked(true);
                                            dailyButton.setButtonDrawable(ic_radioChecked);
                                            weeklyButton.setButtonDrawable(ic_radioUnchecked);
                                            monthlyButton.setButtonDrawable(ic_radioUnchecked);
                                            break;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {

                // Create mode follows the same rule as edit mode: a saved bundle wins; otherwise
                // the form starts at the current moment with daily checked.
                if (savedInstanceState != null) {

                    restoreFromLifeCycle(savedInstanceState);

                } else {

                    // Assigned before setDateAndTime, which reads it to fill both buttons.
                    currentTime = Calendar.getInstance();
                    dailyButton.setChecked(true);
                    dailyButton.setButtonDrawable(ic_radioChecked);
                    weeklyButton.setButtonDrawable(ic_radioUnchecked);
                    monthlyButton.setButtonDrawable(ic_radioUnchecked);
                    setDateAndTime();
                }

            }

            // Each radio handler sets repeatType and swaps all three drawables, keeping the stored
            // choice, the checked state and the icons consistent.
            dailyButton.setOnClickListener(view1 -> {

                try {

                    repeatType = 1;
                    dailyButton.setChecked(true);
                    dailyButton.setButtonDrawable(ic_radioChecked);
                    weeklyButton.setButtonDrawable(ic_radioUnchecked);
                    monthlyButton.setButtonDrawable(ic_radioUnchecked);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            weeklyButton.setOnClickListener(view12 -> {

                try {

                    repeatType = 2;
                    weeklyButton.setChecked(true);
                    weeklyButton.setButtonDrawable(ic_radioChecked);
                    dailyButton.setButtonDrawable(ic_radioUnchecked);
                    monthlyButton.setButtonDrawable(ic_radioUnchecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            monthlyButton.setOnClickListener(view13 -> {
                try {

                    repeatType = 3;
                    monthlyButton.setChecked(true);
                    monthlyButton.setButtonDrawable(ic_radioChecked);
                    weeklyButton.setButtonDrawable(ic_radioUnchecked);
                    dailyButton.setButtonDrawable(ic_radioUnchecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            //  Button for choosing the date to set reminder at
            dateButton.setOnClickListener(v ->

                    //  Handler runs the click action 250 ms later
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {

                        // The dialog is shown through the activity's fragment manager and calls
                        // back onDateSet on this fragment, which updates only the date part of
                        // currentTime.
                        CalendarDatePickerDialogFragment datePicker = new CalendarDatePickerDialogFragment()
                                .setDoneText("ok")
                                .setCancelText("cancel")
                                .setOnDateSetListener(ReminderRepeatFragment.this);

                        datePicker.show(requireActivity().getSupportFragmentManager(), "fragment_date_picker_name");

                    }, 250));

            //  Button for choosing the time of day to set reminder at
            timeButton.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {

                try {

                    // The picker opens on currentTime's hour and minute in 24-hour mode, matching
                    // the HH:mm text.
                    timePickerDialog = new TimePickerDialog(getContext(),
                            (view14, hourOfDay, minute) -> {

                                // The lambda parameter hourOfDay shadows the field, so the field
                                // is reached through ReminderRepeatFragment.this.
                                ReminderRepeatFragment.this.hourOfDay = hourOfDay;
                                minuteOfDay = minute;
                                // currentTime is updated before setTimeText because that method
                                // formats the calendar. Picking 7 and 30, for example, shows
                                // "07:30".
                                currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                currentTime.set(Calendar.MINUTE, minute);
                                setTimeText();
                            }, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), true);


                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, 250));

            //  BUTTON to Save reminders
            saveButton.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {

                // A title that is empty or only whitespace does not save. The else branch clears
                // the field and shows an error instead.
                if (titleInput.getText().toString().trim().length() != 0) {

                    try {

                        // In edit mode, a PendingIntent with the same receiver and the old request
                        // code matches the one registered earlier, and cancelling it stops that
                        // alarm. This relies on latestReminders already holding the list loaded
                        // when the form was filled.
                        if (fromEditReminder) {

                            //  On editing an old reminder entry, the alarm picked before is cancelled and the same request code used
                            Intent myIntent = new Intent(getActivity(), MyReminderReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), latestReminders.get(clickedPosition).getRequestCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            pendingIntent.cancel();

                        }

                        // The list is re-read here, so the ids copied below come from the file's
                        // current contents.
                        if (latestReminders != null) {
                            latestReminders.clear();
                        }

                        latestReminders = loadReminders();

                        ReminderItem reminderItem = new ReminderItem();

                        reminderItem.setReminder_title(titleInput.getText().toString().trim());
                        // The item holds the same Calendar instance as currentTime, not a copy
                        // taken by this code.
                        reminderItem.setDate_string(currentTime);
                        reminderItem.setAlarmFired(false);
                        int notificationId;

                        // An edited reminder keeps its unique id, request code and notification
                        // id. The new alarm below therefore reuses the old request code, and
                        // notifications keep the same id.
                        if (fromEditReminder) {
                            reminderItem.setUniqueId(latestReminders.get(clickedPosition).getUniqueId());
                            reminderItem.setRequestCode(latestReminders.get(clickedPosition).getRequestCode());
                            notificationId = latestReminders.get(clickedPosition).getNotificationId();
                        } else {
                            reminderItem.setUniqueId(reminder_id);
                            reminderItem.setRequestCode(request_id);
                            notificationId = notification_id;
                        }

                        reminderItem.setNotificationId(notificationId);

                        // The first alarm is the chosen date and time, moved forward one day if
                        // that moment has already passed. For example, with the current time at
                        // 18:00 and a choice of 09:00 today, the first alarm is 09:00 tomorrow,
                        // then every INTERVAL_DAY.
                        if (repeatType == 1) {
                            reminderItem.setReminder_type("Daily");
                            reminderItem.setTime(timeButton.getText().toString().trim());
                            reminderItem.setDate(dateButton.getText().toString().trim());

                            // Starting from Calendar.getInstance keeps the current milliseconds;
                            // only the seconds are zeroed.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minuteOfDay);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.DATE, currentTime.get(Calendar.DATE));//to check if alert is for future day
                            calendar.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));//to check if alert is for future date
                            calendar.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));

                            if (Calendar.getInstance().after(calendar)) {//So that it fits as first time for repeating
                                calendar.add(Calendar.DATE, 1);//If one is looking for a previous time, it is added one day, becoming a future time.
                            }
                            reminderItem.setAlarmTime(calendar.getTimeInMillis());
                            Intent myIntent = new Intent(getActivity(), MyReminderReceiver.class);
                            myIntent.putExtra("message", titleInput.getText().toString().trim());
                            myIntent.putExtra("notification_id", reminderItem.getNotificationId());
                            // The same request code with FLAG_UPDATE_CURRENT reuses a matching
                            // PendingIntent and replaces its extras with the new message and
                            // notification id.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), reminderItem.getRequestCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and wakes the device. Registering a
                            // matching PendingIntent again replaces any alarm already set for it.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                            // The keyboard is hidden before the activity finishes, so it does not
                            // stay up over the next screen.
                            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);

                            // The host activity receives the item and the edit flag. In create
                            // mode it also gets back the three ids it handed out, so it can tell
                            // they were used.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("latestReminder", reminderItem);
                            returnIntent.putExtra("fromEditReminder", fromEditReminder);

                            if (!fromEditReminder) {
                                returnIntent.putExtra("reminder_id_assigned", reminder_id);
                                returnIntent.putExtra("request_id_assigned", request_id);
                                returnIntent.putExtra("notification_id_assigned", notification_id);
                            }

                            // The result is set before finish so it is delivered to the caller.
                            // The slide animation replaces the default exit transition.
                            requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                            requireActivity().finish();
                            requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                        } else {
                            // The weekly branch repeats the daily steps except for the past-time
                            // shift and the interval.
                            if (repeatType == 2) {
                                reminderItem.setReminder_type("Weekly");
                                reminderItem.setTime(timeButton.getText().toString().trim());
                                reminderItem.setDate(dateButton.getText().toString().trim());

                                Intent myIntent = new Intent(getActivity(), MyReminderReceiver.class);
                                myIntent.putExtra("message", titleInput.getText().toString().trim());
                                myIntent.putExtra("notification_id", reminderItem.getNotificationId());
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), reminderItem.getRequestCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minuteOfDay);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.DATE, currentTime.get(Calendar.DATE));//to check if alert is for future day
                                calendar.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));//to check if alert is for future date
                                calendar.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));


                                // Adding 1 to WEEK_OF_MONTH moves the date forward seven days, so
                                // a past start becomes the same weekday next week.
                                if (Calendar.getInstance().after(calendar)) {//So that it fits as first time for repeating
                                    calendar.add(Calendar.WEEK_OF_MONTH, 1);//If one is looking for a previous time, it is added one week, becoming a future time.
                                }
                                reminderItem.setAlarmTime(calendar.getTimeInMillis());
                                AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                                // The repeat interval is seven days: 7 × 86,400,000 ms =
                                // 604,800,000 ms.
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);

                                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("latestReminder", reminderItem);
                                returnIntent.putExtra("fromEditReminder", fromEditReminder);
                                if (!fromEditReminder) {
                                    returnIntent.putExtra("reminder_id_assigned", reminder_id);
                                    returnIntent.putExtra("request_id_assigned", request_id);
                                    returnIntent.putExtra("notification_id_assigned", notification_id);
                                }

                                requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                                requireActivity().finish();
                                requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                            } else {
                                // The monthly branch shifts a past start forward one calendar
                                // month. It then uses a second Calendar one month after the first
                                // alarm to derive the repeat interval.
                                reminderItem.setReminder_type("Monthly");
                                reminderItem.setTime(timeButton.getText().toString().trim());
                                reminderItem.setDate(dateButton.getText().toString().trim());

                                Intent myIntent = new Intent(getActivity(), MyReminderReceiver.class);
                                myIntent.putExtra("message", titleInput.getText().toString().trim());
                                myIntent.putExtra("notification_id", reminderItem.getNotificationId());
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), reminderItem.getRequestCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minuteOfDay);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.DATE, currentTime.get(Calendar.DATE));//to check if alert is for future day
                                calendar.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));//to check if alert is for future date
                                calendar.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));

                                if (Calendar.getInstance().after(calendar)) {//So that it fits as first time for repeating
                                    calendar.add(Calendar.MONTH, 1);//If one is looking for a previous time, it is added one month, becoming a future time.
                                }


                                // secondCalendar is the chosen day and time in the month after
                                // calendar's month, so the difference between the two is the
                                // length of that one month gap.
                                Calendar secondCalendar = Calendar.getInstance();
                                secondCalendar.set(Calendar.DATE, currentTime.get(Calendar.DATE));
                                secondCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                secondCalendar.set(Calendar.MINUTE, minuteOfDay);
                                secondCalendar.set(Calendar.SECOND, 0);
                                // The calendar is lenient, so a month of 12 (when calendar is in
                                // December) rolls into January of the next year. A day that the
                                // next month lacks likewise spills into the month after.
                                secondCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                                secondCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));

                                // The first occurrence and the second occurrence are both stored
                                // on the item.
                                reminderItem.setAlarmTime(calendar.getTimeInMillis());
                                reminderItem.setMonthAlarmTime(secondCalendar.getTimeInMillis());
                                AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                                // The interval is fixed when scheduled. For example, a first alarm
                                // on day 10 of a 31-day month gives 31 × 86,400,000 =
                                // 2,678,400,000 ms, and every later repeat uses that same length.
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), secondCalendar.getTimeInMillis() - calendar.getTimeInMillis(), pendingIntent);

                                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("latestReminder", reminderItem);
                                returnIntent.putExtra("fromEditReminder", fromEditReminder);
                                if (!fromEditReminder) {
                                    returnIntent.putExtra("reminder_id_assigned", reminder_id);
                                    returnIntent.putExtra("request_id_assigned", request_id);
                                    returnIntent.putExtra("notification_id_assigned", notification_id);
                                }

                                requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                                requireActivity().finish();
                                requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    // The field is cleared first, so whitespace-only input is removed before the
                    // error is shown.
                    titleInput.getText().clear();
                    titleInput.setError("Field is empty");

                }


            }, 250));

            //  CANCEL BUTTON
            cancelButton.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {

                // Finishing without setResult leaves the caller with RESULT_CANCELED, so no
                // reminder data is returned.
                requireActivity().finish();
                requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            }, 250));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    //  Saves the current state of the variables so they can be restored later
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first so the framework's own view state is saved alongside these entries.
        super.onSaveInstanceState(outState);

        try {

            // The title is saved untrimmed; restoreFromLifeCycle trims it. The calendar is stored
            // as a Serializable and read back under the same key.
            outState.putString("title", titleInput.getText().toString());
            outState.putString("date", dateString);
            outState.putString("time", timeString);
            outState.putInt("repeatSelection", repeatType);
            // repeatType is saved as an int, and restoreFromLifeCycle maps it back onto the
            // radios.
            outState.putSerializable("current_time", currentTime);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //  Called when a date is picked in the date picker; the chosen date is shown and stored in currentTime
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // Uses the same formatting as setDateAndTime. monthOfYear is passed straight to
        // Calendar.set, so it is zero-based. Only the year, month and day of currentTime change,
        // which keeps the hour and minute already chosen; currentTime must be non-null here.
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            Date chosenDate = c.getTime();
            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String result = df_medium_us.format(chosenDate);
            dateString = result.toLowerCase();
            // This date change reaches the alarm because the save handler reads DATE, MONTH and
            // YEAR from currentTime.
            currentTime.set(year, monthOfYear, dayOfMonth);
            dateButton.setText(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
