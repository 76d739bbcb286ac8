/*
 * Runs the same filter-then-show sequence through NotesFragmentRef.getOwner() at each step. Unlike
 * the safe variant, exceptions from filterNotes are not caught here.
 */
package app.backup;

import app.task.TaskRunner;

import com.velradex.diary.custom_classes.Item;

import java.util.ArrayList;

class ReloadItemsTask extends TaskRunner.Task<ArrayList<Item> > {

    final NotesFragmentRef owner;

    ReloadItemsTask(NotesFragmentRef notesFragmentRef) {
        this.owner = notesFragmentRef;
    }
    @Override
    public ArrayList<Item> doInBackground() {
        owner.getOwner().filterNotes();
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> resultArray) {
        owner.getOwner().showSearchResults();
    }
}
