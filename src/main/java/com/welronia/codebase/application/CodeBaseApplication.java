/*
 * Application subclass that replaces its static storage and preferences settings with values from
 * string resources before calling super.onCreate. It also holds the BaseActivity that BaseActivity
 * marks as current in onStart and clears in onStop.
 */
package com.welronia.codebase.application;

import android.app.Application;
import android.text.TextUtils;

import com.welronia.codebase.R;
import com.welronia.codebase.activities.base.BaseActivity;

public class CodeBaseApplication extends Application {

    public static Boolean EXTERNAL_STORAGE = false;
    public static String EXTERNAL_FILE_PATH = "CodeSpecification";
    public static String INTERNAL_FILES_PATH = "/data/data/com.android.codebase/files";
    public static String PREFERENCES_FILE_NAME = "code.preferences";


    public BaseActivity currentActivity;

    @Override
    public void onCreate() {
        initConfigurationConstant();
        super.onCreate();
    }

    private void initConfigurationConstant() {
        // True only when the resource text is exactly "true".
        EXTERNAL_STORAGE = TextUtils.equals("true", getResources().getString(R.string.EXTERNAL_STORAGE));
        EXTERNAL_FILE_PATH = getResources().getString(R.string.EXTERNAL_FILE_PATH);
        // Built from the package name and a resource suffix; for example, package a.b with suffix
        // db gives /data/data/a.b/files/db.
        INTERNAL_FILES_PATH = "/data/data/" + getPackageName() + "/files/" + getResources().getString(R.string.INTERNAL_FILES_PATH);
        PREFERENCES_FILE_NAME = getResources().getString(R.string.PREFERENCES_FILE_NAME);
    }
}
