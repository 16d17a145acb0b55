/*
 * Describes one dated entry with a position, two id fields, two badge image strings, text, title,
 * count and a nested Link of type and content. Year, month and day are separate ints that default
 * to 0, and nothing here checks that they form a valid date.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * “今天”条目；day为0时只有pos
 */
public class TaldenixToday implements Serializable {
	private static final long serialVersionUID = 1L;
	private int pos;
	/**
	 * _id and id are independent fields with their own setters; neither is copied into the other.
	 */
	private String _id;
	private String badgePic;
	private String badgeBig;
	private String city;
	private String createdOn;
	private int day;
	private String id;
	private int month;
	private String text;
	private String title;
	private int year;
	private int count;
	private String time;
	/**
	 * Null until setLink runs; Link must stay Serializable or serializing an entry that holds one
	 * throws NotSerializableException.
	 */
	private Link link;

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setBadgePic(String badgePic) {
		this.badgePic = badgePic;
	}

	public void setBadgeBig(String badgeBig) {
		this.badgeBig = badgeBig;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	/**
	 * 条目的链接：类型和内容
	 */
	public static class Link implements Serializable {
		private static final long serialVersionUID = 1L;
		private String content;
		private String type;

		public void setContent(String content) {
			this.content = content;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
