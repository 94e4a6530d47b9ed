// Stands in for LeanCloud's SDK: an image message; the file is uploaded to the stand-in server when sent.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AVIMImageMessage extends AVIMTypedMessage {
    public AVIMImageMessage() {
        super("image");
    }

    public AVIMImageMessage(String localPath) throws IOException {
        this();
        if (!new File(localPath).isFile())
            throw new FileNotFoundException(localPath);
        localFile = localPath;
    }

    public String getFileUrl() {
        return content.optString("url", null);
    }
}
