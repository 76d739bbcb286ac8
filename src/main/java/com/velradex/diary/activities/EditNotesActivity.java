/*
 * Edits one diary note, either a new one or an existing one passed in, and hands the finished note
 * back to the caller as an activity result. onCreate reads the launch extras or saved state,
 * styles the views from the stored theme colour, font and size, and wires the controls. The
 * sticker bottom sheet, the photo picker with addPhotos, speech input and the date picker each
 * write into shared fields such as stickerPosition, photoPaths and the two edit texts. The save
 * button reads those fields into a new Item, deletes files queued by onImageRemoved and finishes.
 * onSaveInstanceState writes the same fields under the keys onCreate reads back, so a recreated
 * screen continues where it left off.
 */
package com.velradex.diary.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import app.adapter.GalleryImageAdapter;
import app.dialog.ProgressDialog;
import app.util.DrawableTinter;
import app.permission.PermissionUtils;
import app.speech.SpeechCallback;
import app.speech.SpeechContract;
import app.task.BackgroundTask;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velradex.diary.R;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.gallery.PhotoSelectionActivity;
import com.velradex.diary.image.ImageUtils;
import com.velradex.diary.image.PhotoItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the remove listener for the gallery adapter and as the date listener for the picker
 * dialog, so both report back into this activity's fields.
 */
public class EditNotesActivity extends AppCompatActivity implements GalleryImageAdapter.RemoveListener, CalendarDatePickerDialogFragment.OnDateSetListener {
    /**
     * Paths of the photos attached to the note. The same list object is handed to each
     * GalleryImageAdapter built here, written into the saved Item and put into the saved state.
     * onCreate replaces a missing list with an empty one, so later code can use it without a null
     * check.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * snackbarText starts as the snackbar's built-in text view and is then replaced in onCreate by
     * the text view of the custom snackbar layout.
     */
    private TextView speechDescription, dateView, snackbarText;
    private Snackbar snackbar;
    private SharedPreferences preferences;
    /**
     * Index into ThemeColours.colourIds and transparentColourIds, read from the
     * "themeColour_position" preference with 0 as default. It is also passed to the progress
     * dialog, the gallery adapter and the photo picker.
     */
    private int themeColourPosition;
    /**
     * The note being edited. It is only set when the launch or saved origin is "Edit", and it
     * supplies the id at save time.
     */
    private Item item;
    /**
     * Launch origin from the "isFrom" extra: "Edit" means an existing note, and any other non-null
     * value means a new note.
     */
    private String origin;
    private ProgressDialog progressDialog;
    /**
     * Null until a note or saved state is loaded; addPhotos builds it when it is still missing.
     */
    private GalleryImageAdapter galleryAdapter;
    private RecyclerView galleryRecyclerView;
    private EditText titleEditText, messageEditText;
    private LinearLayout galleryCardLayout;
    private ImageView emojiCancelButton, emotionImageView;
    /**
     * Index of the chosen sticker in stickerDrawables, or -1 when no sticker is chosen. It is
     * saved into the Item and selects the keywords in setExpressionForSticker.
     */
    private int stickerPosition = -1;
    /**
     * Id for a new note: the caller's "item_unique_number" plus one on a first launch, or the
     * saved value after recreation.
     */
    private int uniqueItemId;
    /**
     * Labels shown under each sticker, matched by index to stickerDrawables. The adapter indexes
     * both arrays with the same position, so the two must keep the same length and order (19
     * entries each). The position is also the case number in setExpressionForSticker.
     */
    private final String[] stickerNames =
            {"happy", "sad ", "angry ", "cry ", "cool ", "happy tears ", "depression ", "excited ", "heartbreak ",
                    "hungry ", "frustration ", "love ", "worried ", "nowords ", "kiss", "thinking ", "ill ", "sick ","sleeping "};

    /**
     * Sticker images; the length of this array is the adapter's item count.
     */
    private final Integer[] stickerDrawables =
            {R.drawable.smiley_yellow_sticker, R.drawable.sad_yellow_sticker, R.drawable.angry_yellow_sticker, R.drawable.cry_yellow_sticker, R.drawable.cool_yellow_sticker, R.drawable.happy_tears_yellow_sticker,
                    R.drawable.depression_yellow_sticker, R.drawable.excited_yellow_sticker,
                    R.drawable.heartbreak_yellow_sticker, R.drawable.hungry_yellow_sticker, R.drawable.frustration_yellow_sticker, R.drawable.love_yellow_sticker, R.drawable.worried_yellow_sticker, R.drawable.nowords_yellow_sticker, R.drawable.kiss_yellow_sticker,
                    R.drawable.thinking_yellow_sticker, R.drawable.ill_yellow_sticker, R.drawable.sick_yellow_sticker, R.drawable.sleeping_yellow_sticker};
    private RecyclerView emojisRecyclerView;
    /**
     * Replaced with a fresh instance whenever the sticker is cleared, so no radio button stays
     * checked.
     */
    private StickerAdapter stickerAdapter;

    /**
     * Photo files the user removed from the gallery. They are deleted from disk only when the note
     * is saved, so leaving without saving keeps them.
     */
    private final ArrayList<String> filesToDelete = new ArrayList<>();
    /*Below field is for setting Hint to the messageEditText if it's empty and to detect touch event and while onTouch it's
    used for setting it's color to the defaul one as earlier  */
    private int hintColor = 0;

    /**
     * Grid adapter for the sticker bottom sheet. It marks one sticker with a radio button. On a
     * tap it copies the position into the activity's stickerPosition and shows the image in
     * emotionImageView.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private final Context context;
        /**
         * Position whose radio button is checked. onCreate sets it from stickerPosition, and -1
         * checks none.
         */
        private int selectedPosition = -1;
        int textSize;

