/*
 * Mirrors the ascending sort but leaves the notes newest-first. doInBackground reorders the
 * fragment's shared list in place and returns null; onPostExecute then attaches a fresh adapter
 * over that list, saves it, and records descending order in both the fragment flag and the
 * ascending_order preference. The progress bar is hidden only once all of this is done.
 */
package app.backup;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.NoteListAdapter;
import app.reminder.compare.ItemDateComparator;
import app.task.TaskRunner;

import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.utils.ScreenUtils.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sorts the full note list newest-first, rebuilds the list view, saves the list and remembers the
 * order.
 */
class SortNotesDescendingTask extends TaskRunner.Task<ArrayList<Item> > {

    /**
     * The fragment is fetched again through getOwner() at every step; the task keeps none of its
     * state.
     */
    final NotesFragmentRef owner;

    SortNotesDescendingTask(NotesFragmentRef notesFragmentRef) {
        this.owner = notesFragmentRef;
    }
    @Override
    public ArrayList<Item> doInBackground() {
        // Uses the same comparator as the ascending task. For example, notes dated 1, 2, 3 come
        // out as 3, 2, 1 after the reverse below.
        Collections.sort(owner.getOwner().notesItems, new ItemDateComparator());
        // Newest-first comes from the ascending comparator followed by an in-place reverse.
        Collections.reverse(owner.getOwner().notesItems);
        // Always null, and onPostExecute never reads resultArray.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> resultArray) {
        // A new adapter is built over the sorted list, so its listener must be set again before it
        // is attached.
        owner.getOwner().notesAdapter = new NoteListAdapter(owner.getOwner().getActivity(), owner.getOwner().notesItems,0);

        // The fragment itself handles the row actions of the new adapter.
        owner.getOwner().notesAdapter.setNoteActionListener(owner.getOwner());
        owner.getOwner().notesRecyclerView.setNestedScrollingEnabled(false);
        owner.getOwner().notesRecyclerView.setItemViewCacheSize(10);
        // Fixed size means changes to the adapter's contents do not make the RecyclerView measure
        // itself again.
        owner.getOwner().notesRecyclerView.setHasFixedSize(true);
        owner.getOwner().notesRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(owner.getOwner().getActivity(), LinearLayoutManager.VERTICAL, false));
        owner.getOwner().notesRecyclerView.setAdapter(owner.getOwner().notesAdapter);

        // A failed save is only logged; the flag and preference below are still updated.
        try {
            // Written to notesFilePath on the main thread, after the view has been rebuilt.
            ObjectStorage.saveObject(owner.getOwner().notesFilePath,owner.getOwner().notesItems);
        } catch (IOException e) {
            e.printStackTrace();
        }

        owner.getOwner().ascendingOrder = false;
        // Kept equal to ascendingOrder so the order survives a restart.
        owner.getOwner().prefsEditor.putBoolean("ascending_order",false).apply();
        // Hidden last, so it stays up during the save.
        owner.getOwner().loadProgressBar.setVisibility(View.GONE);
    }
}
