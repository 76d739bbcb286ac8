/*
 * Runs the part of a Drive backup that needs the network. doInBackground asks Drive for the
 * storage quota only, turns it into free bytes, and lets the settings fragment zip and upload on
 * that same background thread. Its Boolean result carries three cases to onPostExecute on the main
 * thread: null when the quota request failed, false when the fragment did not upload, and true
 * when it did. onPostExecute then schedules the progress dialog to close and reports through the
 * fragment's shared statusText and snackbar.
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

/**
 * Reads the Drive storage quota in the background and passes the free space to
 * owner.uploadIfSpaceAvailable. The upload status is then shown.
 */
class SettingsDriveQuotaTask extends TaskRunner.Task<Boolean> {
    /**
     * The fragment whose views, file name and upload method this task uses on both threads.
     */
    final SettingsFragment owner;
    /**
     * Used here only for the quota request; the upload itself goes through the fragment's own
     * helper.
     */
    final Drive driveService;

    SettingsDriveQuotaTask(SettingsFragment owner, Drive driveService) {
        this.owner = owner;
        this.driveService = driveService;
    }

    @Override
    public Boolean doInBackground() {

        try {

//             Drive.About object representing the user's quota information
            Drive.About.Get aboutGetRequest = driveService.about().get();

//             Partial field obtaining for just the quota information
            aboutGetRequest.setFields("storageQuota");

            // A blocking network call that throws IOException, so it has to stay in
            // doInBackground.
            About aboutObject = aboutGetRequest.execute();

//            Delving into the descriptor StorageQuota to retrieve the available space
            About.StorageQuota quotaObject = aboutObject.getStorageQuota();

            // Drive leaves the limit unset when storage is unlimited. In that case -1 is passed in
            // place of a byte count.
            if (quotaObject.getLimit() == null) {
                // The fragment's answer is returned unchanged, so onPostExecute can tell a
                // finished upload (true) from a skipped or failed one (false).
                return owner.uploadIfSpaceAvailable(-1L);
            } else {
                // Both values are in bytes. Example: a limit of 15,000,000,000 and usage of
                // 14,000,000,000 leave 1,000,000,000.
                long spaceRemaining = quotaObject.getLimit() - quotaObject.getUsage();
                return owner.uploadIfSpaceAvailable(spaceRemaining);
            }

        } catch (IOException e) {

            // Only IOException is caught here, and the method then falls through to the null
            // return below.
            e.printStackTrace();

        }

        // Null here tells onPostExecute that Drive could not be reached.
        return null;
    }

    @Override
    public void onPostExecute(Boolean valid) {

        try {

//                The progress dialog is dismissed one second later
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                // The dialog may already be gone a second later, so it is dismissed only while
                // still showing.
                if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                    owner.progressDialog.dismiss();
                }
            }, 1000);

            // The dismiss is posted before valid is read, so the dialog closes even when valid is
            // null.
            if (valid == null) {

                // The text goes into the fragment's statusText because the snackbar shows that
                // custom view, not its own hidden text.
                owner.statusText.setText(owner.getResources().getString(R.string.error_in_connecting_to_drive));

                owner.snackbar.show();

            } else if (valid) {

                // A false result needs no branch: when space is short, uploadIfSpaceAvailable has
                // already posted its own message. The name shown is backupFileName followed by a
                // space before it and ".zip" after it, formatted with the context's locale.
                owner.statusText.setText(String.format(LocaleUtils.getLocale(owner.requireActivity()), "%s%s%s%s", owner.getResources().getString(R.string.file_uploaded_with_name), " ", owner.backupFileName, ".zip"));

                owner.snackbar.show();

            }

        } catch (Exception e) {
            // Failures while reporting are only logged. One example is requireActivity throwing
            // when the fragment is no longer attached.
            e.printStackTrace();
        }
    }
}
