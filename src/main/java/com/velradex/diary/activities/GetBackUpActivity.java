/*
 * Runs the first-run restore flow for notes, reminders and images. onCreate shows a BackupDialog.
 * Its close button records the "back_up_process" preference and moves on to LauncherActivity. Its
 * continue button records the same flag and then either starts Google sign-in or, with no network,
 * shows an offline dialog. A successful sign-in builds a Drive service, wraps it in
 * DriveBackupHelper and adds DriveFilesFragment over the screen; choosing a file there runs
 * BackUpSetupTask with a BackUpRestore, which downloads, extracts, checks and writes the backup,
 * then calls back so the activity opens LauncherActivity and finishes.
 */
package com.velradex.diary.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.backup.DriveFilesFragment;
import app.reminder.compare.ItemDateComparator;
import app.reminder.compare.ReminderDateComparator;
import app.dialog.BackupDialog;
import app.dialog.ProgressDialog;
import app.util.DrawableTinter;
import app.drive.DriveBackupHelper;
import app.ads.ConnectivityChecker;
import app.task.TaskRunner;
import app.task.BackgroundTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.velradex.diary.R;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import net.lingala.zip4j.ZipFile;
import org.apache.commons.io.FileUtils;

/**
 * Owns the Drive helper, fragment, progress dialog and typeface, and hands those same objects to
 * every BackUpRestore it creates.
 */
public class GetBackUpActivity extends AppCompatActivity implements DriveFilesFragment.BackUpCallback {

    /**
     * Null until sign-in succeeds in onActivityResult; the same instance goes to both the fragment
     * and each restore.
     */
    private DriveBackupHelper driveHelper;
    /**
     * Also null until sign-in; onBackPressed reads its selection mode once a back-stack entry
     * exists.
     */
    private DriveFilesFragment driveFragment;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    /**
     * Edits preferences; used to write "back_up_process" when either BackupDialog button is
     * pressed.
     */
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    ProgressBar progressBar;
    /**
     * Back-stack name of the fragment transaction, set to the fragment's class name; onBackPressed
     * pops back to it.
     */
    private String fragmentTag;
    /**
     * Holds the last BackUpSetupTask handed to TaskRunner; each file choice replaces it.
     */
    private TaskRunner.Task<String> setupTask;
    /**
     * The restore of a backup from Drive, shared with the settings page: BackUpSetupTask prepares
     * the folders and loads the local notes and reminders, showMergeDialog offers Merge or Just
     * import, and restoreBackup downloads, unzips, checks and writes the backup; onRestored then
     * runs on the main thread. (Its members keep the indentation they had in the activity.)
     */
    public static class BackUpRestore {
    /**
     * Supplies the context for dialogs, strings, the external files directory and the default
     * preferences.
     */
    final AppCompatActivity host;
    private final DriveBackupHelper driveHelper;
    private final DriveFilesFragment driveFragment;
    private final ProgressDialog progressDialog;
    private final Typeface typeface;
    private final SharedPreferences preferences;
    final ProgressBar progressBar;
    /**
     * Run only after a restore has succeeded and shown data_updated; never run when the restore
     * fails.
     */
    private final Runnable onRestored;

