/*
 * Lists the PDF files in the app's external files folder DiaryApp/PdfFiles in a two-column grid,
 * styled with the saved theme colour, font and text size, and lets the user select several to
 * share or delete. PdfAdapter owns the per-item selection and reports each change through
 * SelectionListener, while the activity mirrors the selected adapter positions in
 * selectedPositions and swaps the title bar for a bar with delete, share, cancel and a count.
 * sharePdfs turns those positions into file URIs by indexing pdfFiles, so pdfFiles and
 * selectedPositions must stay in step with the adapter; onItemRemoved, exitSelectionMode and the
 * delete and share handlers keep them so. Back leaves selection mode before it leaves the screen.
 */
package com.velradex.diary.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.PdfAdapter;

import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import org.apache.commons.io.comparator.DefaultFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class SavedPDFActivity extends AppCompatActivity {

    /**
     * Files in display order, newest-sorted-last reversed; adapter positions index this list, and
     * onItemRemoved drops entries as the adapter removes them.
     */
    private ArrayList<File> pdfFiles = new ArrayList<>();
    /**
     * Adapter positions of the selected items, in the order they were selected; sharePdfs shares
     * files in this order.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private PdfAdapter pdfAdapter;

    private Typeface typeface;
    /**
     * fontSize is read from "font_size" with 14 as the default and applied through setTextSize,
     * which takes sp, to the title and dialog texts.
     */
    private int fontSize, themeIndex;
    private ImageView deleteButton, shareButton, cancelButton;
    private LinearLayout titleLayout;
    private TextView deleteCountText;
    private FrameLayout backLayout;
    private RecyclerView recyclerView;
    /**
     * Grid scroll state read back from the "rPosition" key that onSaveInstanceState writes.
     */
    private Parcelable saveRecyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeIndex = sharedPreferences.getInt("themeColour_position", 0);
        ScreenUtils.setStatusBarColour(SavedPDFActivity.this, getResources().getColor(ThemeColours.colourIds[themeIndex]));
        ThemeColours.applyTheme(SavedPDFActivity.this, themeIndex);
        //transition effects
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_saved_pdf);
        try {
            sharedPreferences.edit().apply();
            int chosenFontPosition = sharedPreferences.getInt("font_style_clicked_position", 0);
            // The font file is picked by the saved index into FontFiles.fontFileNames; an index
            // outside that array throws, and the outer catch skips the rest of the setup.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/" + FontFiles.fontFileNames[chosenFontPosition]);
            fontSize = sharedPreferences.getInt("font_size", 14);
            //letter size and font style
            TextView text = findViewById(R.id.activity_title_text);
            text.setTextSize(fontSize);
            text.setTypeface(typeface);
            ConstraintLayout colourLayout = findViewById(R.id.colour_layout);
            ConstraintLayout bubbleImageViewLayout = findViewById(R.id.bubble_imageview_layout);
            titleLayout = findViewById(R.id.title_layout);
            deleteButton = findViewById(R.id.delete_pdfs);
            shareButton = findViewById(R.id.share_pdfs);
            cancelButton = findViewById(R.id.cancel_image_view);
            deleteCountText = findViewById(R.id.delete_count);
            backLayout = findViewById(R.id.back_layout);
            //apply the theme colour previously chosen
            colourLayout.setBackgroundResource(ThemeColours.colourIds[themeIndex]);
            bubbleImageViewLayout.setBackgroundResource(ThemeColours.colourIds[themeIndex]);
            deleteCountText.setTypeface(typeface);
            //getting all the pdf files from Pdf folder
            ImageView noPdfImageView = findViewById(R.id.no_pdf_image_view);
            // requireNonNull throws when no external files directory is available, which the outer
            // catch also absorbs before any listener is set.
            String path = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + "/DiaryApp/PdfFiles/";
            File pdfDirectory = new File(path);
            if (pdfDirectory.exists()) {
                // Saved scroll state is read only when the folder exists, since only then can a
                // grid be built to restore it into.
                if (savedInstanceState != null) {
                    saveRecyclerViewState = savedInstanceState.getParcelable("rPosition");
                }
                // listFiles returns null when the path is not a directory or cannot be read, which
                // is treated like an empty folder.
                File[] pdfArray = pdfDirectory.listFiles();
                if (pdfArray != null) {
                    // The array is sorted with DEFAULT_COMPARATOR and the list is then reversed, so
                    // display order is the reverse of the comparator. For example, sorted [a, b,
                    // c] shows c, b, a. Adapter positions index this reversed pdfFiles list, and
                    // sharePdfs relies on that.
                    Arrays.sort(pdfArray, DefaultFileComparator.DEFAULT_COMPARATOR);
                    // With no files the grid is never set up, so recyclerView and pdfAdapter stay
                    // null and only the empty-state image shows.
                    if (pdfArray.length > 0) {
                        noPdfImageView.setVisibility(View.GONE);
                        Collections.addAll(pdfFiles, pdfArray);
                        Collections.reverse(pdfFiles);
                        recyclerView = findViewById(R.id.saved_pdf_recycler_view);
                        pdfAdapter = new PdfAdapter(SavedPDFActivity.this,
                                typeface, fontSize, pdfFiles);
                        // Two columns; the layout manager is kept local and also restores the
                        // saved scroll state below.
                        GridLayoutManager layoutManager = new GridLayoutManager(SavedPDFActivity.this, 2);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setAdapter(pdfAdapter);
                        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                        // Turning off change animations redraws rebound items in place instead of
                        // crossfading them, for example when an item's selection changes.
                        itemAnimator.setSupportsChangeAnimations(false);
                        if (saveRecyclerViewState != null) {
                            // Restored after the adapter is attached so the layout manager has
                            // items to scroll to.
                            layoutManager.onRestoreInstanceState(saveRecyclerViewState);
                        }
                        pdfAdapter.setSelectionListener(new PdfAdapter.SelectionListener() {
                            @Override
                            public void onSelectionToggled(int position, boolean isLastRemoved, int totalSelected) {
                                // When the adapter reports that the last selected item was
                                // cleared, selection mode ends: the title bar returns and the
                                // mirror list is emptied rather than toggled.
                                if (isLastRemoved) {
                                    deleteButton.setVisibility(View.GONE);
                                    shareButton.setVisibility(View.GONE);
                                    deleteCountText.setVisibility(View.GONE);
                                    cancelButton.setVisibility(View.GONE);
                                    titleLayout.setVisibility(View.VISIBLE);
                                    backLayout.setVisibility(View.VISIBLE);
                                    selectedPositions.clear();
                                } else if (selectedPositions.contains(position)) {
                                    // Integer.valueOf makes this remove the matching value;
                                    // remove(position) with a plain int would remove the element
                                    // at that index instead. For example, with [3, 1], toggling 1
                                    // leaves [3].
                                    selectedPositions.remove(Integer.valueOf(position));
                                } else {
                                    selectedPositions.add(position);
                                }
                                deleteCountText.setText(String.valueOf(totalSelected));
                            }

                            @Override
                            public void onSelectionLongPressed(int position, boolean isSelected, int totalSelected) {
                                try {
                                    // A long press that selects an item opens the selection bar
                                    // and toggles its position in the mirror list, the same way a
                                    // tap does.
                                    if (isSelected) {
                                        deleteButton.setVisibility(View.VISIBLE);
                                        shareButton.setVisibility(View.VISIBLE);
                                        deleteCountText.setVisibility(View.VISIBLE);
                                        cancelButton.setVisibility(View.VISIBLE);
                                        titleLayout.setVisibility(View.GONE);
                                        backLayout.setVisibility(View.GONE);
                                        if (selectedPositions.contains(position)) {
                                            selectedPositions.remove(Integer.valueOf(position));
                                        } else {
                                            selectedPositions.add(position);
                                        }
                                    } else {
                                        deleteButton.setVisibility(View.GONE);
                                        shareButton.setVisibility(View.GONE);
                                        deleteCountText.setVisibility(View.GONE);
                                        cancelButton.setVisibility(View.GONE);
                                        titleLayout.setVisibility(View.VISIBLE);
                                        backLayout.setVisibility(View.VISIBLE);
                                        // indexOf gives the slot holding this position, and
                                        // remove(int) then drops that slot; for [4, 2] and
                                        // position 2 the index is 1 and [4] remains.
                                        if (selectedPositions.contains(position)) {
                                            int index = selectedPositions.indexOf(position);
                                            if (index != -1) {
                                                selectedPositions.remove(index);
                                            }
                                        }
                                    }
                                    deleteCountText.setText(String.valueOf(totalSelected));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onItemRemoved(int pos) {
                                // Removing by index shifts every later file down by one, so it
                                // keeps pdfFiles lined up with the adapter's positions after each
                                // removal the adapter reports.
                                pdfFiles.remove(pos);
                            }
                        });
                    } else {
                        noPdfImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noPdfImageView.setVisibility(View.VISIBLE);
                }
            } else {
                noPdfImageView.setVisibility(View.VISIBLE);
            }
            // Finishes 250 ms after the tap and replaces the default exit animation with the slide
            // pair.
            backLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }, 250));
            cancelButton.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // Clears both the adapter's selection and the mirror list so neither is left
                    // holding stale positions.
                    exitSelectionMode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200));
            deleteButton.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // A new dialog is built on every tap of the delete button, styled with the
                    // same theme colour, font and size as the screen.
                    Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    View dialogView = layoutInflater.inflate(R.layout.delete_confirmation_dialog, null);
                    dialog.setContentView(dialogView);
                    dialog.setCancelable(true);
                    // A transparent window background leaves only the layout's own background
                    // visible around the content.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    FrameLayout deleteLayoutButton = dialogView.findViewById(R.id.delete_frame_layout);
                    FrameLayout cancelLayoutButton = dialogView.findViewById(R.id.cancel_frame_layout);
                    ConstraintLayout dialogColourLayout = dialogView.findViewById(R.id.colorLayout);
                    TextView deleteMessage = dialogView.findViewById(R.id.dialog_text);
                    TextView titleText = dialogView.findViewById(R.id.title_text);
                    TextView cancelText = dialogView.findViewById(R.id.cancel_text);
                    TextView deleteText = dialogView.findViewById(R.id.delete_text);
                    ConstraintLayout rootLayout = dialogView.findViewById(R.id.root_layout);
                    int deviceWidth = getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
                    ((FrameLayout.LayoutParams) params).width = deviceWidth;
                    dialogColourLayout.setBackgroundResource(ThemeColours.colourIds[themeIndex]);
                    deleteMessage.setTextSize(fontSize);
                    deleteMessage.setTypeface(typeface);
                    titleText.setTextSize(fontSize);
                    titleText.setTypeface(typeface);
                    cancelText.setTextColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
                    cancelText.setTextSize(fontSize);
                    cancelText.setTypeface(typeface);
                    deleteText.setTextColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
                    deleteText.setTextSize(fontSize);
                    deleteText.setTypeface(typeface);
                    // Deletion runs at once on confirm, without the delay the other buttons use;
                    // the adapter removes the selected files and the mirror list is cleared to
                    // match.
                    deleteLayoutButton.setOnClickListener(view -> {
                        try {
                            pdfAdapter.deleteSelected();
                            selectedPositions.clear();
                            deleteButton.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                            deleteCountText.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                            backLayout.setVisibility(View.VISIBLE);
                            // Once the adapter reports no files left, the empty-state image is
                            // shown again over the grid.
                            if (pdfAdapter.getFileCount() == 0) {
                                noPdfImageView.setVisibility(View.VISIBLE);
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    // Cancel only dismisses the dialog, after 200 ms, and keeps the current
                    // selection.
                    cancelLayoutButton.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200));
                    // Because the dialog is shown 200 ms after the tap, the activity may be
                    // finishing by then; showing a dialog on a finishing activity can fail, so it
                    // is skipped.
                    if (!this.isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200));
            // sharePdfs reads selectedPositions first, and only one second later is the selection
            // reset and the mirror list cleared; reversing that order would share nothing.
            shareButton.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    sharePdfs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        deleteButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        deleteCountText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                        backLayout.setVisibility(View.VISIBLE);
                        // resetSelection is the adapter's own reset after sharing, used here in
                        // place of clearSelection, which exitSelectionMode calls.
                        pdfAdapter.resetSelection();
                        selectedPositions.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 1000);
            }, 200));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ScreenUtils.setTaskDescriptionColour(SavedPDFActivity.this, themeIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // recyclerView is set only when files were found, so screens with no PDFs save no scroll
        // state.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    private void sharePdfs() {
        try {
            // One selection is sent as ACTION_SEND through a chooser titled "Share to"; an empty
            // selection sends nothing.
            if (selectedPositions.size() == 1) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                Uri uri;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // selectedPositions holds adapter positions, which index the reversed pdfFiles
                    // list.
                    uri = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider), pdfFiles.get(selectedPositions.get(0)));
                } else {
                    uri = Uri.fromFile(pdfFiles.get(selectedPositions.get(0)));
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share to"));
            } else if (selectedPositions.size() > 1) {

                // Several selections use ACTION_SEND_MULTIPLE with a list of URIs, started
                // directly without a chooser. For example, positions [2, 0] share pdfFiles[2] and
                // then pdfFiles[0].
                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");
                final ArrayList<Uri> files = new ArrayList<>();
                // From API 23 each file is shared as a content URI from the FileProvider named by
                // R.string.provider; older versions use plain file URIs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    for (int position : selectedPositions) {
                        File file = pdfFiles.get(position);
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider), file);
                        files.add(uri);
                    }
                } else {
                    for (int position : selectedPositions) {
                        files.add(Uri.fromFile(pdfFiles.get(position)));
                    }
                }

                // Only the app that takes the intent gets read access to the URIs.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The URI list goes under EXTRA_STREAM as a parcelable list, the form
                // ACTION_SEND_MULTIPLE expects.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void exitSelectionMode() {
        try {
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            deleteCountText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            // The adapter's selection and the mirror list are cleared together so later toggles
            // start from an empty selection on both sides.
            pdfAdapter.clearSelection();
            selectedPositions.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The cancel button is visible only in selection mode, so its visibility stands in for
            // a mode flag here.
            if (cancelButton.getVisibility() == View.VISIBLE) {
                exitSelectionMode();
            } else {
                //we are not in selection mode do things as usual.
                super.onBackPressed();
                // Slides out with the same animation pair as the back button.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
