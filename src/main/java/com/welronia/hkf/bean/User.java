package com.welronia.hkf.bean;

/**
 * The logged-in user, kept as Gson JSON by KFTApp.saveUser.
 */
public class User {

    private int id;
    private String name;
    private String mobile;
    private String headImg; //头像
    private String chatAccount; //聊天账号
    /**
     * Not in the server's user object; UserResult.getUser copies it on.
     */
    private String sessionId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getChatAccount() {
        return chatAccount;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * This changes only this object. Stored JSON keeps the old value until KFTApp.saveUser stores
     * the user again.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
