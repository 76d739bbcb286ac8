/*
 * Shows one image from a list of file paths full-screen and lets the user close it or share it,
 * with the backdrop, status bar and buttons in the saved theme colour. onCreate takes the path
 * list, the index of the image and a shared-element transition name from the launching intent, or
 * from the saved state that onSaveInstanceState writes under the same keys. From these it builds
 * imageFile, which both the Glide load and the share action use. The enter transition is held back
 * until Glide reports that the load succeeded or failed.
 */
package com.velradex.diary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velradex.diary.R;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.util.ArrayList;

public class PhotoZoomActivity extends AppCompatActivity {

    private ArrayList<String> imagePaths;
    /**
     * Index into imagePaths of the image shown; it is set only in onCreate and saved unchanged on
     * rotation.
     */
    private int position;
    private String zoomingImageName;
    /**
     * The file at imagePaths[position]; it stays null when there are no extras or no path list.
     */
    private File imageFile;
    /**
     * Index into ThemeColours.colourIds, read from the "themeColour_position" preference with 0 as
     * the default; onResume reuses it.
     */
    private int themeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeIndex = sharedPreferences.getInt("themeColour_position", 0);
        ScreenUtils.setStatusBarColour(PhotoZoomActivity.this, getResources().getColor(ThemeColours.colourIds[themeIndex]));
        ThemeColours.applyTheme(PhotoZoomActivity.this, themeIndex);
        setContentView(R.layout.activity_photo_zoom);
        try {

            // Paired with the supportStartPostponedEnterTransition calls in both Glide callbacks
            // below, so the transition starts only once the load has finished either way.
            supportPostponeEnterTransition();
            ImageView img = findViewById(R.id.galleryImage);
            RelativeLayout zoomableImageLayoutBackground = findViewById(R.id.zoomable_image_layout_background);
            ImageView cancelButton = findViewById(R.id.cancel_imageview);
            FrameLayout cancelButtonLayout = findViewById(R.id.cancel_imageview_layout);
            ImageView shareButton = findViewById(R.id.share_imageview);
            FrameLayout shareButtonLayout = findViewById(R.id.share_imageview_layout);
            sharedPreferences.edit().apply();
            zoomableImageLayoutBackground.setBackgroundResource(ThemeColours.colourIds[themeIndex]);
            cancelButton.setColorFilter(ContextCompat.getColor(PhotoZoomActivity.this, ThemeColours.colourIds[themeIndex]), PorterDuff.Mode.SRC_ATOP);
            shareButton.setColorFilter(ContextCompat.getColor(PhotoZoomActivity.this, ThemeColours.colourIds[themeIndex]), PorterDuff.Mode.SRC_ATOP);
            // A null bundle means a fresh launch, so the intent extras are read; after a rotation
            // the values saved by onSaveInstanceState are used instead.
            if (savedInstanceState == null) {
                //image list and position of the current image come from the launching intent
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    imagePaths = extras.getStringArrayList("array_list");
                    position = extras.getInt("position");

                    // Transition names exist only from Lollipop on, so older versions skip the
                    // name and open without the shared-element link.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        zoomingImageName = extras.getString("zooming_image");
                        img.setTransitionName(zoomingImageName);
                    }
                    if (imagePaths != null) {
                        // A position outside the list throws here, and the outer catch then skips
                        // the rest of the setup, including the image load and both click
                        // listeners.
                        imageFile = new File(imagePaths.get(position));
                    }
                }
            } else {
                imagePaths = savedInstanceState.getStringArrayList("array_list");
                position = savedInstanceState.getInt("position", 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    zoomingImageName = savedInstanceState.getString("zooming_image");
                    // The saved name is null when the launch carried none or ran before Lollipop,
                    // so it is applied only when present.
                    if (zoomingImageName != null) {
                        img.setTransitionName(zoomingImageName);
                    }
                }
                if (imagePaths != null) {
                    imageFile = new File(imagePaths.get(position));
                }
            }

            // load image into image view
            RequestBuilder<Drawable> request = Glide.with(PhotoZoomActivity.this)
                    .load(imageFile);
            // Both callbacks return false, so after releasing the transition Glide still handles
            // the result itself and sets the drawable or the error on the view.
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    supportStartPostponedEnterTransition();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    supportStartPostponedEnterTransition();
                    return false;
                }

            });
            request.into(img);
            // Closing runs 250 ms after the tap on the main looper and goes through the normal
            // back handling.
            cancelButtonLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                onBackPressed();
            }, 250));
            shareButtonLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    Uri uri;
                    // From API 23 (above LOLLIPOP_MR1) a content URI from the FileProvider whose
                    // authority is R.string.provider is shared; older versions pass a plain file
                    // URI.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        uri = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider), imageFile);

                    } else {
                        uri = Uri.fromFile(imageFile);
                    }
                    // Lets the app picked in the chooser read the content URI without holding any
                    // storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share to"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, 250));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, not only on creation, so the themed colour is set again each
            // time the activity returns.
            ScreenUtils.setTaskDescriptionColour(PhotoZoomActivity.this, themeIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //method to save the position of the image and the array of images locations on rotation
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys match the ones onCreate reads in its restore branch; imageFile is not
            // saved and is rebuilt there from the list and position.
            outState.putStringArrayList("array_list", imagePaths);
            outState.putInt("position", position);
            outState.putString("zooming_image", zoomingImageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
