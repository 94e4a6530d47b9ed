/*
 * Maps a message to its local cache file path, which is keyed by server message id, the same path
 * sendMsg moves files to.
 */
package com.liu.chat.util;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class MessageHelper {
  public static String getFilePath(AVIMTypedMessage msg) {
		return PathUtils.getChatFilePath(msg.getMessageId());
  }

  /**
   * Example: "image" becomes "[image]".
   */
  private static String bracket(String content) {
    return String.format("[%s]", content);
  }
}
