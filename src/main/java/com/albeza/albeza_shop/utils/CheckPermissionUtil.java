/*
 * Requests only the runtime permissions not yet granted and reports the outcome through one static
 * listener. If all are already granted, onSuccess runs at once. Otherwise the activity's
 * permission-result callback must pass its grant results to verifyPermissions, which calls
 * onFailure on any denial or on an empty result.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部授权直接回调 onSuccess，否则申请，结果由 verifyPermissions 回调
 */
public class CheckPermissionUtil {
    /**
     * A single listener shared by all callers; it must be set before checkPermission, and a later
     * caller replaces it.
     */
    public static onPermissionListener listener;

    public static void checkPermission(Activity activity, String[] permissions, View view, int requestCode) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            // Only the missing permissions are requested, so the grant results later cover just
            // these.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void verifyPermissions(int[] grantResults) {
        if (listener == null) {
            return;
        }
        // Android returns empty results when the request is interrupted; this is treated as
        // failure.
        if (grantResults.length == 0) {
            listener.onFailure();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onFailure();
                return;
            }
        }
        listener.onSuccess();
    }

    public interface onPermissionListener {
        void onSuccess();

        void onFailure();
    }
}
