/*
 * Login-style response with a success flag, message, session id and user; getUser attaches the
 * session id to the user.
 */
package com.welronia.hkf.bean;

public class UserResult {
    private boolean result;
    private String msg;
    private String sessionId;
    private User user;

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Copies sessionId into the user on each call. After KFTApp.saveUser, that is the value
     * getSessionId and isLogged check.
     */
    public User getUser() {
        user.setSessionId(sessionId);
        return user;
    }
}
