/*
 * Requests runtime permissions and reports through a PermissionCallback. requestPermissions
 * filters the list to those not yet granted, then reports success at once, shows a rationale
 * dialog, hands the request to the system, or reports a permanent denial when no dialog is
 * allowed. requestSignPermissions does the same with a list that depends on the device's Android
 * version. When the system is asked, the answer goes to the Activity under requestId, and this
 * code calls no callback.
 */
package astro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import interfaces.PermissionCallback;
import talravex.jan.UNIWeather.R;

public class PermissionHelper {

    private static boolean isAndroid13OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * True on API levels below 28.
     */
    private static boolean isBelowAndroid9() {
        return !isSdkAtLeast(Build.VERSION_CODES.P);
    }

    public static void requestPermissions(Activity context, boolean showDialog, int requestId, int messageId, PermissionCallback permissionCallback, ArrayList<String> permissions) {


        // Before Android 6 permissions are granted at install time, so there is nothing to ask.
        if (!isMarshmallowOrLater()) {
            permissionCallback.onGranted();
        } else {
            // Runs only on Android 6 and later, where checkSelfPermission exists.
            ArrayList<String> deniedPermissions = getDeniedPermissions(context, permissions);
            if (deniedPermissions == null || deniedPermissions.isEmpty()) {
                permissionCallback.onGranted();
            } else if (showDialog) {
                String[] perm = deniedPermissions.toArray(new String[0]);

                boolean shouldShowRationale = false;
                // One permission needing an explanation is enough to show the dialog for the whole
                // denied set.
                for (String p : perm) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, p)) {
                        shouldShowRationale = true;
                        break;
                    }
                }

                if (shouldShowRationale) {
                    // Allow passes all denied permissions to the system in one request; Deny
                    // reports onDenied without asking.
                    new AlertDialog.Builder(context)
                            .setMessage(messageId)
                            .setPositiveButton(R.string.action_allow, (dialog, which) -> onAllowClicked(context, perm, requestId, dialog, which))
                            .setNegativeButton(R.string.action_deny, (dialog, which) -> onDenyClicked(permissionCallback, dialog, which))
                            .show();
                } else {
                    // No rationale is needed, as on a first request, so the system prompt is shown
                    // directly.
                    ActivityCompat.requestPermissions(context, perm, requestId);
                }
            } else {
                // With showDialog false, denied permissions are never requested, and the caller is
                // told they stay denied.
                permissionCallback.onPermanentlyDenied();
            }
        }
    }

    /**
     * Uses the sign-permission message as the rationale text shown in the dialog.
     */
    public static void requestSignPermissions(Activity context, boolean showDialog, int requestId, PermissionCallback permissionCallback) {
        requestPermissions(context, showDialog, requestId, R.string.permission_dialog_sign_need_permission, permissionCallback, getRequiredPermissions());
    }

    /**
     * Compares the running device's API level, so isSdkAtLeast(28) is true on Android 9 and above.
     */
    public static boolean isSdkAtLeast(int sdkCode) {
        return Build.VERSION.SDK_INT >= sdkCode;
    }

    public static boolean isMarshmallowOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    /**
     * READ_MEDIA_IMAGES is added only on Android 13+, and WRITE_EXTERNAL_STORAGE only below
     * Android 9. READ_EXTERNAL_STORAGE is included only below Android 13.
     */
    private static ArrayList<String> getRequiredPermissions() {
        // The first four entries are requested on every version; the checks below only add storage
        // or media entries.
        ArrayList<String> perm = new ArrayList<>();
        perm.add(Manifest.permission.READ_PHONE_STATE);
        perm.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        perm.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perm.add(Manifest.permission.SET_WALLPAPER);

        if (isAndroid13OrLater()) {
            perm.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            perm.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (isBelowAndroid9()) {
            perm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return perm;
    }

    private static void onAllowClicked(Activity context, String[] perm, int requestId, DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(context, perm, requestId);
    }

    private static void onDenyClicked(PermissionCallback permissionCallback, DialogInterface dialogInterface, int i) {
        permissionCallback.onDenied();
    }

    /**
     * Never returns null; an empty result means every permission in checkedPermissions is already
     * granted.
     */
    private static ArrayList<String> getDeniedPermissions(Context context, ArrayList<String> checkedPermissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : checkedPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }
}
