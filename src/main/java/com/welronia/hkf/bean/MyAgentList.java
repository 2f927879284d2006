/*
 * Success flag plus the list of MyAgent entries, which stays null when none is supplied.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class MyAgentList {
    private boolean result;
    private List<MyAgent> agentList;

    public boolean isResult() {
        return result;
    }

    public List<MyAgent> getAgentList() {
        return agentList;
    }
}
