/*
 * Declares what an items screen supplies: item and reminder lists, reloading, clearing selection
 * and closing.
 */
package app.backup;

import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.reminder.ReminderItem;

import java.util.ArrayList;

public interface ItemSource {
    ArrayList<Item> getItems();

    ArrayList<ReminderItem> getReminderItems();

    void reload();

    void clearSelection();

    void dismiss();
}
