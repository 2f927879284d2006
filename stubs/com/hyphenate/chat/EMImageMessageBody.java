// Stand-in for com.hyphenate.chat.EMImageMessageBody (Hyphenate IM SDK 3.x, can't run on a JVM). There is no
// upload: a sent image keeps only its local file (also its thumbnail); a received one may carry a remote
// thumbnail URL set with setThumbnailUrl.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private final String localPath;
    private String thumbnailUrl;

    public EMImageMessageBody(File imageFile) {
        localPath = imageFile.getAbsolutePath();
    }

    public String thumbnailLocalPath() {
        return localPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
