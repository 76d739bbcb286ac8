/*
 * Holds one reminder as stored in the serialized reminders list: its type and title, date and time
 * text, a Calendar, alarm times, and the id, request code and notification id it was assigned.
 * Objects are written and read through Java serialization, and every field has a plain getter and
 * setter with no checks.
 */
package com.velradex.diary.reminder;

import java.io.Serializable;
import java.util.Calendar;

public class ReminderItem implements Serializable {
    /**
     * Fixed at 1 so lists saved earlier still deserialize; changing it makes stored files fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID =1L;
    private boolean alarmFired;
    private int uniqueId;
    /**
     * ReminderEditActivity compares this with "Only once" to open the Once page; any other value
     * opens the Repeat page.
     */
    private String reminder_type;
    private String reminder_title;
    private int requestCode;
    private Calendar date_string;
    /**
     * Stays 0 until a setter stores a time.
     */
    private long monthAlarmTime = 0;
    private String date;
    private String time;
    private long alarmTime;

    private int notificationId;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }



    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isAlarmFired() {
        return alarmFired;
    }

    public void setAlarmFired(boolean alarmFired) {
        this.alarmFired = alarmFired;
    }

    public Calendar getDate_string() {
        return date_string;
    }

    public void setDate_string(Calendar date_string) {
        this.date_string = date_string;
    }

    public long getMonthAlarmTime() {
        return monthAlarmTime;
    }

    public void setMonthAlarmTime(long monthAlarmTime) {
        this.monthAlarmTime = monthAlarmTime;
    }

    public String getReminder_title() {
        return reminder_title;
    }

    public void setReminder_title(String reminder_title) {
        this.reminder_title = reminder_title;
    }

    public String getReminder_type() {
        return reminder_type;
    }

    public void setReminder_type(String reminder_type) {
        this.reminder_type = reminder_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}
