/*
 * Holds an event's content, start, end and link as raw strings; start and end are never parsed or
 * compared, so nothing here checks that the end comes after the start.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 活动：内容、起止时间和链接
 */
public class TaldenixAffair implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String start;
	private String end;
	private String mUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
}
