/*
 * Sorts the visible search results and the full notes list with ItemDateComparator. It then
 * refreshes the adapter, saves the full list, and records ascending order in the fragment and in
 * preferences before hiding the progress bar.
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

class SortAllAscendingTask extends TaskRunner.Task<ArrayList<Item> > {

    final NotesFragmentRef owner;

    SortAllAscendingTask(NotesFragmentRef notesFragmentRef) {
        this.owner = notesFragmentRef;
    }
    @Override
    public ArrayList<Item> doInBackground() {
        // Both lists are sorted in place: searchResults feeds the adapter and notesItems is what
        // gets saved.
        Collections.sort(owner.getOwner().searchResults, new ItemDateComparator());
        Collections.sort(owner.getOwner().notesItems, new ItemDateComparator());
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> resultArray) {
        owner.getOwner().notesAdapter.setItems(owner.getOwner().searchResults);
        try {
            ObjectStorage.saveObject(owner.getOwner().notesFilePath,owner.getOwner().notesItems);
        } catch (IOException e) {
            e.printStackTrace();
        }
        owner.getOwner().ascendingOrder = true;
        // SortAllDescendingTask writes false to this same "ascending_order" key.
        owner.getOwner().prefsEditor.putBoolean("ascending_order",true).apply();
        owner.getOwner().loadProgressBar.setVisibility(View.GONE);

    }
}
