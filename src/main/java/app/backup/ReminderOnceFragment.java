/*
 * Builds a one-time reminder from a title, a date and a time. On save it checks that the reminder
 * is at least five minutes ahead, sets an exact wake-up alarm for it, and hands it back to the
 * host activity as a result. onCreateView reads the mode and id values from the arguments, builds
 * the storage file path and styles the views from shared preferences. It then fills the form from
 * a saved instance state, from the stored reminder loaded on a background task, or from the
 * current moment. selectedCalendar is the one shared value behind both buttons: the picker
 * callbacks change it and then redraw through setDate and updateTimeText.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Acts as its own date-picker listener, so the calendar dialog reports the chosen day back through
 * onDateSet.
 */
public class ReminderOnceFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener {
    private EditText titleEdit;
    private Button timeButton, dateButton;
    /**
     * dateText and timeText hold the text last put on the buttons and are what onSaveInstanceState
     * stores; reminderFilePath is set in onCreateView before any load uses it.
     */
    private String dateText, timeText, reminderFilePath;
    private TimePickerDialog timePickerDialog;
    /**
     * The chosen moment. Both buttons are drawn from it and the alarm fires at its millisecond
     * value; it stays null until onCreateView restores or creates it.
     */
    private Calendar selectedCalendar;
    /**
     * Reminders read from the storage file; in edit mode clickedPosition indexes into this list.
     */
    private ArrayList<ReminderItem> reminders = new ArrayList<>();
    /**
     * The three Assigning values come from the arguments and are used only for a new reminder,
     * since an edited one keeps its stored ids.
     */
    private int clickedPosition, reminderIdAssigning, notificationIdAssigning, requestCodeAssigning;
    private boolean fromEdit;

