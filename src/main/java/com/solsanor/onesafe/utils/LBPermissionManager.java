package com.solsanor.onesafe.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Runtime permissions of the screens: request code 5 asks for the camera, every other code for
 * the shared storage. When the permission is missing it is requested (after a snackbar with the
 * reason if the user refused it before) and the screen carries on in onRequestPermissionsResult
 * with the same request code.
 */
public final class LBPermissionManager {

    /** Request code of the camera (taking a picture or scanning a card). */
    public static final int REQUEST_CAMERA = 5;

    private LBPermissionManager() {
    }

    /**
     * @param activity    the screen asking
     * @param snackAnchor view the reason snackbar is shown on (may be null)
     * @param requestCode code passed back to onRequestPermissionsResult
     * @param rationale   why the permission is needed
     * @return true if the permission is already held; false if it is being requested
     */
    public static boolean hasPermissionRequestThemIfNot(final Activity activity, View snackAnchor,
                                                        final int requestCode, String rationale) {
        final String[] permissions = getPermissions(requestCode);
        if (permissions.length == 0 || isGranted(activity, permissions)) {
            return true;
        }

        boolean showRationale = false;
        for (String permission : permissions) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        if (showRationale && snackAnchor != null) {
            Snackbar.make(snackAnchor, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return false;
    }

    /**
     * The camera for code 5; the shared storage otherwise, which needs no permission from Android 10
     * on (files are picked through the system picker and backups go to the app's own folders).
     */
    private static String[] getPermissions(int requestCode) {
        if (requestCode == REQUEST_CAMERA) {
            return new String[]{Manifest.permission.CAMERA};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[0];
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