    public BackUpRestore(AppCompatActivity host, DriveBackupHelper driveHelper, DriveFilesFragment driveFragment,
                         ProgressDialog progressDialog, Typeface typeface, ProgressBar progressBar, Runnable onRestored) {
        this.host = host;
        this.driveHelper = driveHelper;
        this.driveFragment = driveFragment;
        this.progressDialog = progressDialog;
        this.typeface = typeface;
        // Read for "ascending_order" when a merge sorts the combined lists.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(host);
        this.progressBar = progressBar;
        this.onRestored = onRestored;
    }
    /**
     * These must be assigned before restoreBackup runs: backupDir.getAbsolutePath() and new
     * File(notesPath) throw on null. notesDir and remindersDir supply fallback file locations when
     * the configured paths do not exist.
     */
    File backupDir,notesDir,remindersDir;
    String notesPath,remindersPath;
    /**
     * Local notes and reminders as last loaded by loadItems and loadReminders; a merge appends
     * backup entries to these same lists and saves them. Null when nothing has been loaded.
     */
    ArrayList<Item> items = null;
    ArrayList<ReminderItem> reminders = null;
    /**
     * Copies one file in 1024-byte chunks, creating or truncating toFile. The nested try/finally
     * closes the input even when opening the output throws, and closes the output before the
     * input.
     */
    private void copyFile(File fromFile, File toFile) throws IOException {
        InputStream in =new FileInputStream(fromFile);
        try{
            OutputStream out=new FileOutputStream(toFile);
            try {
                int r;
                byte[]buffer=new byte[1024];
                // Ends at end of stream, when read returns -1.
                while ((r=in.read(buffer))>0){
                    out.write(buffer,0,r);
                }
            }finally {
                out.close();
            }
        }finally {
            in.close();
        }
    }
    /**
     * Recursively mirrors source into target, creating directories as needed and copying files
     * byte for byte. Same-named files are replaced, while other files already in target stay. A
     * source that does not exist is handled as a file, so opening it fails with an IOException.
     */
    private void copyDirectory(File source,File target) throws IOException {
        if (source.isDirectory()){
            if (!target.exists() && !target.mkdirs()){
                throw new IOException("Cannot create dir "
                        +target.getAbsolutePath());
            }
            // list returns null on an I/O error; the target directory is then created but left
            // empty.
            String[] children = source.list();
            if (children != null) {
                for (String s : children) {
                    copyDirectory(new File(source, s), new File(target, s));
                }
            }
        }else {
            // Parent directories are created here too, so a single file can be copied into a tree
            // that does not exist yet.
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()
                    && !parent.mkdirs()) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }

            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {

                // Copy the bits from the input stream to the output
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    /**
     * Runs two background tasks in sequence. The first downloads selectedFile through driveHelper.
     * The second starts from the first's onResult only when the extracted zip has the expected
     * layout, and it writes the data. With isMerge true the backup is appended to items and
     * reminders; with false the backup's note and reminder files overwrite the local ones.
     */
    final void restoreBackup(String selectedFile,boolean isMerge){

        new BackgroundTask<Void,Void,Boolean>(){
            OutputStream outputStream;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // A failure to show the spinner is only printed; the download still runs.
                    if (progressDialog != null && !progressDialog.isShowing())
                        progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Boolean doInBackground(Void item) {
                try {
                    // The returned stream must be a ByteArrayOutputStream, because onResult casts
                    // it to read the bytes.
                    outputStream = driveHelper.downloadFile(selectedFile);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @SuppressLint("SetTextI18n")
            @Override
            protected void onResult(Boolean isSucceeded) {
                super.onResult(isSucceeded);
                // The progress dialog is closed first in every case, before the outcome is
                // checked.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (isSucceeded) {
                        // The whole download is held in memory. It is then written to
                        // downloadedFile.zip in the app's external files directory so zip4j can
                        // open it by path.
                        byte[] bytes = ((ByteArrayOutputStream) outputStream).toByteArray();
                        InputStream in = new ByteArrayInputStream(bytes);
                        File zipFile = new File(host.getExternalFilesDir(null).getAbsolutePath(),"/downloadedFile.zip");
                        try (FileOutputStream fos=new FileOutputStream(zipFile)) {
                            byte[] buf=new byte[1024];
                            int read;
                            while ((read=in.read(buf))!=-1){
                                fos.write(buf,0,read);
                            }
                            fos.flush();
                        }
                        in.close();

                        // The archive is expected to hold a top-level DiaryAppData folder, so
                        // extracting into backupDir/DiaryAppData places the data in
                        // backupDir/DiaryAppData/DiaryAppData.
                        new ZipFile(zipFile.getAbsolutePath()).extractAll(new File(backupDir,"/DiaryAppData").getAbsolutePath());

                        File extractedDataDir = new File(backupDir,"/DiaryAppData/DiaryAppData");

                        // Full absolute paths of the three entries the extracted folder must
                        // contain. Strings are compared exactly, so the zip's folder names must
                        // match in spelling and case.
                        ArrayList<String> validPaths = new ArrayList<>();
                        validPaths.add(backupDir.getAbsolutePath() + "/DiaryAppData/DiaryAppData/DiaryContent");
                        validPaths.add(backupDir.getAbsolutePath() + "/DiaryAppData/DiaryAppData/RemindersContent");
                        validPaths.add(backupDir.getAbsolutePath() + "/DiaryAppData/DiaryAppData/.images");

                        ArrayList<String> zipPaths = new ArrayList<>();

                        File[] extractedFiles = extractedDataDir.listFiles();
                        if (extractedFiles != null){
                            for (File file : extractedFiles){
                                zipPaths.add(file.getAbsolutePath());
                            }
                            // containsAll accepts extra entries. A folder holding DiaryContent,
                            // RemindersContent, .images and a stray file still passes. One without
                            // .images fails and shows please_select_valid_file.
                            if (zipPaths.containsAll(validPaths)){

                                // The write step runs as its own task, with the spinner shown
                                // again while it works.
                                new BackgroundTask<Void,Void,Boolean>(){
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        if (progressDialog != null && !progressDialog.isShowing())
                                            progressDialog.show();
                                    }

                                    @Override
                                    protected Boolean doInBackground(Void item) {
                                        // Files inside the validated folders. Each may still be
                                        // absent, so every step below checks exists first.
                                        String sourceNotes = backupDir.getAbsolutePath()
                                                + "/DiaryAppData/DiaryAppData/DiaryContent/DiaryNotes";
                                        String sourceReminders = backupDir.getAbsolutePath()
                                                + "/DiaryAppData/DiaryAppData/RemindersContent/Reminders";
                                        String sourceImages = backupDir.getAbsolutePath()
                                                + "/DiaryAppData/DiaryAppData/.images";

                                        File sourceNotesFile = new File(sourceNotes);
                                        File sourceImagesDir = new File(sourceImages);
                                        File sourceRemindersFile= new File(sourceReminders);

                                        // Images always go to DiaryApp/DiaryAppData/.images under
                                        // the external files directory, which is created below if
                                        // missing.
                                        String destImages = host.getExternalFilesDir(null).getAbsolutePath()
                                                +"/DiaryApp/DiaryAppData/.images";

                                        File destImagesDir = new File(destImages);

                                        // When the configured note file does not exist yet, the
                                        // restore writes to DiaryNotes inside notesDir instead.
                                        // The field itself is updated, so later calls see the new
                                        // path.
                                        if (!new File(notesPath).exists())
                                            notesPath = new File(notesDir,"DiaryNotes").getPath();
                                        if (!new File(remindersPath).exists())
                                            remindersPath = new File(remindersDir,"Reminders").getPath();

                                        if (!destImagesDir.exists())
                                            destImagesDir.mkdirs();

                                        // Merge path: loads both backup lists, appends them to the
                                        // local ones without removing duplicates, copies the
                                        // images, then sorts and saves.
                                        if (isMerge){
                                            try {
                                                ArrayList<Item> sourceItems = null;
                                                ArrayList<ReminderItem> loadedReminders = null;
                                                try {
                                                    // A backup file that cannot be read fails the whole
                                                    // restore before anything is written.
                                                    if (sourceNotesFile.exists())
                                                        sourceItems = (ArrayList<Item>) ObjectStorage.loadObject(sourceNotes);
                                                } catch (IOException | ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                    return false;
                                                }
                                                try {
                                                    if (sourceRemindersFile.exists())
                                                        loadedReminders = (ArrayList<ReminderItem>) ObjectStorage.loadObject(sourceReminders);
                                                } catch (IOException | ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                    return false;
                                                }
                                                // Example: 3 local notes and 2 backup notes give 5
                                                // saved notes, even when the backup holds copies of
                                                // local ones. When items is null because nothing was
                                                // loaded locally, the list is built from the backup
                                                // alone.
                                                if (sourceItems != null && sourceItems.size() > 0){
                                                    if (items == null)
                                                        items = new ArrayList<>();

                                                    for (Item sourceItem : sourceItems) {
                                                        items.add(sourceItem);
                                                    }
                                                }
                                                if (loadedReminders != null && loadedReminders.size() > 0){
                                                    if (reminders == null)
                                                        reminders = new ArrayList<>();

                                                    for (ReminderItem sourceReminder : loadedReminders) {
                                                        reminders.add(sourceReminder);
                                                    }
                                                }

                                                if (sourceImagesDir.exists())
                                                    copyDirectory(sourceImagesDir,destImagesDir);

                                                // ascending_order defaults to false, so unless it is
                                                // set, the lists sorted by the comparators are
                                                // reversed before saving.
                                                boolean isAscending = preferences.getBoolean("ascending_order",false);

                                                // A list is saved only when it is non-empty, so an
                                                // empty merge leaves the existing note or reminder
                                                // file untouched.
                                                if (items != null && items.size() > 0) {
                                                    Collections.sort(items, new ItemDateComparator());
                                                    if (!isAscending)
                                                        Collections.reverse(items);
                                                    ObjectStorage.saveObject(notesPath, items);
                                                }

                                                if (reminders != null && reminders.size() > 0) {
                                                    Collections.sort(reminders,new ReminderDateComparator());
                                                    if (!isAscending)
                                                        Collections.reverse(reminders);
                                                    ObjectStorage.saveObject(remindersPath, reminders);
                                                }

                                                // The extracted copy is removed only after
                                                // everything is saved. An exception skips this and
                                                // makes the task report false.
                                                FileUtils.deleteDirectory(new File(backupDir.getAbsolutePath()+"/DiaryAppData/DiaryAppData"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return false;
                                            }
                                        }else {
                                            // Just-import path: the backup files replace the local
                                            // note and reminder files whole. Local images with
                                            // other names survive, because copyDirectory only adds
                                            // or replaces files.
                                            try {
                                                if (sourceNotesFile.exists())
                                                    copyFile(sourceNotesFile,new File(notesPath));
                                                if (sourceRemindersFile.exists())
                                                    copyFile(sourceRemindersFile,new File(remindersPath));
                                                if (sourceImagesDir.exists())
                                                    copyDirectory(sourceImagesDir,destImagesDir);

                                                FileUtils.deleteDirectory(new File(backupDir.getAbsolutePath()+"/DiaryAppData/DiaryAppData"));

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                return false;
                                            }
                                        }

                                        return true;
                                    }

                                    @Override
                                    protected void onResult(Boolean isRestored) {
                                        super.onResult(isRestored);
                                        try {
                                            if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();

                                            // A false result from either branch shows
                                            // error_occurred and skips onRestored.
                                            if (!isRestored) {
                                                driveFragment.showMessage(host.getString(R.string.error_occurred));
                                                return;
                                            }
                                            driveFragment.showMessage(host.getString(R.string.data_updated));

                                            onRestored.run();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    protected void onError(Exception e) {

                                    }
                                }.run();
                            }else {
                                // The invalid-file message is posted to the main looper after 250
                                // ms.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    driveFragment.showMessage(host.getString(R.string.please_select_valid_file));
                                },250);
                            }
                        }else {
                            // Reached when listFiles returned null, for example when the
                            // DiaryAppData/DiaryAppData folder was not produced by the extraction.
                            driveFragment.showMessage(host.getString(R.string.unable_to_get_content_from_zip));
                        }

                        // The temporary zip is deleted once it has been extracted and checked. The
                        // second task reads only the extracted folder, so deleting the zip now
                        // does not affect it.
                        File file = new File(host.getExternalFilesDir(null).getAbsolutePath()+"/downloadedFile.zip");

                        if (file.exists())
                            file.delete();
                    } else {
                        // Download failed: only download_error is shown, and nothing on disk has
                        // changed.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            driveFragment.showMessage(host.getString(R.string.download_error));
                        },250);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(Exception e) {

            }
        }.run();
    }

    /**
     * Replaces reminders with the list stored at remindersPath. On a read or class error the field
     * keeps its earlier value, so the result may be null or an older list.
     */
    final ArrayList<ReminderItem> loadReminders(){
        try {
            reminders = (ArrayList<ReminderItem>) ObjectStorage.loadObject(remindersPath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return reminders;
    }

    /**
     * Replaces items with the list stored at notesPath. On failure it keeps and returns the
     * earlier value, which may be null.
     */
    final ArrayList<Item> loadItems(){
        try {
            items = (ArrayList<Item>) ObjectStorage.loadObject(notesPath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Asks how to restore selectedFile. Merge calls restoreBackup with isMerge true and Just
     * import calls it with false; each runs after 250 ms and then dismisses the dialog. Errors
     * while building the dialog are only printed.
     */
    final void showMergeDialog(String selectedFile){
        try {
            final Dialog dialog = new Dialog(host);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //noinspection ConstantConditions
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);

            dialog.setContentView(R.layout.dialog_merge_data);

            dialog.show();

            final ConstraintLayout constraintLayout = dialog.findViewById(R.id.total_layout);
            final Button justImport = dialog.findViewById(R.id.just_import_button);
            final Button merge = dialog.findViewById(R.id.merge_button);

            final RelativeLayout justImportLayout = dialog.findViewById(R.id.just_import_layout);
            final RelativeLayout mergeLayout = dialog.findViewById(R.id.merge_layout);
            final TextView title = dialog.findViewById(R.id.merge_import_title);
            final TextView mergeDescription = dialog.findViewById(R.id.merge_description);

            // The dialog is 90% of the screen width: at 1080 px this is 1080 − 108 = 972 px.
            int width = host.getResources().getDisplayMetrics().widthPixels;
            final int dialogWindowWidth = width - (width/10);

            // Posted so the params are applied after the layout is attached; the code gives it
            // FrameLayout params sized to the computed width with wrapped height.
            constraintLayout.post(() -> {
                try {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                            dialogWindowWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    constraintLayout.setLayoutParams(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            title.setTypeface(typeface);
            mergeDescription.setTypeface(typeface);
            justImport.setTypeface(typeface);

            // Both option backgrounds and the title use the first entry of ThemeColours.colourIds.
            DrawableTinter.tint(justImportLayout.getBackground(), ContextCompat.getColor(host, ThemeColours.colourIds[0]));
            DrawableTinter.tint(mergeLayout.getBackground(), ContextCompat.getColor(host, ThemeColours.colourIds[0]));
            title.setBackgroundColor(host.getResources().getColor(ThemeColours.colourIds[0]));

            merge.setOnClickListener(view -> {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try{
                        // restoreBackup only starts tasks and returns at once, so the dialog
                        // closes while the download is still running.
                        restoreBackup(selectedFile, true);
                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                },250);
            });

            justImport.setOnClickListener(view -> {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try{
                        restoreBackup(selectedFile, false);
                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                },250);

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    }
    /**
     * Requests the email plus the Drive drive.file scope, which covers only files the app creates
     * or opens. The result returns to onActivityResult under request code 1009.
     */
    private void startDriveSignIn() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(client.getSignInIntent(), 1009);
    }
    /**
     * Offline notice shown when continue is pressed without a network. Its OK button closes the
     * dialog and finishes this activity without opening LauncherActivity.
     */
    private void showDriveDialog(){
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //noinspection ConstantConditions
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            dialog.setContentView(R.layout.activity_drive);

            final ConstraintLayout constraintLayout = dialog.findViewById(R.id.total_layout);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Sized from the screen width only: at 1080 px wide the dialog is 972 × 540 px.
            final int dialogWindowWidth = width - (width/10);
            final int dialogWindowHeight = width/2;

            constraintLayout.post(() -> {
                try {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                            dialogWindowWidth,
                            dialogWindowHeight);
                    constraintLayout.setLayoutParams(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            final Button ok = dialog.findViewById(R.id.ok);
            final RelativeLayout okLayout = dialog.findViewById(R.id.ok_layout);
            final FrameLayout colorLayout = dialog.findViewById(R.id.colorLayout);
            final TextView offlineTitle = dialog.findViewById(R.id.textView1);
            final TextView offlineText = dialog.findViewById(R.id.textView2);

            offlineTitle.setTypeface(typeface);
            offlineText.setTypeface(typeface);

            ok.setTypeface(typeface);

            offlineTitle.setTextColor(getResources().getColor(ThemeColours.colourIds[0]));
            DrawableTinter.tint(okLayout.getBackground(), ContextCompat.getColor(this, ThemeColours.colourIds[0]));
            colorLayout.setBackgroundColor(getResources().getColor(ThemeColours.colourIds[0]));

            ok.setOnClickListener(view -> {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dialog.dismiss();
                    finish();
                }, 250);
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles only request code 1009. Success builds the Drive service and fragment. A cancel or a
     * failed account lookup opens LauncherActivity and finishes one second later. Any other result
     * code for 1009 does nothing and leaves this activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1009) {
                try {
                    // The account arrives through an asynchronous Task, and the listeners below
                    // run when it completes.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    task.addOnSuccessListener(account -> {
                        try {
                            // The credential is limited to DriveScopes.DRIVE_FILE, matching the
                            // scope requested at sign-in.
                            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
                            credential.setSelectedAccount(account.getAccount());
                            // The service uses DriveBackupHelper's root URL and is wrapped in a
                            // new helper that is shared by the fragment and the restore.
                            Drive service = new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(), credential)
                                    .setRootUrl(DriveBackupHelper.rootUrl())
                                    .setApplicationName("Drive API Migration")
                                    .build();
                            driveHelper = new DriveBackupHelper(service);
                            FragmentManager fm = getSupportFragmentManager();
                            driveFragment = DriveFilesFragment.newInstance();
                            // Callback and setup are applied before the transaction commits, so
                            // the fragment is configured when it attaches.
                            driveFragment.setBackUpCallback(this);
                            fragmentTag = driveFragment.getClass().getName();
                            driveFragment.setup(driveHelper, 14, typeface, 0);
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            // Added over the activity's whole content view and put on the back
                            // stack under fragmentTag, which is how onBackPressed detects it.
                            transaction.add(android.R.id.content, driveFragment);
                            transaction.addToBackStack(fragmentTag);
                            transaction.commit();

                            // Each chosen file id starts a new BackUpSetupTask. Its onRestored
                            // opens LauncherActivity after 1 s and finishes this activity after 2
                            // s, so the launcher is already starting when this one closes.
                            driveFragment.setFileChosenListener(fileId -> {
                                try {
                                    setupTask = new BackUpSetupTask(new BackUpRestore(this, driveHelper, driveFragment, progressDialog, typeface, progressBar, () -> {
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            startActivity(new Intent(GetBackUpActivity.this,LauncherActivity.class));
                                        }, 1000);

                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            finish();
                                        }, 2000);
                                    }),fileId);
                                    TaskRunner.execute(setupTask);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    // Sign-in without an account still moves on: a toast, LauncherActivity, then
                    // finish after one second.
                    task.addOnFailureListener(e -> {
                        Toast.makeText(this, "Error in connecting to drive.You can connect to drive in Settings later.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(GetBackUpActivity.this,LauncherActivity.class));
                        new Handler(Looper.getMainLooper()).postDelayed(this::finish,1000);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == 1009 && resultCode == RESULT_CANCELED){
            // Reached only when the sign-in request for 1009 was cancelled.
            startActivity(new Intent(GetBackUpActivity.this,LauncherActivity.class));
            new Handler(Looper.getMainLooper()).postDelayed(this::finish,1000);
        }
    }
    /**
     * While the drive fragment is on the back stack, Back first leaves its selection mode. The
     * next Back pops entries above fragmentTag (flag 0 keeps the named entry), opens
     * LauncherActivity and finishes one second later. With an empty back stack the default
     * behaviour applies.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() >= 1) {
                if (driveFragment.isSelectionMode())
                    driveFragment.exitSelectionMode();
                else {
                    if (fragmentTag != null) {
                        fm.popBackStack(fragmentTag, 0);
                    }
                    startActivity(new Intent(GetBackUpActivity.this,LauncherActivity.class));
                    new Handler(Looper.getMainLooper()).postDelayed(this::finish,1000);
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_back_up);
        try {
            // Uses the first name in FontFiles.fontFileNames. This one typeface is handed to
            // dialogs, the fragment and each BackUpRestore.
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[0]);
            progressDialog = new ProgressDialog(this);
            progressDialog.setTypeface(typeface);
            progressDialog.setMessageColor(0);
            progressDialog.setProgressColor(0);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferencesEditor = preferences.edit();
            preferencesEditor.apply();
            progressBar = findViewById(R.id.load_progress_bar);
            TextView titleTextView = findViewById(R.id.looking_for_back_ups_title);
            titleTextView.setTypeface(typeface);
            // Both buttons store "back_up_process" as true before acting, so the flag is set
            // whichever way the dialog is left.
            BackupDialog backupDialog = new BackupDialog(this);
            backupDialog.setOnActionListener(view -> {
                switch (view.getId()){
                    case R.id.bt_close:
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                preferencesEditor.putBoolean("back_up_process",true).apply();
                                if (backupDialog.isShowing())
                                    backupDialog.dismiss();
                                startActivity(new Intent(GetBackUpActivity.this,LauncherActivity.class));
                                new Handler(Looper.getMainLooper()).postDelayed(this::finish,1000);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },250);
                        break;
                    case R.id.bt_continue:
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                preferencesEditor.putBoolean("back_up_process",true).apply();
                                if (backupDialog.isShowing())
                                    backupDialog.dismiss();
                                // Without a network, sign-in is skipped and the offline dialog is
                                // shown instead; that dialog's OK only finishes the activity.
                                if (ConnectivityChecker.isNetworkAvailable(this))
                                    startDriveSignIn();
                                else
                                    showDriveDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        },250);
                        break;
                }
            });

            backupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
