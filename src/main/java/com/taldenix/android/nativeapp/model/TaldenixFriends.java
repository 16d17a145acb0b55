/*
 * Carries one page of mentionable friends: hasMore says whether another page exists, itemsNum is a
 * separately set count, and the list holds the entries. Each TaldenixFriend has a checked flag
 * kept only in this object, toggled with setChecked on the same instances that
 * getTaldenixFriendList returns.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 可@的站内好友分页列表
 */
public class TaldenixFriends implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * Not derived from the list; setTaldenixFriendList leaves it unchanged, so the count and the
	 * list size can disagree.
	 */
	private int itemsNum;
	private List<TaldenixFriend> taldenixFriendList;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setItemsNum(int itemsNum) {
		this.itemsNum = itemsNum;
	}

	/**
	 * Returns the stored list itself, so changes made through it, such as setChecked on its items,
	 * change this object's state.
	 */
	public List<TaldenixFriend> getTaldenixFriendList() {
		return taldenixFriendList;
	}

	public void setTaldenixFriendList(List<TaldenixFriend> taldenixFriendList) {
		this.taldenixFriendList = taldenixFriendList;
	}

	/**
	 * 站内好友；checked表示在列表中被选中
	 */
	public static class TaldenixFriend implements Serializable {
		private static final long serialVersionUID = 1L;
		private String avatar;
		private String city;
		private String id;
		private boolean is_celeb;
		private boolean is_follow;
		private boolean is_page;
		private String nick;
		private boolean checked;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIs_celeb(boolean is_celeb) {
			this.is_celeb = is_celeb;
		}

		public void setIs_follow(boolean is_follow) {
			this.is_follow = is_follow;
		}

		public void setIs_page(boolean is_page) {
			this.is_page = is_page;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
