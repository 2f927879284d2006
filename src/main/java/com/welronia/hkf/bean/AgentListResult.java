/*
 * Response wrapper that pairs a success flag and message with one AgentList, which stays null when
 * none is supplied.
 */
package com.welronia.hkf.bean;

public class AgentListResult {

    private String msg;
    private boolean result;

    private AgentList data;

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }

    public AgentList getData() {
        return data;
    }
}
