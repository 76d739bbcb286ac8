/*
 * Photo picking screen that styles itself from saved theme and font preferences, applies the
 * gallery picker settings, and hands the layout, fonts, restored scroll states and restored
 * selection to a PhotoGalleryPanel presenter. The activity keeps its own selectedPhotos list,
 * grown by addPhoto and shrunk by removePhoto, both of which also refresh the count label. The
 * done button returns that list as the activity result, and openImageCrop sends it to
 * ImageCropActivity. onSaveInstanceState reads album index, scroll states and selected strings
 * from the presenter and stores them under the keys onCreate reads back. A storage permission
 * grant starts the presenter's folder loading, and onDestroy cancels it.
 */
package com.velradex.diary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.imageloader.GlideImageLoader;
import app.imageloader.ImageCacheInstance;
import app.locale.LocaleUtils;
import app.permission.PermissionUtils;
import app.permission.PermissionUtils.PermissionCallback;
import app.permission.PermissionUtils.PermissionType;

import com.google.android.material.snackbar.Snackbar;
import com.velradex.diary.R;
import com.velradex.diary.activities.ImageCropActivity;
import com.velradex.diary.image.PhotoItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.ArrayList;

public class PhotoSelectionActivity extends AppCompatActivity {

    /**
     * Built inside onCreate's try block, so it stays null if anything before its construction
     * throws.
     */
    private PhotoGalleryPanel presenter;
    /**
     * Parcelable scroll positions taken from the saved bundle and passed to the presenter; all
     * three are null on a first launch.
     */
    private Parcelable recyclerState, gridState, selectedRecyclerState;

    private TextView selectedSizeText, snackbarText;
    private ImageView doneImageView, deleteAllImageView;
    private Snackbar snackbar;
    private int themeIndex;

    /**
     * Selection returned by the done button and sent to the crop screen; each entry added here
     * carries only a path.
     */
    private ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();
    /**
     * Folder index restored from the saved bundle, or 0 when there is none.
     */
    private int albumPosition = 0;

