/*
 * Checks single runtime permissions and requests them from an activity or support fragment only
 * when they are not yet granted. Results come back to the caller's onRequestPermissionsResult with
 * one of the request codes defined here.
 */
package com.welronia.hkf.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请工具类
 */

public class PermissionUtil {

    /**
     * Request codes tell the caller which permission a result answers, so each must be distinct.
     */
    public static final int REQ_CODE_STORAGE = 1;
    public static final int REQ_CODE_LOCATION = 2;
    public static final int REQ_CODE_PHONESTATE = 3;
    public static final int REQ_CODE_FILESYSTEMS = 4;

    public static boolean isGranted(Context context, @NonNull String perm) {
        // A null context counts as granted, so request does nothing for a fragment whose
        // getActivity() returns null.
        return context == null || ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Activity activity, int requestCode, @NonNull String perm) {
        if (!isGranted(activity, perm)) {
            ActivityCompat.requestPermissions(activity, new String[]{perm}, requestCode);
        }
    }

    public static void request(Fragment fragment, int requestCode, @NonNull String perm) {
        if (!isGranted(fragment.getActivity(), perm)) {
            fragment.requestPermissions(new String[]{perm}, requestCode);
        }
    }
}
