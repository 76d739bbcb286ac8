/*
 * Declares the two calls a screen offers for its items, and a holder whose one final field keeps
 * the screen it was built with.
 */
package app.backup;

/**
 * A screen whose items are loaded off the main thread and then shown again.
 */
interface ItemsScreen {
    void loadItems();

    void refreshItems();

    /**
     * Hands the screen to LoadItemsTask.
     */
    final class Refresher {
        final ItemsScreen outer;

        Refresher(ItemsScreen outer) {
            this.outer = outer;
        }
    }
}
