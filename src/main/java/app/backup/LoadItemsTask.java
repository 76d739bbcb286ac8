package app.backup;

import app.task.TaskRunner;

import com.velradex.diary.custom_classes.Item;

import java.util.ArrayList;

/**
 * Loads the owner's items on a background thread, then refreshes the owner. The result is unused.
 */
class LoadItemsTask extends TaskRunner.Task<ArrayList<Item>> {

    final ItemsScreen.Refresher owner;

    LoadItemsTask(ItemsScreen.Refresher owner) {
        this.owner = owner;
    }

    @Override
    public ArrayList<Item> doInBackground() {
        // loadItems runs on the background thread, while refreshItems waits for onPostExecute; the
        // null result is ignored.
        owner.outer.loadItems();
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Item> result) {
        owner.outer.refreshItems();
    }
}
