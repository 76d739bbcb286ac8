/*
 * Asks Drive for the account's storage quota on a background thread, then hands the free space to
 * the fragment's zipAndUpload and reports the outcome in a snackbar. doInBackground returns
 * zipAndUpload's answer, or null when the quota request throws. onPostExecute turns null into a
 * connection error, true into an upload message, and false into no message.
 */
package app.backup;

import android.os.Handler;
import android.os.Looper;

import app.locale.LocaleUtils;
import app.task.TaskRunner;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.velradex.diary.R;

import java.io.IOException;

class DriveQuotaTask extends TaskRunner.Task<Boolean> {

    final NotesFragment outer;
    final Drive drive;

    DriveQuotaTask(NotesFragment outer, Drive drive) {
        this.outer = outer;
        this.drive = drive;
    }

    @Override
    public Boolean doInBackground() {
        try {

            Drive.About.Get request;

            request = drive.about().get();
            // Asks only for the storageQuota field, so the response carries nothing else.
            request.setFields("storageQuota");

            About about = request.execute();
            About.StorageQuota quota = about.getStorageQuota();

            if (quota.getLimit() == null) {
                // Drive account has no limit
                return outer.zipAndUpload(-1L);
            }

            long total = quota.getLimit();
            long used = quota.getUsage();
            // For example, a 15 GB limit with 5 GB used gives 10 GB free.
            long freeBytes = total - used;

            return outer.zipAndUpload(freeBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result tells onPostExecute that Drive could not be reached.
        return null;
    }

    @Override
    public void onPostExecute(Boolean uploaded) {
        try {
            // The progress dialog closes one second later, not at once, while the snackbar below
            // is shown without waiting.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (outer.progressDialog != null && outer.progressDialog.isShowing())
                    outer.progressDialog.dismiss();
            }, 1000);
            if (uploaded == null) {
                outer.snackbarText.setText(outer.getString(R.string.error_in_connecting_to_drive));
                outer.snackbar.show();
            } else if (uploaded) {
                // The text is the string resource, a space, then the name with .zip, so backupName
                // notes ends the message with "notes.zip".
                outer.snackbarText.setText(String.format(LocaleUtils.getLocale(outer.requireContext()),
                        "%s%s%s%s", outer.getString(R.string.file_uploaded_with_name), " ", outer.backupName, ".zip"));
                outer.snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
