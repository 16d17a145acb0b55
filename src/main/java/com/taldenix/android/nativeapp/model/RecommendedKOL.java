/*
 * Holds one page of recommended users: a hasMore flag, an item count and a list of Kol entries,
 * each with id, nick, avatar, bio and two flags.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 推荐关注的用户
 */
public class RecommendedKOL {

	private boolean hasMore;
	/**
	 * num_items is set independently of kolList, so it need not equal kolList.size().
	 */
	private int num_items;
	/**
	 * kolList stays null until setKolList runs, so callers should check before iterating.
	 */
	private List<Kol> kolList;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	public List<Kol> getKolList() {
		return kolList;
	}

	public void setKolList(List<Kol> kolList) {
		this.kolList = kolList;
	}

	public static class Kol {

		private String id;
		private String nick;
		private String avatar;
		private String bio;
		private boolean is_celeb;
		private boolean is_page;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getBio() {
			return bio;
		}

		public void setBio(String bio) {
			this.bio = bio;
		}

		public void setIs_celeb(boolean is_celeb) {
			this.is_celeb = is_celeb;
		}

		public void setIs_page(boolean is_page) {
			this.is_page = is_page;
		}
	}
}
