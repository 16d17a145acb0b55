/*
 * Carries one activity entry of a user as a serializable bean with no logic: its text, author,
 * photo, source, place and link, its counts, and the viewer's flags. Each field is set and read on
 * its own; source can only be written through this class.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;

/**
 * 用户的一条动态（签到、点评、计划）
 */
public class UserStatuse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private User user;
	/**
	 * Accessors named isLike and setLike, and likewise isPrivate and setPrivate, appear to
	 * bean-style tools as properties like and private.
	 */
	private boolean isLike;
	private Photo photo;
	private Source source;
	/**
	 * Kept as the raw string; no date parsing happens here.
	 */
	private String createdOn;
	/**
	 * Stored as given; no setter here changes it when isLike, like_type or liking change, so
	 * callers updating a like must adjust it too.
	 */
	private int numLikes;
	private String link;
	private Location location;
	private int numComments;
	private boolean favorite;
	/**
	 * A free string; this class accepts any value and does not check it.
	 */
	private String type;
	private LikeType like_type;
	private String id;
	private boolean isPrivate;
	/**
	 * great and favorite are plain flags that stay false until set.
	 */
	private boolean great;
	private boolean liking;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public int getNumLikes() {
		return numLikes;
	}

	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getNumComments() {
		return numComments;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public LikeType getLike_type() {
		return like_type;
	}

	public void setLike_type(LikeType like_type) {
		this.like_type = like_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isGreat() {
		return great;
	}

	public void setGreat(boolean great) {
		this.great = great;
	}

	public boolean isLiking() {
		return liking;
	}

	public void setLiking(boolean liking) {
		this.liking = liking;
	}
}
