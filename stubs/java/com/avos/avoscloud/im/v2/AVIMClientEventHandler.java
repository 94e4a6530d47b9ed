// Stands in for LeanCloud's SDK: connection state of an IM client.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {
    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    /** code 4111: the same client id was opened elsewhere. */
    public abstract void onClientOffline(AVIMClient client, int code);
}
