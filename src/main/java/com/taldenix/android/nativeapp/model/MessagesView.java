/*
 * Holds one conversation view: the message list, two User objects (peer and userinfo),
 * neighbouring user IDs and a hasMore flag, each stored and returned unchanged by its accessor
 * pair.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 私信对话
 * 
 *
 */
public class MessagesView implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * nextUserId and prevUserId are plain ints that default to 0 when never set; nothing here ties
	 * them to peer or userinfo.
	 */
	private int nextUserId;
	private int prevUserId;
	private User peer;
	private User userinfo;
	private List<MessageForView> messages;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getPrevUserId() {
		return prevUserId;
	}

	public void setPrevUserId(int prevUserId) {
		this.prevUserId = prevUserId;
	}

	public List<MessageForView> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageForView> messages) {
		this.messages = messages;
	}

	public int getNextUserId() {
		return nextUserId;
	}

	public void setNextUserId(int nextUserId) {
		this.nextUserId = nextUserId;
	}

	public User getPeer() {
		return peer;
	}

	public void setPeer(User peer) {
		this.peer = peer;
	}

	public User getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(User userinfo) {
		this.userinfo = userinfo;
	}
}
