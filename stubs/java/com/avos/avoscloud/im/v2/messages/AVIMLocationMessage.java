// Stands in for LeanCloud's SDK: a location message (point plus address text).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMLocationMessage extends AVIMTypedMessage {
    public AVIMLocationMessage() {
        super("location");
    }

    public void setLocation(AVGeoPoint point) {
        put("lat", point.getLatitude());
        put("lng", point.getLongitude());
    }

    public String getText() {
        return content.optString("text", null);
    }

    public void setText(String text) {
        put("text", text);
    }
}
