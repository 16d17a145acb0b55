/*
 * Holds a brand page's id, banner and intro; the id is an int here, unlike the string ids in the
 * other models.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 品牌主页信息
 */
public class PageInfo {

	private int id;
	private String banner;
	private String intro;

	public void setId(int id) {
		this.id = id;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
