/*
 * Response carrying a complaint phone number with a success flag and message.
 */
package com.welronia.hkf.bean;

public class ComplainTel {

    private String complainTel;
    private String msg;
    private boolean result;

    public String getComplainTel() {
        return complainTel;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }
}
