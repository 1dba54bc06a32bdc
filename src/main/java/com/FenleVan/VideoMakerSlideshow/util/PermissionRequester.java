/*
 * Requests camera or external-storage read permission from an activity, or reports right away
 * through the callback when it is already granted. When a request is made, the callback is not
 * called here; the outcome goes to the activity's onRequestPermissionsResult under the given
 * request code.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.FenleVan.VideoMakerSlideshow.callback.PermissionCallback;

public class PermissionRequester {
    public static void requestCameraPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity,
                CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // Below API level 23 a missing permission leads to neither a request nor a callback.
            if (Build.VERSION.SDK_INT >= 23) {
                // Both branches make the same request, so whether a rationale should be shown does
                // not change the result.
                if (activity.shouldShowRequestPermissionRationale(
                        CAMERA)) {
                    activity.requestPermissions(new String[]{CAMERA}, requestCode);
                } else {
                    activity.requestPermissions(
                            new String[]{CAMERA}, requestCode);
                }
            }
        } else {
            callback.onDonePermission();
        }
    }

    /**
     * Same flow as the camera request, for external storage read access.
     */
    public static void requestStoragePermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity,
                READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // As with the camera, no rationale UI is shown, and the request goes out either way.
            if (Build.VERSION.SDK_INT >= 23) {
                if (activity.shouldShowRequestPermissionRationale(
                        READ_EXTERNAL_STORAGE)) {

                    activity.requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, requestCode);
                } else {
                    activity.requestPermissions(
                            new String[]{READ_EXTERNAL_STORAGE}, requestCode);
                }
            }
        } else {
            callback.onDonePermission();
        }
    }
}
