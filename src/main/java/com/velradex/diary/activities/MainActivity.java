/*
 * Runs the diary's main screen: a three-page ViewPager (notes at 0, reminders at 1, settings at 2)
 * kept in step with a MetaBallMenu, plus a bottom sheet that shows one note with its date, sticker
 * and a horizontal photo strip. Pages and menu drive each other through clickMenuButton, onClick,
 * onTextColorChange and the pager listener, and the fields currentPage and pageSelected stop them
 * from re-triggering each other. Font size, font style and theme colour are read from default
 * SharedPreferences and pushed onto the views by onCreate and the public apply* methods. Editing a
 * note goes out to EditNotesActivity and comes back through onActivityResult, which refreshes the
 * sheet and the notes list. onCreate must bind the views and build the pager before any of the
 * public methods or ItemSource overrides run, because they all use those fields and the adapter's
 * fixed page order.
 */
package com.velradex.diary.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.SettingsAdapter;
import app.backup.DriveFilesFragment;
import app.backup.HelpVideoFragment;
import app.backup.ItemSource;
import app.backup.NotesFragment;
import app.backup.RemindersFragment;
import app.backup.SettingsFragment;
import app.util.DrawableTinter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velradex.diary.R;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.jelly_animation.MetaBallMenu;
import com.velradex.diary.jelly_animation.MetaBallMenuImageView;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements MetaBallMenu.MenuClickListener, ItemSource{

    /**
     * Static, so it can be read without a reference to the activity; onCreate sets it from the
     * R.bool.isTablet resource, so it holds the value from the most recently created instance.
     */
    public static boolean isTablet;
    /**
     * <external files dir>/DiaryApp, created in onCreate; onBackPressed deletes
     * DiaryAppData/DiaryAppData.zip beneath it.
     */
    private File appDataDir;
    private MetaBallMenuImageView notesButton, remindersButton, settingsButton;
    private TextView notesTextView, remindersTextView, settingsTextView;
    /**
     * fontSize defaults to 14; fontStyleIndex indexes FontFiles.fontFileNames and themeColourIndex
     * indexes ThemeColours.colourIds and transparentColourIds, so a stored index past the end of
     * those arrays throws ArrayIndexOutOfBoundsException wherever it is used.
     */
    private int fontSize, fontStyleIndex, themeColourIndex;
    private Typeface typeface;
    private SharedPreferences preferences;
    private ViewPager viewPager;
    private LinearLayout bottomSheetLayout;
    private RelativeLayout themeColourLayout, dialogColorLayout;
    private ImageView stickerImage;
    private TextView stickerText, dateTextView, noteTitleTextView, noteTitleText, noteBodyTextView, noteText;
    /**
     * currentPage is the pager index 0..2, restored in onCreate and saved in onSaveInstanceState;
     * selectedNotePosition is set by showNote and used by the edit button, the delete dialog and
     * the edit result.
     */
    private int currentPage, selectedNotePosition;
    /**
     * pageSelected is true from the first pager scroll callback until onTextColorChange clears it.
     * themeChanged makes a final Back return RESULT_OK with the theme index instead of running the
     * default handling.
     */
    private boolean pageSelected, themeChanged;
    private DiaryPagerAdapter adapter;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Last note returned by EditNotesActivity; when a later edit result carries no data, this
     * value is shown again, which is why clearEditedItem exists.
     */
    private Item editedItem;
    private Dialog deleteDialog;
    private FrameLayout deleteLayout, cancelLayout;
    private ScrollView scrollView;
    private RecyclerView imagesRecyclerView;
    /**
     * Cached on first use from adapter.getItem(0) by every method that needs it, so it is never
     * read before the adapter is built.
     */
    private NotesFragment notesFragment;

    /**
     * Indexed by Item.getSticker_position(), where -1 means no sticker. It must keep the same
     * order and length (19) as stickerLabels: index 3, for example, shows the cry icon together
     * with stickerLabels[3].
     */
    private final Integer[] stickerIcons = {
            R.drawable.smiley_yellow_sticker,
            R.drawable.sad_yellow_sticker,
            R.drawable.angry_yellow_sticker,
            R.drawable.cry_yellow_sticker,
            R.drawable.cool_yellow_sticker,
            R.drawable.happy_tears_yellow_sticker,
            R.drawable.depression_yellow_sticker,
            R.drawable.excited_yellow_sticker,
            R.drawable.heartbreak_yellow_sticker,
            R.drawable.hungry_yellow_sticker,
            R.drawable.frustration_yellow_sticker,
            R.drawable.love_yellow_sticker,
            R.drawable.worried_yellow_sticker,
            R.drawable.nowords_yellow_sticker,
            R.drawable.kiss_yellow_sticker,
            R.drawable.thinking_yellow_sticker,
            R.drawable.ill_yellow_sticker,
            R.drawable.sick_yellow_sticker,
            R.drawable.sleeping_yellow_sticker,
    };
    /**
     * Label shown beside the sticker icon at the same index; a sticker position of 19 or more
     * throws inside showNote or onActivityResult, where the exception is caught and printed.
     */
    String[] stickerLabels = {
            "happy",
            "sad ",
            "angry ",
            "cry ",
            "cool ",
            "happy tears ",
            "depression ",
            "excited ",
            "heartbreak ",
            "hungry ",
            "frustration ",
            "love ",
            "worried ",
            "nowords ",
            "kiss",
            "thinking ",
            "ill ",
            "sick ",
            "sleeping "
    };
    /**
     * Holds the sticker icon and label; set to GONE when the shown note has no sticker.
     */
    private View stickerLayout;

    /**
     * Runs after every page switch made through onClick or clickMenuButton, so a keyboard opened
     * on the notes page does not stay up over another page.
     */
    private void refreshNotesFragment() {
        if (notesFragment == null) {
            notesFragment = (NotesFragment) adapter.getItem(0);
        }
        notesFragment.hideKeyboard();
    }

    /**
     * Maps 0 to the notes button, 1 to reminders and any other value to settings, then clicks it
     * in code. Sound effects are turned off first so the click is silent; onTextColorChange turns
     * them back on for that button. For example, onPageSelected(1) silently clicks the reminders
     * button. An exception here, such as one thrown before the views are bound, is printed and the
     * switch is skipped.
     */
    private void clickMenuButton(int position) {
        try {
            ImageView imageView = null;
            if (position == 0) {
                notesButton.setSoundEffectsEnabled(false);
                imageView = notesButton;
            } else if (position == 1) {
                remindersButton.setSoundEffectsEnabled(false);
                imageView = remindersButton;
            } else {
                settingsButton.setSoundEffectsEnabled(false);
                imageView = settingsButton;
            }
            // imageView is never null here, because the else branch covers every position other
            // than 0 and 1.
            imageView.performClick();
            refreshNotesFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * colourIndex is the theme colour index from ThemeColours. Every case sets the selected image of all
     * three buttons but replaces the shown image only on the current page's button. Index 0 and
     * any index outside 1..27 use the accent icons. A new theme colour needs a matching case here.
     */
    private void applyThemeIcons(int colourIndex) {
        // The current button's icon is chosen from currentPage; a currentPage outside 0..2 leaves
        // every shown image unchanged and only sets the selected images.
        switch (colourIndex) {
            case 1: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_pink);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_pink);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_pink);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_pink);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_pink);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_pink);
                }
                break;
            }
            case 2: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_amber);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_amber);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_amber);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_amber);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_amber);
                } else if (currentPage == 2) {
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_amber);
                }
                break;
            }
            case 3: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_blue_grey);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_blue_grey);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_blue_grey);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_blue_grey);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_blue_grey);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_blue_grey);
                }
                break;
            }
            case 4: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_cyan);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_cyan);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_cyan);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_cyan);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_cyan);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_cyan);
                }
                break;
            }
            case 5: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_yellow);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_yellow);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_yellow);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_yellow);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_yellow);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_yellow);
                }
                break;
            }
            case 6: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_light_blue);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_light_blue);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_light_blue);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_light_blue);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_light_blue);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_light_blue);
                }
                break;
            }
            case 7: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_light_green);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_light_green);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_light_green);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_light_green);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_light_green);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_light_green);
                }
                break;
            }
            case 8: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_purple);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_purple);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_purple);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_purple);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_purple);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_purple);
                }
                break;
            }
            case 9: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_teal);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_teal);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_teal);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_teal);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_teal);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_teal);
                }
                break;
            }
            case 10: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_green);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_green);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_green);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_green);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_green);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_green);
                }
                break;
            }
            case 11: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_lime);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_lime);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_lime);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_lime);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_lime);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_lime);
                }
                break;
            }
            case 12: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_orange);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_orange);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_orange);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_orange);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_orange);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_orange);
                }
                break;
            }
            case 13: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_deep_purple);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_deep_purple);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_deep_purple);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_deep_purple);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_deep_purple);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_deep_purple);
                }
                break;
            }
            case 14: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_color_red);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_red);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_red);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_color_red);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_red);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_red);
                }
                break;
            }
            case 15: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_indigo);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_indigo);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_indigo);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_indigo);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_indigo);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_indigo);
                }
                break;
            }
            case 16: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_sky_blue);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_sky_blue);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_sky_blue);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_sky_blue);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_sky_blue);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_sky_blue);
                }
                break;
            }
            case 17: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_reddish_pink);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_reddish_pink);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_reddish_pink);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_reddish_pink);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_reddish_pink);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_reddish_pink);
                }
                break;
            }
            case 18: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_navy_blue);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_navy_blue);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_navy_blue);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_navy_blue);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_navy_blue);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_navy_blue);
                }
                break;
            }
            case 19: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_light_orange);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_light_orange);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_light_orange);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_light_orange);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_light_orange);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_light_orange);
                }
                break;
            }
            case 20: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_baby_pink);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_baby_pink);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_baby_pink);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_baby_pink);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_baby_pink);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_baby_pink);
                }
                break;
            }
            case 21: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_indigo_shade);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_indigo_shade);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_indigo_shade);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_indigo_shade);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_indigo_shade);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_indigo_shade);
                }
                break;
            }
            case 22: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_light_green_shade);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_light_green_shade);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_light_green_shade);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_light_green_shade);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_light_green_shade);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_light_green_shade);
                }
                break;
            }
            case 23: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_maroon_shade_1);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_maroon_shade_1);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_maroon_shade_1);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_maroon_shade_1);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_maroon_shade_1);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_maroon_shade_1);
                }
                break;
            }
            case 24: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_blue);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_blue);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_blue);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_blue);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_blue);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_blue);
                }
                break;
            }
            case 25: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_light_cyan);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_light_cyan);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_light_cyan);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_light_cyan);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_light_cyan);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_light_cyan);
                }
                break;
            }
            case 26: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_mehandi_color);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_mehandi_color);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_mehandi_color);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_mehandi_color);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_mehandi_color);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_mehandi_color);
                }
                break;
            }
            case 27: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_light_purple);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_light_purple);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_light_purple);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_light_purple);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_light_purple);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_light_purple);
                }
                break;
            }
            default: {
                notesButton.setSelectedImage(R.drawable.ic_new_notes_color_accent);
                remindersButton.setSelectedImage(R.drawable.ic_new_reminder_color_accent);
                settingsButton.setSelectedImage(R.drawable.ic_new_settings_color_accent);
                if (currentPage == 0) {
                    notesButton.setImageResource(R.drawable.ic_new_notes_color_accent);
                } else if (currentPage == 1) {
                    remindersButton.setImageResource(R.drawable.ic_new_reminder_color_accent);
                } else if (currentPage == 2){
                    settingsButton.setImageResource(R.drawable.ic_new_settings_color_accent);
                }
            }
        }
    }


    /**
     * The insertion order fixes the page indices: 0 notes, 1 reminders, 2 settings. Every
     * adapter.getItem(0/1/2) cast in this class depends on it, so a reorder throws ClassCastException.
     */
    private void setupPager(ViewPager viewPager) {
        // A new adapter is built on every call and replaces the field, so adapter.getItem always
        // refers to the latest pager set-up.
        adapter = new DiaryPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(NotesFragment.newInstance());
        adapter.addFragment(RemindersFragment.newInstance());
        adapter.addFragment(SettingsFragment.newInstance());
        // The adapter is set only after all three fragments are added, so the pager sees a count
        // of 3 from the start.
        viewPager.setAdapter(adapter);
    }

    @Override
    public ArrayList<Item> getItems() {
        return ((NotesFragment) adapter.getItem(0)).getItems();
    }

    @Override
    public ArrayList<ReminderItem> getReminderItems() {
        return ((RemindersFragment) adapter.getItem(1)).getReminders();
    }

    @Override
    public void reload() {
        ((NotesFragment) adapter.getItem(0)).resetViewsForNewFont();
        ((RemindersFragment) adapter.getItem(1)).clearReminderList();
    }

    @Override
    public void dismiss() {
        ((RemindersFragment) adapter.getItem(1)).reloadReminders();
        ((NotesFragment) adapter.getItem(0)).reloadNotes();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            notesButton.setSoundEffectsEnabled(false);
            notesButton.performClick();
        }, 300);
    }

    /**
     * Drops the remembered edit result, so a later edit result without data shows nothing instead
     * of the old note.
     */
    public void clearEditedItem() {
        editedItem = null;
    }

    /**
     * Holds the page fragments in insertion order. getItem(position) returns the fragment at that index
     * and throws for an index outside the list. getCount() returns the count.
     */
    private class DiaryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled by addFragment in page order; instantiateItem may replace entries with restored
         * fragments.
         */
        private final List<Fragment> pagerFragments = new ArrayList<>();

        DiaryPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches
            // RESUMED; the pages off screen stay at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return pagerFragments.get(position);
        }

        @Override
        public int getCount() {
            return pagerFragments.size();
        }

        // After a recreation the pager shows the fragments the FragmentManager restored, so those
        // replace the new ones that getItem would otherwise hand out.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pagerFragments.set(position, fragment);
            return fragment;
        }

        /**
         * Must be called before the adapter is set on the pager; the call order becomes the page
         * index.
         */
        void addFragment(Fragment fragment) {
            pagerFragments.add(fragment);
        }
    }

    /**
     * Re-reads all three preferences and reapplies them to the menu labels, the date bar, the
     * bottom sheet, the status bar, the task description and the menu icons. Unlike applyFontSize
     * and applyFontStyle, it leaves the note title and body views untouched. If a step throws, for
     * example on an out-of-range index, the steps before it stay applied and the rest are skipped.
     */
    public void applyPreferences() {
        try {
            fontSize = preferences.getInt("font_size", 14);
            fontStyleIndex = preferences.getInt("font_style_clicked_position", 0);
            // Builds the asset path "fonts/" plus the file name at the stored index; index 0, the
            // default, loads FontFiles.fontFileNames[0].
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyleIndex]);
            themeColourIndex = preferences.getInt("themeColour_position", 0);
            themeColourLayout.setBackgroundResource(ThemeColours.colourIds[themeColourIndex]);
            dateTextView.setBackgroundColor(ContextCompat.getColor(this, ThemeColours.transparentColourIds[themeColourIndex]));
            notesTextView.setTextSize(fontSize);
            remindersTextView.setTextSize(fontSize);
            settingsTextView.setTextSize(fontSize);
            notesTextView.setTypeface(typeface);
            remindersTextView.setTypeface(typeface);
            settingsTextView.setTypeface(typeface);
            bottomSheetLayout.setBackgroundResource(ThemeColours.colourIds[themeColourIndex]);
            // Set on every call, even when the stored colour matches the current one, so the next
            // final Back reports the theme to the caller.
            themeChanged = true;
            ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
            ScreenUtils.setTaskDescriptionColour(this, themeColourIndex);
            ThemeColours.applyTheme(this, themeColourIndex);
            applyThemeIcons(themeColourIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies the stored size to the three menu labels and the five note sheet views; stickerText
     * is sized only in onCreate.
     */
    public void applyFontSize() {
        try {
            fontSize = preferences.getInt("font_size", 14);
            notesTextView.setTextSize(fontSize);
            remindersTextView.setTextSize(fontSize);
            settingsTextView.setTextSize(fontSize);
            dateTextView.setTextSize(fontSize);
            noteTitleTextView.setTextSize(fontSize);
            noteTitleText.setTextSize(fontSize);
            noteBodyTextView.setTextSize(fontSize);
            noteText.setTextSize(fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other apply methods it has no try/catch, so an out-of-range colour index throws
     * to the caller. It also does not call setTaskDescriptionColour; onResume does that with the
     * updated themeColourIndex.
     */
    public void applyThemeColour() {
        themeColourIndex = preferences.getInt("themeColour_position", 0);
        themeColourLayout.setBackgroundResource(ThemeColours.colourIds[themeColourIndex]);
        dateTextView.setBackgroundColor(ContextCompat.getColor(this, ThemeColours.transparentColourIds[themeColourIndex]));
        noteTitleTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
        noteBodyTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
        bottomSheetLayout.setBackgroundResource(ThemeColours.colourIds[themeColourIndex]);
        ThemeColours.applyTheme(this, themeColourIndex);
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
        themeChanged = true;
        applyThemeIcons(themeColourIndex);
    }

    /**
     * Loads the typeface once and shares the same instance among all eight text views.
     */
    public void applyFontStyle() {
        try {
            fontStyleIndex = preferences.getInt("font_style_clicked_position", 0);
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyleIndex]);
            notesTextView.setTypeface(typeface);
            remindersTextView.setTypeface(typeface);
            settingsTextView.setTypeface(typeface);
            dateTextView.setTypeface(typeface);
            noteTitleTextView.setTypeface(typeface);
            noteTitleText.setTypeface(typeface);
            noteBodyTextView.setTypeface(typeface);
            noteText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearSelection() {
        ((NotesFragment) adapter.getItem(0)).applyPreferences();
        ((RemindersFragment) adapter.getItem(1)).refreshTheme();
    }

    /**
     * Fills the bottom sheet from items.get(position) and expands it. A position outside the list
     * throws before any view changes, and the exception is caught and printed. The sheet is
     * scrolled to the top first, so a note does not open at the offset where the previous one was
     * left.
     */
    public void showNote(ArrayList<Item> items, int position) {
        try {
            scrollView.scrollTo(0, 0);
            // Stored before the lookup, so the edit and delete buttons act on this index.
            selectedNotePosition = position;
            Item item = items.get(position);
            dateTextView.setText(item.getDate());
            noteTitleText.setText(item.getTitle());
            noteText.setText(item.getMessage());
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // -1 means no sticker; setImageResource(0) then clears any icon left from the previous
            // note.
            if (items.get(position).getSticker_position() != -1) {
                stickerLayout.setVisibility(View.VISIBLE);
                stickerImage.setImageResource(stickerIcons[items.get(position).getSticker_position()]);
                stickerText.setText(stickerLabels[items.get(position).getSticker_position()]);
            } else {
                stickerLayout.setVisibility(View.GONE);
                stickerImage.setImageResource(0);
            }
            // A GridLayoutManager with a span count of 1 and HORIZONTAL orientation lays the
            // photos out in one row that scrolls sideways; a new adapter is built for each note
            // shown.
            if (item.getPaths_list().size() > 0) {
                imagesRecyclerView.setVisibility(View.VISIBLE);
                PhotoStripAdapter imageStripAdapter = new PhotoStripAdapter(this, item.getPaths_list());
                imagesRecyclerView.setAdapter(imageStripAdapter);
                imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
            } else {
                imagesRecyclerView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the theme index as "theme_color_position" and puts the fragment in
     * R.id.video_fragment_container. It is added to the back stack so Back pops it, and it is
     * tagged "infoVideoFragment", the tag onBackPressed looks up.
     */
    public void showInfoVideo(){
        try {
            Fragment fragment = HelpVideoFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("theme_color_position", themeColourIndex);
            fragment.setArguments(args);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.video_fragment_container, fragment, "infoVideoFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the settings list as signed in; if the settings fragment has not built its adapter
     * yet, nothing changes.
     */
    public void setSettingsSignedIn(){
        try {
            SettingsFragment settingsFragment = ((SettingsFragment) adapter.getItem(2));
            SettingsAdapter settingsAdapter = settingsFragment.getSettingsAdapter();
            if(settingsAdapter != null){
                settingsAdapter.setSignedIn(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows one image per path; tapping a card opens PhotoZoomActivity at that photo with a
     * shared-element transition from the tapped image.
     */
    private class PhotoStripAdapter extends RecyclerView.Adapter<PhotoStripAdapter.PhotoViewHolder> {
        private final Context context;
        private final ArrayList<String> photoPaths;

        PhotoStripAdapter(Context context, ArrayList<String> photoPaths) {
            this.context = context;
            this.photoPaths = photoPaths;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            try {
                try {
                    // decodeFile returns null for a file it cannot decode, which clears the image.
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // in that case the holder keeps its previous bitmap.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPaths.get(position));
                    holder.photoImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // Every image gets the same transition name, which is also sent as the
                // "zooming_image" extra and used as the shared-element name below.
                ViewCompat.setTransitionName(holder.photoImage, "transition");
                // The launch is delayed 250 ms after the tap; the bound position and the full path
                // list are captured, so the zoom screen can page through all the photos starting
                // at the tapped one.
                holder.photoCard.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent intent = new Intent(context, PhotoZoomActivity.class);
                    intent.putStringArrayListExtra("array_list", photoPaths);
                    intent.putExtra("position", position);
                    intent.putExtra("zooming_image", ViewCompat.getTransitionName(holder.photoImage));
                    // requireNonNull cannot fail here, because the name was set during binding.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, holder.photoImage, Objects.requireNonNull(ViewCompat.getTransitionName(holder.photoImage)));
                    context.startActivity(intent, options.toBundle());
                }, 250));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.images_adapter_layout, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return photoPaths.size();
        }

        /**
         * Caches the image and its card; the click listener is set on the card, not the image.
         */
        class PhotoViewHolder extends RecyclerView.ViewHolder {
            private final ImageView photoImage;
            private final CardView photoCard;

            PhotoViewHolder(View itemView) {
                super(itemView);
                photoImage = itemView.findViewById(R.id.gallery_images);
                photoCard = itemView.findViewById(R.id.gallery_image_cardview);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {
            // Cancelling the lock screen closes this activity, so the diary is not shown without
            // unlocking.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                // After unlocking, the saved page is shown again, and for pages 1 and 2 the menu
                // button is clicked after 500 ms so the menu matches the page.
                viewPager.setCurrentItem(currentPage);
                if (currentPage > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> clickMenuButton(currentPage), 500);
                }
            }
        } else {
            try {
                if (requestCode == 55555 && resultCode == RESULT_OK) {
                    // The edit is applied only while the note sheet is still expanded; if it has
                    // been collapsed, the result is ignored.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        if (data != null) {
                            // When data is null, editedItem keeps the value from an earlier edit,
                            // and that older note is shown again below.
                            editedItem = ((Item) data.getSerializableExtra("latestItem"));
                        }
                        if (editedItem != null) {
                            dateTextView.setText(Objects.requireNonNull(editedItem).getDate());
                            noteTitleText.setText(editedItem.getTitle());
                            noteText.setText(editedItem.getMessage());
                            if (editedItem.getSticker_position() != -1) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerImage.setImageResource(stickerIcons[editedItem.getSticker_position()]);
                                stickerText.setText(stickerLabels[editedItem.getSticker_position()]);
                            } else {
                                stickerLayout.setVisibility(View.GONE);
                                stickerImage.setImageResource(0);
                            }
                            if (editedItem.getPaths_list().size() > 0) {
                                imagesRecyclerView.setVisibility(View.VISIBLE);
                                PhotoStripAdapter imageStripAdapter = new PhotoStripAdapter(this, editedItem.getPaths_list());
                                imagesRecyclerView.setAdapter(imageStripAdapter);
                                imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
                            } else {
                                imagesRecyclerView.setVisibility(View.GONE);
                            }

                            if (notesFragment == null) {
                                notesFragment = (NotesFragment) adapter.getItem(0);
                            }

                            // More than one chip makes the update go to the search results list,
                            // otherwise to the main list; both run 500 ms later at
                            // selectedNotePosition, the row that was opened for editing.
                            if (notesFragment.getChipCount() > 1) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> notesFragment.updateSearchItem(editedItem, selectedNotePosition), 500);
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> notesFragment.updateItemInList(editedItem, selectedNotePosition), 500);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back is handled in a fixed order, and each step ends the press. First, an expanded note
     * sheet is collapsed. Then, while the notes fragment has more than one chip, the search is
     * cleared unless the "infoVideoFragment" page is present and isVisible() is true. Otherwise the
     * DiaryAppData.zip under appDataDir is deleted and the fragment back stack is handled. Only
     * then does the activity itself finish.
     */
    @Override
    public void onBackPressed() {
        try {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                if(notesFragment == null){
                    notesFragment = (NotesFragment) adapter.getItem(0);
                }
                if (notesFragment.getChipCount() > 1) {
                    FragmentManager manager = getSupportFragmentManager();
                    HelpVideoFragment fragment = (HelpVideoFragment) manager
                            .findFragmentByTag("infoVideoFragment");
                    // When the video fragment is absent or isVisible() is false, only the search is
                    // cleared. Otherwise the fragment is removed and execution falls through to
                    // super.onBackPressed() below.
                    if (fragment == null || !fragment.isVisible()) {
                        notesFragment.clearSearchFromMain();
                        return;
                    }
                    final FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                } else {
                    // Whenever this branch runs, the zip is removed before any back handling,
                    // whether or not the activity then finishes.
                    if (new File(appDataDir, "/DiaryAppData/DiaryAppData.zip").exists()) {
                        new File(appDataDir, "/DiaryAppData/DiaryAppData.zip").delete();
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    if (fragmentManager.getBackStackEntryCount() > 0) {

                        SettingsFragment settingsFragment = ((SettingsFragment) adapter.getItem(2));
                        String backStackName = settingsFragment.getBackStackName();
                        DriveFilesFragment driveFilesFragment = settingsFragment.getDriveFilesFragment();

                        // Leaving the Drive list's selection mode uses up the whole press, and
                        // nothing is popped.
                        if (driveFilesFragment != null && driveFilesFragment.isSelectionMode()) {
                            driveFilesFragment.exitSelectionMode();
                            return;
                        }
                        // With no back stack name (the Drive list was never opened), only the
                        // default handling below pops the top entry, such as the help video.
                        if (backStackName != null) {
                            // With flag 0 the entries above the named one are popped and the named
                            // entry itself stays.
                            fragmentManager.popBackStack(backStackName, 0);
                        }
                    } else {
                        // With an empty back stack the activity finishes. After a theme change it
                        // first sets RESULT_OK with "changed_theme_color_position" so the caller
                        // can pick up the new theme.
                        if (themeChanged) {
                            Intent intent = new Intent();
                            intent.putExtra("changed_theme_color_position", themeColourIndex);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            super.onBackPressed();
                        }
                        // Uses the mirror of the slide animations that onCreate sets on entry.
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        return;
                    }
                }
                // Reached after the video fragment is removed or after popBackStack(...). Both paths also
                // run the default back handling.
                super.onBackPressed();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.notes:
                    if (pageSelected) {
                        return;
                    }
                    {
                        viewPager.setCurrentItem(0);
                        currentPage = 0;
                        break;
                    }
                case R.id.reminders:
                    if (pageSelected) {
                        return;
                    }
                    viewPager.setCurrentItem(1);
                    currentPage = 1;
                    break;
                case R.id.settings:
                    if (pageSelected) {
                        return;
                    }
                    viewPager.setCurrentItem(2);
                    currentPage = 2;
                    break;
                default:
                    return;
            }
            refreshNotesFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme is applied to the status bar and activity before setContentView, so the
        // inflated layout is created under it.
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeColourIndex = preferences.getInt("themeColour_position", 0);
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
        ThemeColours.applyTheme(this, themeColourIndex);
        // With a password set, the lock screen is started for result 13; the rest of the set-up
        // still runs beneath it, and onActivityResult decides whether the activity stays.
        if (preferences.getBoolean("password_set", false)) {
            startActivityForResult(new Intent(this, LockScreenActivity.class), 13);
        }
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_main);
        try {
            isTablet = getResources().getBoolean(R.bool.isTablet);
            // If getExternalFilesDir returns null, the NullPointerException lands in the outer
            // catch, and none of the later views are bound.
            appDataDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/DiaryApp");
            if (!appDataDir.exists()) {
                appDataDir.mkdirs();
            }
            File notesDir = new File(appDataDir, "/DiaryAppData/DiaryContent/");
            if (!notesDir.exists()) {
                notesDir.mkdirs();
            }
            new File(notesDir, "DiaryNotes").getPath();
            notesButton = findViewById(R.id.notes);
            remindersButton = findViewById(R.id.reminders);
            settingsButton = findViewById(R.id.settings);
            viewPager = findViewById(R.id.viewPager);
            bottomSheetLayout = findViewById(R.id.diary_notes_bottom_sheet);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
            FrameLayout editLayout = findViewById(R.id.edit_note_layout);
            RelativeLayout totalLayout = findViewById(R.id.root_layout);
            FrameLayout deleteNoteLayout = findViewById(R.id.delete_note_layout);
            FrameLayout backPressIconLayout = findViewById(R.id.backpress_icon_layout);
            MetaBallMenu menu = findViewById(R.id.echo_metaball_menu);
            menu.setMenuClickListener(this);
            // On a fresh start the page comes from the "view_pager_position" intent extra (default
            // 0); after recreation both the page and pageSelected come from the keys written in
            // onSaveInstanceState.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    currentPage = extras.getInt("view_pager_position", 0);
                }
            } else {
                currentPage = savedInstanceState.getInt("view_pager_position");
                pageSelected = savedInstanceState.getBoolean("is_page_selected");
            }
            themeColourLayout = findViewById(R.id.theme_colour_layout);
            notesTextView = findViewById(R.id.notes_text);
            remindersTextView = findViewById(R.id.reminders_text);
            settingsTextView = findViewById(R.id.settings_text);
            imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
            stickerImage = findViewById(R.id.stickerView);
            stickerText = findViewById(R.id.emoji_expression_text_view);
            stickerLayout = findViewById(R.id.stickerViewLayout);
            dateTextView = findViewById(R.id.date);
            noteTitleTextView = findViewById(R.id.note_title);
            noteTitleText = findViewById(R.id.note_title_text);
            noteBodyTextView = findViewById(R.id.note);
            noteText = findViewById(R.id.note_text);
            scrollView = findViewById(R.id.scrollView);
            // Lets the note body scroll inside its own view.
            noteText.setMovementMethod(new ScrollingMovementMethod());
            fontSize = preferences.getInt("font_size", 14);
            fontStyleIndex = preferences.getInt("font_style_clicked_position", 0);
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyleIndex]);
            // Runs after currentPage is known, so the coloured icon goes on the button of the page
            // about to be shown.
            applyThemeIcons(themeColourIndex);
            themeColourLayout.setBackgroundResource(ThemeColours.colourIds[themeColourIndex]);
            dateTextView.setBackgroundColor(ContextCompat.getColor(this, ThemeColours.transparentColourIds[themeColourIndex]));
            bottomSheetLayout.setBackgroundResource(ThemeColours.colourIds[themeColourIndex]);
            notesTextView.setTextSize(fontSize);
            remindersTextView.setTextSize(fontSize);
            settingsTextView.setTextSize(fontSize);
            notesTextView.setTypeface(typeface);
            remindersTextView.setTypeface(typeface);
            settingsTextView.setTypeface(typeface);
            stickerText.setTypeface(typeface);
            dateTextView.setTypeface(typeface);
            noteTitleTextView.setTypeface(typeface);
            noteTitleText.setTypeface(typeface);
            noteBodyTextView.setTypeface(typeface);
            noteText.setTypeface(typeface);
            noteTitleTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
            noteBodyTextView.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
            dateTextView.setTextSize(fontSize);
            noteTitleTextView.setTextSize(fontSize);
            stickerText.setTextSize(fontSize);
            noteTitleText.setTextSize(fontSize);
            noteBodyTextView.setTextSize(fontSize);
            noteText.setTextSize(fontSize);
            // The adapter must exist before setCurrentItem and before any apply method or
            // ItemSource call reaches adapter.getItem.
            setupPager(viewPager);
            viewPager.setCurrentItem(currentPage);
            // Page 0 needs no click here; for pages 1 and 2 the click comes 500 ms later, after
            // the menu has been laid out, so the menu matches the restored page.
            if (currentPage > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> clickMenuButton(currentPage), 500);
            }
            // A limit of 2 keeps all three pages' fragments alive, so none is destroyed when it is
            // two pages away from the current one.
            viewPager.setOffscreenPageLimit(2);
            // onPageScrolled marks pageSelected on every scroll callback. onPageSelected(position) then drives
            // the menu through clickMenuButton, and its click is ignored by onClick while the flag
            // holds. That stops the page and the menu from re-triggering each other.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    pageSelected = true;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (pageSelected) {
                        clickMenuButton(position);
                        // currentPage changes only on swipes; menu-driven changes set it in
                        // onClick.
                        currentPage = position;
                    }
                }
            });
            // Consume touches so they don't reach the views underneath
            totalLayout.setOnTouchListener((v, event) -> true);
            // Collapses the sheet 250 ms after the tap.
            backPressIconLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED), 250));
            // Fetches the note at selectedNotePosition from the notes fragment rather than the
            // copy shown in the sheet. If none exists, it shows a toast; otherwise it opens the
            // editor in "Edit" mode with request code 55555, whose result onActivityResult
            // handles.
            editLayout.setOnClickListener(v -> {
                try {
                    if (notesFragment == null) {
                        notesFragment = (NotesFragment) adapter.getItem(0);
                    }
                    Item item = notesFragment.getItemAt(selectedNotePosition);
                    if (item != null) {
                        Intent intent = new Intent(this, EditNotesActivity.class);
                        intent.putExtra("isFrom", "Edit");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("item", item);
                        startActivityForResult(intent, 55555);
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_get_item), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A new dialog is built on each tap and replaces deleteDialog and the layout fields.
            // Its size is the screen width by half the width, so a 1080 px wide screen gives 1080
            // x 540. Text uses the current font size, typeface and theme colour.
            deleteNoteLayout.setOnClickListener(v -> {
                try {
                    deleteDialog = new Dialog(this);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    if(deleteDialog.getWindow() != null){
                        deleteDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
                    }
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.delete_note_dialog, null);
                    deleteDialog.setContentView(dialogLayout);

                    dialogColorLayout = dialogLayout.findViewById(R.id.colorLayout);
                    TextView deleteTextStart = dialogLayout.findViewById(R.id.dialog_text);
                    TextView cancelText = dialogLayout.findViewById(R.id.cancel_text);
                    TextView deleteTextEnd = dialogLayout.findViewById(R.id.delete_text);
                    cancelLayout = dialogLayout.findViewById(R.id.cancel_text_layout);
                    deleteLayout = dialogLayout.findViewById(R.id.delete_text_layout);
                    RelativeLayout layout = dialogLayout.findViewById(R.id.total_layout);
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().widthPixels / 2));

                    deleteTextStart.setTextSize(fontSize);
                    deleteTextEnd.setTextSize(fontSize);
                    cancelText.setTextSize(fontSize);
                    deleteTextStart.setTypeface(typeface);
                    deleteTextEnd.setTypeface(typeface);
                    cancelText.setTypeface(typeface);
                    deleteTextEnd.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
                    cancelText.setTextColor(getResources().getColor(ThemeColours.colourIds[themeColourIndex]));
                    DrawableTinter.tint(dialogColorLayout.getBackground(), ContextCompat.getColor(this, ThemeColours.colourIds[themeColourIndex]));
                    deleteDialog.show();
                    // Deleting dismisses the dialog after 250 ms, collapses the sheet, and 400 ms
                    // later removes the note at selectedNotePosition from the notes page.
                    deleteLayout.setOnClickListener(delete -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            if (deleteDialog != null && deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> ((NotesFragment) adapter.getItem(0)).deleteItemAt(selectedNotePosition), 400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 250));
                    // Cancel only dismisses the dialog, 250 ms after the tap; the sheet stays
                    // open.
                    cancelLayout.setOnClickListener(cancel -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            if(deleteDialog != null && deleteDialog.isShowing()){
                                deleteDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 250));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The text labels under the menu act like its buttons by clicking them in code.
            notesTextView.setOnClickListener(v -> clickMenuButton(0));
            remindersTextView.setOnClickListener(v -> clickMenuButton(1));
            settingsTextView.setOnClickListener(v -> clickMenuButton(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ScreenUtils.setTaskDescriptionColour(this, themeColourIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("view_pager_position", currentPage);
            outState.putBoolean("is_page_selected", pageSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextColorChange(View view) {
        pageSelected = false;
        switch (view.getId()) {
            case R.id.notes:
                notesButton.setSoundEffectsEnabled(true);
                notesTextView.setTextColor(getResources().getColor(R.color.white));
                remindersTextView.setTextColor(getResources().getColor(R.color.dull_white));
                settingsTextView.setTextColor(getResources().getColor(R.color.dull_white));
                break;
            case R.id.reminders:
                remindersButton.setSoundEffectsEnabled(true);
                notesTextView.setTextColor(getResources().getColor(R.color.dull_white));
                remindersTextView.setTextColor(getResources().getColor(R.color.white));
                settingsTextView.setTextColor(getResources().getColor(R.color.dull_white));
                break;
            case R.id.settings:
                settingsButton.setSoundEffectsEnabled(true);
                notesTextView.setTextColor(getResources().getColor(R.color.dull_white));
                remindersTextView.setTextColor(getResources().getColor(R.color.dull_white));
                settingsTextView.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }
}
