/*
 * Serializable model of one entry of a venue list, built from nested types: Photo, Tip (a post
 * with its Source, author User and Photo), Source, User, Location (with its own Geo of double
 * coordinates) and Friend (FriendItem entries pairing a User with a checkin count). Inside this
 * class the names Photo and User mean these nested types and shadow any package classes of the
 * same name. The top-level fields hold the entry's id, body, photo, creation time, was_there and
 * wanna_go flags, the optional tip, location and friend parts, and a seq number for paging.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 这个类表示venue_list里面的item
 * 
 */
public class VenueListItem implements Serializable {
	private static final long serialVersionUID = -3967694938858883313L;

	/**
	 * Image descriptor with url, color and id strings and a two-element int size array.
	 */
	public static class Photo implements Serializable {
		private static final long serialVersionUID = -1376402455077467545L;
		private String url;
		private String color;
		private String id;
		/**
		 * Starts as {0, 0}; getSize returns this live array, so writes through it change the
		 * Photo, and setSize swaps in any array without checking its length.
		 */
		private int[] size = new int[2];

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int[] getSize() {
			return size;
		}

		public void setSize(int[] size) {
			this.size = size;
		}

	}

	/**
	 * A post attached to the entry; its Source, User and Photo fields use the nested types here,
	 * all Serializable, so a Tip serializes together with them.
	 */
	public static class Tip implements Serializable {
		private static final long serialVersionUID = -1967470484023029320L;
		/**
		 * Fields without private are package-visible, so other classes in this package can read or
		 * write them without the accessors.
		 */
		String id;
		String type;
		boolean is_post;
		String created_on;
		int like_type;
		private boolean has_comment;
		private String body;
		private boolean is_like;
		int num_comments;
		String mark;
		Source source;
		User user;
		Photo photo;
		boolean is_great;
		int num_likes;

		public String getBody() {
			return body;
		}

		public boolean isHas_comment() {
			return has_comment;
		}

		public boolean isIs_like() {
			return is_like;
		}

		public int getNum_comments() {
			return num_comments;
		}

		public boolean isIs_post() {
			return is_post;
		}

		public String getCreated_on() {
			return created_on;
		}

		public String getMark() {
			return mark;
		}

		public Source getSource() {
			return source;
		}

		public boolean isIs_great() {
			return is_great;
		}

		public int getNum_likes() {
			return num_likes;
		}

		public User getUser() {
			return user;
		}

