package app.reminder.compare;

import android.annotation.SuppressLint;

import com.velradex.diary.custom_classes.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ItemDateComparator implements Comparator<Item> {

    private int result;
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy");

    @Override
    public int compare(Item item1, Item item2) {
        try {
            result = dateFormat.parse(item1.getDate_with_month_numeric()).compareTo(dateFormat.parse(item2.getDate_with_month_numeric()));
        } catch (ParseException e) {
            // If either date fails to parse, the two items count as equal.
            e.printStackTrace();
            result = 0;
        }
        return result;
    }
}
