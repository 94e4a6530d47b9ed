// Stands in for LeanCloud's SDK: a voice message; the file is uploaded to the stand-in server when sent.
package com.avos.avoscloud.im.v2.messages;

import android.media.MediaMetadataRetriever;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AVIMAudioMessage extends AVIMTypedMessage {
    public AVIMAudioMessage() {
        super("audio");
    }

    /** The duration (seconds) is read from the file's metadata, as far as the platform can. */
    public AVIMAudioMessage(String localPath) throws IOException {
        this();
        if (!new File(localPath).isFile())
            throw new FileNotFoundException(localPath);
        localFile = localPath;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(localPath);
            String ms = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null)
                put("duration", Long.parseLong(ms) / 1000.0);
        } catch (RuntimeException ignored) {
        } finally {
            r.release();
        }
    }

    public String getFileUrl() {
        return content.optString("url", null);
    }

    public double getDuration() {
        return content.optDouble("duration", 0);
    }
}
