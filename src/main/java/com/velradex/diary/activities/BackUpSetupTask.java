/*
 * Prepares the app's storage before a chosen backup is restored. On the background thread, it
 * creates the DiaryApp folder tree under the app's external files directory, stores the notes and
 * reminders file paths on the activity, and loads the current items and reminders into the
 * activity's fields. On the UI thread, it hides the progress bar. It then calls restoreBackup
 * directly, or showMergeDialog if any existing data was loaded. The two phases share state only
 * through the activity's fields, and each swallows its own exceptions.
 */
package com.velradex.diary.activities;

import android.view.View;

import app.task.TaskRunner;

import java.io.File;

/**
 * The activity reference is the only channel between the two phases: fields written in
 * doInBackground are read in onPostExecute.
 */
public class BackUpSetupTask extends TaskRunner.Task<String> {

    final GetBackUpActivity.BackUpRestore activity;
    final String backUpPath;


    public BackUpSetupTask(GetBackUpActivity.BackUpRestore activity, final String backUpPath) {
        this.activity = activity;
        this.backUpPath = backUpPath;
    }

    // Creates the backup folders if missing and loads the current diary items and reminders
    @Override
    public String doInBackground() {
        try {
            // Every later folder is derived from this DiaryApp root, built by string concatenation
            // from the external files path.
            activity.backupDir = new File(activity.host.getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
            if (!activity.backupDir.exists()) activity.backupDir.mkdirs();

            // File(File, String) appends the child to the parent even with a leading slash, so
            // this resolves to DiaryApp/DiaryAppData/DiaryContent and not to an absolute path.
            activity.notesDir = new File(activity.backupDir, "/DiaryAppData/DiaryContent/");
            if (!activity.notesDir.exists()) activity.notesDir.mkdirs();

            File notesPathFile = new File(activity.notesDir, "DiaryNotes");
            activity.notesPath = notesPathFile.getPath();

            // Built from the same root string rather than from backupDir, and kept only locally;
            // the call only ensures the folder exists.
            File imageDir = new File(activity.host.getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp/DiaryAppData/.images");
            if (!imageDir.exists()) imageDir.mkdirs();

            activity.remindersDir = new File(activity.backupDir, "/DiaryAppData/RemindersContent/");
            if (!activity.remindersDir.exists()) activity.remindersDir.mkdirs();

            File remindersPathFile = new File(activity.remindersDir, "Reminders");
            activity.remindersPath = remindersPathFile.getPath();

            // If any step above throws, the catch skips both loads, so items and reminders keep
            // whatever values they held before this task ran.
            activity.items = activity.loadItems();
            activity.reminders = activity.loadReminders();


        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPostExecute ignores this value and reads the loaded state from the activity fields instead.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        try {
            activity.progressBar.setVisibility(View.GONE);
            // The merge dialog opens when either list is non-null and non-empty; otherwise the
            // backup is restored with false. Example: items empty and reminders holding 2 entries
            // leads to showMergeDialog; items null and reminders null leads to restoreBackup.
            if (activity.items == null) {
                if (activity.reminders == null) {
                    activity.restoreBackup(backUpPath, false);


                } else {
                    if (activity.reminders.size() > 0) {
                        activity.showMergeDialog(backUpPath);

                    } else {
                        activity.restoreBackup(backUpPath, false);

                    }
                }
            } else {
                if (activity.items.size() > 0) {
                    activity.showMergeDialog(backUpPath);

                } else {
                    if (activity.reminders == null) {
                        activity.restoreBackup(backUpPath, false);

                    } else {
                        if (activity.reminders.size() > 0) {
                            activity.showMergeDialog(backUpPath);

                        } else {
                            activity.restoreBackup(backUpPath, false);

                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
