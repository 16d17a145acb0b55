/*
 * Holds one message within a conversation: its id, body, creation time, a read flag and a typeOf
 * string, serializable under a fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 私信对话中的一条
 */
public class MessageForView implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String body;
	private String createdOn;
	/**
	 * read defaults to false until setRead is called.
	 */
	private boolean read;
	private String typeOf;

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

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getTypeOf() {
		return typeOf;
	}

	public void setTypeOf(String typeOf) {
		this.typeOf = typeOf;
	}
}
