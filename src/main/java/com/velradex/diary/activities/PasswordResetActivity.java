/*
 * Lets a user recover the app lock by confirming, through an SMS code, the phone number stored
 * under "total_phone_no", and then set a new lock. A tap on the send card starts Firebase phone
 * verification. onCodeSent then stores the verification id and resend token and reveals the code
 * field. Either automatic retrieval or a typed code ends in signInWithCredential. A successful
 * sign-in opens SetLockForAppActivity with request code 3459, and only a RESULT_OK for that
 * request closes this screen with RESULT_OK. The theme and font indexes read in onCreate colour
 * and style the views, and every message goes through one custom snackbar whose messageText is
 * written just before each show.
 */
package com.velradex.diary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.ads.ConnectivityChecker;
import app.util.DrawableTinter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;
import com.velradex.diary.validation.OtpCompletionListener;
import com.velradex.diary.validation.ValidationEditText;

import java.util.concurrent.TimeUnit;

/**
 * Registered in onCreate as the OtpCompletionListener of codeInput, which is how the code field
 * reaches hideKeyboard below.
 */
public class PasswordResetActivity extends AppCompatActivity implements OtpCompletionListener {
    /**
     * Code entry field; Firebase fills and resizes it when it retrieves the SMS code, or the user
     * types into it before tapping the verify card.
     */
    private ValidationEditText codeInput;
    /**
     * Label of the send card. The click handler compares its text with literal strings to choose
     * between a first send and a resend, so any other text makes a tap do nothing.
     */
    TextView actionTextView;
    private TextView resetTitleView;
    /**
     * Text view inside the inflated snackbar layout. Each caller sets it before snackbar.show(),
     * because the snackbar's own text view is hidden.
     */
    private TextView messageText;
    private ProgressBar progressBar;
    private ConstraintLayout autoDetectLayout;
    private FirebaseAuth auth;
    /**
     * Set only in onCodeSent. verifyCode pairs it with the typed code, so it stays null until
     * Firebase reports that a code was sent.
     */
    private String verificationId;
    private SharedPreferences preferences;
    private CardView verifyCard;
    private ImageView titleImageView;
    private Snackbar snackbar;
    /**
     * Guards the one-time switch to the resend wording. The first send raises it from 0 to 1, so
     * later sends skip the delayed switch.
     */
    private int resendCount;
    CardView sendCodeCard;
    /**
     * Token delivered by onCodeSent. resendVerificationCode passes it back so that Firebase sends
     * another SMS for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken  resendToken;
    /**
     * Read once in onCreate from "themeColour_position". It indexes ThemeColours.colourIds and
     * picks the title image, and onResume reuses it.
     */
    private int themeIndex;
    /**
     * Bound to the main looper so the delayed wording change runs on the UI thread; onDestroy
     * drops its pending callbacks.
     */
    private final Handler resendHandler = new Handler(Looper.getMainLooper());
    /**
     * Created only when the 5-second delayed runnable runs, so it is null before then.
     */
    private ResendCountDownTimer resendTimer;


    /**
     * Builds the same request as sendVerificationCode, plus the force-resending token, which asks
     * Firebase to send a new SMS. The result again arrives through verificationCallbacks.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(auth);
        builder.setPhoneNumber(phoneNumber);// Phone number to verify
        // Firebase waits up to this long for automatic SMS retrieval, which is what can lead to
        // onVerificationCompleted without any typing.
        builder.setTimeout(60L, TimeUnit.SECONDS); // Timeout and unit
        builder.setActivity(this); // Activity (for callback binding)
        builder.setCallbacks(verificationCallbacks); // OnVerificationStateChangedCallbacks
        builder.setForceResendingToken(token);
        PhoneAuthProvider.verifyPhoneNumber(builder.build());

    }

    /**
     * Starts the first verification for phoneNumber and returns at once. Every outcome comes back
     * asynchronously through verificationCallbacks, on this activity.
     */
    private void sendVerificationCode(String phoneNumber) {
        PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(auth);
        builder.setPhoneNumber(phoneNumber);// Phone number to verify
        builder.setTimeout(60L, TimeUnit.SECONDS); // Timeout and unit
        builder.setActivity(this); // Activity (for callback binding)
        builder.setCallbacks(verificationCallbacks); // OnVerificationStateChangedCallbacks
        PhoneAuthProvider.verifyPhoneNumber(builder.build());
    }

