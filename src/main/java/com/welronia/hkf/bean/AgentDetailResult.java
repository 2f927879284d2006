/*
 * Response wrapper that pairs a success flag and message with one AgentDetail; data stays null
 * when none is supplied.
 */
package com.welronia.hkf.bean;

public class AgentDetailResult {

    private boolean result;

    private String msg;

    private AgentDetail data;

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }

    public AgentDetail getData() {
        return data;
    }
}
