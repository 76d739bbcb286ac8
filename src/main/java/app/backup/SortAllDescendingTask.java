/*
 * Sorts each list with ItemDateComparator and then reverses it. After that the adapter shows
 * searchResults, notesItems is saved to notesFilePath, and both ascendingOrder and the
 * "ascending_order" preference are set to false.
 */
package app.backup;

import android.view.View;

import app.reminder.compare.ItemDateComparator;
import app.task.TaskRunner;

import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

class SortAllDescendingTask extends TaskRunner.Task<ArrayList<Item> > {

    final NotesFragmentRef owner;

    SortAllDescendingTask(NotesFragmentRef notesFragmentRef) {
        this.owner = notesFragmentRef;
    }
    @Override
    public ArrayList<Item> doInBackground() {
        Collections.sort(owner.getOwner().searchResults, new ItemDateComparator());
        // Reversing the comparator's order gives the opposite order, e.g. 1, 3, 2 sorts to 1, 2, 3
        // and reverses to 3, 2, 1. Items that compare equal also swap their relative order.
        Collections.reverse(owner.getOwner().searchResults);
        Collections.sort(owner.getOwner().notesItems, new ItemDateComparator());
        Collections.reverse(owner.getOwner().notesItems);
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> resultArray) {
        owner.getOwner().notesAdapter.setItems(owner.getOwner().searchResults);
        try {
            // A failed save is only printed, and the in-memory order and preference still change
            // below.
            ObjectStorage.saveObject(owner.getOwner().notesFilePath,owner.getOwner().notesItems);

        } catch (IOException e) {
            e.printStackTrace();
        }
        owner.getOwner().ascendingOrder = false;
        owner.getOwner().prefsEditor.putBoolean("ascending_order",false).apply();
        owner.getOwner().loadProgressBar.setVisibility(View.GONE);
    }
}
