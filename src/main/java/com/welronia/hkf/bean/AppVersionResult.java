/*
 * Success flag plus one AppVersion, which stays null when the response carries none.
 */
package com.welronia.hkf.bean;

public class AppVersionResult {

    private boolean result;

    private AppVersion appVersion;

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public boolean isResult() {
        return result;
    }
}
