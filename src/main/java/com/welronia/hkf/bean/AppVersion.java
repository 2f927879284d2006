/*
 * Describes a published app build: numeric version, display name, download location, OS type,
 * creation stamp, and the popup and enforcement flags.
 */
package com.welronia.hkf.bean;

public class AppVersion {

    private long createDate;
    private String downloadUrl;
    private boolean enforcement;
    private String osType;
    private boolean popup;
    private int version;
    private String versionName;

    public long getCreateDate() {
        return createDate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isEnforcement() {
        return enforcement;
    }

    public String getOsType() {
        return osType;
    }

    public boolean isPopup() {
        return popup;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Enforcement is the only field with a setter, so a caller can change the update requirement
     * after the object is built.
     */
    public void setEnforcement(boolean enforcement) {
        this.enforcement = enforcement;
    }
}
