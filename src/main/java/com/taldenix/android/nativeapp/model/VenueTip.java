/*
 * Holds one tip left on a venue: its text, link, photo, author, counts for favorites, comments and
 * likes, and the viewer's flags. favorites and clientType can only be written through this class,
 * and isPrivate can only be read, so it stays false unless the field is filled by Java
 * deserialization or reflection.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;

/**
 * 地点的点评
 */
public class VenueTip implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String body;
	/**
	 * A count kept apart from the isFavorite flag; setting one never changes the other.
	 */
	private int favorites;
	private String createdOn;
	private int commentCount;
	private String clientType;
	private boolean isFavorite;
	private boolean great;
	/**
	 * isLike, likeCount, like_type and the flags great and isFavorite are stored as given and
	 * never derived from each other.
	 */
	private boolean isLike;
	private int likeCount;
	private LikeType like_type;
	private String link;
	private Photo photo;
	private User user;
	private boolean isPrivate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	/**
	 * Named isIsFavorite and setIsFavorite, so bean-style tools see a property called isFavorite,
	 * while isLike and setLike give like.
	 */
	public boolean isIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isGreat() {
		return great;
	}

	public void setGreat(boolean great) {
		this.great = great;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public LikeType getLike_type() {
		return like_type;
	}

	public void setLike_type(LikeType like_type) {
		this.like_type = like_type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isPrivate() {
		return isPrivate;
	}
}
