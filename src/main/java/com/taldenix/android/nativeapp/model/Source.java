package com.taldenix.android.nativeapp.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 发布来源：客户端名称、链接，以及是否经由NFC
 */
public class Source implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private boolean nfc;

	/**
	 * Lets the object be created empty and filled through setters, alongside the JSON constructor.
	 */
	public Source() {
	}

	/**
	 * Reads the same keys as JsonUtil.toSource: "name", "url" and "is_nfc". An absent key reads as
	 * "" or false.
	 */
	public Source(JSONObject jsonObject) {
		// jsonObject must not be null; only the key lookups are lenient.
		name = jsonObject.optString("name");
		url = jsonObject.optString("url");
		nfc = jsonObject.optBoolean("is_nfc");
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNfc() {
		return nfc;
	}

	public void setNfc(boolean nfc) {
		this.nfc = nfc;
	}
}
