/*
 * Sorts items by the calendar date parsed from each item's text in MMM-dd-yyyy form, placing items
 * whose date cannot be parsed first.
 */
package app.reminder.compare;

import android.annotation.SuppressLint;

import com.velradex.diary.custom_classes.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ItemDateComparator implements Comparator<Item> {

    private int result;
    /**
     * Month abbreviations are read in the device's default locale, since no locale is given.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy");

    @Override
    public int compare(Item item1, Item item2) {
        try {
            result = dateFormat.parse(item1.getDate_with_month_numeric()).compareTo(dateFormat.parse(item2.getDate_with_month_numeric()));
        } catch (ParseException e) {
            // A date that fails to parse sorts before every date that parses; two such dates count
            // as equal.
            e.printStackTrace();
            // Boolean.compare(false, true) is -1, which is what puts an unparseable first item
            // earlier.
            result = Boolean.compare(parses(item1), parses(item2));
        }
        return result;
    }

    private boolean parses(Item item) {
        try {
            dateFormat.parse(item.getDate_with_month_numeric());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
