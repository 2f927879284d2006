/*
 * Upload response holding a success flag, a message, and the image's local and web paths.
 */
package com.welronia.hkf.bean;

public class UploadImg {
    private boolean result;
    private String msg;
    private String path;//本地地址
    private String webPath;//网络地址

    public String getMsg() {
        return msg;
    }

    public String getPath() {
        return path;
    }

    public String getWebPath() {
        return webPath;
    }

    public boolean isResult() {
        return result;
    }
}