		public Photo getPhoto() {
			return photo;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public int getLike_type() {
			return like_type;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public void setHas_comment(boolean has_comment) {
			this.has_comment = has_comment;
		}

		public void setIs_like(boolean is_like) {
			this.is_like = is_like;
		}

		public void setNum_comments(int num_comments) {
			this.num_comments = num_comments;
		}

		public void setIs_post(boolean is_post) {
			this.is_post = is_post;
		}

		public void setCreated_on(String created_on) {
			this.created_on = created_on;
		}

		public void setMark(String mark) {
			this.mark = mark;
		}

		public void setSource(Source source) {
			this.source = source;
		}

		public void setIs_great(boolean is_great) {
			this.is_great = is_great;
		}

		public void setNum_likes(int num_likes) {
			this.num_likes = num_likes;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public void setPhoto(Photo photo) {
			this.photo = photo;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setLike_type(int like_type) {
			this.like_type = like_type;
		}

	}

	/**
	 * Names where a tip came from, with a url and an isNfc flag that defaults to false; the flag's
	 * accessors are setNfc and isNfc.
	 */
	public static class Source implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private String url;
		private boolean isNfc = false;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setNfc(boolean isNfc) {
			this.isNfc = isNfc;
		}

		public boolean isNfc() {
			return isNfc;
		}

	}

	/**
	 * Author data; it shadows any User class of this package for every use inside VenueListItem,
	 * including Tip.user and FriendItem.user.
	 */
	public static class User implements Serializable {
		private static final long serialVersionUID = 5649044658613801601L;
		String id;
		String nick;
		String avatar;
		boolean is_page;
		boolean is_celeb;

		public void setIs_celeb(boolean is_celeb) {
			this.is_celeb = is_celeb;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIs_page(boolean is_page) {
			this.is_page = is_page;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public boolean isIs_celeb() {
			return is_celeb;
		}

		public String getNick() {
			return nick;
		}

		public String getId() {
			return id;
		}

		public boolean isIs_page() {
			return is_page;
		}

		public String getAvatar() {
			return avatar;
		}
	}

	/**
	 * Place part of the entry; categories starts as an empty LinkedList, so getCategories() is
	 * non-null unless setCategories(null) is called, while geo stays null until setGeo runs.
	 */
	public static class Location implements Serializable {
		private static final long serialVersionUID = -7147992762086269610L;
		private boolean can_follow;
		private String dist;
		private String addr;
		private int price;
		/**
		 * Package-visible unlike its neighbours, though it also has accessors.
		 */
		boolean has_event;
		private String name;
		private List<VenueCategory> categories = new LinkedList<VenueCategory>();
		private int num_checkins_now;
		private String guid;
		private Geo geo;
		private boolean has_surprise;

		/**
		 * Coordinates as doubles, unlike Venue.Geo's strings; unset values read as 0.0, which is
		 * also a legal latitude and longitude, so a zero alone does not show whether a value was
		 * set.
		 */
		public static class Geo implements Serializable {
			private static final long serialVersionUID = -8344163253376169475L;
			private double lat;
			private double lon;
			private boolean is_prc;

			public double getLat() {
				return lat;
			}

			public void setLat(double lat) {
				this.lat = lat;
			}

			public double getLon() {
				return lon;
			}

			public void setLon(double lon) {
				this.lon = lon;
			}

			public boolean isIs_prc() {
				return is_prc;
			}

			public void setIs_prc(boolean is_prc) {
				this.is_prc = is_prc;
			}
		}

		public boolean isHas_surprise() {
			return has_surprise;
		}

		public void setHas_event(boolean has_event) {
			this.has_event = has_event;
		}

		public String getDist() {
			return dist;
		}

		public String getAddr() {
			return addr;
		}

		public int getPrice() {
			return price;
		}

		public boolean isHas_event() {
			return has_event;
		}

		public boolean isCan_follow() {
			return can_follow;
		}

		public String getName() {
			return name;
		}

		public int getNum_checkins_now() {
			return num_checkins_now;
		}

		public List<VenueCategory> getCategories() {
			return categories;
		}

		public void setHas_surprise(boolean has_surprise) {
			this.has_surprise = has_surprise;
		}

		public void setDist(String dist) {
			this.dist = dist;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public void setCan_follow(boolean can_follow) {
			this.can_follow = can_follow;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setNum_checkins_now(int num_checkins_now) {
			this.num_checkins_now = num_checkins_now;
		}

		public void setCategories(List<VenueCategory> categories) {
			this.categories = categories;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public Geo getGeo() {
			return geo;
		}

		public void setGeo(Geo geo) {
			this.geo = geo;
		}

	}

	/**
	 * Friends part of the entry; items starts empty, and num_items is a separate count that
	 * setNum_items fills independently of items.size().
	 */
	public static class Friend implements Serializable {
		private static final long serialVersionUID = 6053243243019657973L;
		/**
		 * 对应返回数据中的items：每项包含user和checkin_num，是在这里签到过的朋友
		 */
		List<FriendItem> items = new LinkedList<FriendItem>();
		int num_items;

		/**
		 * Pairs one nested User with its checkin_num count.
		 */
		public static class FriendItem implements Serializable {
			private static final long serialVersionUID = 3498796642437584382L;
			private int checkin_num;
			private User user;
			public int getCheckin_num() {
				return checkin_num;
			}

			public void setCheckin_num(int checkin_num) {
				this.checkin_num = checkin_num;
			}

			public User getUser() {
				return user;
			}

			public void setUser(User user) {
				this.user = user;
			}

		}

		public void setItems(List<FriendItem> items) {
			this.items = items;
		}

		public void setNum_items(int num_items) {
			this.num_items = num_items;
		}

		public List<FriendItem> getItems() {
			return items;
		}

		public int getNum_items() {
			return num_items;
		}

	}

	/**
	 * Top-level entry fields; tip, location and friend stay null until their setters run, since
	 * only the nested Location and Friend initialise their own lists.
	 */
	private String id;
	private String body;
	/**
	 * Uses the nested VenueListItem.Photo type.
	 */
	private Photo photo;
	private String created_on;
	private boolean was_there;// 是否来过,是即我去过该点评，网络返回true则有个黄色钉子
	/**
	 * Independent of was_there; both default to false.
	 */
	private boolean wanna_go;
	private Tip tip;
	private Location location;
	private Friend friend;
	/**
	 * Nothing in this class derives seq from paging; callers set it, e.g. the third page at the
	 * default 20 per page gives 2 * 20 = 40.
	 */
	private int seq = 0;// 第一页为0，第二页为20==[1*num(默认20)],表示序列号便于动画实现

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isWas_there() {
		return was_there;
	}

	public void setWas_there(boolean was_there) {
		this.was_there = was_there;
	}

	public boolean isWanna_go() {
		return wanna_go;
	}

	public void setWanna_go(boolean wanna_go) {
		this.wanna_go = wanna_go;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Photo getPhoto() {
		return photo;
	}

	public Tip getTip() {
		return tip;
	}

	public Location getLocation() {
		return location;
	}

	public Friend getFriend() {
		return friend;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public void setTip(Tip tip) {
		this.tip = tip;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public String getCreated_on() {
		return created_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

}
