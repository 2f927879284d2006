/*
 * Success flag plus a list of HouseBuilding entries, which stays null when none is supplied.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class HouseBuildingList {
    private boolean result; //响应状态，true为成功，false为失败
    private List<HouseBuilding> buildingList;

    public List<HouseBuilding> getBuildingList() {
        return buildingList;
    }

    public boolean isResult() {
        return result;
    }
}
