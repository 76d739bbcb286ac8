/*
 * Uploads, deletes, downloads and lists files in a Google Drive account through one Drive client.
 * Uploads run on a private single-thread executor and come back as a Play services Task holding
 * the new file id, so they run one after another in call order. Delete, download and list run on
 * the calling thread and block it on the network. Delete and download print and rethrow I/O
 * failures, while list prints them and returns null.
 */
package app.drive;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveBackupHelper {

    private final Drive drive;
    /**
     * One thread, so concurrent uploadBackup calls queue instead of overlapping and never write
     * backupDir at the same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private File backupDir;

    public DriveBackupHelper(Drive drive) {
        this.drive = drive;
    }

    /**
     * The root URL every Drive.Builder takes (setRootUrl): the system property drive.root.url,
     * else Drive's own.
     */
    public static String rootUrl() {
        return System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL);
    }

    public Task<String> uploadBackup(final String backupName, final Context context) {
        return Tasks.call(executor, () -> {
            // The app's external files directory plus DiaryApp, created if absent.
            backupDir = new File(context.getExternalFilesDir(null).getAbsolutePath(), "/DiaryApp");
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            // Uploads a fixed path, DiaryApp/DiaryAppData/DiaryAppData.zip, which must already
            // hold the zip; backupName only sets the name on Drive.
            String newFileName = new File(backupDir, "/DiaryAppData/DiaryAppData.zip").getAbsolutePath();
            File file = new File(newFileName);
            FileContent mediaContent = new FileContent("application/zip", file);
            // Placed in the Drive root as backupName plus ".zip", e.g. "backup1" becomes
            // "backup1.zip".
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File().setParents(Collections.singletonList("root")).setMimeType("application/zip").setName(backupName + ".zip");
            com.google.api.services.drive.model.File googleFile = drive.files().create(fileMetadata, mediaContent).execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            // The Task resolves with this id, and any exception thrown above fails the Task
            // instead.
            return googleFile.getId();
        });
    }

    public void deleteFile(final String fileId) throws IOException {
        try {
            drive.files().delete(fileId).execute();
        } catch (IOException e) {
            // Printed and passed on, so the caller knows the file was not deleted.
            e.printStackTrace();
            throw e;
        }
    }

    public OutputStream downloadFile(final String fileId) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            drive.files().get(fileId).executeMediaAndDownloadTo(byteArrayOutputStream);
        } catch (IOException e) {
            // Printed and passed on, so a failed or partial download is never used.
            e.printStackTrace();
            throw e;
        }
        // The whole file is held in memory, and callers read it back with toByteArray after
        // casting.
        return byteArrayOutputStream;
    }

    public FileList listFiles() {
        FileList fileList = null;
        try {
            fileList = drive.files().list().setSpaces("drive").execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the request failed, so callers must check it before reading the files.
        return fileList;
    }

}
