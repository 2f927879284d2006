/*
 * Success flag plus district options, each reusing HouseBuildingType's pair of id and option
 * value.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class CantonList {
    private boolean result;
    private List<HouseBuildingType> cantonList;

    public boolean isResult() {
        return result;
    }

    public List<HouseBuildingType> getCantonList() {
        return cantonList;
    }
}
