/*
 * Hosts a two-page ViewPager for creating or editing a reminder, with the "Once" page at index 0
 * and the "Repeat" page at index 1, each a fragment given the same argument values. onCreate
 * applies the saved colour theme and font, then reads the edit flag, clicked position and three id
 * counters from the launching intent or from saved state. It then builds the pages and, when
 * editing, loads the stored reminder list to open the page that matches the reminder's type.
 * onSaveInstanceState writes the counters back under the keys onCreate reads, so a recreated
 * activity reuses them without incrementing again.
 */
package com.velradex.diary.reminder;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.backup.ReminderOnceFragment;
import app.backup.ReminderRepeatFragment;

import com.google.android.material.tabs.TabLayout;
import com.velradex.diary.R;
import com.velradex.diary.custom_classes.ObjectStorage;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReminderEditActivity extends AppCompatActivity {

    /**
     * Index into ThemeColours.colourIds and tabColourIds, read from the "themeColour_position"
     * preference; a value outside 0..27 makes those array lookups throw.
     */
    private int themeColourPosition;
    /**
     * Filled by loadReminders only when editing an existing reminder.
     */
    private ArrayList<ReminderItem> reminders = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * Tab strip background colours, one per theme position, in the same order as
     * ThemeColours.colourIds: index 3 here is the tab shade of colour 3 there; 28 entries.
     */
    private int[] tabColourIds = {R.color.tab_Transparent_ColourAccent, R.color.tab_Transparent_Pink, R.color.tab_Transparent_Amber, R.color.tab_Transparent_BlueGrey, R.color.tab_Transparent_Cyan,
            R.color.tab_Transparent_Yellow, R.color.tab_Transparent_LightBlue, R.color.tab_Transparent_LightGreen, R.color.tab_Transparent_Purple, R.color.tab_Transparent_Teal,
            R.color.tab_Transparent_Green, R.color.tab_Transparent_Lime, R.color.tab_Transparent_orange, R.color.tab_Transparent_DeepPurple, R.color.tab_Transparent_Red,
            R.color.tab_Transparent_Indigo, R.color.tab_Transparent_Skyblue, R.color.tab_Transparent_ReddishPink, R.color.tab_Transparent_NavyBlue, R.color.tab_Transparent_LightOrange,
            R.color.tab_Transparent_BabyPink, R.color.tab_Transparent_IndigoShade, R.color.tab_Transparent_LightGreenShade, R.color.tab_Transparent_MaroonShade1, R.color.tab_Transparent_Blue,
            R.color.tab_Transparent_LightCyan,R.color.tab_Transparent_MehandiColour,R.color.tab_Transparent_LightPurple};
    /**
     * Path of the file holding the serialized reminder list,
     * DiaryApp/DiaryAppData/RemindersContent/Reminders under the app's external files directory.
     */
    private String remindersFilePath;
    /**
     * True when opened to edit an existing reminder; decides whether clickedReminderPosition is
     * read and the stored list loaded.
     */
    private boolean isFromEdit;
    private int clickedReminderPosition;
    /**
     * This and the next two counters are handed to both fragments and are normally one above the
     * values the caller passed in.
     */
    private int uniqueReminderId;
    private int reminderRequestCode;
    private int reminderNotificationId;
    private int viewPagerPosition;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after the default back handling finishes the activity, the same
        // pair the on-screen back button uses.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /*Getting info about theme and applying it*/
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing preference gives position 0, the default theme.
        themeColourPosition = preferences.getInt("themeColour_position", 0);
        // Status bar colour and theme are set before setContentView, since a theme set after
        // inflation does not restyle views already created.
        ScreenUtils.setStatusBarColour(this, this.getResources().getColor(ThemeColours.colourIds[themeColourPosition]));
        ThemeColours.applyTheme(this, themeColourPosition);
        // Enter animation for this activity; both back paths play the reverse pair.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

        setContentView(R.layout.activity_reminder);


        /*Findind ids of views*/
        try {
            RelativeLayout colourLayout = findViewById(R.id.colour_layout);
            RelativeLayout bubbleImageViewLayout = findViewById(R.id.bubble_imageview_layout);
            TextView remindersListHeading = findViewById(R.id.reminders_list_text);
            tabLayout = findViewById(R.id.reminders_tab);
            ViewPager viewPager = findViewById(R.id.reminder_viewPager);
            FrameLayout backpressImageViewLayout = findViewById(R.id.backpress_iv_layout);

            // Tabs are created from the pager's adapter, so they only exist once setupViewPager
            // below has set it.
            tabLayout.setupWithViewPager(viewPager);

            File file = new File(this.getExternalFilesDir(null).
                    getAbsolutePath() + "/" + "DiaryApp");
            if (!file.exists()) {
                // mkdirs creates the directory together with any missing parents.
                file.mkdirs();
            }
            // Resolved inside the DiaryApp directory, giving
            // .../DiaryApp/DiaryAppData/RemindersContent.
            file = new File(file, "/DiaryAppData/RemindersContent/");

            if (!file.exists()) {
                file.mkdirs();
            }

            File reminderFile = new File(file, "Reminders");
            remindersFilePath = reminderFile.getPath();

            int themeFontStyle;
            // A fresh launch reads the intent; a recreation reads the values saved in
            // onSaveInstanceState.
            if (savedInstanceState == null) {

                Bundle extras = getIntent().getExtras();
                // Without extras every field keeps its Java default (false, position 0, counters
                // 0) and nothing is incremented.
                if (extras != null) {
                    isFromEdit = extras.getBoolean("reminders_edit");
                    // The second argument is used when the key is absent; with all three keys
                    // absent the counters end as 2, 889 and 21 after the increments below.
                    uniqueReminderId = extras.getInt("reminder_unique_number",1);
                    reminderRequestCode = extras.getInt("reminder_request_code",888);
                    reminderNotificationId = extras.getInt("reminder_notification_id",20);
                    if (isFromEdit) {
                        clickedReminderPosition = extras.getInt("position");
                    }

                    // Each counter is raised by one before reaching the fragments: a caller
                    // passing 5 yields uniqueReminderId 6.
                    uniqueReminderId = uniqueReminderId+1;
                    reminderRequestCode = reminderRequestCode+1;
                    reminderNotificationId = reminderNotificationId+1;
                }

            } else {
                // Saved values were stored after the increment, so they are used as they are;
                // incrementing here would skip a value on every recreation.
                isFromEdit = savedInstanceState.getBoolean("reminder_from_edit");
                uniqueReminderId = savedInstanceState.getInt("uniqueReminderIdToBeAssigned",1);
                reminderRequestCode = savedInstanceState.getInt("uniqueReminderRequestCodeToBeAssigned",888);
                reminderNotificationId = savedInstanceState.getInt("uniqueReminderNotificationIdToBeAssigned",20);
                if (isFromEdit) {
                    clickedReminderPosition = savedInstanceState.getInt("clicked_reminder_position");
                }
            }

            preferences.edit().apply();
            // Index into FontFiles.fontFileNames; 0 selects the first font.
            themeFontStyle = preferences.getInt("font_style_clicked_position", 0);
            // Text size in sp for the tab titles and the heading, 14 when unset.
            int fontSize = preferences.getInt("font_size", 14);

            // Pages must be added before applyTabTextStyle, which only styles tab views that
            // already exist.
            setupViewPager(viewPager);


            // Loads the font from the assets "fonts/" folder; a name absent from assets makes
            // createFromAsset throw, which the catch below reports.
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + FontFiles.fontFileNames[themeFontStyle]);
            applyTabTextStyle(fontSize,typeface);

            // When editing, the stored reminder decides the opening page: type "Only once" shows
            // the Once page at index 0, any other type the Repeat page at index 1.
            if (isFromEdit) {
                if(reminders!=null)
                    reminders.clear();
                // loadReminders sets the field itself and returns that same list.
                reminders = loadReminders();
                String reminderType;
                // A position past the end of the list (a missing or unreadable file leaves it
                // empty) keeps the first tab, and the theme below is still applied.
                if (clickedReminderPosition < reminders.size()) {
                    ReminderItem reminderItem = reminders.get(clickedReminderPosition);
                    reminderType = reminderItem.getReminder_type();
                    if(reminderType.equals("Only once")){
                        viewPager.setCurrentItem(0);
                    }
                    else{
                        viewPager.setCurrentItem(1);
                    }
                }
            }

             /*Applying Theme*/
            bubbleImageViewLayout.setBackgroundResource(ThemeColours.colourIds[themeColourPosition]);
            // Heading strip and bubble share the solid theme colour; the tabs get the matching
            // shade from tabColourIds.
            colourLayout.setBackgroundResource(ThemeColours.colourIds[themeColourPosition]);
            remindersListHeading.setTextSize(fontSize);
            remindersListHeading.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[themeFontStyle]));
            this.tabLayout.setBackgroundColor(this.getResources().getColor(tabColourIds[themeColourPosition]));



            backpressImageViewLayout.setOnClickListener(view -> {
                // Finishing is posted 100 ms later on the main thread instead of running inside
                // the click callback.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }, 100);
            });

        } catch (Exception e) {
            // Any exception during setup is only printed, so onCreate returns with whatever steps
            // ran before it.
            e.printStackTrace();
        }
    }

    /**
     * Walks the TabLayout's first child, the strip holding one view per tab, and gives every
     * TextView inside each tab the font and size; TextView.setTextSize(float) reads the number as
     * sp, and other children are left unchanged.
     */
    private void applyTabTextStyle(int fontSize, Typeface typeface) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTextSize(fontSize);
                }
            }
        }
    }

    /**
     * Replaces the reminders field with the list stored at remindersFilePath and returns that
     * field; on IOException or ClassNotFoundException the field keeps its previous contents.
     */
    private ArrayList<ReminderItem> loadReminders() {

        try {
            // The unchecked cast expects an ArrayList of ReminderItem; any other stored type
            // throws ClassCastException, caught not here but by onCreate's catch.
            reminders = (ArrayList<ReminderItem>) ObjectStorage.loadObject(remindersFilePath);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return reminders;
    }

    /**
     * Builds the pages in fixed order, Once then Repeat, so page indexes match the setCurrentItem
     * choices in onCreate; both fragments get the edit flag, clicked position and the three
     * counters under the same keys.
     */
    private void setupViewPager(ViewPager viewPager) {
        ReminderPagerAdapter reminderPagerAdapter = new ReminderPagerAdapter(getSupportFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putBoolean("reminder_from_edit", isFromEdit);
        bundle.putInt("clicked_reminder_position", clickedReminderPosition);
        bundle.putInt("reminder_id_assigning", uniqueReminderId);
        bundle.putInt("reminder_request_code_assigning", reminderRequestCode);
        bundle.putInt("reminder_notification_id_assigning", reminderNotificationId);

        Fragment reminderOnceFragment = ReminderOnceFragment.newInstance();
        reminderOnceFragment.setArguments(bundle);
        reminderPagerAdapter.addFragment(reminderOnceFragment, "Once");

        Fragment reminderRepeatedFragment = ReminderRepeatFragment.newInstance();
        reminderRepeatedFragment.setArguments(bundle);
        reminderPagerAdapter.addFragment(reminderRepeatedFragment, "Repeat");


        viewPager.setAdapter(reminderPagerAdapter);
    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            // Reapplies the recents-screen colour each time the activity returns to the
            // foreground.
            ScreenUtils.setTaskDescriptionColour(this, themeColourPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys must match the ones onCreate reads in its restore branch.
            outState.putBoolean("reminder_from_edit",isFromEdit);
            outState.putInt("clicked_reminder_position",clickedReminderPosition);
            outState.putInt("view_pager_position",viewPagerPosition);
            outState.putInt("uniqueReminderIdToBeAssigned",uniqueReminderId);
            outState.putInt("uniqueReminderRequestCodeToBeAssigned",reminderRequestCode);
            outState.putInt("uniqueReminderNotificationIdToBeAssigned",reminderNotificationId);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so
     * position i yields page i's fragment and title.
     */
    private class ReminderPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        ReminderPagerAdapter(FragmentManager fm) {
            // Only the visible page's fragment reaches RESUMED; the other is held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new one per
            // call.
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            pageTitles.add(title);
        }
    }

}
