// Stand-in for the Baidu Location SDK's LocationClientOption (not served by any registry).
package com.baidu.location;

/** Options for a {@link LocationClient}; only what BaiduMapUtil sets. */
public class LocationClientOption {
    boolean isNeedLocationDescribe;

    /** Whether a fix carries a location description (getLocationDescribe). */
    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
