package com.welronia.hkf.util;

import com.baidu.location.LocationClientOption;

/**
 * Baidu map helpers.
 */
public class BaiduMapUtil {

    /**
     * Builds the location option shared by the app-wide fix (KFTApp) and the map tab. Both treat a
     * fix without a location description as failed, so the description is always asked for.
     */
    public static class Builder {

        public LocationClientOption build() {
            LocationClientOption option = new LocationClientOption();
            // All other settings keep LocationClientOption's defaults.
            option.setIsNeedLocationDescribe(true);
            return option;
        }
    }
}
