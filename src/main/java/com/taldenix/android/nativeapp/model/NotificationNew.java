/*
 * Represents one notification with a link, creation time, status, a list of text fragments that
 * each carry their own link, and a StatusesListItemV2.User; instances sort newest first through
 * compareTo, and every nested type it holds implements Serializable.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新消息通知
 */
public class NotificationNew implements Serializable, Comparable<NotificationNew> {

	private static final long serialVersionUID = 1L;
	private String id;
	private Link link;
	private String createdOn;
	/**
	 * status is a raw int; this class gives no meaning to its values.
	 */
	private int status;
	private List<Data> datas;
	private StatusesListItemV2.User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Data> getDatas() {
		return datas;
	}

	public void setDatas(List<Data> datas) {
		this.datas = datas;
	}

	public StatusesListItemV2.User getUser() {
		return user;
	}

	public void setUser(StatusesListItemV2.User user) {
		this.user = user;
	}

	/**
	 * Newest first: createdOn strings ("yyyy-MM-dd HH:mm...") compare in time order.
	 */
	@Override
	public int compareTo(NotificationNew another) {
		// Swapping the operands reverses natural string order: when another's createdOn is later
		// its string is greater, the result is positive, and this item sorts after it. A null
		// createdOn on either side throws NullPointerException.
		return another.getCreatedOn().compareTo(createdOn);
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		private Link link;
		private String text;

		public Link getLink() {
			return link;
		}

		public void setLink(Link link) {
			this.link = link;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Link is a type/value string pair used both by the notification itself and by each Data
	 * entry.
	 */
	public static class Link implements Serializable {

		private static final long serialVersionUID = 1L;
		private String type;
		private String value;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