    /**
     * One callback object is shared by the send and resend requests. It is the only place that
     * fills verificationId and resendToken, and the only path for credentials that Firebase
     * verifies by itself.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks
            verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // Keeps the id and token for later verifyCode and resend calls. It then stops the
                // spinner, shows the code field and verify card, and disables and dims both the
                // send card and its label.
                @Override
                public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    try {
                        verificationId = s;
                        resendToken = forceResendingToken;
                        progressBar.setVisibility(View.GONE);
                        actionTextView.setEnabled(false);
                        codeInput.setVisibility(View.VISIBLE);
                        verifyCard.setVisibility(View.VISIBLE);
                        sendCodeCard.setEnabled(false);
                        sendCodeCard.setAlpha(0.4f);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Runs when Firebase verifies the number without typing, through automatic SMS
                // retrieval or instant verification. In the instant case getSmsCode can return
                // null, so the field is filled only when a code exists. A six-digit code, for
                // example, sets the field to six items and shows the digits. Sign-in runs in both
                // cases.
                @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                    try {
                        String code = phoneAuthCredential.getSmsCode();
                        if (code != null) {
                            codeInput.setItemCount(code.length());
                            codeInput.setText(code);
                            autoDetectLayout.setVisibility(View.GONE);
                        }
                        signInWithCredential(phoneAuthCredential);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    try {
                        // Every failure hides the send spinner, writes its message into the custom
                        // snackbar text and shows the shared snackbar.
                        progressBar.setVisibility(View.GONE);
                        // Invalid credentials and too many requests get fixed localized texts. Any
                        // other exception shows its own message string.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            messageText.setText(getString(R.string.invalid_credentials));
                            snackbar.show();
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            messageText.setText(getString(R.string.too_many_requests_made));
                            snackbar.show();
                        } else {
                            messageText.setText(e.getMessage());
                            snackbar.show();

                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            };
    /**
     * Maps themeIndex 0 to 27 onto one title drawable each, which Glide loads with a shared
     * placeholder shown until the image is ready. The default label shares case 0, so an index
     * outside 0..27 falls back to the accent title. For example, themeIndex 14 loads the red
     * title.
     */
    private void loadTitleImage(int themeIndex) {
        try {
            switch (themeIndex) {
                case 0:
                default:
                    Glide.with(this).load(R.drawable.diary_new_title_color_accent)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 1:
                    Glide.with(this).load(R.drawable.diary_new_title_pink)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 2:
                    Glide.with(this).load(R.drawable.diary_new_title_amber)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 3:
                    Glide.with(this).load(R.drawable.diary_new_title_blue_grey)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 4:
                    Glide.with(this).load(R.drawable.diary_new_title_cyan)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 5:
                    Glide.with(this).load(R.drawable.diary_new_title_yellow)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 6:
                    Glide.with(this).load(R.drawable.diary_new_title_light_blue)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 7:
                    Glide.with(this).load(R.drawable.diary_new_title_light_green)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 8:
                    Glide.with(this).load(R.drawable.diary_new_title_purple)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 9:
                    Glide.with(this).load(R.drawable.diary_new_title_teal)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 10:
                    Glide.with(this).load(R.drawable.diary_new_title_green)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 11:
                    Glide.with(this).load(R.drawable.diary_new_title_lime)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 12:
                    Glide.with(this).load(R.drawable.diary_new_title_orange)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 13:
                    Glide.with(this).load(R.drawable.diary_new_title_deep_purple)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 14:
                    Glide.with(this).load(R.drawable.diary_new_title_red)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 15:
                    Glide.with(this).load(R.drawable.diary_new_title_indigo)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 16:
                    Glide.with(this).load(R.drawable.diary_new_title_sky_blue)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 17:
                    Glide.with(this).load(R.drawable.diary_new_title_reddish_pink)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 18:
                    Glide.with(this).load(R.drawable.diary_new_title_navy_blue)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 19:
                    Glide.with(this).load(R.drawable.diary_new_title_light_orange)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 20:
                    Glide.with(this).load(R.drawable.diary_new_title_baby_pink)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 21:
                    Glide.with(this).load(R.drawable.diary_new_title_indigo_shafe)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 22:
                    Glide.with(this).load(R.drawable.diary_new_title_light_green_shade)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 23:
                    Glide.with(this).load(R.drawable.diary_new_title_maroon_shade_1)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 24:
                    Glide.with(this).load(R.drawable.diary_new_title_blue)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 25:
                    Glide.with(this).load(R.drawable.diary_new_title_light_cyan)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 26:
                    Glide.with(this).load(R.drawable.diary_new_title_mehandi_color)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
                case 27:
                    Glide.with(this).load(R.drawable.diary_new_title_light_purple)
                            .apply(new RequestOptions().
                                    placeholder(R.drawable.diary_title_place_holder)).into(titleImageView);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The listener is tied to this activity, so it runs on the main thread and is dropped when the
     * activity stops. On success, control passes to SetLockForAppActivity. On failure, only a
     * message is shown; the typed code stays in the field, so the user can correct it and tap
     * verify again.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Signed in: let the user set a new lock
                        Intent intent = new Intent(PasswordResetActivity.this, SetLockForAppActivity.class);
                        intent.putExtra("isForChangePassword", true);
                        // 3459 must match the check in onActivityResult; without that match, a
                        // finished new-lock screen would not close this one.
                        startActivityForResult(intent, 3459);

                    } else {
                        // Sign in failed, display a message
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            messageText.setText(getString(R.string.code_in_correct));
                        } else {
                            messageText.setText(getString(R.string.error_occurred));
                        }
                        snackbar.show();
                    }
                });
    }

    /**
     * Combines the verificationId stored by onCodeSent with the entered code into a credential, so
     * it depends on a code having been sent first.
     */
    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * OtpCompletionListener callback that hides the soft keyboard using codeInput's window token.
     * It does not start verification; the user still taps the verify card.
     */
    @Override
    public void hideKeyboard(String s) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a RESULT_OK for request 3459 closes this screen and passes RESULT_OK with an empty
     * intent to its caller. A cancelled lock setup returns here with the screen still open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3459) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Plays the reverse slide after super finishes the activity, the same exit as the back frame
     * in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);    //finish with animation
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences instance later supplies the font index and the stored phone number.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeIndex = preferences.getInt("themeColour_position", 0);
        // The theme is applied before setContentView so the inflated views pick it up. themeIndex
        // must be a valid index into ThemeColours.colourIds; it defaults to 0 when nothing is
        // stored.
        ScreenUtils.setStatusBarColour(this, getResources().getColor(ThemeColours.colourIds[themeIndex]));//for status bar
        ThemeColours.applyTheme(this, themeIndex);
        // Entry slides in from the left; both exits play the mirrored pair.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        setContentView(R.layout.activity_reset_password);

        try {
            auth = FirebaseAuth.getInstance();
            titleImageView = findViewById(R.id.diary_title_image_view);
            loadTitleImage(themeIndex);
            codeInput = findViewById(R.id.validation_edit_text);
            progressBar = findViewById(R.id.resetProgressBar);
            ProgressBar autoDetectProgressBar = findViewById(R.id.auto_detect_progressBar);
            TextView autoDetectTextView = findViewById(R.id.auto_detect_text_view);
            autoDetectLayout = findViewById(R.id.auto_detect_layout);
            TextView validateTextView = findViewById(R.id.validate_text_view);
            resetTitleView = findViewById(R.id.resetTitle);
            actionTextView = findViewById(R.id.resetTextView);
            verifyCard = findViewById(R.id.validate_card_view);
            sendCodeCard = findViewById(R.id.pin_reset_card_view);
            ConstraintLayout backgroundPartLayout = findViewById(R.id.background_part_layout);
            // Links the code field to this activity, so it can call hideKeyboard.
            codeInput.setOtpCompletionListener(this);
            // Index into FontFiles.fontFileNames, 0 when nothing is stored. The same asset font is
            // created for the five text views here and again for the snackbar text.
            int fontPosition = preferences.getInt("font_style_clicked_position", 0);
            actionTextView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontPosition]));
            autoDetectTextView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontPosition]));
            resetTitleView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontPosition]));
            validateTextView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontPosition]));
            codeInput.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "fonts/" + FontFiles.fontFileNames[fontPosition]));
            // Every tinted element uses ThemeColours.colourIds[themeIndex], so the screen follows
            // the one stored theme colour.
            backgroundPartLayout.setBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
            sendCodeCard.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
            verifyCard.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
            codeInput.setLineColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
            DrawableTinter.tint(progressBar.getIndeterminateDrawable(), ContextCompat.getColor(this,
                    ThemeColours.colourIds[themeIndex]));
            DrawableTinter.tint(autoDetectProgressBar.getIndeterminateDrawable(), ContextCompat.getColor(this,
                    ThemeColours.colourIds[themeIndex]));
            codeInput.setItemBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));

            // The back control finishes directly and plays the same exit slide as onBackPressed.
            FrameLayout backFrame = findViewById(R.id.back_frame_layout);
            backFrame.setOnClickListener(v -> {
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            });

            // Without a network, the tap only shows the internet message. Otherwise the label text
            // decides: the first-send label starts verification and schedules the resend wording,
            // the resend label resends with the saved token, and any other label text does
            // nothing.
            sendCodeCard.setOnClickListener(v -> {
                if (ConnectivityChecker.isNetworkAvailable(this)) {
                    try {
                        // Compared with a literal, not a string resource, so the label must read
                        // exactly this text for a first send to start.
                        if (actionTextView.getText().toString().equals("Send Reset Code")) {
                            try {
                                // The spinner shows and the card dims before the request;
                                // onCodeSent and onVerificationFailed each hide the spinner again.
                                progressBar.setVisibility(View.VISIBLE);
                                sendCodeCard.setEnabled(false);
                                sendCodeCard.setAlpha(0.4f);
                                String phoneNumber = preferences.getString("total_phone_no", null);
                                // With no stored number no request is made, but the steps that
                                // follow still run.
                                if (phoneNumber != null) {
                                    sendVerificationCode(phoneNumber);
                                }
                                // Runs only on the first send. After 5000 ms the title asks
                                // whether the code arrived, the label switches to the 60-second
                                // resend text, and a ResendCountDownTimer starts with 60000 ms in
                                // total and 1000 ms ticks.
                                if (resendCount == 0) {
                                    resendCount++;
                                    resendHandler.postDelayed(() -> {
                                        try {
                                            resetTitleView.setText(getString(R.string.have_not_received_code));
                                            actionTextView.setText(getString(R.string.resend_in_60_sec));
                                            resendTimer = new ResendCountDownTimer(this, 60000L, 1000L);
                                            resendTimer.start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }, 5000L);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if (actionTextView.getText().toString().equals("ReSend")){
                            try {
                                String phoneNumber = preferences.getString("total_phone_no", null);
                                if (phoneNumber != null) {
                                    resendVerificationCode(phoneNumber,resendToken);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    messageText.setText(getString(R.string.internet_not_connected));
                    snackbar.show();
                }

            });
            // An empty or null field prompts for the code. Otherwise the trimmed text is verified,
            // so " 123456 " is checked as "123456".
            verifyCard.setOnClickListener(v -> {
                try {
                    if (codeInput.getText() == null || codeInput.getText().toString().equals("")) {
                        messageText.setText(getString(R.string.please_enter_code));
                        snackbar.show();
                    } else {
                        verifyCode(codeInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


            // One snackbar is built here and reused for every message. The click listeners above
            // reach it only when tapped, after onCreate has assigned it. Its placeholder text
            // never shows.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "message", Snackbar.LENGTH_LONG);
           Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            View snackbarView = snackbar.getView();
            // A transparent background leaves the themed card from the custom layout as the only
            // visible surface.
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // hide the default snackbar text, the custom layout shows the message
            textView.setVisibility(View.INVISIBLE);
           View snackbarLayout = LayoutInflater.from(this).inflate(R.layout.snackbar_layout, null);
            // Every handler in this class writes its message here before calling snackbar.show().
            messageText = snackbarLayout.findViewById(R.id.snackbar_textview);
            CardView snackbarTextViewLayout = snackbarLayout.findViewById(R.id.snackbar_textview_layout);
            snackbarTextViewLayout.setCardBackgroundColor(getResources().getColor(ThemeColours.colourIds[themeIndex]));
            messageText.setTypeface(Typeface.createFromAsset(this.getAssets(),
                    "fonts/" + FontFiles.fontFileNames[preferences.getInt("font_style_clicked_position", 0)]));
            // The padding values are pixels: 10 on each side around the custom card.
            layout.setPadding(10, 10, 10, 10);
            //add the custom layout
            layout.addView(snackbarLayout, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The switch to the resend wording and its countdown stop with the screen.
        resendHandler.removeCallbacksAndMessages(null);
        // The timer exists only if the 5-second runnable has already run.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * Runs on every resume, so returning from another screen reapplies the task colour for the
     * stored theme.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            //for recent app color
            ScreenUtils.setTaskDescriptionColour(this,themeIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
