/*
 * Holds a brand minisite's id, event text, follower count, intro, two banner images, a display
 * value and a User as plain mutable fields.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 品牌小站
 */
public class Minisite {

	private String id;
	private String event;
	private int numFollowers;
	private String intro;
	private String banner;
	/**
	 * bannerSmall and banner are separate strings; neither falls back to the other when null.
	 */
	private String bannerSmall;
	/**
	 * display is a raw int; no allowed values are defined in this class.
	 */
	private int display;
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setNumFollowers(int numFollowers) {
		this.numFollowers = numFollowers;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getBannerSmall() {
		return bannerSmall;
	}

	public void setBannerSmall(String bannerSmall) {
		this.bannerSmall = bannerSmall;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
