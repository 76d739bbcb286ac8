/*
 * Builds the settings page: a list whose row clicks either open other screens or act in place, and
 * which restyles itself from shared preferences whenever the font, size or theme changes. Drive
 * work follows a fixed order. signInToDrive comes first; onActivityResult then builds the Drive
 * client and helper, and showDriveOptions offers either a backup or the list of backups. A backup
 * passes through backUpNow, SettingsDriveQuotaTask and uploadIfSpaceAvailable, which share
 * appDirectory, backupFileName and the status views. The hosting activity is cast to both
 * MainActivity and ItemSource, so it must be both.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SettingsAdapter;
import app.dialog.ProgressDialog;
import app.drive.DriveBackupHelper;
import app.task.TaskRunner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.velradex.diary.R;
import com.velradex.diary.activities.BackUpSetupTask;
import com.velradex.diary.activities.EmojisActivity;
import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.activities.NotificationSettingsActivity;
import com.velradex.diary.activities.SavedPDFActivity;
import com.velradex.diary.activities.SetLockForAppActivity;
import com.velradex.diary.activities.ThemeColoursActivity;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The settings page, page 2 of MainActivity's pager. Row 0 is the Google Drive row (sign in, back
 * up now, the backups on Drive); the other rows open the theme colour, font style, font size,
 * notification sound, app lock and saved PDF settings.
 */
public class SettingsFragment extends Fragment implements SettingsAdapter.ItemClickListener {

    /**
     * progressDialog, statusText, snackbar and backupFileName are read by SettingsDriveQuotaTask to
     * show the result of a backup.
     */
    ProgressDialog progressDialog;
    TextView statusText;
    Snackbar snackbar;
    String backupFileName;
    /**
     * The card inside the custom snackbar view. applyPreferences paints it with the theme colour.
     */
    private CardView snackbarCard;
    private TextView titleText;
    /**
     * Shown when a backup on Drive is tapped, then handed to BackUpRestore together with the
     * dialog.
     */
    private ProgressBar progressBar;
    private SettingsAdapter settingsAdapter;
    private SharedPreferences preferences;
    private Typeface typeface;
    /**
     * Copies of the stored preferences. applyPreferences reloads them, and showFontSizeDialog and
     * showDriveFiles read them.
     */
    private int fontSize, themeColourPosition;
    /**
     * Set by backUpNow before the quota task starts and read later by uploadIfSpaceAvailable on
     * the background thread, so every upload has to begin in backUpNow.
     */
    private File appDirectory;
    /**
     * Null until a sign-in succeeds. Each later sign-in replaces both this client and driveHelper.
     */
    private Drive drive;
    private DriveBackupHelper driveHelper;
    private TaskRunner.Task<Boolean> driveTask;
    /**
     * The backups list added to MainActivity under backStackName. MainActivity's back leaves its
     * selection mode or pops it by that name.
     */
    private DriveFilesFragment driveFilesFragment;
    /**
     * The DriveFilesFragment class name, so it is the same for every list shown. It is used both
     * to add the list to the back stack and to pop it after a restore.
     */
    private String backStackName;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsAdapter getSettingsAdapter() {
        return settingsAdapter;
    }

    public String getBackStackName() {
        return backStackName;
    }

    /**
     * Null until the backups list has been shown once. After that it holds the most recent list.
     */
    public DriveFilesFragment getDriveFilesFragment() {
        return driveFilesFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        // Any failure during setup is only logged and the view is still returned, so later fields
        // may be left null.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            // Defaults when nothing is stored: theme position 0, size 14 and font position 0. The
            // font position indexes FontFiles.fontFileNames.
            themeColourPosition = preferences.getInt("themeColour_position", 0);
            fontSize = preferences.getInt("font_size", 14);
            typeface = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[preferences.getInt("font_style_clicked_position", 0)]);
            titleText = rootView.findViewById(R.id.settings_title_text);
            progressBar = rootView.findViewById(R.id.settings_progress_bar);

