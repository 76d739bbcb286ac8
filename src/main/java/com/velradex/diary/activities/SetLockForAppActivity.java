/*
 * Collects a country, phone number and lock choice, then sets up either a four-digit PIN or a
 * drawn pattern. It writes the result, with the phone details, into the default SharedPreferences
 * and returns RESULT_OK to the caller. onCreate wires every view and listener. The save button's
 * delayed handler validates the form in a fixed order and hands off to savePin or savePattern,
 * which share the same preference writes and finish sequence. Pattern entry takes two steps: the
 * first save click reveals the pattern grid, the PatternLockView callback needs the same pattern
 * drawn twice, and only a later click stores it. With the isForChangePassword extra set, the
 * country and phone fields are skipped and only the new PIN or pattern is stored.
 */
package com.velradex.diary.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velradex.diary.R;
import com.velradex.diary.patternlock.PatternLockView;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;
import core.external.app.data.CountryData;

/**
 * Screen for first-time lock setup and for replacing an existing PIN or pattern. The theme index
 * read from preferences drives the colours, the title image and the pattern node drawables, and
 * the font index drives every text view's typeface.
 */
public class SetLockForAppActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Pattern grid; in setup mode it stays hidden until the first pattern-mode save click, and in
     * change mode it is shown at once.
     */
    private PatternLockView patternView;
    /**
     * Set only when a second drawing matched the first; savePattern reads its patternString, so it
     * is non-null whenever patternConfirmed is true.
     */
    private PatternLockView.PatternResult savedPattern;
    /**
     * True only from a matching second drawing until the next drawing; savePattern does nothing
     * while it is false.
     */
    private boolean patternConfirmed;
    private AutoCompleteTextView countryView, lockTypeView;
    private TextInputEditText phoneEdit, passwordEdit, rePasswordEdit;
    private TextInputLayout countryLayout, lockLayout, phoneLayout, passwordLayout, rePasswordLayout;
    /**
     * Index into CountryData.countryNames and countryCodes, or -1 when the typed country matched
     * no entry; it is recomputed on each setup-mode save click before it is used to build the
     * stored phone number. lockPosition holds the matching index into CountryData.lockNames.
     */
    private int countryPosition = -1, lockPosition = -1;
    /**
     * Either "Pin" or "Pattern"; loaded from the lock_type preference and rewritten both here and
     * in preferences whenever the lock dropdown selection changes.
     */
    private String lockType;
    /**
     * First and second drawings of the confirmation flow; a null firstPattern means the next valid
     * drawing is treated as a first drawing.
     */
    private PatternLockView.PatternResult firstPattern = null, secondPattern = null;
    /**
     * Shared message bar whose text is set through snackbarText before each show(); both are built
     * at the end of onCreate.
     */
    private Snackbar snackbar;
    private TextView snackbarText;
    /**
     * Index read from themeColour_position; used both as an index into ThemeColours.colourIds and
     * as the case selector for the node drawables and the title image.
     */
    private int themeColour;
    /**
     * Read from the launching intent's extras; stays false when no extras were supplied.
     */
    private boolean isForChangePassword;
    private ImageView titleImage;
    private SharedPreferences prefs;

    /**
     * Maps the theme index to one node drawable, used for both normal and highlighted nodes, then
     * sets the line colour from ThemeColours.colourIds at the same index and passes 3 to setSize.
     * Indices 0 to 27 each pick their own drawable. Any other index leaves the node drawables
     * unchanged and only sets line colour and size. For example, index 14 selects the red node
     * drawable and colourIds[14] for the line.
     */
    private void applyPatternColor(int colorIndex) {
        switch (colorIndex) {
            case 0:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_accent);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_accent);
                break;
            case 1:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_pink);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_pink);
                break;
            case 2:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_amber);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_amber);
                break;

            case 3:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_blue_gray);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_blue_gray);
                break;

            case 4:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_cyan);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_cyan);
                break;

            case 5:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_yellow);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_yellow);
                break;
            case 6:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_light_blue);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_light_blue);
                break;

            case 7:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_light_green);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_light_green);
                break;

            case 8:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_purple);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_purple);
                break;

            case 9:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_teal);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_teal);
                break;

            case 10:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_green);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_green);
                break;

            case 11:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_lime);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_lime);
                break;

            case 12:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_orange);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_orange);
                break;

            case 13:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_deep_purple);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_deep_purple);
                break;

            case 14:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_red);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_red);
                break;

            case 15:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_indigo);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_indigo);
                break;
            case 16:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_sky_blue);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_sky_blue);
                break;
            case 17:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_reddish_pink);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_reddish_pink);
                break;
            case 18:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_navy_blue);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_navy_blue);
                break;
            case 19:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_light_orange);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_light_orange);
                break;
            case 20:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_baby_pink);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_baby_pink);
                break;
            case 21:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_indigo_shade);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_indigo_shade);
                break;
            case 22:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_light_green_shade);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_light_green_shade);
                break;
            case 23:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_marron_shade1);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_marron_shade1);
                break;
            case 24:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_blue);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_blue);
                break;
            case 25:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_light_cyan);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_light_cyan);
                break;
            case 26:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_mehandi);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_mehandi);
                break;
            case 27:
                patternView.setNodeSrc(R.drawable.pattern_lock_circle_node_color_light_purple);
                patternView.setNodeHighlightSrc(R.drawable.pattern_lock_circle_node_color_light_purple);
                break;
            // Reached for indices outside 0 to 27; it does the same line-colour and size steps as
            // below, then returns early so they run only once.
            default:
                patternView.setLineColor(ThemeColours.colourIds[colorIndex]);
                patternView.setSize(3);
                return;

        }
        // Every matched case breaks out to here, so each index gets its line colour and size set
        // exactly once.
        patternView.setLineColor(ThemeColours.colourIds[colorIndex]);
        patternView.setSize(3);
    }

    /**
     * Runs the default back handling, then plays the same slide-out pair used on the save and
     * back-button exits.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    //this method is used for save password in shared preference
    private void savePin() {
        // Checks run in a fixed order and stop at the first failure: password present, password
        // exactly four characters after trimming, confirmation present, confirmation four
        // characters, then both equal. Each failure shows the snackbar, and all but the mismatch
        // also mark the failing field. For example, "1234" and "1234" are saved; "123" fails the
        // second check and flags the password field; "1234" and "1243" only show the mismatch
        // message. Any exception is printed and the screen stays open.
        try {
            // The emptiness test uses the untrimmed text, so input of only spaces passes here and
            // is then rejected by the trimmed length check.
            if (passwordEdit.getText() != null && !passwordEdit.getText().toString().equals("")) {
                // Length is counted after trimming, so " 1234 " counts as four characters and is
                // stored as "1234".
                if (passwordEdit.getText().toString().trim().length() == 4) {
                    if (rePasswordEdit.getText() != null && !rePasswordEdit.getText().toString().equals("")) {
                        if (rePasswordEdit.getText().toString().trim().length() == 4) {
                            if (passwordEdit.getText().toString().trim().equals(rePasswordEdit.getText().toString().trim())) {
                                // One editor collects every key, so a single apply() writes them
                                // together, asynchronously.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("password", passwordEdit.getText().toString().trim());
                                // Phone details are written only in setup mode; in change mode
                                // this method writes no phone keys.
                                if (!isForChangePassword) {
                                    // countryPosition must hold a valid index here. In setup mode
                                    // the save click handler is the only caller, and it returns
                                    // early while the index is -1.
                                    String countryCode = CountryData.countryCodes[countryPosition];
                                    String phoneNumber = phoneEdit.getText().toString().trim();
                                    // Stores "+" followed by the country code and the trimmed
                                    // number; for example, code "44" and "7700900123" give
                                    // "+447700900123". phone_no keeps just "+" and the number,
                                    // "+7700900123".
                                    editor.putString("total_phone_no", "+" + countryCode + phoneNumber);
                                    editor.putString("phone_no", "+" + phoneNumber);
                                    editor.putInt("country_position", countryPosition);
                                }
                                // password_set is raised for both lock types.
                                editor.putBoolean("password_set", true);
                                editor.apply();
                                // The result intent echoes the mode back, so the caller can tell a
                                // first setup from a change.
                                Intent intent = new Intent();
                                intent.putExtra("isForChangePassword", isForChangePassword);
                                setResult(RESULT_OK, intent);
                                finish();
                                // Called right after finish() so the exit uses the slide-out pair
                                // instead of the default transition.
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            } else {
                                // A mismatch shows only the snackbar; neither field gets an error
                                // marker.
                                snackbarText.setText(getString(R.string.passwords_not_matched));
                                snackbar.show();
                            }
                        } else {
                            snackbarText.setText(getString(R.string.password_should_have_four_numbers));
                            snackbar.show();
                            rePasswordLayout.setError(getString(R.string.password_should_have_four_numbers));
                        }
                    } else {
                        snackbarText.setText(getString(R.string.please_re_enter_password));
                        snackbar.show();
                        rePasswordLayout.setError(getString(R.string.please_re_enter_password));
                    }
                } else {
                    snackbarText.setText(getString(R.string.password_should_have_four_numbers));
                    snackbar.show();
                    passwordLayout.setError(getString(R.string.password_should_have_four_numbers));
                }
            } else {
                snackbarText.setText(getString(R.string.please_enter_password));
                snackbar.show();
                passwordLayout.setError(getString(R.string.please_enter_password));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //this method is used for save pattern in shared preference
    private void savePattern() {
        // Acts only on a confirmed pattern; when patternConfirmed is false it returns without any
        // message, and the user stays on the pattern step. Otherwise it mirrors savePin: the
        // pattern string goes under pattern_lock, phone details are added only in setup mode,
        // password_set is raised, and RESULT_OK with the mode flag is returned before finishing.
        try {
            if (patternConfirmed) {
                SharedPreferences.Editor editor = prefs.edit();
                // Only the pattern's string form is stored; the node list is not.
                editor.putString("pattern_lock", savedPattern.patternString);
                if (!isForChangePassword) {
                    // Same phone formatting as savePin, relying on the countryPosition validated
                    // by the save click handler.
                    String countryCode = CountryData.countryCodes[countryPosition];
                    String phoneNumber = phoneEdit.getText().toString().trim();
                    editor.putString("total_phone_no", "+" + countryCode + phoneNumber);
                    editor.putString("phone_no", "+" + phoneNumber);
                    editor.putInt("country_position", countryPosition);
                }
                editor.putBoolean("password_set", true);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("isForChangePassword", isForChangePassword);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //this method is used for set image according to selected theme colour
    private void loadTitleImage(int position) {
        // Picks the title drawable for the theme index and loads it through Glide into titleImage,
        // showing the shared placeholder until it is ready. Glide.with(this) ties the request to
        // this activity's lifecycle. Index 0 has no case of its own and, like any value outside 1
        // to 27, falls to the default accent image.
        try {
            switch (position) {
                case 1:
                    Glide.with(this).load(R.drawable.diary_new_title_pink).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 2:
                    Glide.with(this).load(R.drawable.diary_new_title_amber).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 3:
                    Glide.with(this).load(R.drawable.diary_new_title_blue_grey).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 4:
                    Glide.with(this).load(R.drawable.diary_new_title_cyan).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 5:
                    Glide.with(this).load(R.drawable.diary_new_title_yellow).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 6:
                    Glide.with(this).load(R.drawable.diary_new_title_light_blue).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 7:
                    Glide.with(this).load(R.drawable.diary_new_title_light_green).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 8:
                    Glide.with(this).load(R.drawable.diary_new_title_purple).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 9:
                    Glide.with(this).load(R.drawable.diary_new_title_teal).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 10:
                    Glide.with(this).load(R.drawable.diary_new_title_green).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 11:
                    Glide.with(this).load(R.drawable.diary_new_title_lime).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 12:
                    Glide.with(this).load(R.drawable.diary_new_title_orange).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 13:
                    Glide.with(this).load(R.drawable.diary_new_title_deep_purple).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 14:
                    Glide.with(this).load(R.drawable.diary_new_title_red).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 15:
                    Glide.with(this).load(R.drawable.diary_new_title_indigo).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 16:
                    Glide.with(this).load(R.drawable.diary_new_title_sky_blue).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 17:
                    Glide.with(this).load(R.drawable.diary_new_title_reddish_pink).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 18:
                    Glide.with(this).load(R.drawable.diary_new_title_navy_blue).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 19:
                    Glide.with(this).load(R.drawable.diary_new_title_light_orange).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 20:
                    Glide.with(this).load(R.drawable.diary_new_title_baby_pink).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 21:
                    Glide.with(this).load(R.drawable.diary_new_title_indigo_shafe).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 22:
                    Glide.with(this).load(R.drawable.diary_new_title_light_green_shade).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 23:
                    Glide.with(this).load(R.drawable.diary_new_title_maroon_shade_1).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 24:
                    Glide.with(this).load(R.drawable.diary_new_title_blue).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 25:
                    Glide.with(this).load(R.drawable.diary_new_title_light_cyan).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 26:
                    Glide.with(this).load(R.drawable.diary_new_title_mehandi_color).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                case 27:
                    Glide.with(this).load(R.drawable.diary_new_title_light_purple).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
                default:
                    Glide.with(this).load(R.drawable.diary_new_title_color_accent).apply(new RequestOptions().placeholder(R.drawable.diary_title_place_holder)).into(titleImage);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the theme values are read before setContentView, the views are looked up
     * after it, and the listeners and pattern callback are attached before the change-mode layout
     * changes. The snackbar is built last. Everything after setContentView sits in one try block,
     * so an exception part way through skips every later step and only prints the stack trace.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The default shared preferences hold every key this screen reads and writes, including
        // the theme, font and lock keys.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Theme index defaults to 0 when none was chosen; the same key is read again below for
        // applyTheme and the title image.
        themeColour = prefs.getInt("themeColour_position", 0);
        // The status bar gets the resolved colour resource, while ThemeColours.applyTheme receives
        // the index itself.
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeColour]));
        ThemeColours.applyTheme(this, prefs.getInt("themeColour_position", 0));
        // Entering animation for this screen; the reverse pair is played on every exit path.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_set_lock_new_for_app);

        try {
            titleImage = findViewById(R.id.diary_title_image_view);
            loadTitleImage(prefs.getInt("themeColour_position", 0));
            ConstraintLayout backgroundLayout = findViewById(R.id.background_part_layout);
            backgroundLayout.setBackgroundResource(ThemeColours.colourIds[themeColour]);
            // Without extras the flag keeps its default false, so the screen runs the full setup
            // flow.
            if (getIntent().getExtras() != null)
                isForChangePassword = getIntent().getExtras().getBoolean("isForChangePassword");
            // Defaults to "Pattern" when no lock type was stored, which shows Next instead of Save
            // and hides the PIN fields below.
            lockType = prefs.getString("lock_type", "Pattern");
            TextView saveTextView = findViewById(R.id.save_text_view);
            patternView = findViewById(R.id.lock_view_circle);
            prefs.getInt("font_size", 14);
            // Index into FontFiles.fontFileNames; every typeface below is loaded from the assets
            // folder under "fonts/" with that file name.
            int fontStyle = prefs.getInt("font_style_clicked_position", 0);
            countryLayout = findViewById(R.id.countryField);
            lockLayout = findViewById(R.id.lockField);
            phoneLayout = findViewById(R.id.phoneNumberField);
            passwordLayout = findViewById(R.id.passwordField);
            rePasswordLayout = findViewById(R.id.reEnterPasswordField);
            countryView = findViewById(R.id.country_text_view);
            lockTypeView = findViewById(R.id.lock_text_view);
            // Hints are emptied here and shown again only while a dropdown has focus, by the focus
            // listeners below.
            countryView.setHint("");
            lockTypeView.setHint("");
            phoneEdit = findViewById(R.id.phoneNumberEditText);
            passwordEdit = findViewById(R.id.passwordEditText);
            rePasswordEdit = findViewById(R.id.reEnterPasswordEditText);
            
            // Set font
            countryView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            lockTypeView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            phoneEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            passwordEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            rePasswordEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            countryLayout.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            lockLayout.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            phoneLayout.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            passwordLayout.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            rePasswordLayout.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            // Declared final because the pattern callback and the save handler both update this
            // title.
            final TextView titleText = findViewById(R.id.title_text_view);
            titleText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            // Plain ArrayAdapters over the static name arrays; on save, the selected text, not an
            // item id, is matched back to an index.
            ArrayAdapter countryAdapter = new ArrayAdapter(this, R.layout.dropdown_menu_popup_item, CountryData.countryNames);
            ArrayAdapter lockAdapter = new ArrayAdapter(this, R.layout.dropdown_menu_popup_item, CountryData.lockNames);
            // Tapping a dropdown clears its error marker even before a new item is chosen.
            countryView.setOnClickListener(view -> countryLayout.setError(null));
            lockTypeView.setOnClickListener(view -> lockLayout.setError(null));
            countryView.setAdapter(countryAdapter);
            lockTypeView.setAdapter(lockAdapter);
            // Adapter item 1 is treated as the PIN entry and item 0 as the pattern entry, matching
            // the positions handled in the item click listener. Passing false to setText shows the
            // name without opening a filtered dropdown.
            if (lockType.equals("Pin")) {
                lockTypeView.setText(lockTypeView.getAdapter().getItem(1).toString(), false);
                saveTextView.setText(getString(R.string.save));
                passwordLayout.setVisibility(View.VISIBLE);
                rePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                lockTypeView.setText(lockTypeView.getAdapter().getItem(0).toString(), false);
                saveTextView.setText(getString(R.string.next));
                passwordLayout.setVisibility(View.GONE);
                rePasswordLayout.setVisibility(View.GONE);
            }
            // Only clears the error; the chosen country is resolved from the text on save, not
            // from this position.
            countryView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    countryLayout.setError(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Position 0 switches to pattern mode and position 1 to PIN mode. Each toggles the PIN
            // fields and the Next/Save label and writes lock_type to preferences at once, so the
            // choice persists even if the user leaves without saving.
            lockTypeView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    lockLayout.setError(null);
                    if (position == 0) {
                        passwordLayout.setVisibility(View.GONE);
                        rePasswordLayout.setVisibility(View.GONE);
                        saveTextView.setText(getString(R.string.next));
                        prefs.edit().putString("lock_type", "Pattern").apply();
                        lockType = "Pattern";
                    } else if (position == 1) {
                        passwordLayout.setVisibility(View.VISIBLE);
                        rePasswordLayout.setVisibility(View.VISIBLE);
                        saveTextView.setText(getString(R.string.save));
                        prefs.edit().putString("lock_type", "Pin").apply();
                        lockType = "Pin";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The hint appears 100 ms after focus arrives and is cleared as soon as focus leaves,
            // so it is visible only while the field is focused.
            countryView.setOnFocusChangeListener((view, isFocused) -> {
                if (isFocused) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> countryView.setHint(getString(R.string.select_country)), 100);
                    countryLayout.setError(null);
                } else {
                    countryView.setHint("");
                }
            });
            lockTypeView.setOnFocusChangeListener((view, isFocused) -> {
                if (isFocused) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> lockTypeView.setHint(getString(R.string.select_lock)), 100);
                    lockLayout.setError(null);
                } else {
                    lockTypeView.setHint("");
                }
            });
            // The grid is reset and set up before its colours and callback are applied.
            patternView.reset();
            patternView.setUp();
            applyPatternColor(themeColour);
            // Pattern has to be drawn twice; returns 1 when both drawings match, 2 when they differ
            patternView.setCallBack(result -> {
                // An empty pattern string is ignored and returns -1 without touching any state.
                if (result.patternString.length() != 0) {
                    // A drawing of three or fewer nodes is rejected with a message and clears the
                    // confirmed flag. A stored first drawing is kept, so the next valid drawing is
                    // still compared with it.
                    if (result.nodeList.size() <= 3) {
                        titleText.setText(getString(R.string.please_connect_atleast_four_circles));
                        patternConfirmed = false;
                    } else {
                        // Example: drawing five nodes stores them as firstPattern and asks for
                        // confirmation. Drawing the same five again sets savedPattern and
                        // patternConfirmed. Drawing a different shape clears both drawings, so the
                        // next one starts over as a first drawing.
                        if (firstPattern != null) {
                            secondPattern = result;
                            // PatternResult.equals decides what counts as the same pattern.
                            if (firstPattern.equals(secondPattern)) {
                                // firstPattern is not cleared on a match, so a later drawing is
                                // compared with it again and can undo the confirmation.
                                savedPattern = secondPattern;
                                patternConfirmed = true;
                                titleText.setText(getString(R.string.pattern_set));
                                // The button label switches to Save, and the next click reaches
                                // savePattern.
                                saveTextView.setText(getString(R.string.save));
                                return 1;
                            } else {
                                titleText.setText(getString(R.string.please_draw_a_pattern));
                                firstPattern = null;
                                secondPattern = null;
                                patternConfirmed = false;
                                return 2;
                            }
                        } else {
                            firstPattern = result;
                            titleText.setText(getString(R.string.please_confirm_your_pattern));
                            patternConfirmed = false;
                        }

                    }
                }
                // -1 covers empty, too short and first drawings.
                return -1;
            });
            // Change mode hides the setup fields. PIN mode removes them from the layout with GONE.
            // Pattern mode makes them INVISIBLE and disables them, keeping their space, and shows
            // the pattern grid straight away.
            if (isForChangePassword && lockType != null) {
                if (lockType.equals("Pin")) {
                    titleText.setText(getString(R.string.enter_new_password));
                    countryLayout.setVisibility(View.GONE);
                    countryView.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    phoneEdit.setVisibility(View.GONE);
                    lockLayout.setVisibility(View.GONE);
                    lockTypeView.setVisibility(View.GONE);
                } else if (lockType.equals("Pattern")) {
                    titleText.setText(getString(R.string.enter_new_pattern));
                    countryLayout.setVisibility(View.INVISIBLE);
                    countryLayout.setClickable(false);
                    countryLayout.setEnabled(false);
                    phoneLayout.setVisibility(View.INVISIBLE);
                    phoneLayout.setClickable(false);
                    phoneLayout.setEnabled(false);
                    lockLayout.setVisibility(View.INVISIBLE);
                    lockLayout.setClickable(false);
                    lockLayout.setEnabled(false);
                    passwordLayout.setVisibility(View.INVISIBLE);
                    passwordLayout.setClickable(false);
                    passwordLayout.setEnabled(false);
                    rePasswordLayout.setVisibility(View.INVISIBLE);
                    rePasswordLayout.setClickable(false);
                    rePasswordLayout.setEnabled(false);
                    // Shown without the slide animation used in setup mode; in change mode the
                    // save click goes straight to savePattern.
                    patternView.setVisibility(View.VISIBLE);
                }
            }
            CardView saveCardView = findViewById(R.id.save_card_view);
            // The save button colour follows the theme index, like the status bar and the snackbar
            // card.
            saveCardView.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColour]));
            saveTextView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]));
            // The save work runs 250 ms after the tap; each click posts its own run, so quick
            // repeated taps run the checks more than once.
            saveCardView.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // In setup mode, checks stop at the first failure and show the snackbar plus a
                    // field error: country text present, country text matching a known name, phone
                    // present, phone at least ten characters, then the lock-specific steps.
                    if (!isForChangePassword) {
                        if (countryView.getText() == null || countryView.getText().toString().equals("")) {
                            snackbarText.setText(getString(R.string.please_enter_country));
                            snackbar.show();
                            countryLayout.setError(getString(R.string.please_enter_country));
                            return;
                        } else {
                            String countryName = countryView.getText().toString();
                            // A name matched on an earlier save does not carry over to this one.
                            countryPosition = -1;
                            // Matching ignores case and takes the first equal name, so text that
                            // differs from an entry only in letter case still resolves to that
                            // entry's index.
                            for (int i = 0; i < CountryData.countryNames.length; i++) {
                                if (CountryData.countryNames[i].equalsIgnoreCase(countryName)) {
                                    countryPosition = i;
                                    break;
                                }
                            }
                        }
                        // Reached when the typed text matches no entry, for example free text that
                        // was never picked from the list.
                        if (countryPosition == -1) {
                            snackbarText.setText(getString(R.string.please_select_country));
                            snackbar.show();
                            countryLayout.setError(getString(R.string.please_select_country));
                            return;
                        }
                        if (phoneEdit.getText() == null || phoneEdit.getText().toString().equals("")) {
                            snackbarText.setText(getString(R.string.please_enter_phone_number));
                            snackbar.show();
                            phoneLayout.setError(getString(R.string.please_enter_phone_number));
                            return;
                        }
                        // Length counts characters after trimming, inner spaces included; "
                        // 123456789 " trims to nine characters and is rejected, while any ten or
                        // more characters pass.
                        if (phoneEdit.getText().toString().trim().length() < 10) {
                            snackbarText.setText(getString(R.string.please_enter_valid_phone_no));
                            snackbar.show();
                            phoneLayout.setError(getString(R.string.please_enter_valid_phone_no));
                            return;
                        }
                        // PIN mode saves in one click; savePin runs its own field checks.
                        if (lockType.equals("Pin")) {
                            savePin();
                        } else if (lockType.equals("Pattern")) {
                            // Pattern mode also needs lock text that matches an entry in
                            // CountryData.lockNames.
                            if (lockTypeView.getText() == null || lockTypeView.getText().toString().equals("")) {
                                snackbarText.setText(getString(R.string.select_lock));
                                snackbar.show();
                                lockLayout.setError(getString(R.string.select_lock));
                                return;
                            } else {
                                String lockName = lockTypeView.getText().toString();
                                for (int i = 0; i < CountryData.lockNames.length; i++) {
                                    if (CountryData.lockNames[i].equalsIgnoreCase(lockName)) {
                                        lockPosition = i;
                                        break;
                                    }
                                }
                            }
                            if (lockPosition == -1) {
                                snackbarText.setText(getString(R.string.select_lock));
                                snackbar.show();
                                lockLayout.setError(getString(R.string.select_lock));
                                return;
                            }
                            // The first pattern-mode click only hides the form and reveals the
                            // grid; a later click, once the grid is visible, calls savePattern.
                            if (patternView.getVisibility() != View.VISIBLE) {
                                countryLayout.setVisibility(View.INVISIBLE);
                                countryLayout.setClickable(false);
                                countryLayout.setEnabled(false);
                                phoneLayout.setVisibility(View.INVISIBLE);
                                phoneLayout.setClickable(false);
                                phoneLayout.setEnabled(false);
                                lockLayout.setVisibility(View.INVISIBLE);
                                lockLayout.setClickable(false);
                                lockLayout.setEnabled(false);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left);
                                patternView.startAnimation(animation);
                                patternView.setVisibility(View.VISIBLE);
                                // The title shrinks to 13sp while it shows the pattern prompts.
                                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                titleText.setText(getString(R.string.please_draw_a_pattern));
                            } else {
                                savePattern();
                            }
                        }
                    } else {
                        // Change mode skips all form checks and saves at once; any lock type other
                        // than "Pin" is saved as a pattern.
                        if (lockType.equals("Pin")) {
                            savePin();
                        } else {
                            savePattern();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250));
            // The back control closes the screen after the same 250 ms delay as the save button.
            // No result is set, so the caller receives Android's default RESULT_CANCELED.
            FrameLayout frameLayout = findViewById(R.id.back_frame_layout);
            frameLayout.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }, 250));
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // Each edit clears the password error; once the trimmed text reaches four
                        // characters, focus moves to the confirmation field 500 ms later.
                        passwordLayout.setError(null);
                        if (passwordEdit.getText() != null && passwordEdit.getText().toString().trim().length() == 4) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> rePasswordEdit.requestFocus(), 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            passwordEdit.addTextChangedListener(textWatcher);
            // Clearing the error in beforeTextChanged removes it as soon as the user starts
            // changing the confirmation text; the phone watcher below does the same for its field.
            rePasswordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    rePasswordLayout.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    phoneLayout.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // The snackbar is built with placeholder text and then restyled: its background is
            // made transparent, the built-in text view is hidden, and a custom layout with a
            // theme-coloured card is inserted. Messages are shown by setting snackbarText and
            // calling show().
            snackbar = Snackbar.make(findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            // The stock text view is hidden rather than removed, so only the inflated layout's
            // text shows.
            @SuppressLint("RestrictedApi") View defaultSnackbarText = snackbarView.findViewById(R.id.snackbar_text);
            defaultSnackbarText.setVisibility(View.INVISIBLE);
            View customSnackbarView = LayoutInflater.from(this).inflate(R.layout.snackbar_layout, null);
            snackbarText = customSnackbarView.findViewById(R.id.snackbar_textview);
            CardView cardView = customSnackbarView.findViewById(R.id.snackbar_textview_layout);
            cardView.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeColour]));
            snackbarText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + FontFiles.fontFileNames[prefs.getInt("font_style_clicked_position", 0)]));
            // View.setPadding takes pixels, so these are pixel values.
            layout.setPadding(10, 10, 10, 10);
            // Index 0 places the custom view first inside the snackbar layout.
            layout.addView(customSnackbarView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the task description colour each time the screen comes to the front. Unlike the
     * status bar call in onCreate, it passes the theme index rather than a resolved colour.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            ScreenUtils.setTaskDescriptionColour(this, themeColour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
