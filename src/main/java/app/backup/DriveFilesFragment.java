/*
 * Shows the back-up files stored on Google Drive in a two-column grid inside a dialog. Tapping a
 * file hands it to a listener, and long-pressing starts a selection that can be deleted after a
 * confirmation dialog. setup() must run before the view is created, because onCreateView starts
 * LoadFilesTask only when a helper has been supplied. LoadFilesTask fills driveFiles, builds the
 * adapter and wires its selection callbacks, and DeleteFilesTask later reads that same adapter and
 * list. Both tasks, the header handlers and the callbacks share one snackbar, whose custom text
 * view carries every message, and one progressDialog field.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DriveFileAdapter;
import app.dialog.ProgressDialog;
import app.drive.DriveBackupHelper;
import app.task.BackgroundTask;

import com.google.android.material.snackbar.Snackbar;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.velradex.diary.R;
import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.utils.ThemeColours;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Dialog that lists the back-up files on Google Drive and lets the user pick one or delete
 * several of them.
 */
public class DriveFilesFragment extends DialogFragment {

    /**
     * Set only in onAttach when the context is an Activity; while it is null, goBack falls back to
     * dismiss().
     */
    private Activity activity;
    private TextView snackbarText;
    private TextView deleteHintText;
    private TextView selectZipTextView;
    private TextView deleteCountText;

    /**
     * These three layouts and the two text views form the header; selection mode shows delete,
     * count and cancel-selection, while normal mode shows the select text and the close button.
     */
    private FrameLayout deleteFilesLayout;
    private FrameLayout cancelSelectionLayout;
    private FrameLayout cancelFragmentLayout;
    /**
     * Created only by LoadFilesTask when the fetched list has at least one file, so it stays null
     * for an empty or failed load.
     */
    private DriveFileAdapter driveFilesAdapter;
    /**
     * Holds the list from the last successful fetch; DeleteFilesTask looks up each selected file's
     * index in it, and its size decides whether the empty-state image appears after deletion.
     */
    private List<com.google.api.services.drive.model.File> driveFiles;

    private ImageView noBackUpImage;
    private RecyclerView filesRecyclerView;

    private Snackbar snackbar;
    /**
     * Shared by both tasks; each task's onPreExecute replaces it with a new dialog, and each
     * onResult dismisses whatever it holds at that time.
     */
    private ProgressDialog progressDialog;

    /**
     * Both task fields stay null until their task is first started, and onDestroy skips a null one.
     */
    private DeleteFilesTask deleteFilesTask;
    private LoadFilesTask loadFilesTask;

    /**
     * Supplied only through setup(); when it is null, no load is started and an error message is
     * posted instead.
     */
    private DriveBackupHelper driveHelper;
    /**
     * Index into ThemeColours.colourIds, used for the confirmation dialog, the snackbar card and
     * the progress dialog colours.
     */
    private int themeColorPosition;
    private int textSize;
    private Typeface typeface;
    private FileChosenListener fileChosenListener;
    /**
     * Only ever checked for null; when it is set, an empty file list closes the screen
     * automatically after one second.
     */
    private BackUpCallback backUpCallback;

