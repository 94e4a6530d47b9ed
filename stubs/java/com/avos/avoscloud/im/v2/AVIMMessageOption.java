// Stands in for LeanCloud's SDK: options for AVIMConversation.sendMessage.
package com.avos.avoscloud.im.v2;

public class AVIMMessageOption {
    /** The stand-in delivers no receipts (the app's receipt handler does nothing with them). */
    public void setReceipt(boolean receipt) {
    }
}
