package com.welronia.codebase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Facts about this device and this app's install.
 */
public class DeviceInfoUtil {

    /**
     * The phone's IMEI. Without READ_PHONE_STATE, and always from Android 10 on, the system refuses
     * it; the device's ANDROID_ID stands in then.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null as well as throw, and both cases fall back to
            // ANDROID_ID.
            String imei = tm.getDeviceId();
            if (imei != null) return imei;
        } catch (SecurityException e) {
            // not allowed: fall back below
        }
        // ANDROID_ID differs per app signing key from Android 8 on, so it need not match what
        // other apps read.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Name of the running process with this pid, or null when it is not found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions this lists only this app's own processes, so other apps' pids
        // give null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 and "" stand for package info the system could not give for this app's own package.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * True when there is a network connected (or connecting).
     */
    public static boolean isAvailableOfNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts too, so true does not mean the network can
        // carry requests yet.
        return info != null && info.isConnectedOrConnecting();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