        /**
         * Maps the user's font size to a smaller label size: 12 gives 10, 14 gives 12, 16 gives
         * 14, and any other value gives 9. With the default preference of 14 the labels are 12.
         */
        StickerAdapter(Context context, int selectedPosition, int fontSize) {
            this.context = context;
            this.selectedPosition = selectedPosition;
            switch (fontSize) {
                case 12:
                    textSize = 10;
                    break;
                case 14:
                    textSize = 12;
                    break;
                case 16:
                    textSize = 14;
                    break;
                default:
                    textSize = 9;
                    break;
            }
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.stickers_recyclerview_layout, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // The font index is read at every bind, so the label typeface follows the current
            // preference.
            int fontStyleClickedPositionIndex = preferences.getInt("font_style_clicked_position", 0);

            // A failed image load from low memory is only logged; the label and radio button are
            // still bound.
            try {
                holder.stickerImageView.setImageResource(stickerDrawables[position]);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
            holder.stickerImageView.setContentDescription(stickerNames[position]);
            holder.stickerTextView.setText(stickerNames[position]);
            holder.stickerTextView.setTextSize(textSize);
            holder.stickerTextView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontStyleClickedPositionIndex]));
            // Taps on the whole item and on the radio button run the same steps. They record the
            // position in both the adapter and the activity, rebind every item so only the new
            // position stays checked, then after 250 ms collapse the sheet and show the chosen
            // sticker.
            holder.itemView.setOnClickListener(v -> {
                try {
                    emojiCancelButton.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    stickerPosition = position;
                    // A full rebind is needed because the previously checked item also has to be
                    // redrawn unchecked.
                    notifyDataSetChanged();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        emotionImageView.setImageResource(stickerDrawables[position]);
                    }, 250L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A tap on the radio button is handled by the button itself rather than by the item
            // view, so the button needs the same listener.
            holder.stickerRadioButton.setOnClickListener(v -> {
                try {
                    emojiCancelButton.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    stickerPosition = position;
                    notifyDataSetChanged();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        emotionImageView.setImageResource(stickerDrawables[position]);
                    }, 250L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Setting the checked state on every bind resets recycled holders, which would
            // otherwise keep the state of the item they showed before.
            holder.stickerRadioButton.setChecked(selectedPosition == position);
        }

        @Override
        public int getItemCount() {
            return stickerDrawables.length;
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView stickerImageView;
            private final TextView stickerTextView;
            private final RadioButton stickerRadioButton;

            StickerViewHolder(View itemView) {
                super(itemView);
                stickerImageView = itemView.findViewById(R.id.sticker_imageview);
                stickerTextView = itemView.findViewById(R.id.sticker_textview);
                stickerRadioButton = itemView.findViewById(R.id.sticker_radio_button);
            }
        }
    }


    /**
     * Copies the photos the picker returned into the app's ".images" folder as JPEG files and adds
     * the new paths to the gallery. The background step decodes each URI, lowers the decode size
     * after an out-of-memory error, straightens rotated photos and writes the file. onResult then
     * feeds the adapter and reports when fewer files were written than photos were chosen.
     */
    private void addPhotos(ArrayList<PhotoItem> photoArray) {

        try {
            new BackgroundTask<Void, Void, ArrayList<String>>() {

                // Shared across loop iterations; it is set back to null after each successful
                // write.
                private Bitmap bitmap = null;
                // Paths of the files actually written, in the order the photos were given.
                ArrayList<String> photoArrayList = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        // The gallery card is shown before the work starts, so the new images have
                        // a visible place to go.
                        galleryCardLayout.setVisibility(View.VISIBLE);
                        if (progressDialog != null && !progressDialog.isShowing())
                            progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Any exception outside the per-file catches, such as a null external files
                // directory, ends the loop and returns the paths written so far.
                @Override
                protected ArrayList<String> doInBackground(Void v) {

                    String destinationFolderPath;
                    String destinationPath;
                    try {
                        // Files live under the app-specific external files directory. mkdirs
                        // creates the whole chain, including the dot-prefixed folder, if any part
                        // is missing.
                        destinationFolderPath = getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp/DiaryAppData/.images";
                        File destinationFolder = new File(destinationFolderPath);
                        if (!destinationFolder.exists())
                            destinationFolder.mkdirs();
                        for (PhotoItem photoItem : photoArray) {

                            Uri uri = Uri.parse(photoItem.getUri());
                            try {
                                // The first attempt decodes at full size. After an out-of-memory
                                // error, ImageUtils.sampleSize is set to 256 and the scaled
                                // decoder is tried; a second failure is only logged.
                                bitmap = ImageUtils.decodeBitmap(EditNotesActivity.this, uri);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                ImageUtils.sampleSize = 256;
                                try {
                                    bitmap = ImageUtils.decodeScaledBitmap(EditNotesActivity.this, uri);
                                } catch (OutOfMemoryError outOfMemoryError) {
                                    ImageUtils.sampleSize = 512;
                                    outOfMemoryError.printStackTrace();
                                }
                            }
                            // sampleSize is a static field, so it is put back to 512 after each
                            // photo, whichever path the decode took, and the next photo starts
                            // from the same setting.
                            ImageUtils.sampleSize = 512;
                            if (bitmap != null) {
                                // Only quarter turns are corrected; 0 and any other value keep the
                                // bitmap as decoded.
                                final int rotationDegrees = ImageUtils.getRotationDegrees(EditNotesActivity.this, uri);
                                if (rotationDegrees == 270 || rotationDegrees == 180 || rotationDegrees == 90) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(rotationDegrees);
                                    try {
                                        // The rotated copy keeps the full size. If that runs out
                                        // of memory, the matrix also halves both sides, so a 4000
                                        // by 3000 image turned by 90 degrees becomes 1500 by 2000.
                                        // A second failure keeps the unrotated bitmap.
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    } catch (OutOfMemoryError outOfMemoryError) {
                                        outOfMemoryError.printStackTrace();
                                        try {
                                            matrix.postScale(0.5f, 0.5f);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                        } catch (OutOfMemoryError outOfMemoryError1) {
                                            outOfMemoryError1.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (bitmap != null) {
                                    // The file name is the current time in milliseconds, and the
                                    // image is written as JPEG at quality 90.
                                    destinationPath = destinationFolderPath + "/" + System.currentTimeMillis() + ".jpg";
                                    File imgFile = new File(destinationPath);
                                    try (FileOutputStream out = new FileOutputStream(imgFile)) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        out.flush();
                                        bitmap = null;
                                        // A path is recorded only after compress and flush return
                                        // without an exception, so photoArrayList holds only files
                                        // that were written.
                                        photoArrayList.add(imgFile.getAbsolutePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return photoArrayList;
                }

                @Override
                protected void onResult(ArrayList<String> photoArrayList) {

                    super.onResult(photoArrayList);
                    try {
                        // The dialog is dismissed first, so it goes away even if updating the
                        // gallery throws.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // When an adapter already exists, the new paths are added to it; otherwise
                        // one is built over photoPaths and attached first. A single path uses
                        // addItem, several use addItems, and an empty result adds nothing.
                        if (galleryAdapter != null) {
                            if (photoPaths == null)
                                photoPaths = new ArrayList<>();
                            if (photoArrayList.size() == 1) {
                                galleryAdapter.addItem(photoArrayList.get(0));
                            } else if (photoArrayList.size() > 1) {
                                galleryAdapter.addItems(photoArrayList);
                            }
                            // Once photoPaths holds more than three paths, the single-row gallery
                            // scrolls to the last one; with five paths it scrolls to position 4.
                            if (photoPaths != null && photoPaths.size() > 3)
                                galleryRecyclerView.smoothScrollToPosition(photoPaths.size() - 1);
                        } else {
                            if (photoPaths == null)
                                photoPaths = new ArrayList<>();
                            galleryAdapter = new GalleryImageAdapter(EditNotesActivity.this.getApplicationContext(), photoPaths, "GalleryImagesInEditActivity", themeColourPosition);
                            galleryAdapter.setRemoveListener(EditNotesActivity.this);
                            galleryRecyclerView.setAdapter(galleryAdapter);
                            if (photoArrayList.size() == 1)
                                galleryAdapter.addItem(photoArrayList.get(0));
                            else if (photoArrayList.size() > 1) {
                                galleryAdapter.addItems(photoArrayList);
                            }

                            if (photoPaths != null && photoPaths.size() > 3)
                                galleryRecyclerView.smoothScrollToPosition(photoPaths.size() - 1);
                        }

                        // A written count smaller than the chosen count shows the warning; for
                        // example, 4 chosen and 3 written.
                        if (photoArray.size() != photoArrayList.size()) {
                            snackbarText.setText(getString(R.string.some_pictures_might_not_be_added));
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(Exception e) {
                }
            }.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in this order: theme and status bar colour before the layout is set, then
     * the launch or saved state, then view styling and listeners, then either today's date for a
     * new note or the fields of the edited or saved note, and finally the custom snackbar. An
     * exception anywhere is logged, and the setup after it is skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeColourPosition = preferences.getInt("themeColour_position", 0);

        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
        ThemeColours.applyTheme(this, themeColourPosition);

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_edit_notes);

        try {
            // Makes sure the app's base folder exists under the app-specific external files
            // directory before any files are written below it.
            File appDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
            if (!appDir.exists())
                appDir.mkdirs();

            // On a first launch the id is taken from the extras and raised by one, so 7 becomes 8,
            // or 1 becomes 2 when the extra is missing. After recreation the already raised value
            // is read back from the saved state, so it is not raised twice.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    origin = extras.getString("isFrom");
                    if (origin != null) {
                        if (!origin.equals("Edit")) {
                            uniqueItemId = extras.getInt("item_unique_number", 1);
                            uniqueItemId++;
                        } else {
                            // For an existing note the whole Item arrives as a Serializable extra;
                            // for a new note no item is read.
                            item = (Item) extras.getSerializable("item");
                        }
                    }
                }
            } else {

                origin = savedInstanceState.getString("isFrom");
                if (origin != null) {
                    if (!origin.equals("Edit")) {
                        uniqueItemId = savedInstanceState.getInt("uniqueItemIdToBeAssigned", 1);
                    } else {
                        item = (Item) savedInstanceState.getSerializable("item");
                    }
                }
            }

            FloatingActionButton microphoneButton = findViewById(R.id.speechToText);
            speechDescription = findViewById(R.id.speech_description);
            // Speech input starts through the permission helper's granted callback. The microphone
            // branch of onRequestPermissionsResult also starts it.
            microphoneButton.setOnClickListener(view -> PermissionUtils.requestMicrophonePermission(EditNotesActivity.this, () -> {
                try {
                    startSpeechToText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));

            LinearLayout persistentBottomSheet = findViewById(R.id.emojis_bottom_sheet);
            FrameLayout backLayout = findViewById(R.id.back_layout);
            // Tapping the back layout collapses the sheet after 200 ms, and only when the sheet is
            // expanded.
            backLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }, 200L));
            bottomSheetBehavior = BottomSheetBehavior.from(persistentBottomSheet);
            // Any drag immediately sets the sheet back to expanded, so it cannot be dragged
            // closed. It is collapsed by the back layout, the back key or choosing a sticker.
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });

            TextView header = findViewById(R.id.emojis_title);
            ConstraintLayout headerBackgroundLayout = findViewById(R.id.emoji_title_background_layout);

            preferences.edit().apply();

            // Font size defaults to 14 and the font index to 0. The index selects a file under the
            // "fonts/" asset folder, and the one typeface made here is reused for most text views.
            int fontSize = preferences.getInt("font_size", 14);
            int fontStyleClickedPositionIndex = preferences.getInt("font_style_clicked_position", 0);

            Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontStyleClickedPositionIndex]);

            // Built once here and shown while addPhotos copies images.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTypeface(typeface);
            progressDialog.setMessageColor(themeColourPosition);
            progressDialog.setProgressColor(themeColourPosition);
            progressDialog.setMessage(getString(R.string.loading));
            FloatingActionButton saveFab = findViewById(R.id.save_fab);

            // The theme colour at themeColourPosition is used for solid items such as buttons,
            // titles and the header. transparentColourIds supplies the divider lines below.
            saveFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeColours.colourIds[themeColourPosition])));

            dateView = findViewById(R.id.date_picker);
            TextView titleTextView = findViewById(R.id.title_text);
            galleryRecyclerView = findViewById(R.id.gallery_recyclerview);
            galleryCardLayout = findViewById(R.id.gallery_images_cardview);
            LinearLayout titleCardView = findViewById(R.id.title_cardview);
            ImageButton smileyImageButton = findViewById(R.id.smiley_button);
            emojisRecyclerView = findViewById(R.id.emojis_recycler_view);
            // The sticker grid has two columns. The adapter starts from stickerPosition, which is
            // still -1 here and is set on the adapter later when a note or saved state is loaded.
            ScreenUtils.WrapContentGridLayoutManager wrapContentGridLayoutManager =
                    new ScreenUtils.WrapContentGridLayoutManager(EditNotesActivity.this, 2);
            emojisRecyclerView.setLayoutManager(wrapContentGridLayoutManager);
            stickerAdapter = new StickerAdapter(EditNotesActivity.this, stickerPosition, fontSize);
            emojisRecyclerView.setAdapter(stickerAdapter);
            ImageButton galleryImageButton = findViewById(R.id.gallery_image_button);
            FrameLayout smileyButtonLayout = findViewById(R.id.smiley_button_layout);
            FrameLayout galleryImageButtonLayout = findViewById(R.id.gallery_image_button_layout);
            View aboveLineSecondLineLayout = (findViewById(R.id.date_layout_above_second_line));
            View dateLineView = findViewById(R.id.date_layout_below_line);
            View titleViewLine = findViewById(R.id.title_below_line);
            View emojiLineView = findViewById(R.id.emoji_side_line);
            View imagesViewLine = findViewById(R.id.gallery_recyclerview_above_line);
            emotionImageView = findViewById(R.id.emotion);
            emojiCancelButton = findViewById(R.id.emoji_cancle_button);

            // Clearing the sticker removes the image, resets stickerPosition to -1 and installs a
            // fresh adapter at -1.
            emojiCancelButton.setOnClickListener(v -> {

                emotionImageView.setImageResource(0);
                stickerPosition = -1;
                emojiCancelButton.setVisibility(View.INVISIBLE);
                stickerAdapter = new StickerAdapter(EditNotesActivity.this, stickerPosition, fontSize);
                emojisRecyclerView.setAdapter(stickerAdapter);
            });

            emotionImageView.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));

            TextView bodyTextView = findViewById(R.id.notes_text_view);
            titleEditText = findViewById(R.id.title_edit_text);
            messageEditText = findViewById(R.id.message_edit_text);

            ScrollView vScroll = findViewById(R.id.verticalScroll);
            // These touch listeners return false, so the views still handle the touch normally,
            // for example by scrolling or placing the cursor.
            View.OnTouchListener hiddenSoftKeyboard = (v, event) -> {
                // Touching the scroll view takes the focus away from the edit texts
                titleEditText.setFocusable(false);
                messageEditText.clearFocus();
                return  false;
            };
            vScroll.setOnTouchListener(hiddenSoftKeyboard);
            // Title focusability is switched off by scroll touches and by speech input, so
            // touching the title turns it back on before the normal touch handling runs.
            titleEditText.setOnTouchListener((v, event) -> {
                titleEditText.requestFocus();
                titleEditText.setFocusable(true);
                titleEditText.setFocusableInTouchMode(true);
                return false;
            });
            // Undoes the empty-message state the save button sets: full-height layout, normal
            // hint, no error, and the hint colour saved in hintColor.
            messageEditText.setOnTouchListener((v, event) -> {
                /*Below if used to back to the default height if it was changed while setting an error message
                when messageEditText is empty*/
                RelativeLayout.LayoutParams messageEditTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                messageEditText.setLayoutParams(messageEditTextParams);
                messageEditText.setHint(getString(R.string.start_typing_here));
                messageEditText.setError(null);
                // hintColor is 0 when nothing was saved, so the colour is restored only once after
                // each empty save.
                if (hintColor != 0) {
                    messageEditText.setHintTextColor(hintColor);
                    hintColor = 0;
                }
                return false;
            });

            header.setTextSize(fontSize);
            header.setTypeface(typeface);
            headerBackgroundLayout.setBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
            dateView.setTextSize(fontSize);
            dateView.setTypeface(typeface);
            titleTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
            titleTextView.setTextSize(fontSize);
            titleTextView.setTypeface(typeface);
            bodyTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
            bodyTextView.setTextSize(fontSize);
            bodyTextView.setTypeface(typeface);

            DrawableTinter.tint(galleryImageButton.getBackground(), getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
            DrawableTinter.tint(smileyImageButton.getBackground(), getResources().getColor(ThemeColours.colourIds[themeColourPosition]));

            titleEditText.setTextSize(fontSize);
            titleEditText.setTypeface(typeface);
            messageEditText.setTextSize(fontSize);
            messageEditText.setTypeface(typeface);
            speechDescription.setTypeface(typeface);

            FrameLayout clearTextLayout = findViewById(R.id.delete_text);
            // The clear button is shown only while the message has at least one character, and
            // hidden when the message becomes empty.
            messageEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.length() != 0) {
                        clearTextLayout.setVisibility(View.VISIBLE);
                    } else
                        clearTextLayout.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The clear dialog receives the current font size, typeface and theme index so it
            // matches the screen.
            clearTextLayout.setOnClickListener(v -> showClearTextDialog(fontSize, typeface, themeColourPosition));

            aboveLineSecondLineLayout.setBackgroundColor(getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
            dateLineView.setBackgroundColor(getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
            titleViewLine.setBackgroundColor(getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
            emojiLineView.setBackgroundColor(getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
            imagesViewLine.setBackgroundColor(getResources().getColor(ThemeColours.transparentColourIds[themeColourPosition]));
            microphoneButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(ThemeColours.colourIds[themeColourPosition])));

            // The layout sizes below are fractions of the screen width in pixels. On a 1080 pixel
            // wide screen the scroll area gets a left margin of 108 and a top margin of 102, and
            // the title card is 180 high. The text block's left margin is 43, and the gallery card
            // is 308 high with a left margin of 108 and a bottom margin of 155.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;

            RelativeLayout.LayoutParams titleEditParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            titleEditParam.setMargins((int) (width / 10.0f), (int) (width / 10.5f), 0, 0);
            // The scroll area sits above the gallery card layout, so the text does not run under
            // the photos.
            titleEditParam.addRule(RelativeLayout.ABOVE, R.id.gallery_images_cardview_layout);
            RelativeLayout scrollViewLayout = findViewById(R.id.scrollViewLayout);
            scrollViewLayout.setLayoutParams(titleEditParam);

            titleCardView.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 6));
            RelativeLayout diaryLayout = findViewById(R.id.diaryTextLayout);
            RelativeLayout.LayoutParams diaryLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            diaryLayoutParams.setMargins((int) (width / 25.0f), 0, 0, 0);
            diaryLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            diaryLayout.setLayoutParams(diaryLayoutParams);

            RelativeLayout.LayoutParams galleryLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width / 3.5f));
            galleryLayoutParam.setMargins((int) (width / 10.0f), 0, 0, (int) (width / 6.95f));
            galleryCardLayout.setLayoutParams(galleryLayoutParam);

            // A horizontal grid with one span lays the photos out in a single row that scrolls
            // sideways.
            galleryRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false));
            TextView textView_d = findViewById(R.id.d_text);
            TextView textView_i = findViewById(R.id.i_text);
            TextView textView_a = findViewById(R.id.a_text);
            TextView textView_r = findViewById(R.id.r_text);
            TextView textView_y = findViewById(R.id.y_text);

            textView_d.setTextSize(fontSize);
            textView_d.setTypeface(typeface);
            textView_i.setTextSize(fontSize);
            textView_i.setTypeface(typeface);
            textView_a.setTextSize(fontSize);
            textView_a.setTypeface(typeface);
            textView_r.setTextSize(fontSize);
            textView_r.setTypeface(typeface);
            textView_y.setTextSize(fontSize);
            textView_y.setTypeface(typeface);

            // A first launch either fills the date with today for a new note or loads every field
            // from the passed item. After recreation the same fields come from the saved state
            // instead.
            if (savedInstanceState == null) {
                if (!origin.equals("Edit")) {
                    // Calendar months count from 0, and setDate passes the month to Calendar
                    // unchanged, so no adjustment is made here.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int monthOfYear = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    setDate(year, monthOfYear, dayOfMonth);
                } else {

                    titleEditText.setText(item.getTitle());
                    titleEditText.setSelection(titleEditText.getText().length());
                    messageEditText.setText(item.getMessage());
                    // The cursor is moved to the end of the loaded text; an empty message keeps
                    // the default cursor.
                    if (item.getMessage().length() > 0)
                        messageEditText.setSelection(item.getMessage().length());

                    // The adapter reads selectedPosition at bind time, so setting it here checks
                    // the note's sticker without building a new adapter.
                    stickerPosition = item.getSticker_position();
                    stickerAdapter.selectedPosition = stickerPosition;
                    if (stickerPosition != -1) {
                        emojiCancelButton.setVisibility(View.VISIBLE);
                        // stickerPosition indexes stickerDrawables directly, so a stored value
                        // must be -1 or 0 to 18.
                        emotionImageView.setImageResource(stickerDrawables[stickerPosition]);
                    } else {
                        emojiCancelButton.setVisibility(View.INVISIBLE);
                    }
                    dateView.setText(item.getDate());
                    // The edit texts get their typeface again from the same font preference index
                    // used above.
                    int fontStyleIndex = preferences.getInt("font_style_clicked_position", 0);
                    titleEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyleIndex]));
                    messageEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyleIndex]));

                    photoPaths = item.getPaths_list();
                    // The gallery card is shown only when the note has a photo list. A missing
                    // list becomes an empty one, which the adapter and later additions share.
                    if (photoPaths != null) {
                        galleryCardLayout.setVisibility(View.VISIBLE);
                    } else {
                        photoPaths = new ArrayList<>();
                    }

                    // The adapter is built over photoPaths itself, so the gallery shows the list
                    // that is saved with the note.
                    galleryAdapter = new GalleryImageAdapter(EditNotesActivity.this, photoPaths, "GalleryImagesInEditActivity", themeColourPosition);
                    galleryAdapter.setRemoveListener(EditNotesActivity.this);
                    galleryRecyclerView.setAdapter(galleryAdapter);
                }
            } else {
                // Restores the values onSaveInstanceState wrote, with the cursor placed at the end
                // of the title and message.
                titleEditText.setText(savedInstanceState.getString("item_title"));
                titleEditText.setSelection(titleEditText.getText().length());
                dateView.setText(savedInstanceState.getString("item_date"));
                String message = savedInstanceState.getString("item_message");
                messageEditText.setText(message);
                if (message != null && (message.length() > 0))
                    messageEditText.setSelection(message.length());
                stickerPosition = savedInstanceState.getInt("emoji_position", -1);
                stickerAdapter.selectedPosition = stickerPosition;
                if (stickerPosition != -1) {
                    emojiCancelButton.setVisibility(View.VISIBLE);
                    emotionImageView.setImageResource(stickerDrawables[stickerPosition]);
                } else {
                    emojiCancelButton.setVisibility(View.INVISIBLE);
                }
                // As for an edited note, a saved list shows the gallery card, and a missing one
                // becomes an empty list.
                photoPaths = savedInstanceState.getStringArrayList("photo_list");
                if (photoPaths != null) {
                    galleryCardLayout.setVisibility(View.VISIBLE);
                } else {
                    photoPaths = new ArrayList<>();
                }

                galleryAdapter = new GalleryImageAdapter(EditNotesActivity.this, photoPaths, "GalleryImagesInEditActivity", themeColourPosition);
                galleryAdapter.setRemoveListener(EditNotesActivity.this);
                galleryRecyclerView.setAdapter(galleryAdapter);
            }

            // Each tap builds a new date picker and registers this activity, so onDateSet writes
            // the chosen day back through setDate.
            dateView.setOnClickListener(v -> {

                CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment();
                calendarDatePickerDialogFragment.setDoneText("ok");
                calendarDatePickerDialogFragment.setCancelText("cancel");
                calendarDatePickerDialogFragment.setOnDateSetListener(EditNotesActivity.this);
                calendarDatePickerDialogFragment.show(getSupportFragmentManager(), "fragment_date_picker_name");
            });
            // Saving runs 250 ms after the tap. A message that is empty after trimming is not
            // saved. Instead the field shrinks to wrap its content, stores its current hint colour
            // in hintColor, and shows a red hint and an error. The message touch listener later
            // undoes this.
            saveFab.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (messageEditText.getText().toString().trim().length() == 0) {
                    try {
                        RelativeLayout.LayoutParams messageEditTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        messageEditText.setLayoutParams(messageEditTextParams);
                        hintColor = messageEditText.getCurrentHintTextColor();
                        messageEditText.setHint(getString(R.string.notes_empty));
                        messageEditText.setHintTextColor(getResources().getColor(R.color.Red));
                        messageEditText.setError("Field is empty");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Hide the keyboard before saving
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);

                        // Title, message and date are stored trimmed, so leading and trailing
                        // spaces are dropped.
                        String noteTitle = titleEditText.getText().toString().trim();
                        String noteMessage = messageEditText.getText().toString().trim();
                        String noteDate = dateView.getText().toString().trim();

                        // The second date form drops commas and turns spaces into hyphens, so a
                        // date shown as "Mmm d, yyyy" is stored as "Mmm-d-yyyy". The month stays
                        // as text.
                        String dateWithMonthNumeric = noteDate.replaceAll(",", "");
                        dateWithMonthNumeric = dateWithMonthNumeric.replace(" ", "-");
                        Item savedItem = new Item();
                        savedItem.setTitle(noteTitle);
                        savedItem.setMessage(noteMessage);
                        savedItem.setDate(noteDate);
                        savedItem.setDate_with_month_numeric(dateWithMonthNumeric);
                        // The Item takes the same photoPaths list the gallery shows.
                        savedItem.setPaths_list(photoPaths);
                        savedItem.setSticker_position(stickerPosition);
                        // Fills the expression keywords only when a sticker is chosen; with -1 the
                        // Item gets none.
                        setExpressionForSticker(savedItem, stickerPosition);
                        // An edited note keeps its original id. A new note takes uniqueItemId,
                        // which is also returned under "item_id_assigned".
                        savedItem.setUniqueItemId(origin.equals("Edit") ? item.getUniqueItemId() : uniqueItemId);

                        // Removed gallery files are deleted only here, once the note is built.
                        // Files that no longer exist are skipped, and the queue is emptied
                        // afterwards.
                        for (String path : filesToDelete) {
                            File file = new File(path);
                            if (file.exists())
                                file.delete();
                        }
                        filesToDelete.clear();
                        // Both branches return RESULT_OK with the note under "latestItem".
                        // "FROM_EDIT" is true only for an edited note.
                        if (origin.equals("Edit")) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("latestItem", savedItem);
                            resultIntent.putExtra("FROM_EDIT", true);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        } else {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("latestItem", savedItem);
                            resultIntent.putExtra("FROM_EDIT", false);
                            resultIntent.putExtra("item_id_assigned", uniqueItemId);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                        // The closing animation slides the opposite way from the one set in
                        // onCreate.
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 250L));

            // Both buttons act 250 ms after the tap. The gallery button opens the photo picker
            // with request code 13 once storage permission is granted, and onActivityResult picks
            // up its result under the same code.
            smileyButtonLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED), 250L));
            galleryImageButtonLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() ->
                    PermissionUtils.requestStoragePermission(EditNotesActivity.this, () -> {
                try {
                    Intent intent = new Intent(EditNotesActivity.this, PhotoSelectionActivity.class);
                    intent.putExtra("Color", themeColourPosition);
                    startActivityForResult(intent, 13);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }), 250L));

            // The default snackbar text is hidden, and a themed custom view is inserted at the
            // front of the snackbar layout. snackbarText is then reassigned to the custom view's
            // text, so later setText and show calls write into the custom layout.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);
            snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            snackbarText.setVisibility(View.INVISIBLE);
            View snackbarCustomView = LayoutInflater.from(this).inflate(R.layout.snackbar_layout, null);
            snackbarText = snackbarCustomView.findViewById(R.id.snackbar_textview);
            CardView card = snackbarCustomView.findViewById(R.id.snackbar_textview_layout);
            card.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
            snackbarText.setTypeface(typeface);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setPadding(10, 10, 10, 10);
            snackbarLayout.addView(snackbarCustomView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a comma-separated list of words for the sticker at stickerPosition in the Item's
     * expression message. The cases follow the stickerDrawables order, so case 11 holds the words
     * for the love sticker. Any value outside 0 to 18, including -1, returns early and leaves the
     * Item's expression message untouched.
     */
    private void setExpressionForSticker(Item item, int stickerPosition) {
        String expressionMessage;
        switch (stickerPosition) {
            case 0:
                expressionMessage =
                        "happy,enjoy,joyful,happily,delighted,blissful,glad,elated,jolly";
                break;
            case 1:
                expressionMessage = "sad,sadness,sorrow,unhappy,grieve,grieved,grief";
                break;
            case 2:
                expressionMessage =
                        "angry,annoyed,bitter,furious,outraged,offended,enraged";
                break;
            case 3:
                expressionMessage = "weep,shed tears,yell,grieved,scream,wail,shriek,whimper";
                break;
            case 4:
                expressionMessage = "cool,chill,Pleasant mind,coolness";
                break;
            case 5:
                expressionMessage = "happy tears,Tears of joy,crying with joy,weeping tears of joy";
                break;
            case 6:
                expressionMessage = "depression,unhappiness,sadness,sorrow,misery,distress," +
                        "desperation," +
                        "desolation";
                break;
            case 7:
                expressionMessage = "excited,exhilarated,thrilled,enthusiastic";
                break;
            case 8:
                expressionMessage = "heartbreak,distress,grief,suffering,anguish,hurt,agony";
                break;
            case 9:
                expressionMessage = "hungry,starving,starved,eager,greedy";
                break;
            case 10:
                expressionMessage = "frustration,frustrated,frustrate,irritate,irritated," +
                        "irritation,bitterness,exasperation";
                break;
            case 11:
                expressionMessage = "love,loving,lovely,loved,loves,fondness," +
                        "intimacy,adoration,like,liking,affection,lust,enchantment,crush,infatuation" +
                        ",cherish,cherishing,cherished";
                break;
            case 12:
                expressionMessage = "worried,worry,disturb,disturbed,disturbing,anxious," +
                        "distress,distressed,nervous";
                break;
            case 13:
                expressionMessage = "no words,mute,quiet,silent,silence,speechless,amazed," +
                        "close mouthed,wordless,out of words,without words,tongue tied,voiceless," +
                        "without voice";
                break;
            case 14:
                expressionMessage = "kiss,kissing,kissed,smooch,peck,snog,snogged,buss,smack";
                break;
            case 15:
                expressionMessage = "thinking,think,thought,thoughtful,anticipate,anticipated";
                break;
            case 16:
                expressionMessage = "ill,illness,unwell,afflicted,inadequate";
                break;
            case 17:
                expressionMessage = "sick,nauseous,poor health,health not good";
                break;
            case 18:
                expressionMessage =
                        "sleeping,sleep,sleepy,drowsy,drowse,doze,nap,snooze,slumber,slumbers,slumbered";
                break;
            default:
                return;
        }
        item.setExpressionMessage(expressionMessage);
    }

    /**
     * Announces listening in the snackbar and in the description text, then starts a
     * speech-to-text session whose callbacks write into the message field. Each recognised phrase
     * is capitalised, wrapped as a space, the phrase and a full stop, and inserted at the cursor.
     */
    private void startSpeechToText() {
        try {
            snackbarText.setText(getString(R.string.speak_now_app_is_listening));
            snackbar.show();
            speechDescription.setText(getString(R.string.speak_now_app_is_listening));
            SpeechContract speechToText = new SpeechContract();
            speechToText.configure(SpeechContract.Mode.SPEECH_TO_TEXT, new SpeechCallback() {
                @Override
                public void onEndOfSpeech() {
                    speechDescription.setText("");
                }

                @Override
                public void onSuccess(String text) {

                    try {
                        // Only the first character is upper-cased, so "hello there" becomes "
                        // Hello there." once wrapped. An empty result throws here and is only
                        // logged, leaving the message unchanged.
                        text = (text.substring(0, 1)).toUpperCase() + text.substring(1);
                        String appendedExpression = " " + text + ".";

                        // With the cursor inside the text, the phrase is spliced in at the cursor
                        // and the cursor is moved just after it. For "AB" with the cursor at 1 and
                        // the phrase " Hi.", the text becomes "A Hi.B" and the cursor lands at 5.
                        // At the end of the text, or with an empty field, the phrase is appended
                        // and the cursor is set to the end.
                        if (messageEditText.getText().toString().length() > 0) {
                            int cursorPosition = messageEditText.getSelectionStart();

                            if (cursorPosition != messageEditText.getText().toString().length()) {
                                //This is the left side of the String
                                String leftSide = messageEditText.getText().toString().substring(0, cursorPosition);
                                //This is the right side of the String
                                String rightSide = messageEditText.getText().toString().substring(cursorPosition);
                                //Set the EditText to a concatenated String of the leftSide + the recognised text + the rightSide
                                messageEditText.setText(leftSide + appendedExpression + rightSide);
                                //Now move the cursor to the appropriate position
                                messageEditText.setSelection(leftSide.length() + appendedExpression.length());
                            } else {
                                messageEditText.append(appendedExpression);
                                messageEditText.setSelection(messageEditText.getText().toString().length());
                            }
                        } else {
                            messageEditText.setText(appendedExpression);
                            messageEditText.setSelection(messageEditText.getText().toString().length());
                        }

                        // Focus is taken off the title so the cursor shows in the message field,
                        // where the text was placed.
                        if (titleEditText.isFocusable()) {
                            titleEditText.setFocusable(false);
                            titleEditText.setCursorVisible(false);
                        }

                        messageEditText.setFocusable(true);
                        messageEditText.setCursorVisible(true);
                        speechDescription.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String text) {
                    try {
                        speechDescription.setText(text);
                        snackbarText.setText(text);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).startListening("Speak Now !!", EditNotesActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the given year, 0-based month and day in the US medium style, so the date text looks
     * the same whatever the device locale. The time is reset to the epoch first, so the
     * milliseconds, which set() does not touch, are zero.
     */
    private void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day, 0, 0, 0);
        Date chosenDate = calendar.getTime();
        String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(chosenDate);
        dateView.setText(dateString);
    }

    /**
     * Shows a confirmation dialog before wiping the message; buttonColour is a theme index, not a
     * colour value. The dialog is 90% of the screen width wide and half the screen width high,
     * which is 972 by 540 on a 1080 pixel wide screen.
     */
    private void showClearTextDialog(int fontSize, Typeface typeface, int buttonColour) {
        try {

            Dialog dialog = new Dialog(EditNotesActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.delete_edit_text_layout, null);
            TextView deleteText = dialogView.findViewById(R.id.delete_text_description);
            TextView cancelButtonTextView = dialogView.findViewById(R.id.cancel_text);
            TextView clearButtonTextView = dialogView.findViewById(R.id.delete_text);
            FrameLayout clearLayout = dialogView.findViewById(R.id.delete_layout);
            FrameLayout cancelLayout = dialogView.findViewById(R.id.cancel_layout);
            ConstraintLayout colourLayout = dialogView.findViewById(R.id.colorLayout);
            ConstraintLayout totalLayout = dialogView.findViewById(R.id.total_layout);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int dialogWidth = width - (width / 10);

            // The new size is applied in a posted runnable, which runs once the root view has been
            // attached and laid out.
            totalLayout.post(() -> {
                try {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, width / 2);
                    totalLayout.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            cancelButtonTextView.setTextSize(fontSize);
            cancelButtonTextView.setTypeface(typeface);
            clearButtonTextView.setTextSize(fontSize);
            clearButtonTextView.setTypeface(typeface);
            deleteText.setTextSize(fontSize);
            deleteText.setTypeface(typeface);

            DrawableTinter.tint(colourLayout.getBackground(), ContextCompat.getColor(this, ThemeColours.colourIds[buttonColour]));
            cancelButtonTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[buttonColour]));
            clearButtonTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[buttonColour]));
            dialog.setContentView(dialogView);
            dialog.show();

            // For messages longer than 50 characters, the dialog text is replaced with a different
            // string.
            if (messageEditText.getText().toString().length() > 50)
                deleteText.setText(getString(R.string.all_the_entered_text_will_be_deleted_do_you_want_to_delete));

            cancelLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250L));

            // Clearing empties the Editable in place, which fires the text watcher and hides the
            // clear button again.
            clearLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    messageEditText.getText().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250L));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful result with request code 13 from the photo picker is handled. Its bundle
     * carries the chosen photos as a parcelable list under "photo_item_array_list", which
     * addPhotos copies into the note. A result without data shows a snackbar instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 13) { // Gallery
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<PhotoItem> photoItemArrayList = bundle.getParcelableArrayList("photo_item_array_list");
                        addPhotos(photoItemArrayList);
                    }
                } else {
                    snackbarText.setText(getString(R.string.data_null));
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Back first collapses an open sticker sheet. Only when the sheet is not expanded does the
     * activity close, without setting a result and with the same closing slide the save path uses.
     * Files queued in filesToDelete are not removed on this path.
     */
    @Override
    public void onBackPressed() {
        try {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards permission answers to PermissionUtils. A storage grant opens the photo picker with
     * code 13, and a microphone grant starts speech input, the same actions the buttons take.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(
                this,
                requestCode,
                permissions,
                grantResults,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onStorageGranted() {
                        try {
                            Intent intent = new Intent(EditNotesActivity.this, PhotoSelectionActivity.class);
                            intent.putExtra("Color", themeColourPosition);
                            startActivityForResult(intent, 13);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMicrophoneGranted() {
                        startSpeechToText();
                    }

                    @Override
                    public void onPermissionGranted(PermissionUtils.PermissionType type) {
                    }
                });
    }

    /**
     * The theme is applied again each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            ThemeColours.applyTheme(this, themeColourPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the keys onCreate reads after recreation. uniqueItemId is stored already raised by
     * one, which is why the restore path does not raise it again; item is null for a new note.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("isFrom", origin);
            outState.putInt("uniqueItemIdToBeAssigned", uniqueItemId);
            outState.putInt("emoji_position", stickerPosition);
            outState.putSerializable("item", item);
            if (dateView.getText() != null)
                outState.putString("item_date", dateView.getText().toString());
            if (titleEditText.getText() != null)
                outState.putString("item_title", titleEditText.getText().toString());
            if (messageEditText.getText() != null)
                outState.putString("item_message", messageEditText.getText().toString());
            outState.putStringArrayList("photo_list", photoPaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker's year, month and day go straight to setDate, which shows them in the date view.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment calendarDatePickerDialogFragment, int year, int month, int day) {
        setDate(year, month, day);
    }

    /**
     * The file is only queued here; it is deleted when the note is saved.
     */
    @Override
    public void onImageRemoved(String deletedPath) {
        filesToDelete.add(deletedPath);
    }
}