            // Rows 1 to 6, in the order onItemClick handles them. Row 0 is the Drive row.
            Integer[] icons = {android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_edit,
                    android.R.drawable.ic_menu_zoom, android.R.drawable.ic_menu_recent_history,
                    android.R.drawable.ic_lock_lock, android.R.drawable.ic_menu_agenda};
            String[] titles = {getString(R.string.settings_theme_colour), getString(R.string.settings_font_style),
                    getString(R.string.settings_font_size), getString(R.string.settings_notification_sound),
                    getString(R.string.settings_app_lock), getString(R.string.settings_saved_pdfs)};
            String[] subtitles = {getString(R.string.settings_theme_colour_small), getString(R.string.settings_font_style_small),
                    getString(R.string.settings_font_size_small), getString(R.string.settings_notification_sound_small),
                    getString(R.string.settings_app_lock_small), getString(R.string.settings_saved_pdfs_small)};
            // The adapter gets the six rows plus the current typeface and size. This fragment
            // becomes its click listener on the next line.
            settingsAdapter = new SettingsAdapter(requireActivity(), icons, titles, subtitles, typeface, fontSize, false);
            settingsAdapter.setOnItemClickListener(this);
            RecyclerView recyclerView = rootView.findViewById(R.id.settings_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            recyclerView.setAdapter(settingsAdapter);

            // Created once and reused for every backup and restore. SettingsDriveQuotaTask
            // dismisses it after an upload.
            progressDialog = new ProgressDialog(requireActivity());

            // The same themed snackbar as the notes and reminders pages: the stock text is hidden
            // and snackbar_layout is put in front of it.
            snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
            // A Snackbar's view is a SnackbarLayout, which is a FrameLayout, so a custom view can
            // be added to it as a child.
            FrameLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.Transparent));
            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);
            @SuppressLint("InflateParams")
            View snackView = LayoutInflater.from(requireActivity()).inflate(R.layout.snackbar_layout, null);
            statusText = snackView.findViewById(R.id.snackbar_textview);
            snackbarCard = snackView.findViewById(R.id.snackbar_textview_layout);
            snackbarLayout.setPadding(10, 10, 10, 10);
            snackbarLayout.addView(snackView, 0);

            // Runs once here so the title, rows, dialog and snackbar start out in the stored
            // style.
            applyPreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Restyles this page from the stored font size, font and theme colour.
     */
    private void applyPreferences() {
        try {
            // The values are re-read from preferences rather than taken from the fields, so a
            // change stored by another screen shows up here. The colour position picks an entry
            // from ThemeColours.colourIds.
            fontSize = preferences.getInt("font_size", 14);
            typeface = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[preferences.getInt("font_style_clicked_position", 0)]);
            themeColourPosition = preferences.getInt("themeColour_position", 0);

            titleText.setTextSize(fontSize);
            titleText.setTypeface(typeface);
            titleText.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourPosition]));

            settingsAdapter.setTypeface(typeface);
            settingsAdapter.setTextSize(fontSize);
            // Rebinds every row so the views already on screen take the new typeface and size.
            settingsAdapter.notifyDataSetChanged();

            progressDialog.setTypeface(typeface);
            progressDialog.setMessageColor(themeColourPosition);
            progressDialog.setProgressColor(themeColourPosition);

            // The snackbar card and the title share the theme colour, while the status text takes
            // only the typeface.
            snackbarCard.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
            statusText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            // Positions match the adapter: 0 is the Drive row and 1 to 6 follow the arrays built
            // in onCreateView. Any other position does nothing.
            switch (position) {
                case 0:
                    signInToDrive();
                    break;
                case 1:
                    // Request codes 1001 and 1002 bring these two screens back to
                    // onActivityResult, which restyles the page on RESULT_OK.
                    startActivityForResult(new Intent(requireActivity(), ThemeColoursActivity.class), 1001);
                    break;
                case 2:
                    Intent intent = new Intent(requireActivity(), EmojisActivity.class);
                    // Passes the stored font position so the chooser can show the current font as
                    // picked.
                    intent.putExtra("font_style_clicked_position", preferences.getInt("font_style_clicked_position", 0));
                    startActivityForResult(intent, 1002);
                    break;
                case 3:
                    showFontSizeDialog();
                    break;
                case 4:
                    // These three screens return nothing that this fragment handles.
                    startActivity(new Intent(requireActivity(), NotificationSettingsActivity.class));
                    break;
                case 5:
                    startActivity(new Intent(requireActivity(), SetLockForAppActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(requireActivity(), SavedPDFActivity.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sizes SettingsAdapter knows. The choice is stored as font_size, which every screen
     * reads.
     */
    private void showFontSizeDialog() {
        // checked stays -1, meaning no item is preselected, when the stored size is not one of the
        // four. For example, a stored 14 gives index 2.
        final int[] sizes = {10, 12, 14, 16};
        int checked = -1;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == fontSize) {
                checked = i;
            }
        }
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.settings_font_size)
                .setSingleChoiceItems(new String[]{"10", "12", "14", "16"}, checked, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        // Stored first, because applyPreferences below reads font_size back from
                        // preferences. apply updates the in-memory preferences at once.
                        preferences.edit().putInt("font_size", sizes[which]).apply();
                        ((MainActivity) requireActivity()).applyFontSize();
                        ((ItemSource) requireActivity()).clearSelection();
                        // The activity has already been restyled and its selection cleared, so
                        // only this page is left.
                        applyPreferences();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .show();
    }

    /**
     * Every Drive action starts with a sign-in; request code 9900 brings the account back to
     * onActivityResult.
     */
    private void signInToDrive() {
        // Asks for the email and the drive.file scope, which limits access to files this app
        // creates or opens. The credential in onActivityResult is built with the same scope.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        startActivityForResult(GoogleSignIn.getClient(requireActivity(), signInOptions).getSignInIntent(), 9900);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // For both style codes, the activity restyles itself and clears its selection through
            // ItemSource, and then this page re-reads the stored values.
            if (requestCode == 1001) {
                // ThemeColoursActivity has stored themeColour_position.
                ((MainActivity) requireActivity()).applyThemeColour();
                ((ItemSource) requireActivity()).clearSelection();
                applyPreferences();
            } else if (requestCode == 1002) {
                // EmojisActivity has stored font_style_clicked_position.
                ((MainActivity) requireActivity()).applyFontStyle();
                ((ItemSource) requireActivity()).clearSelection();
                applyPreferences();
            } else if (requestCode == 9900) {
                // Only a success listener is added, so a failed sign-in leaves the Drive client,
                // the helper and the adapter unchanged.
                Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                signInTask.addOnSuccessListener(account -> {
                    try {
                        // The credential is bound to the signed-in account, and the Drive client
                        // is pointed at DriveBackupHelper's root URL.
                        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(requireActivity(), Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                        credential.setSelectedAccount(account.getAccount());
                        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                                .setRootUrl(DriveBackupHelper.rootUrl())
                                .setApplicationName("Drive API Migration").build();
                        driveHelper = new DriveBackupHelper(drive);
                        // Marks the Drive row as signed in, then offers the Drive choices straight
                        // away.
                        settingsAdapter.setSignedIn(true);
                        showDriveOptions();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDriveOptions() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.settings_google_drive)
                .setItems(new String[]{getString(R.string.settings_back_up_now), getString(R.string.settings_backups_on_drive)}, (dialog, which) -> {
                    // Index 0 is the back-up-now item. Any other index opens the backups list.
                    if (which == 0) {
                        backUpNow();
                    } else {
                        showDriveFiles();
                    }
                })
                .show();
    }

    /**
     * A backup needs at least one note or reminder. SettingsDriveQuotaTask then reads the free space
     * on Drive and calls uploadIfSpaceAvailable.
     */
    private void backUpNow() {
        try {
            // Either list may be null or empty; the backup is refused only when both have nothing
            // in them.
            ArrayList<Item> items = ((ItemSource) requireActivity()).getItems();
            ArrayList<ReminderItem> reminders = ((ItemSource) requireActivity()).getReminderItems();
            if ((items != null && items.size() > 0) || (reminders != null && reminders.size() > 0)) {
                appDirectory = new File(requireActivity().getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
                // The zip is written inside the folder it holds, so an old one is removed first.
                if (new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").exists()) {
                    new File(appDirectory, "/DiaryAppData/DiaryAppData.zip").delete();
                }
                // The dialog stays up until SettingsDriveQuotaTask schedules its dismissal after
                // the task finishes.
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
                // drive is already set here, because backUpNow is reached only from the dialog
                // shown after a successful sign-in.
                driveTask = new SettingsDriveQuotaTask(this, drive);
                TaskRunner.execute(driveTask);
            } else {
                statusText.setText(getString(R.string.please_write_some_diary_notes_or_reminders));
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on SettingsDriveQuotaTask's background thread. freeBytes is the free space on Drive, or -1
     * when Drive sets no limit. Zips DiaryAppData and uploads it as backupFileName; true once
     * uploaded.
     */
    final Boolean uploadIfSpaceAvailable(long freeBytes) {
        try {
            // The zip is built before the space check so its size can be compared. For example,
            // 1,000,000 free bytes against a 2,000,000-byte zip shows the no-space message and
            // returns false.
            File zipFile = new File(appDirectory, "/DiaryAppData/DiaryAppData.zip");
            new ZipFile(zipFile.getAbsolutePath()).addFolder(new File(appDirectory, "/DiaryAppData"));
            // -1 skips the check, which matches SettingsDriveQuotaTask's case of no limit.
            if (freeBytes != -1 && freeBytes < zipFile.length()) {
                // Views may only be touched on the main thread, so the message is posted there. On
                // this path the zip stays on disk until the next backUpNow removes it.
                requireActivity().runOnUiThread(() -> {
                    statusText.setText(getString(R.string.space_not_available_in_google_drive));
                    snackbar.show();
                });
                return false;
            }

            // The same names as the notes page gives its backups: the day and a version that no
            // backup on Drive has yet.
            String prefix = "DiaryBackup" + new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "/V";
            List<String> names = new ArrayList<>();
            // A null list leaves names empty, so the version stays 1.
            FileList list = driveHelper.listFiles();
            if (list != null) {
                for (com.google.api.services.drive.model.File file : list.getFiles()) {
                    names.add(file.getName());
                }
            }
            int version = 1;
            // Counts up from 1 to the first free version. For example, if V1.zip and V2.zip
            // already exist under today's prefix, version becomes 3.
            while (names.contains(prefix + version + ".zip")) {
                version++;
            }
            // Kept without the .zip suffix that the name check above and the status text both add.
            backupFileName = prefix + version;

            // Tasks.await blocks this background thread until the upload finishes. It throws if
            // the upload fails, which ends in the catch and a false result.
            Tasks.await(driveHelper.uploadBackup(backupFileName, requireActivity()));
            // The local zip is deleted only after a successful upload.
            zipFile.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds the list of backups on Drive over MainActivity. A tapped backup is restored.
     */
    private void showDriveFiles() {
        try {
            // A new list is created each time it is shown; the fields keep the most recent one.
            driveFilesFragment = DriveFilesFragment.newInstance();
            backStackName = driveFilesFragment.getClass().getName();
            // The list gets the Drive helper and the current size, typeface and colour, so it
            // matches this page.
            driveFilesFragment.setup(driveHelper, fontSize, typeface, themeColourPosition);
            // The tapped backup is restored as GetBackUpActivity restores one; then the list closes
            // and the notes and reminders pages load the restored data.
            driveFilesFragment.setFileChosenListener(fileId -> {
                try {
                    // Shown as soon as a backup is tapped, then handed to BackUpRestore along with
                    // the dialog.
                    progressBar.setVisibility(View.VISIBLE);
                    GetBackUpActivity.BackUpRestore restore = new GetBackUpActivity.BackUpRestore((AppCompatActivity) requireActivity(),
                            driveHelper, driveFilesFragment, progressDialog, typeface, progressBar, () -> {
                        // POP_BACK_STACK_INCLUSIVE removes the list's own entry as well as
                        // anything added after it.
                        requireActivity().getSupportFragmentManager().popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        ((ItemSource) requireActivity()).dismiss();
                    });
                    // BackUpSetupTask gets the restore and the tapped file's id, and runs through
                    // TaskRunner.
                    TaskRunner.execute(new BackUpSetupTask(restore, fileId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // add, not replace, so the list covers the whole content area while this page stays
            // beneath it.
            transaction.add(android.R.id.content, driveFilesFragment);
            // Named by backStackName so that back and the restore callback can both pop it by that
            // name.
            transaction.addToBackStack(backStackName);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
