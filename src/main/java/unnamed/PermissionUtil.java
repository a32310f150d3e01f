/*
 * Runtime-permission helper whose static state links a request to its result. requestPermissions
 * records the listener, its activity and the snackbar view, then asks only for permissions not yet
 * held, using request code 2. It returns whether everything is already granted. The activity must
 * forward results to onRequestPermissionsResult, which passes code 2 outcomes to the stored
 * listener and answers codes 0 and 1 with snackbars on the stored view. requestPermissions must
 * therefore run first.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.appnit.go2pay.zen.R;

import java.util.ArrayList;

public abstract class PermissionUtil {

    public static String[] contactPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static String[] smsPermissions = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Rebuilt by each collectMissingPermissions call and read by requestPermissions right after
     * it.
     */
    public static ArrayList<String> deniedPermissions;
    private static PermissionListener callback;
    private static Activity activity;
    private static View snackbarView;

    /**
     * Code 2 reports true to the listener only when every result is granted. Code 0 needs exactly
     * one granted result, and code 1 needs all results granted. Any other code does nothing.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 2) {

            if (allGranted(grantResults))
                callback.onPermissionResult(true);
            else
                callback.onPermissionResult(false);

            return;
        }

        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(snackbarView, R.string.permision_available_camera, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(snackbarView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            if (allGranted(grantResults)) {
                Snackbar.make(snackbarView, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(snackbarView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when no permission in the list is denied, so an empty list gives true.
     */
    public static boolean collectMissingPermissions(Activity activity, String[] requiredPermissions) {
        deniedPermissions = new ArrayList<>();

        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(activity, requiredPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(requiredPermissions[i]);
            }
        }

        return deniedPermissions.size() == 0;
    }

    /**
     * Returns true below Android 6.0, where permissions are granted at install, or when all are
     * already held. Otherwise it starts the request or the explanation dialog and returns false,
     * leaving the outcome to onRequestPermissionsResult. A listener that is not a Fragment must be
     * an Activity, or the cast throws.
     */
    public static boolean requestPermissions(PermissionListener listener, View snackbarView, int infoMessageResource, String[] requiredPermissions, boolean shouldFinish) {
        callback = listener;
        PermissionUtil.snackbarView = snackbarView;

        if (listener instanceof Fragment) {
            activity = ((Fragment) listener).getActivity();
        } else {
            activity = (Activity) listener;
        }

        boolean permitted;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permitted = true;
        } else {
            boolean allHeld = collectMissingPermissions(activity, requiredPermissions);

            if (allHeld) {
                permitted = true;
            } else {
                final String[] permissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);

                boolean showExplanation = false;

                // One permission needing a rationale is enough to show the dialog before asking
                // for any of them.
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        showExplanation = true;
                        break;
                    }
                }

                if (showExplanation) {
                    if (snackbarView != null) {
                        // Of the dialog's two listeners, the first finishes the activity when
                        // shouldFinish is set, and the second makes the request.
                        DialogHelper.showDialog(activity, "Permission", activity.getString(infoMessageResource), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Non given permissions should finish the activity
                                if (shouldFinish) {
                                    activity.finish();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, permissions, 2);
                            }
                        });
                    }
                    permitted = false;
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, 2);
                    permitted = false;
                }
            }
        }

        return permitted;
    }

    /**
     * An empty results array counts as not granted.
     */
    private static boolean allGranted(int[] grantResults) {
        boolean result = false;

        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    return result;
            }

            result = true;
        }

        return result;
    }
}
