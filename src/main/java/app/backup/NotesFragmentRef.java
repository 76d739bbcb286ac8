package app.backup;

/**
 * Hands the notes fragment to the top-level list tasks (ReloadItems*, Sort*2, SortAll*).
 */
interface NotesFragmentRef {
    NotesFragment getOwner();
}