    /**
     * Leaves selection mode and shows the normal header again.
     */
    private void restoreNormalMode() {
        // The adapter call comes last, so the header views are already back in normal mode even if
        // clearSelection throws, for example while no adapter exists yet.
        try {
            deleteFilesLayout.setVisibility(View.GONE);
            deleteCountText.setVisibility(View.GONE);
            cancelSelectionLayout.setVisibility(View.GONE);
            selectZipTextView.setVisibility(View.VISIBLE);
            cancelFragmentLayout.setVisibility(View.VISIBLE);
            driveFilesAdapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes this screen through the activity, or dismisses the dialog when there is none.
     */
    private void goBack() {
        // Routing through the activity lets its own back handling close the screen when the
        // fragment is attached to one.
        if (activity != null)
            activity.onBackPressed();
        else
            dismiss();
    }

    /**
     * Takes no arguments, so the caller must follow up with setup() before the view is created.
     */
    public static DriveFilesFragment newInstance() {
        return new DriveFilesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Contexts that are not an Activity are ignored, which leaves activity null.
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated outside the try block, so a view is returned even when wiring it up fails
        // partway.
        final View view = inflater.inflate(R.layout.dialog_drive_files, container, false);
        try {
            filesRecyclerView = view.findViewById(R.id.drive_files_recycler_view);
            noBackUpImage = view.findViewById(R.id.no_back_up_imageView);
            cancelFragmentLayout = view.findViewById(R.id.cancel_drive_fragment);
            cancelSelectionLayout = view.findViewById(R.id.cancel_drive_selection);
            deleteFilesLayout = view.findViewById(R.id.delete_drive_files);
            deleteCountText = view.findViewById(R.id.delete_count);
            selectZipTextView = view.findViewById(R.id.select_zip_text_view);
            deleteHintText = view.findViewById(R.id.delete_hint);

            // Loading starts here only when setup() supplied a helper; otherwise the error is
            // posted to run after the snackbar below exists.
            if (driveHelper != null) {
                loadFilesTask = new LoadFilesTask();
                loadFilesTask.run();
            } else {
                // Shown once this method has built the snackbar.
                view.post(() -> showMessage(getString(R.string.error)));
            }

            // The close button is shown only in normal mode, so this leaves the screen rather than
            // the selection.
            cancelFragmentLayout.setOnClickListener(v -> {
                try {
                    goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Returns the header to normal mode and clears the adapter's selection 200 ms after
            // the tap, on the main looper.
            cancelSelectionLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> DriveFilesFragment.this.restoreNormalMode(), 200));

            // After a 200 ms delay, builds a confirmation dialog on activity, so a non-null
            // activity is needed here; any failure is printed and nothing is shown.
            deleteFilesLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {

                try {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // No Title bar
                    LayoutInflater dialogInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View root = Objects.requireNonNull(dialogInflater).inflate(R.layout.delete_confirmation_dialog, null);
                    dialog.setContentView(root);
                    dialog.setCancelable(true);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setGravity(Gravity.CENTER);

                    FrameLayout deleteFrameLayout = root.findViewById(R.id.delete_frame_layout);
                    FrameLayout cancelFrameLayout = root.findViewById(R.id.cancel_frame_layout);
                    ConstraintLayout colorLayout = root.findViewById(R.id.colorLayout);

                    TextView dialogText = root.findViewById(R.id.dialog_text);
                    TextView title = root.findViewById(R.id.title_text);
                    TextView cancelText = root.findViewById(R.id.cancel_text);
                    TextView deleteText = root.findViewById(R.id.delete_text);

                    ConstraintLayout rootLayout = root.findViewById(R.id.root_layout);

                    // The dialog's root layout is stretched to the full screen width in pixels.
                    int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
                    FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();

                    rootLayoutParams.width = mScreenWidth;

                    // The header strip and both button labels take the theme colour chosen in
                    // setup(), and all texts use its size and typeface.
                    colorLayout.setBackgroundResource(ThemeColours.colourIds[themeColorPosition]);

                    dialogText.setTextSize(textSize);
                    dialogText.setTypeface(typeface);

                    title.setTextSize(textSize);
                    title.setTypeface(typeface);

                    cancelText.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColorPosition]));
                    cancelText.setTextSize(textSize);
                    cancelText.setTypeface(typeface);

                    deleteText.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColorPosition]));
                    deleteText.setTextSize(textSize);
                    deleteText.setTypeface(typeface);

                    // Confirming closes the dialog, turns off the adapter's selection mode and
                    // then starts deletion; the task reads the adapter's selected files only once
                    // it runs.
                    deleteFrameLayout.setOnClickListener(v1 -> {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            driveFilesAdapter.setSelectionMode(false);
                            deleteFilesTask = new DeleteFilesTask();
                            deleteFilesTask.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Cancelling only closes the dialog after 200 ms; the selection and the
                    // selection header stay as they were.
                    cancelFrameLayout.setOnClickListener(v12 -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200));

                    // The dialog is not shown while the activity is finishing.
                    if (!activity.isFinishing())
                        dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, 200));

