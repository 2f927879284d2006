/*
 * Wraps a list of HouseBuilding entries with a success flag; msg here is a boolean, read through
 * isMsg.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class AgentBuildingList {
    private boolean result;

    private List<HouseBuilding> data;

    private boolean msg;

    public boolean isResult() {
        return result;
    }

    public List<HouseBuilding> getData() {
        return data;
    }

    public boolean isMsg() {
        return msg;
    }
}
