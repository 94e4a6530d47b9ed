/*
 * Callbacks a host activity gives its fragments: badge counts, boss, worker and high-edu
 * refreshes, map position, and chat message access.
 */
package com.valtavo.hc.zhipin.fragment;

import com.amap.api.maps.model.LatLng;
import com.liu.chat.entity.ChatMsg;

import java.util.List;

public interface IMainFragment {

	void setMsgNum(int msgNum);
	void refreshBoss();
	void refreshWorker();

	void refreshHighEdu();

	LatLng getPosition();

	void setSelfNum(int num);

	List<ChatMsg> getMsgList();

    void goMsg();

    ChatMsg getSystemConversation();
}
