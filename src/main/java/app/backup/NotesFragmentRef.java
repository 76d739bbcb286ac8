/*
 * A single getter that yields the notes fragment the list tasks read and change.
 */
package app.backup;

/**
 * Hands the notes fragment to the top-level list tasks (ReloadItems*, SortNotes*, SortAll*).
 */
interface NotesFragmentRef {
    NotesFragment getOwner();
}
