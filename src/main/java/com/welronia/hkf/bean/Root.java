package com.welronia.hkf.bean;

/**
 * Plain result of an action: whether it succeeded and the message to show.
 */
public class Root {

    private boolean result;
    private String msg;

    /**
     * Callers here show msg only when this is false.
     */
    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
