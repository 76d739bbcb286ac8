/*
 * Filters notes on a NotesFragment held directly, then shows its search results. The fragment's
 * own state carries the data between the two steps, because doInBackground returns null.
 */
package app.backup;

import app.task.TaskRunner;

import com.velradex.diary.custom_classes.Item;

import java.util.ArrayList;

class ReloadItemsSimpleTask extends TaskRunner.Task<ArrayList<Item> > {

    final NotesFragment owner;

    ReloadItemsSimpleTask(NotesFragment notesFragment) {
        this.owner = notesFragment;
    }
    @Override
    public ArrayList<Item> doInBackground() {
        owner.filterNotes();
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> resultArray) {
        owner.showSearchResults();
    }
}
