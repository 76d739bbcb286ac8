/*
 * Reorders the reminder list of the fragment reached through sortHolder with
 * ReminderDateComparator, on a background task. Back on the UI side, it rebinds that list to a new
 * adapter, saves it, records ascending_order as true in preferences and hides the progress bar.
 * The list is sorted in place, so doInBackground returns null and onPostExecute reads the
 * fragment's list rather than its argument.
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

class SortAscendingTask extends TaskRunner.Task<ArrayList<ReminderItem>>{
    final SortHolder sortHolder;
    SortAscendingTask(SortHolder sortHolder) {
        this.sortHolder = sortHolder;
    }
    @Override
    public ArrayList<ReminderItem> doInBackground() {
        Collections.sort(sortHolder.fragment.reminders, new ReminderDateComparator());
        return null;
    }
    @Override
    public void onPostExecute(ArrayList<ReminderItem> outputList) {
        // A fresh adapter over the same, now reordered, list replaces the old one, with the
        // fragment as its listener.
        sortHolder.fragment.adapter = new ReminderAdapter(sortHolder.fragment.getActivity(), sortHolder.fragment.reminders, 0);
        sortHolder.fragment.adapter.setListener(sortHolder.fragment);
        sortHolder.fragment.recyclerView.setHasFixedSize(true);
        sortHolder.fragment.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(sortHolder.fragment.getActivity(), LinearLayoutManager.VERTICAL, false));
        sortHolder.fragment.recyclerView.setAdapter(sortHolder.fragment.adapter);
        sortHolder.fragment.saveReminders(sortHolder.fragment.reminders);
        sortHolder.fragment.ascendingOrder = true;
        sortHolder.fragment.preferencesEditor.putBoolean("ascending_order", sortHolder.fragment.ascendingOrder).apply();
        sortHolder.fragment.progressBar.setVisibility(View.GONE);
    }
}
