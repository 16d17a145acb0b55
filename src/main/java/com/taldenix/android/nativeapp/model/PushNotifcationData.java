/*
 * Carries one pushed message as five strings: pid, seq1, seq2, text and a token, with no parsing
 * or validation.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 长连接推送的一条消息
 */
public class PushNotifcationData {

	private String pid;
	private String seq1;
	private String seq2;
	private String text;
	private String token;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSeq1(String seq1) {
		this.seq1 = seq1;
	}

	public void setSeq2(String seq2) {
		this.seq2 = seq2;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