            // The snackbar is anchored to the activity's content view; its placeholder text is
            // hidden below, and every message is written into snackbarText before show().
            snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.Transparent));
            // The library's own text view is hidden, and a custom card layout is inserted at index
            // 0 to carry the visible text.
            @SuppressLint("RestrictedApi") TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);
            View snackView = LayoutInflater.from(requireActivity()).inflate(R.layout.snackbar_layout, null);

            snackbarText = snackView.findViewById(R.id.snackbar_textview);
            CardView cardView = snackView.findViewById(R.id.snackbar_textview_layout);
            // The card takes the theme colour, while the snackbar's own background is set
            // transparent above.
            cardView.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColorPosition]));


            snackbarText.setTypeface(typeface);

            // The padding is 10 px on each side around the inserted card.
            layout.setPadding(10, 10, 10, 10);

            layout.addView(snackView, 0);
            // The header texts get the typeface only when one was supplied; snackbarText receives
            // it unconditionally above.
            if (typeface != null) {
                selectZipTextView.setTypeface(typeface);
                deleteHintText.setTypeface(typeface);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even when wiring failed, so the dialog still shows its layout.
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels each task that has already been created.
        super.onDestroy();
        try {
            if (loadFilesTask != null)
                loadFilesTask.cancel();
            if (deleteFilesTask != null)
                deleteFilesTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves selection mode.
     */
    public void exitSelectionMode() {
        // Public entry for callers outside this class; any exception is printed, not thrown.
        try {
            restoreNormalMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return whether the selection mode is on.
     */
    public boolean isSelectionMode() {
        // Selection mode is read from the delete button's visibility rather than a flag, so it
        // needs the view to exist and reflects whichever handler last changed the header.
        return deleteFilesLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the helper, text size, typeface and theme index that the view, the tasks and the
     * dialogs read later; call it before the view is created.
     */
    public void setup(DriveBackupHelper service, int textSize, Typeface typeface, int themeColorPosition) {
        this.driveHelper = service;
        this.textSize = textSize;
        this.typeface = typeface;
        this.themeColorPosition = themeColorPosition;
    }

    public void setFileChosenListener(FileChosenListener listener) {
        this.fileChosenListener = listener;
    }

    /**
     * The assignment compiles only because GetBackUpActivity implements BackUpCallback.
     */
    public void setBackUpCallback(GetBackUpActivity activity) {
        this.backUpCallback = activity;
    }

    /**
     * Needs the view to exist, since snackbarText and the snackbar are built in onCreateView;
     * before that, the exception is printed.
     */
    public void showMessage(String message) {
        try {
            snackbarText.setText(message);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the selected files from Drive.
     */
    private class DeleteFilesTask extends BackgroundTask<String, Void, Boolean> {

        /**
         * Shows a themed progress dialog with the deleting message; each run creates a fresh
         * dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(requireActivity());
                progressDialog.setTypeface(typeface);
                progressDialog.setMessageColor(themeColorPosition);
                progressDialog.setProgressColor(themeColorPosition);
                progressDialog.setMessage(getString(R.string.delete_dot));

                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Background thread for removing the selected files.
         * @return true if no error occurred.
         */
        @WorkerThread
        @Override
        protected Boolean doInBackground(String params) {

            try {
                // For each selected file, its index in driveFiles is captured first, the row
                // removal is posted to the UI thread, and then the Drive delete runs; files not
                // found in driveFiles are skipped. For example, with files A and B selected and B
                // missing from the list, only A is removed and deleted. The first exception stops
                // the loop and returns false, and rows already removed stay removed.
                final ArrayList<File> selectedFiles = driveFilesAdapter.getSelectedFiles();
                for (int i = 0; i < selectedFiles.size(); i++) {
                    final int indexOfItem = driveFiles.indexOf(selectedFiles.get(i));
                    if (indexOfItem >= 0) {
                        com.google.api.services.drive.model.File file = selectedFiles.get(i);
                        // immediately update the recycler view in UI thread.
                        requireActivity().runOnUiThread(() -> driveFilesAdapter.removeItem(indexOfItem));
                        driveHelper.deleteFile(file.getId());
                    }
                }
                selectedFiles.clear();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Files are deleted; shows the result of the deletion.
         * @param isAllFilesDeleted - true if no error occurred.
         */
        @Override
        protected void onResult(Boolean isAllFilesDeleted) {
            try {
                // Resets the header to normal mode the same way restoreNormalMode does, but
                // without clearing the adapter's selection.
                deleteFilesLayout.setVisibility(View.GONE);
                deleteCountText.setVisibility(View.GONE);
                cancelSelectionLayout.setVisibility(View.GONE);
                selectZipTextView.setVisibility(View.VISIBLE);
                cancelFragmentLayout.setVisibility(View.VISIBLE);

                // The empty-state image appears only if driveFiles has no entries once the
                // deletion has finished.
                if (driveFiles.size() == 0)
                    noBackUpImage.setVisibility(View.VISIBLE);

                // A false result, meaning some step threw, shows the generic error instead of the
                // success text.
                if (isAllFilesDeleted)
                    snackbarText.setText(getString(R.string.deleted_successfully));
                else
                    snackbarText.setText(getString(R.string.error_occurred));
                snackbar.show();

                // The progress dialog is dismissed last, after the header and the message have
                // been updated.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Left empty: failures inside doInBackground are caught there and reported through a false
         * result instead.
         */
        @Override
        protected void onError(Exception e) {

        }
    }

    /**
     * Fetches the list of files from Drive.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadFilesTask extends BackgroundTask<String, Void, Boolean> {

        /**
         * Written on the worker thread in doInBackground and read in onResult.
         */
        private FileList fileList;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(requireActivity());
                progressDialog.setTypeface(typeface);
                progressDialog.setMessageColor(themeColorPosition);
                progressDialog.setProgressColor(themeColorPosition);
                progressDialog.setMessage(getString(R.string.loading));
                // The fetching message replaces the loading message just before the dialog is
                // shown.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(activity.getString(R.string.fetching_files));
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @WorkerThread
        @Override
        protected Boolean doInBackground(String params) {

            try {
                // The network call runs here; any exception becomes a false result, which shows
                // the fetching error.
                fileList = driveHelper.listFiles();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onResult(Boolean result) {
            try {
                // The progress dialog is dismissed before any branch, so it closes on success, on
                // an empty list and on an error.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (result) {

                    // When fileList is null, driveFiles keeps its previous value; a null
                    // getFiles() result leads to the connection error below.
                    if(fileList!=null)
                        driveFiles = fileList.getFiles();
                    if (driveFiles != null) {
                        if (driveFiles.size() > 0) {
                            // The adapter wraps the same driveFiles list that DeleteFilesTask
                            // later searches for indices.
                            driveFilesAdapter = new DriveFileAdapter(getActivity(), typeface, textSize, driveFiles);
                            GridLayoutManager manager;
                            manager = new GridLayoutManager(getActivity(), 2);

                            filesRecyclerView.setLayoutManager(manager);
                            filesRecyclerView.setHasFixedSize(true);
                            filesRecyclerView.setAdapter(driveFilesAdapter);

                            // The adapter reports taps and long presses here; every branch keeps
                            // the header and the count text in step with its selection.
                            driveFilesAdapter.setSelectionListener(new DriveFileAdapter.SelectionListener() {
                                @Override
                                public void onFileLongClick(int position, String fileName, boolean isSelectionMode, int selectionCount) {

                                    try {
                                        // A long press switches the header to match the adapter's
                                        // selection mode, and the count is written in both cases,
                                        // for example "3" after three long-pressed files.
                                        if (isSelectionMode) {
                                            deleteFilesLayout.setVisibility(View.VISIBLE);
                                            deleteCountText.setVisibility(View.VISIBLE);
                                            cancelSelectionLayout.setVisibility(View.VISIBLE);
                                            selectZipTextView.setVisibility(View.GONE);
                                            cancelFragmentLayout.setVisibility(View.GONE);
                                        } else {
                                            deleteFilesLayout.setVisibility(View.GONE);
                                            deleteCountText.setVisibility(View.GONE);
                                            cancelSelectionLayout.setVisibility(View.GONE);
                                            selectZipTextView.setVisibility(View.VISIBLE);
                                            cancelFragmentLayout.setVisibility(View.VISIBLE);
                                        }

                                        deleteCountText.setText(String.valueOf(selectionCount));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFileClick(int position, String fileName, boolean selectionCleared, boolean isOpenRequest, int selectionCount) {

                                    try {
                                        // An open request forwards the tapped file's name; without
                                        // a listener, the user sees the fetching error instead.
                                        if (isOpenRequest) {
                                            // A file was tapped - hand it to the listener.
                                            if (fileChosenListener != null) {
                                                fileChosenListener.onFileChosen(fileName);
                                            } else {
                                                snackbarText.setText(getString(R.string.error_in_fetching_file));
                                                snackbar.show();
                                            }
                                        } else {
                                            // Otherwise the tap changed the selection; when it
                                            // emptied the selection, the header returns to normal
                                            // mode, and the count is updated either way.
                                            if (selectionCleared) {
                                                selectZipTextView.setVisibility(View.VISIBLE);
                                                cancelFragmentLayout.setVisibility(View.VISIBLE);
                                                deleteFilesLayout.setVisibility(View.GONE);
                                                cancelSelectionLayout.setVisibility(View.GONE);
                                                deleteCountText.setVisibility(View.GONE);
                                            }
                                            deleteCountText.setText(String.valueOf(selectionCount));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // no files: show the empty image and close the screen
                            noBackUpImage.setVisibility(View.VISIBLE);
                            // With an empty list, the screen closes after 1000 ms only when a
                            // back-up callback was set; otherwise it stays open and shows the
                            // empty image.
                            if (backUpCallback != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    try {
                                        goBack();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, 1000);
                            }
                        }
                    } else {
                        // The fetch succeeded but produced no list, which is reported as a
                        // connection error.
                        snackbarText.setText(getString(R.string.error_in_connecting_to_drive));
                        snackbar.show();
                    }
                } else {
                    // A false result from doInBackground means listFiles threw.
                    snackbarText.setText(getString(R.string.error_in_fetching_files));
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed before the dialog is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Implemented by whoever handles a tapped file; it receives the file name from the adapter's
     * click callback.
     */
    public interface FileChosenListener {
        /**
         * Called when the user taps a file to restore.
         */
        void onFileChosen(String fileId);
    }

    /**
     * Declares no methods; this class only checks whether a callback was set.
     */
    public interface BackUpCallback {
    }
}