    /**
     * Rewrites the count label with the size the caller passes, then removes the first item whose
     * path equals path. The break ends the for-each loop right after the removal, which keeps its
     * iterator from throwing ConcurrentModificationException.
     */
    public void removePhoto(int selectedSize, String path) {
        try {
            // With selectedSize 3, the label becomes "3 " followed by the photos_selected string,
            // formatted with the locale from LocaleUtils.
            selectedSizeText.setText(String.format(LocaleUtils.getLocale(this),
                    "%d%s%s", selectedSize, " ",
                    getResources().getString(R.string.photos_selected)));
            for (PhotoItem photoItem : selectedPhotos) {
                if (photoItem.getPath().equals(path)) {
                    selectedPhotos.remove(photoItem);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds without a duplicate check, so the same path added twice gives two items, and one
     * removePhoto call removes only one of them.
     */
    public void addPhoto(int selectedSize, String path) {
        try {
            selectedSizeText.setText(String.format(LocaleUtils.getLocale(this),
                    "%d%s%s", selectedSize, " ",
                    getResources().getString(R.string.photos_selected)));
            PhotoItem photoItem = new PhotoItem();
            photoItem.setPath(path);
            selectedPhotos.add(photoItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The crop screen gets the whole selectedPhotos list plus the tapped index so it can open at
     * that item. Passing the list through the Intent requires PhotoItem to be Parcelable.
     */
    public void openImageCrop(int tappedCurrentPosition) {
        try {
            Intent imageCropActivity = new Intent(this, ImageCropActivity.class);
            imageCropActivity.putExtra(
                    "view_pager_current_position",
                    tappedCurrentPosition);
            imageCropActivity.putParcelableArrayListExtra(
                    "photo_item_array_list",
                    selectedPhotos);
            startActivity(imageCropActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a Toast when onCreate did not finish building the custom snackbar, so the
     * message still appears.
     */
    public void showMaxPhotosMessage() {
        if (snackbarText == null || snackbar == null) {
            Toast.makeText(this, this.getString(R.string.max_10_photos), Toast.LENGTH_SHORT).show();
        } else {
            String message = this.getString(R.string.max_10_photos);
            snackbarText.setText(message);
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has begun finishing the activity, so this animation pair
        // is used for the closing transition.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Theme getting
         */

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Index into the ThemeColours arrays, used here for the status bar and theme and later for
        // the card colour and in onResume; 0 when unset.
        themeIndex = mySharedPreferences.getInt("themeColour_position", 0);

        /**
         * Set Status colour
         */
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeIndex]));

        ThemeColours.applyTheme(this, themeIndex);

        /**
         * Transition
         */
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

        /*
         * Layout
         */
        setContentView(R.layout.activity_grid_gallery);

        try {
            ConstraintLayout photoPickerLayout = findViewById(R.id.root_layout);
            LinearLayout selectedPhotosViewLayout = findViewById(R.id.selected_pics_recycler_view_layout);

            /*
             * Restore Saved State
             */
            ArrayList<String> selectedList = null;
            // A bundle exists only when the activity is recreated, for example after rotation. The
            // keys match those written in onSaveInstanceState.
            if (savedInstanceState != null) {
                albumPosition = savedInstanceState.getInt("albumPosition", 0);
                recyclerState = savedInstanceState.getParcelable("rPosition");
                gridState = savedInstanceState.getParcelable("gridPosition");
                selectedRecyclerState = savedInstanceState.getParcelable("selectedRecyclerPosition");
                selectedList = savedInstanceState.getStringArrayList("selectedList");
            }

            /*
             * Fonts
             */
            int fontSizeProgress = mySharedPreferences.getInt("font_size", 14);
            // Index into FontFiles.fontFileNames, defaulting to 0; the same preference is read
            // again for the snackbar font.
            int fontStyleClickedPosition = mySharedPreferences.getInt("font_style_clicked_position", 0);

            Typeface typeFace = Typeface.createFromAsset(getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontStyleClickedPosition]);

            doneImageView = findViewById(R.id.done_image_view);
            deleteAllImageView = findViewById(R.id.delete_all_photos);
            selectedSizeText = findViewById(R.id.selected_pics_size_text_view);

            // Ensures the presenter always receives a non-null list, empty on a fresh start.
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            }

            /*================*/
            // Gallery Picker Setup
            /*================*/
            GalleryPickerConfig.launchPicker(this,
                    GlideImageLoader.getInstance(), ImageCacheInstance.getInstance());

            /*==============*/
            // Presenter Init
            /*==============*/

            presenter = new PhotoGalleryPanel(this, photoPickerLayout,
                    albumPosition,
                    recyclerState,
                    gridState,
                    selectedRecyclerState,
                    fontSizeProgress, typeFace,
                    selectedList);

            // The stored size, 14 by default, goes to setTextSize, which treats it as scaled
            // pixels.
            selectedSizeText.setTextSize(fontSizeProgress);
            selectedSizeText.setTypeface(typeFace);
            selectedPhotosViewLayout.setBackgroundColor(
                    getResources().getColor(ThemeColours.transparentColourIds[themeIndex]));

            /*
             * Click Listeners
             */
            doneImageView.setOnClickListener(v -> {
                try {
                    // Returns the activity's own PhotoItem list, not the presenter's strings,
                    // under the same photo_item_array_list key used for the crop screen.
                    Intent returnIntent = new Intent();
                    returnIntent.putParcelableArrayListExtra(
                            "photo_item_array_list",
                            selectedPhotos);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            deleteAllImageView.setOnClickListener(view -> {
                try {
                    // Clears the activity's list, then asks the presenter to clear its own
                    // selection. Nothing happens if the presenter was never built.
                    if (presenter != null) {
                        selectedPhotos.clear();
                        presenter.clearSelectedPhotos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            /*
             * Maximum Photos Reached Snack Bar
             */
            snackbar = Snackbar.make(findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);
            // The stock snackbar message is hidden and its background made transparent, so only
            // the inflated card layout shows; the card is inserted at index 0 of the snackbar
            // layout.
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);

            // Inflated with a null parent because addView attaches it to the snackbar layout
            // below.
            View mySnackBar = LayoutInflater.from(this).inflate(R.layout.snackbar_layout, null);
            snackbarText = mySnackBar.findViewById(R.id.snackbar_textview);
            CardView cardView = mySnackBar.findViewById(R.id.snackbar_textview_layout);
            // Gives the message card the same theme colour as the status bar.
            cardView.setCardBackgroundColor(getResources().getColor(
                    ThemeColours.colourIds[themeIndex]));

            Typeface myTypeface = Typeface.createFromAsset(getAssets(),
                    "fonts/" +
                            FontFiles.fontFileNames[mySharedPreferences.getInt(
                                    "font_style_clicked_position", 0)]);
            snackbarText.setTypeface(myTypeface);

            snackbarLayout.setPadding(10, 10, 10, 10);
            snackbarLayout.addView(mySnackBar, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops any folder loading still running when the screen is destroyed. The two gc
            // calls only request a collection. A missing presenter ends in the catch block.
            presenter.cancelFolderLoad();
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils dispatches the result to this callback. Only a storage grant has an
        // effect here: it starts folder loading in the presenter.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onStorageGranted() {
                presenter.startLoadingFolders();
            }

            @Override
            public void onMicrophoneGranted() {
            }

            @Override
            public void onPermissionGranted(PermissionType type) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reapplied on every resume, using the theme index read in onCreate.
            ScreenUtils.setTaskDescriptionColour(this, themeIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Each scroll state is stored only when non-null, so getParcelable in onCreate returns
            // null for the missing ones.
            outState.putInt("albumPosition", presenter.getCurrentFolderIndex());
            outState.putInt("Color", themeIndex);

            /*
             * State holders for screen orientation changes
             */
            if (presenter.getFolderScrollState() != null) {
                outState.putParcelable("rPosition", presenter.getFolderScrollState());
            }
            if (presenter.getPhotoScrollState() != null) {
                outState.putParcelable("gridPosition", presenter.getPhotoScrollState());
            }
            if (presenter.getSelectedScrollState() != null) {
                outState.putParcelable("selectedRecyclerPosition", presenter.getSelectedScrollState());
            }

            /*
             * Selected List
             */
            if (presenter.getSelectedUriStrings().size() > 0) {
                outState.putStringArrayList("selectedList", presenter.getSelectedUriStrings());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the count text's space in the layout, while GONE takes both buttons out of
     * it.
     */
    public void setSelectionViewsHidden(boolean hidden) {
        try {
            if (hidden) {
                selectedSizeText.setVisibility(View.INVISIBLE);
                doneImageView.setVisibility(View.GONE);
                deleteAllImageView.setVisibility(View.GONE);
            } else {
                selectedSizeText.setVisibility(View.VISIBLE);
                doneImageView.setVisibility(View.VISIBLE);
                deleteAllImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
