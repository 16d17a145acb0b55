/*
 * Gathers what one post's detail view shows: the author's id, names and three avatar sizes, the
 * venue guid and name plus a location list, the post id, body, time, link and type, favorite and
 * privacy flags, the comment list and count, the photo, like state with the liking users and
 * count, the Source and a VenueList. Every value is a plain field set one at a time, and the class
 * is serializable under a fixed serialVersionUID.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;
import java.util.List;

/**
 * 一条动态的详情：发布者、地点、内容、照片、评论和赞
 */
public class StatusesShow implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userNick;
	private String userAvatar;
	/**
	 * The three avatar strings sit side by side; none is derived from another, so each must be set
	 * on its own.
	 */
	private String userAvatarSmall;
	private String userAvatarThumb;
	private String locationGuid;
	private String locationName;
	/**
	 * The element type is EventsList.Event.Location, a nested type from another model, not the
	 * package-level Location or StatusesListItemV2.Location.
	 */
	private List<EventsList.Event.Location> locations;
	private String postId;
	private String postBody;
	private String createdOn;
	private String link;
	/**
	 * isIsFavorite and setIsFavorite pair up under JavaBeans as a property named isFavorite.
	 */
	private boolean isFavorite;
	/**
	 * isPrivate() and setPrivate() expose this field as a property named private, not isPrivate.
	 */
	private boolean isPrivate;
	private String type;
	private List<Comment> comments;
	/**
	 * photo is the package-level Photo, not StatusesListItemV2.Photo.
	 */
	private Photo photo;
	private LikeType like_type;
	/**
	 * isLike and dislike are separate flags; setting one does not clear the other, and neither
	 * changes numLikes or likeUsers.
	 */
	private boolean isLike;
	private boolean dislike;
	private List<User> likeUsers;
	/**
	 * numLikes is stored as given and is not the size of likeUsers, so the two can differ.
	 */
	private int numLikes;
	private Source source;
	/**
	 * numComment is kept apart from comments, so it can count more entries than the list holds.
	 */
	private int numComment;
	private VenueList venueList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserAvatarSmall() {
		return userAvatarSmall;
	}

	public void setUserAvatarSmall(String userAvatarSmall) {
		this.userAvatarSmall = userAvatarSmall;
	}

	public String getUserAvatarThumb() {
		return userAvatarThumb;
	}

	public void setUserAvatarThumb(String userAvatarThumb) {
		this.userAvatarThumb = userAvatarThumb;
	}

	public String getLocationGuid() {
		return locationGuid;
	}

	public void setLocationGuid(String locationGuid) {
		this.locationGuid = locationGuid;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public List<EventsList.Event.Location> getLocations() {
		return locations;
	}

	public void setLocations(List<EventsList.Event.Location> locations) {
		this.locations = locations;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostBody() {
		return postBody;
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public void setLike_type(LikeType like_type) {
		this.like_type = like_type;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public void setDislike(boolean dislike) {
		this.dislike = dislike;
	}

	public List<User> getLikeUsers() {
		return likeUsers;
	}

	public void setLikeUsers(List<User> likeUsers) {
		this.likeUsers = likeUsers;
	}

	public int getNumLikes() {
		return numLikes;
	}

	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public int getNumComment() {
		return numComment;
	}

	public void setNumComment(int numComment) {
		this.numComment = numComment;
	}

	public VenueList getVenueList() {
		return venueList;
	}

	public void setVenueList(VenueList venueList) {
		this.venueList = venueList;
	}
}
