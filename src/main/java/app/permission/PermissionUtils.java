/*
 * Drives Android runtime permission requests for storage and microphone through static state.
 * initialize sends one batch request (code 34) for whichever of READ and RECORD is missing and
 * records the order in pendingPermissions. requestStoragePermission and
 * requestMicrophonePermission set pendingRequestType to 1 or 7, then show a custom rationale
 * dialog or request directly with code 33. The activity must forward its
 * onRequestPermissionsResult here, where the code and the shared fields pick the callback,
 * settings dialog or toast.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * initialize replaces this and rebuilds the rationale strings; showSettingsDialog uses it as
     * the title.
     */
    private static String appName = "Diary";
    /**
     * Set to 1 for storage or 7 for microphone by the single requests and read back when code 33
     * returns; it stays 0 until one is made.
     */
    private static int pendingRequestType;

    private static String storageRationale = "Please allow " +  appName + " to Access Storage";
    private static String microphoneRationale = "To Use this feature, please allow " +  appName + " to Access your microphone";

    /**
     * True on API 23 (M) and above, where dangerous permissions must be requested at run time.
     */
    private static boolean needsRuntimePermission;
    /**
     * Holds the order of the batch request; result handling matches grant results to types by this
     * index. It is null until initialize runs.
     */
    private static ArrayList<PermissionType> pendingPermissions;

    public enum PermissionType {
        READ,
        RECORD
    }

    /**
     * onPermissionGranted answers the batch request (code 34); the other two answer a single
     * request (code 33), chosen by pendingRequestType.
     */
    public interface PermissionCallback {
        void onPermissionGranted(PermissionType type);
        void onStorageGranted();
        void onMicrophoneGranted();
    }

    /**
     * Resets pendingPermissions on every call, so a second call replaces the order that
     * index-based result handling relies on.
     */
    public static void initialize(Activity activity, String appName) {
        PermissionUtils.appName = appName;
        updateRationaleStrings();
        needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        pendingPermissions = new ArrayList<>();

        // Below API 23 nothing is requested and first_time is left untouched.
        if (!needsRuntimePermission) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // first_time defaults to true, so on the first run any missing permission is requested
        // even though no rationale is due yet.
        boolean isFirstTime = prefs.getBoolean("first_time", true);

        // Check storage
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // After the first run a missing permission is asked for again only while the system
            // wants a rationale, that is, after a denial without "don't ask again".
            if (isFirstTime || shouldShow) {
                pendingPermissions.add(PermissionType.READ);
            }
        }

        // Check microphone
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
            if (isFirstTime || shouldShow) {
                pendingPermissions.add(PermissionType.RECORD);
            }
        }

        // READ is always added before RECORD, e.g. both missing gives [READ, RECORD] and a request
        // array in that order.
        if (pendingPermissions.size() > 0) {
            requestPermissions(activity, pendingPermissions);
        }

        if (isFirstTime) {
            // The flag is cleared right after the request is sent, whatever the user later
            // answers.
            prefs.edit().putBoolean("first_time", false).apply();
        }
    }

    private static void updateRationaleStrings() {
        storageRationale = "Please allow " + appName + " to Access storage";
        microphoneRationale = "To use this feature, please allow " + appName + " to Access your Microphone";
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // A cancelled request yields an empty array, so nothing is reported.
        if (grantResults.length == 0) return;

        // Batch result: grantResults[i] is matched to pendingPermissions.get(i), e.g. [READ,
        // RECORD] with [GRANTED, DENIED] reports only READ.
        if (requestCode == 34) {
            try {
                for (int i = 0; i < permissions.length; i++) {
                    PermissionType type = pendingPermissions.get(i);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callback.onPermissionGranted(type);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // With one result, RECORD_AUDIO gives RECORD and any other name gives
                        // READ.
                        callback.onPermissionGranted(Manifest.permission.RECORD_AUDIO.equals(permissions[0]) ? PermissionType.RECORD : PermissionType.READ);
                    }
                } else if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callback.onPermissionGranted(PermissionType.READ);
                    }
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        callback.onPermissionGranted(PermissionType.RECORD);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 33) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingRequestType == 1) {
                    callback.onStorageGranted();
                } else if (pendingRequestType == 7) {
                    callback.onMicrophoneGranted();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Denied with no rationale due means the user chose not to be asked again, so only
                // the settings screen can grant it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    String msg;
                    if (pendingRequestType == 1) {
                        msg = "Storage permission required";
                    } else if (pendingRequestType == 7) {
                        msg = "You need to allow Access to your microphone to use this feature ";
                    } else {
                        return;
                    }
                    showSettingsDialog(activity, msg);
                } else {
                    // The permission can still be asked for, so a long toast points to settings
                    // without opening them.
                    String toastMsg = null;
                    if (pendingRequestType == 1) {
                        toastMsg = "Please allow storage permission in app settings";
                    } else if (pendingRequestType == 7) {
                        toastMsg = "Sorry..please allow microphone permission in app settings";
                    }
                    if (toastMsg != null) {
                        Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Maps each type to its manifest string in list order and sends one request with code 34.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> permissionTypes) {
        if (permissionTypes.size() > 0) {
            int size = permissionTypes.size();
            String[] permissionStrings = new String[size];
            for (int i = 0; i < size; i++) {
                PermissionType type = permissionTypes.get(i);
                if (type == PermissionType.READ) {
                    permissionStrings[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                } else if (type == PermissionType.RECORD) {
                    permissionStrings[i] = Manifest.permission.RECORD_AUDIO;
                }
            }
            ActivityCompat.requestPermissions(activity, permissionStrings, 34);
        }
    }

    // Individual permission request methods with callback
    public interface RationaleCallback {
        /**
         * Called when the permission is already held, when the API is below 23, or (for storage)
         * when the check throws. A grant obtained through the dialog is reported through
         * PermissionCallback instead.
         */
        void onProceed();
    }

    /**
     * pendingRequestType is set before the dialog so that the code-33 result is routed to
     * onStorageGranted.
     */
    public static void requestStoragePermission(Activity activity, RationaleCallback callback) {
        try {
            needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (needsRuntimePermission) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    pendingRequestType = 1;
                    showRationaleDialog(activity, 1, storageRationale);
                } else {
                    callback.onProceed();
                }
            } else {
                callback.onProceed();
            }
        } catch (Exception e) {
            // If the check or the dialog throws, the caller proceeds as though access were
            // available.
            callback.onProceed();
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow with type 7, but has no catch, so exceptions reach the caller.
     */
    public static void requestMicrophonePermission(Activity activity, RationaleCallback callback) {
        needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (needsRuntimePermission) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                pendingRequestType = 7;
                showRationaleDialog(activity, 7, microphoneRationale);
            } else {
                callback.onProceed();
            }
        } else {
            callback.onProceed();
        }
    }

    /**
     * Type 1 maps to READ_EXTERNAL_STORAGE and 7 to RECORD_AUDIO; any other value keeps
     * WRITE_EXTERNAL_STORAGE and an empty toast.
     */
    private static void showRationaleDialog(Context context, int type, String message) {
        Activity activity = (Activity) context;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String toastMsg = "";

        if (type == 1) {   //Storage
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            toastMsg = "Please allow storage permission in app settings";
        } else if (type == 7) {  //Microphone
            permission = Manifest.permission.RECORD_AUDIO;
            toastMsg = "Sorry..please allow microphone permission in app settings";
        }

        // The custom dialog appears only when the system wants a rationale; otherwise the system
        // prompt is requested at once with code 33.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);

            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(Color.WHITE);
            container.setPadding(20, 20, 20, 20);

            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParams.setMargins(0, 20, 0, 10);

            final TextView tvMessage = new TextView(activity);
            tvMessage.setLayoutParams(messageParams);
            tvMessage.setTextColor(Color.BLACK);
            tvMessage.setGravity(Gravity.CENTER);
            container.addView(tvMessage);

            LinearLayout buttonsLayout = new LinearLayout(activity);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setBackgroundColor(Color.WHITE);
            // A weight sum of 2, with each button at weight 1 and width 0, splits the row into
            // equal halves.
            buttonsLayout.setWeightSum(2f);
            LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonsLayoutParams.setMargins(0, 30, 0, 30);
            buttonsLayout.setLayoutParams(buttonsLayoutParams);
            container.addView(buttonsLayout);

            TextView tvNotNow = new TextView(activity);
            tvNotNow.setText("Not Now");
            tvNotNow.setTextSize(20);
            LinearLayout.LayoutParams notNowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tvNotNow.setLayoutParams(notNowParams);
            tvNotNow.setTextColor(Color.parseColor("#009688"));
            tvNotNow.setGravity(Gravity.CENTER);
            tvNotNow.setTypeface(Typeface.DEFAULT_BOLD);
            buttonsLayout.addView(tvNotNow);

            TextView tvContinue = new TextView(activity);
            tvContinue.setText("Continue");
            tvContinue.setTextSize(20);
            tvContinue.setTypeface(Typeface.DEFAULT_BOLD);
            tvContinue.setGravity(Gravity.CENTER);
            tvContinue.setTextColor(Color.parseColor("#009688"));
            LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tvContinue.setLayoutParams(continueParams);
            buttonsLayout.addView(tvContinue);

            dialog.setContentView(container);

            tvMessage.setText(message);

            String finalToastMsg = toastMsg;
            tvNotNow.setOnClickListener(v -> {
                dialog.dismiss();
                // Not Now only dismisses and toasts; no request is made and no callback fires.
                Toast.makeText(activity, finalToastMsg, Toast.LENGTH_SHORT).show();
            });

            String finalPermission = permission;
            tvContinue.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } finally {
                    // The finally block sends the request even if dismiss throws, posting it 100
                    // ms later on the main looper after the dismissal.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> ActivityCompat.requestPermissions(activity, new String[]{finalPermission}, 33), 100);
                }
            });

            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);
        }
    }

    /**
     * Called only after a permanent denial; OK opens the app settings and Cancel just closes the
     * dialog.
     */
    private static void showSettingsDialog(Activity activity, String message) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(appName)
                .setPositiveButton("OK", (dialog, which) -> openAppSettings(activity))
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Opens this app's details page in system settings through a package: URI. NEW_TASK,
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents
     * list.
     */
    private static void openAppSettings(Activity context) {
        if (context == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        Toast.makeText(context, "Click on Permissions", Toast.LENGTH_LONG).show();
    }
}
