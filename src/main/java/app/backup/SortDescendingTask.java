/*
 * Sorts the fragment's reminder list in place with ReminderDateComparator and then reverses it, so
 * doInBackground returns null. onPostExecute then rebinds the list to a new adapter and layout
 * manager, saves it, stores ascending_order as false and hides the progress bar.
 */
package app.backup;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ReminderAdapter;
import app.reminder.compare.ReminderDateComparator;
import app.task.TaskRunner;

import com.velradex.diary.utils.ScreenUtils.WrapContentLinearLayoutManager;
import com.velradex.diary.reminder.ReminderItem;

import java.util.ArrayList;
import java.util.Collections;

class SortDescendingTask extends TaskRunner.Task<ArrayList<ReminderItem>>{
    final SortHolder sortHolder;
    SortDescendingTask(SortHolder sortHolder) {
        this.sortHolder = sortHolder;
    }
    @Override
    public ArrayList<ReminderItem> doInBackground() {
        Collections.sort(sortHolder.fragment.reminders, new ReminderDateComparator());
        // Reversing after the stable sort gives the opposite of the comparator's order, and items
        // the comparator treats as equal also swap their relative places.
        Collections.reverse(sortHolder.fragment.reminders);
        return null;
    }
    @Override
    public void onPostExecute(ArrayList<ReminderItem> outputList) {
        sortHolder.fragment.adapter = new ReminderAdapter(sortHolder.fragment.getActivity(), sortHolder.fragment.reminders, 0);
        sortHolder.fragment.adapter.setListener(sortHolder.fragment);
        sortHolder.fragment.recyclerView.setHasFixedSize(true);
        sortHolder.fragment.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(sortHolder.fragment.getActivity(), LinearLayoutManager.VERTICAL, false));
        sortHolder.fragment.recyclerView.setAdapter(sortHolder.fragment.adapter);
        // The reversed order is what gets saved, so the file keeps the order now on screen.
        sortHolder.fragment.saveReminders(sortHolder.fragment.reminders);
        sortHolder.fragment.ascendingOrder = false;
        sortHolder.fragment.preferencesEditor.putBoolean("ascending_order", sortHolder.fragment.ascendingOrder).apply();
        sortHolder.fragment.progressBar.setVisibility(View.GONE);
    }
}
