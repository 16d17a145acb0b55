/*
 * Carries a batch of messages with a hasMore flag, an item count and an unread count, each stored
 * and returned unchanged by its accessor pair.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 私信列表
 * 
 *
 */
public class MessagesList implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * numItems is set on its own and not derived from messages.size(), so the two can differ.
	 */
	private int numItems;
	private int numUnreadMessages;
	private List<MessageForList> messages;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	public List<MessageForList> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageForList> messages) {
		this.messages = messages;
	}

	public void setNumUnreadMessages(int numUnreadMessages) {
		this.numUnreadMessages = numUnreadMessages;
	}

	public int getNumUnreadMessages() {
		return numUnreadMessages;
	}
}
