/*
 * Orders reminders by plain string comparison of their date text, character by character, not by a
 * parsed date.
 */
package app.reminder.compare;

import com.velradex.diary.reminder.ReminderItem;

import java.util.Comparator;

public class ReminderDateComparator implements Comparator<ReminderItem> {

    @Override
    public int compare(ReminderItem item1, ReminderItem item2) {

        return item1.getDate_string().compareTo(item2.getDate_string());
    }
}
