/*
 * Shows a swipeable pager of photos, each loaded by Glide into a TouchImageView. onCreate applies
 * the stored theme colour, then takes the start index and the PhotoItem list either from the saved
 * state plus the launching intent or, on a fresh start, from the intent extras alone. The inner
 * adapter reads that list by page index. The entry transition slides in from the left,
 * onBackPressed plays the mirror pair, and onResume re-tints the task description with the same
 * theme index.
 */
package com.velradex.diary.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velradex.diary.R;
import com.velradex.diary.image.PhotoItem;
import com.velradex.diary.image.TouchImageView;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.ArrayList;
import java.util.Objects;

public class ImageCropActivity extends AppCompatActivity {

    /**
     * Index into ThemeColours.colourIds read from preferences, defaulting to 0, and kept so that
     * onResume can reuse it.
     */
    private int themeColour;
    /**
     * Page shown first; onSaveInstanceState stores this value under the same key the intent uses.
     */
    private int currentPosition;
    /**
     * Stays null when the intent carries no extras, which makes getCount report zero pages.
     */
    private ArrayList<PhotoItem> photoItems;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the exit uses slide_from_right and slide_to_left, the reverse
        // of the pair set in onCreate.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeColour = sharedPreferences.getInt("themeColour_position", 0);
        // The stored index must lie within ThemeColours.colourIds, since it is used directly as an
        // array index.
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColour]));
        ThemeColours.applyTheme(this, themeColour);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_image_crop);
        try {
            // Restoring the saved position
            if (savedInstanceState != null) {
                // The position comes from the saved state; photoItems come from the launching
                // intent, which the recreated activity keeps.
                currentPosition = savedInstanceState.getInt("view_pager_current_position");
                photoItems = getIntent().getParcelableArrayListExtra("photo_item_array_list");
            } else {
                // Get current position and photo items from the intent
                Bundle bundle = this.getIntent().getExtras();
                if (bundle != null) {
                    currentPosition = bundle.getInt("view_pager_current_position", 0);
                    photoItems = bundle.getParcelableArrayList("photo_item_array_list");
                }
            }
            ViewPager viewPager = findViewById(R.id.crop_image_view_pager);
            viewPager.setAdapter(new ImagePagerAdapter());
            // The adapter must be set before setCurrentItem; with no photos getCount is zero and
            // the pager shows nothing.
            viewPager.setCurrentItem(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ScreenUtils.setTaskDescriptionColour(this, themeColour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("view_pager_current_position", currentPosition);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent so that the view is attached only once, by the addView
            // call below.
            View view = Objects.requireNonNull((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.fragment_image, null);
            try {
                TouchImageView imageView = view.findViewById(R.id.touch_image_view);
                // Gives each page a distinct transition name, e.g. position 3 becomes "3picture".
                ViewCompat.setTransitionName(imageView, position + "picture");
                // The transparent placeholder keeps the page blank until the image arrives, and
                // DiskCacheStrategy.ALL lets Glide keep both the source and the resized result on
                // disk.
                Glide
                        .with(ImageCropActivity.this)
                        .load(Uri.parse(photoItems.get(position).getUri()))
                        .placeholder(R.color.transparent)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned view is the key object that isViewFromObject compares by identity and
            // destroyItem removes.
            return view;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (photoItems != null) {
                count = photoItems.size();
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

    }
}
