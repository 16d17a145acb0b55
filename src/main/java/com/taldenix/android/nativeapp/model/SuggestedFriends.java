/*
 * Holds a list of suggested users, each an Item with display strings, an int gender and two flags.
 * The outer object and every Item implement Serializable, so Java serialization can write the
 * whole graph, provided the List implementation passed to setItems is serializable too.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐好友
 */
public class SuggestedFriends implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setItems runs; the setter keeps the caller's list reference, so later changes to
	 * that list show through this object.
	 */
	private List<Item> items;

	public void setItems(List<Item> items) {
		this.items = items;
	}

	/**
	 * 推荐的用户
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		private String avatar;
		private String bio;
		private String city;
		private int gender;
		private String id;
		private boolean is_celeb;
		private boolean is_page;
		private String nickname;

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setBio(String bio) {
			this.bio = bio;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setGender(int gender) {
			this.gender = gender;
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

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
