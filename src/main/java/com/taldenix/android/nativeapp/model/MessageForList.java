/*
 * Represents one row of the private-message list: a message id, body and creation time, the other
 * party as a User and an unread count, serializable under a fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 私信列表中的一项
 */
public class MessageForList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String body;
	/**
	 * createdOn is kept as a raw string; no date parsing happens in this class.
	 */
	private String createdOn;
	private User peer;
	private int unreadCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public User getPeer() {
		return peer;
	}

	public void setPeer(User peer) {
		this.peer = peer;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