    /**
     * Shows the chosen day on the date button and moves selectedCalendar to that day while keeping
     * its hour, minute and second. The month is the zero-based Calendar month. The text comes from
     * a separate calendar set to midnight of that day, formatted in the US medium style and
     * lowercased, so an abbreviation such as "Mar" appears as "mar".
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Starting from epoch leaves the formatted copy with zero milliseconds instead of
            // those of the current moment.
            calendar.setTimeInMillis(0);
            calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            Date chosenDate = calendar.getTime();
            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            dateText = df_medium_us.format(chosenDate);
            dateText = dateText.toLowerCase();
            selectedCalendar.set(year, monthOfYear, dayOfMonth);
            dateButton.setText(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws both buttons from selectedCalendar: the time directly, and the date by passing the
     * calendar's own year, month and day back through setDate, which leaves the calendar
     * unchanged. selectedCalendar must already be set.
     */
    private void updateDateTimeViews() {
        try {
            int year = selectedCalendar.get(Calendar.YEAR);
            int month = selectedCalendar.get(Calendar.MONTH);
            int day = selectedCalendar.get(Calendar.DATE);
            updateTimeText();
            setDate(year, month, day);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateTimeText() {
        // Pattern "HH" is the 0–23 hour, so five past midnight shows as "00:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        timeText = sdf.format(selectedCalendar.getTime());
        timeButton.setText(timeText);
    }

    /**
     * Returns a fragment with no arguments; without a bundle, onCreateView treats it as a new
     * reminder with every id at zero.
     */
    public static ReminderOnceFragment newInstance() {
        return new ReminderOnceFragment();
    }

    /**
     * Replaces reminders with the list read from reminderFilePath and returns it. If reading
     * throws an IOException or ClassNotFoundException, the field keeps what it held before, which
     * is an empty list where the caller cleared it first.
     */
    private ArrayList<ReminderItem> loadReminders() {
        try {
            reminders = (ArrayList<ReminderItem>) ObjectStorage.loadObject(reminderFilePath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return reminders;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the edit flag stays false and every id stays zero.
        if(getArguments() != null) {
            fromEdit = getArguments().getBoolean("reminder_from_edit");
            reminderIdAssigning = getArguments().getInt("reminder_id_assigning");
            requestCodeAssigning = getArguments().getInt("reminder_request_code_assigning");
            notificationIdAssigning = getArguments().getInt("reminder_notification_id_assigning");
        }
        // The position is needed only in edit mode and is read from the same arguments bundle.
        if(fromEdit){
            clickedPosition = getArguments().getInt("clicked_reminder_position");
        }
        View v = inflater.inflate(R.layout.reminder_once_fragment_layout, container, false);
        try {
            titleEdit = v.findViewById(R.id.title_edittext);
            TextView dateText = v.findViewById(R.id.date_text);
            dateButton = v.findViewById(R.id.date_picker);
            Button save = v.findViewById(R.id.save_button);
            RelativeLayout saveLayout = v.findViewById(R.id.save_button_layout);
            RelativeLayout cancelLayout = v.findViewById(R.id.cancel_button_layout);
            Button cancel = v.findViewById(R.id.cancel_button);
            TextView timeText = v.findViewById(R.id.time_text);
            timeButton = v.findViewById(R.id.time_picker);
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            // Theme colour index, text size in sp and font index, defaulting to 0, 14 and 0; the
            // indices select entries of ThemeColours.colourIds and FontFiles.fontFileNames.
            int clicked_colorId_position = mPreferences.getInt("themeColour_position", 0);
            int font_size = mPreferences.getInt("font_size", 14);
            int font_style_clicked_position = mPreferences.getInt("font_style_clicked_position", 0);
            // The data file ends up at the external files dir plus
            // DiaryApp/DiaryAppData/RemindersContent/Reminders. mkdirs creates any missing parent
            // folders, and the child string with a leading slash still resolves under folder.
            File folder = new File(saveLayout.getContext().getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
            if (!folder.exists()) folder.mkdirs();
            File remindersContentFile = new File(folder,  "/DiaryAppData/RemindersContent/");
            if (!remindersContentFile.exists()) { remindersContentFile.mkdirs(); }
            File remindersDataFile = new File(remindersContentFile, "Reminders");
            reminderFilePath = remindersDataFile.getPath();
            DrawableTinter.tint(cancelLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[clicked_colorId_position]));
            cancel.setTextSize(font_size);
            cancel.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            save.setTextSize(font_size);
            save.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            DrawableTinter.tint(saveLayout.getBackground(), ContextCompat.getColor(requireActivity(), ThemeColours.colourIds[clicked_colorId_position]));
            titleEdit.setTextSize(font_size);
            titleEdit.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            dateButton.setTextSize(font_size);
            dateButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            timeButton.setTextSize(font_size);
            timeButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            dateText.setTextColor(getResources().getColor(ThemeColours.colourIds[clicked_colorId_position]));
            dateText.setTextSize(font_size);
            dateText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            timeText.setTextColor(getResources().getColor(ThemeColours.colourIds[clicked_colorId_position]));
            timeText.setTextSize(font_size);
            timeText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/" +FontFiles.fontFileNames[font_style_clicked_position]));
            // The title field starts unfocusable; after that, its focusability follows the boolean
            // the keyboard listener passes in.
            KeyboardVisibilityListener.attach(getActivity(), b -> titleEdit.setFocusable(b));
            titleEdit.setFocusable(false);
            // A touch makes the field focusable again and puts the cursor after the last
            // character; returning false leaves the touch to the EditText's normal handling.
            titleEdit.setOnTouchListener((v1, m) -> {
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.setSelection(titleEdit.getText().length());
                return false;
            });
            // Edit mode loads the stored list off the main thread and fills the form in
            // onPostExecute, while a new reminder is filled at once.
            if(fromEdit){
                TaskRunner.execute(new TaskRunner.Task<ReminderItem>() {
                    @Override
                    public ReminderItem doInBackground() {
                        try {
                            // Any exception here, such as clickedPosition falling outside the
                            // loaded list, makes the result null.
                            if (reminders != null) reminders.clear();
                            reminders = loadReminders();
                            return reminders.get(clickedPosition);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                    @Override
                    public void onPostExecute(ReminderItem storedReminder) {
                        try {
                            // A saved state takes precedence over the stored reminder, so changes
                            // made before a recreation are kept. The "date" key only gates the
                            // restore; the calendar itself comes from "current_time".
                            if (savedInstanceState != null) {
                                if (savedInstanceState.getString("title") != null)
                                    titleEdit.setText(savedInstanceState.getString("title").trim());
                                if (savedInstanceState.getString("date") != null)
                                    selectedCalendar = (Calendar) savedInstanceState.getSerializable("current_time");
                            } else{
                            // With no stored reminder the form stays empty and the buttons are not
                            // redrawn.
                            if(storedReminder == null) return;
                            titleEdit.setText(storedReminder.getReminder_title());
                            selectedCalendar = storedReminder.getDate_string();}
                            updateDateTimeViews();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                // A new reminder starts at the current moment unless a saved state supplies the
                // title and calendar.
                if (savedInstanceState != null) {
                    if (savedInstanceState.getString("title") != null)
                        titleEdit.setText(savedInstanceState.getString("title").trim());
                    if (savedInstanceState.getString("date") != null)
                        selectedCalendar = (Calendar) savedInstanceState.getSerializable("current_time");
                }else
                    selectedCalendar = Calendar.getInstance();
                updateDateTimeViews();
            }
            // Each button acts 250 ms after its click, through a delayed post to the main looper.
            dateButton.setOnClickListener(button -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    CalendarDatePickerDialogFragment dpd = new CalendarDatePickerDialogFragment()
                            .setDoneText("ok")
                            .setCancelText("cancel")
                            .setOnDateSetListener(ReminderOnceFragment.this);
                    dpd.show(requireActivity().getSupportFragmentManager(),
                            "fragment_date_picker_name");
                }, 250);
            });
            timeButton.setOnClickListener(button -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    // The 24-hour dialog opens at the calendar's hour and minute and writes the
                    // pick back into selectedCalendar, leaving its date, seconds and milliseconds
                    // as they were.
                    timePickerDialog = new TimePickerDialog(getContext(), (timePicker, hourOfDay, minute) -> {
                        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedCalendar.set(Calendar.MINUTE, minute);
                        updateTimeText();
                    }, selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE), true);
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();
                }, 250);
            });
            cancel.setOnClickListener(button -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(()->{
                    // Cancel closes the host activity without setting a result.
                    requireActivity().finish();
                    requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }, 250);
            });
            save.setOnClickListener(button -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(()->{
                    try {
                        // Seconds of the day, read from the HH:mm:ss part of Date.toString()
                        String selectedTime = selectedCalendar.getTime().toString();
                        String currentTime = Calendar.getInstance().getTime().toString();
                        // Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so
                        // characters 11–13, 14–16 and 17–19 are hour, minute and second; 09:30:15
                        // gives 9*3600 + 30*60 + 15 = 34215.
                        int selectedCalendarHour = Integer.parseInt(selectedTime.substring(11, 13));
                        int selectedCalendarMinute = Integer.parseInt(selectedTime.substring(14, 16));
                        int selectedCalendarSecond = Integer.parseInt(selectedTime.substring(17, 19));
                        int selectedCalendarInSeconds = (selectedCalendarHour * 60 * 60) + (selectedCalendarMinute * 60) + selectedCalendarSecond;
                        int currentCalendarHour = Integer.parseInt(currentTime.substring(11, 13));
                        int currentCalendarMinute = Integer.parseInt(currentTime.substring(14, 16));
                        int currentCalendarSecond = Integer.parseInt(currentTime.substring(17, 19));
                        int currentCalendarInSeconds = (currentCalendarHour * 60 * 60) + (currentCalendarMinute * 60) + currentCalendarSecond;
                        // A moment in the past is never saved: this branch only chooses which
                        // message, if any, to show, comparing year, then month, then day, then the
                        // seconds of the day. For a pick at 09:30:00 today with the time now
                        // 10:00:00, 34200 < 36000 gives the time message.
                        if (selectedCalendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                            if(selectedCalendar.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) {
                                Toast.makeText(getActivity(), "Year shouldn't be less than today's year", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Past the earlier-year case, a differing year ends with no message,
                            // so the month checks below compare within one year, as the day checks
                            // do within one month.
                            if(selectedCalendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) return;
                            if(selectedCalendar.get(Calendar.MONTH) < Calendar.getInstance().get(Calendar.MONTH)) {
                                Toast.makeText(getActivity(), "Month shouldn't be less than today's month", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if(selectedCalendar.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) return;
                            if(selectedCalendar.get(Calendar.DATE) < Calendar.getInstance().get(Calendar.DATE)) {
                                Toast.makeText(getActivity(), "Date shouldn't be less than today's date", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (selectedCalendarInSeconds < currentCalendarInSeconds) {
                                Toast.makeText(getActivity(), "Time shouldn't be less than today's time", Toast.LENGTH_LONG).show();
                                return;
                            }
                        // The reminder has to be at least five minutes ahead
                        }else if(selectedCalendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() && selectedCalendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() + 300000){
                            // 300000 ms is 5 × 60 × 1000, so a pick three minutes ahead lands here
                            // and is refused.
                            Toast.makeText(getActivity(), "Please select time more than 5 minutes to the current time", Toast.LENGTH_LONG).show();
                            return;
                        }
                        else if(selectedCalendar.getTimeInMillis() >= Calendar.getInstance().getTimeInMillis() + 300000) {
                            // Only a moment at least 300000 ms ahead gets this far. A title that
                            // is empty after trimming blocks the save: the field is cleared and
                            // shows an error, and no alarm is set.
                            String titleText = titleEdit.getText().toString().trim();
                            if (titleText.length() == 0) {
                                titleEdit.getText().clear();
                                titleEdit.setError("Field is empty");
                            } else {
                                if(fromEdit){
                                    // In edit mode the old alarm is cancelled first with a
                                    // PendingIntent for the same receiver and the stored request
                                    // code. This matches the one set by an earlier save, because
                                    // extras do not count when PendingIntents are compared. Here
                                    // reminders is the list the background load filled.
                                    Intent alarmIntent = new Intent(getActivity(), MyReminderReceiver.class);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), reminders.get(clickedPosition).getRequestCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    pendingIntent.cancel();
                                }
                                // The list is read again so the ids below come from the file as it
                                // is now. It is not written back here; the item reaches the caller
                                // through the result.
                                if (reminders != null) reminders.clear();
                                reminders = loadReminders();
                                ReminderItem item = new ReminderItem();
                                item.setReminder_title(titleText);
                                item.setTime(timeButton.getText().toString().trim());
                                item.setDate(dateButton.getText().toString().trim());
                                item.setDate_string(selectedCalendar);
                                item.setReminder_type("Only once");
                                item.setAlarmFired(false);
                                item.setAlarmTime(selectedCalendar.getTimeInMillis());
                                // An edited reminder keeps its unique id, request code and
                                // notification id, so the new alarm reuses the old request code; a
                                // new reminder takes the values from the arguments.
                                if(fromEdit){
                                    item.setUniqueId(reminders.get(clickedPosition).getUniqueId());
                                    item.setRequestCode(reminders.get(clickedPosition).getRequestCode());
                                    item.setNotificationId(reminders.get(clickedPosition).getNotificationId());
                                }else{
                                    item.setUniqueId(reminderIdAssigning);
                                    item.setRequestCode(requestCodeAssigning);
                                    item.setNotificationId(notificationIdAssigning);
                                }
                                Intent alarmIntent = new Intent(getActivity(), MyReminderReceiver.class);
                                alarmIntent.putExtra("message", item.getReminder_title());
                                alarmIntent.putExtra("notification_id", item.getNotificationId());
                                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                                // PendingIntent, so the alarm carries the current title and
                                // notification id.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), item.getRequestCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device
                                // when the alarm is due.
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, selectedCalendar.getTimeInMillis(), pendingIntent);
                                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                                // The result carries the item and the mode; for a new reminder it
                                // also returns the three assigned ids to the caller.
                                Intent intent = new Intent();
                                intent.putExtra("latestReminder", item);
                                intent.putExtra("fromEditReminder", fromEdit);
                                if(!fromEdit){
                                    intent.putExtra("reminder_id_assigned", reminderIdAssigning);
                                    intent.putExtra("request_id_assigned", requestCodeAssigning);
                                    intent.putExtra("notification_id_assigned", notificationIdAssigning);
                                }
                                // The keyboard is hidden and the result set before the activity
                                // finishes with the slide animation.
                                requireActivity().setResult(Activity.RESULT_OK, intent);
                                requireActivity().finish();
                                requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 250);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Stores the title, both button texts and the calendar. onCreateView later restores the
        // title and, when "date" is present, the calendar from "current_time".
        super.onSaveInstanceState(savedState);
        try {
            savedState.putString("title", titleEdit.getText().toString());
            savedState.putString("date", dateText);
            savedState.putString("time", timeText);
            savedState.putSerializable("current_time", selectedCalendar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                          int month, int day) {
        // The picker's month goes straight to setDate, which treats it as the zero-based Calendar
        // month.
        setDate(year, month, day);
    }
}
