/*
 * A plain holder whose one final field keeps the reminders fragment it was given.
 */
package app.backup;

/**
 * Hands the reminders fragment to SortAscendingTask and SortDescendingTask.
 */
class SortHolder {
    final RemindersFragment fragment;

    SortHolder(RemindersFragment fragment) {
        this.fragment = fragment;
    }
}
