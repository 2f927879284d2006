// Stand-in for com.hyphenate.EMCallBack (Hyphenate IM SDK 3.x, can't run on a JVM): result of login and of a sent message.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
