/*
 * Runs the notes filter on the fragment reached through NotesFragmentRef, then shows its search
 * results. Any exception from filterNotes is printed and swallowed, so none leaves doInBackground.
 */
package app.backup;

import app.task.TaskRunner;

import com.velradex.diary.custom_classes.Item;

import java.util.ArrayList;

class ReloadItemsSafeTask extends TaskRunner.Task<ArrayList<Item> > {

    final NotesFragmentRef owner;

    ReloadItemsSafeTask(NotesFragmentRef notesFragmentRef) {
        this.owner = notesFragmentRef;
    }
    @Override
    public ArrayList<Item> doInBackground() {
        try {
            owner.getOwner().filterNotes();

        }
        catch (Exception e) {
            e.printStackTrace();

        }

        // Nothing is handed on: onPostExecute ignores its argument and reads results from the
        // fragment itself.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> resultArray) {
        owner.getOwner().showSearchResults();
    }
}
