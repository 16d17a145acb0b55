/*
 * Holds one page of SNS friends: a hasMore flag, an item count and the friend list, where each
 * SNSFriend carries avatar, nick, source fields, a user id and a checked flag; both levels are
 * serializable.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 可@的SNS好友分页列表
 */
public class SNSFriends implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean hasMore;
	/**
	 * itemsNum is set on its own and is not derived from the list size.
	 */
	private int itemsNum;
	private List<SNSFriend> snsFriendList;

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
	 * The accessors use uppercase SNS, so JavaBeans introspection sees a property named
	 * SNSFriendList while the field is snsFriendList.
	 */
	public List<SNSFriend> getSNSFriendList() {
		return snsFriendList;
	}

	public void setSNSFriendList(List<SNSFriend> snsFriendList) {
		this.snsFriendList = snsFriendList;
	}

	/**
	 * SNS好友；checked表示在列表中被选中
	 */
	public static class SNSFriend implements Serializable {
		private static final long serialVersionUID = 1L;
		private String avatar;
		private String nick;
		private String source;
		private String source_id;
		private String source_name;
		private String user_id;
		/**
		 * checked starts false and is serialized with the rest of the friend, so a selection
		 * survives Java serialization of the object.
		 */
		private boolean checked;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getSource_id() {
			return source_id;
		}

		public void setSource_id(String source_id) {
			this.source_id = source_id;
		}

		public String getSource_name() {
			return source_name;
		}

		public void setSource_name(String source_name) {
			this.source_name = source_name;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
