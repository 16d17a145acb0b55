/*
 * Holds a page of activities as plain mutable fields: a has-more flag, a total count, the list of
 * Activity entries and an ApiStatus, while each Activity carries its own list of ActivityUser
 * entries. No method validates or copies anything, so getters return the stored references and
 * object fields stay null until their setters run.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 活动列表
 */
public class Activities {

	private boolean hasMore;
	private int total;
	/**
	 * Kept by reference, so a caller that changes the returned list changes this object's list
	 * too.
	 */
	private List<Activity> activityList;
	private ApiStatus apiStatus;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	public void setApiStatus(ApiStatus apiStatus) {
		this.apiStatus = apiStatus;
	}

	/**
	 * Accessor names follow the field names as written, underscores included, as in getUser_count
	 * and setImg_url.
	 */
	public static class Activity {

		private String id;
		private String name;
		private int status;
		private String text;
		private int user_count;
		private String link;
		private String img_url;
		private String img_color;
		/**
		 * The array is stored without a length check or copy, so later writes by the caller to
		 * that array show through here.
		 */
		private int[] img_size;
		private List<ActivityUser> activityUserList;

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getUser_count() {
			return user_count;
		}

		public void setUser_count(int user_count) {
			this.user_count = user_count;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public void setImg_color(String img_color) {
			this.img_color = img_color;
		}

		public void setImg_size(int[] img_size) {
			this.img_size = img_size;
		}

		public List<ActivityUser> getActivityUserList() {
			return activityUserList;
		}

		public void setActivityUserList(List<ActivityUser> activityUserList) {
			this.activityUserList = activityUserList;
		}
	}

	/**
	 * The is_celeb and is_page flags stay false until their setters run.
	 */
	public static class ActivityUser {

		private String avatar;
		private String id;
		private boolean is_celeb;
		private boolean is_page;
		private String nick;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIs_celeb(boolean is_celeb) {
			this.is_celeb = is_celeb;
		}

		public void setIs_page(boolean is_page) {
			this.is_page = is_page;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}
	}
}
