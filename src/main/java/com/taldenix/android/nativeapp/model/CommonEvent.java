/*
 * Flattens many feed-item sources (tips, statuses, user and venue photos, timeline events,
 * check-ins) into one serializable record, so a single view can render any of them. Each
 * constructor copies the author fields, location, post id and body, creation time, privacy, type
 * string, comment and like data from its source. Some constructors also take a Venue, a User or
 * explicit location strings to fill in what the source lacks. The photo field is set only when the
 * source photo has a non-empty URL, so a null photo means there is nothing to show. getUser
 * rebuilds a User from the copied author fields.
 */
package com.taldenix.android.nativeapp.model;

import android.text.TextUtils;

import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.EventsList.Event;
import com.taldenix.android.nativeapp.model.EventsList.Event.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userNick;
	private String userAvatar;
	private String userAvatarSmall;
	private String userAvatarThumb;
	private String locationGuid;
	private String locationName;
	private String categoryIcon;
	private String categoryName;
	private String postId;
	private String postBody;

	/**
	 * Starts as an empty list, so it is non-null unless something assigns null. The Event
	 * constructor replaces it only when the source list is non-null, while the StatusesShow
	 * constructor passes through whatever getLocations returns.
	 */
	private List<Location> locations = new ArrayList<Location>();

	private boolean isFavorite;
	private String createdOn;
	private boolean isPrivate;
	private String type;
	private int commentCount;
	private int likeCount;
	/**
	 * Defaults to ZAN. The FeedBackTipMessage, StatusesShow, TipDiscover and FriendCheckin
	 * constructors never assign it, so records built from those sources keep this default.
	 */
	private LikeType like_type = LikeType.ZAN;
	private Photo photo;
	private VenueList venuelist;
	private String link;
	private boolean isLike;
	private List<Event> attachedPosts;
	private List<Comment> comments;
	private List<User> withs;
	/**
	 * Only the Event constructor fills this, and only when the event has an attached item; every
	 * other record leaves it null.
	 */
	private String aItemID;
	/**
	 * Feedback tips carry one nick and one avatar, so name and nick both take the nick and all
	 * three avatar sizes share one URL. The record is always public and typed as a tip, and no
	 * photo, link or like type is copied.
	 */
	public CommonEvent(FeedBackTipMessage fbtm) {
		userId = fbtm.getTipUserId();
		userName = fbtm.getTipUserNick();
		userNick = fbtm.getTipUserNick();
		userAvatar = fbtm.getTipUserAvatar();
		userAvatarSmall = fbtm.getTipUserAvatar();
		userAvatarThumb = fbtm.getTipUserAvatar();
		locationGuid = fbtm.getLocationGuid();
		locationName = fbtm.getLocationName();
		postId = fbtm.getId();
		postBody = fbtm.getBody();
		isFavorite = fbtm.isFavourite();
		createdOn = fbtm.getCreatedOn();
		setPrivate(false);
		type = EventsType.TIP.getValueString();
		commentCount = fbtm.getNumComment();
		setLike(fbtm.isLike());
		setLikeCount(fbtm.getNumLike());
	}

	public CommonEvent(StatusesShow statusesShow) {
		userId = statusesShow.getUserId();
		userName = statusesShow.getUserName();
		userNick = statusesShow.getUserNick();
		userAvatar = statusesShow.getUserAvatar();
		userAvatarSmall = statusesShow.getUserAvatarSmall();
		userAvatarThumb = statusesShow.getUserAvatarThumb();
		locationGuid = statusesShow.getLocationGuid();
		locationName = statusesShow.getLocationName();
		postId = statusesShow.getPostId();
		postBody = statusesShow.getPostBody();
		isFavorite = statusesShow.isIsFavorite();
		createdOn = statusesShow.getCreatedOn();
		setPrivate(statusesShow.isPrivate());
		type = statusesShow.getType();
		// When a comments list is present, the count is its size, so three comments give 3
		// whatever getNumComment reports. Otherwise the reported count is used and comments stays
		// null.
		if (statusesShow.getComments() == null) {
			commentCount = statusesShow.getNumComment();
		} else {
			commentCount = statusesShow.getComments().size();
			comments = statusesShow.getComments();
		}
		// getPhoto() must return a non-null object here, because its URL is read directly. The
		// photo is kept only when that URL is non-empty.
		if (!TextUtils.isEmpty(statusesShow.getPhoto().getUrl())) {
			photo = statusesShow.getPhoto();
		}
		setLike(statusesShow.isLike());
		setLikeCount(statusesShow.getNumLikes());
		
		setLink(statusesShow.getLink());
		setVenuelist(statusesShow.getVenueList());
		setLocations(statusesShow.getLocations());
	}

	/**
	 * The user argument supplies every display field of the author. The id comes from the photo
	 * item, falling back to the user's id when the item's id is null or empty. isFavorite is
	 * always false for this source.
	 */
	public CommonEvent(UserPhoto.Item up, User user) {
		userId = up.getUserId();
		if (TextUtils.isEmpty(userId)){
			userId = user.getId();
		}
		userName = user.getName();
		userNick = user.getNick();
		userAvatar = user.getAvatar();
		userAvatarSmall = user.getAvatarSmall();
		userAvatarThumb = user.getAvatarThumb();
		// up.getLocation() must be non-null, since both guid and name are read from it without a
		// check.
		locationGuid = up.getLocation().getGuid();
		locationName = up.getLocation().getName();
		postId = up.getId();
		postBody = up.getBody();
		isFavorite = false;
		createdOn = up.getCreatedOn();
		setPrivate(up.isPrivate());
		type = up.getType();
		commentCount = up.getNumComments();
		like_type = up.getLike_type();
		if (!TextUtils.isEmpty(up.getPhoto().getUrl())) {
			photo = up.getPhoto();
		}
		setLike(up.isLike());
		setLikeCount(up.getLikeCount());
	}

	/**
	 * The location guid comes from the photo item itself, but the location name comes from the
	 * venue argument.
	 */
	public CommonEvent(VenuePhoto.Item venuePhoto, Venue venue) {
		userId = venuePhoto.getUser().getId();
		userName = venuePhoto.getUser().getName();
		userNick = venuePhoto.getUser().getNick();
		userAvatar = venuePhoto.getUser().getAvatar();
		userAvatarSmall = venuePhoto.getUser().getAvatarSmall();
		userAvatarThumb = venuePhoto.getUser().getAvatarThumb();
		locationGuid = venuePhoto.getGuid();
		locationName = venue.getName();
		postId = venuePhoto.getId();
		postBody = venuePhoto.getBody();
		isFavorite = false;
		createdOn = venuePhoto.getCreatedOn();
		setPrivate(venuePhoto.isPrivate());
		type = venuePhoto.getType();
		commentCount = venuePhoto.getNumComments();
		if (!TextUtils.isEmpty(venuePhoto.getPhoto().getUrl())) {
			photo = venuePhoto.getPhoto();
		}
		setLike(venuePhoto.isLike());
		setLikeCount(venuePhoto.getLikeCount());
		setLike_type(venuePhoto.getLike_type());
	}

	/**
	 * Event is the richest source: besides the common fields it copies category data, attached
	 * posts, the venue list, locations, the attached item id and the with-users.
	 */
	public CommonEvent(Event event) {
		userId = event.getUser().getId();
		userName = event.getUser().getName();
		userNick = event.getUser().getNick();
		userAvatar = event.getUser().getAvatar();
		userAvatarSmall = event.getUser().getAvatarSmall();
		userAvatarThumb = event.getUser().getAvatarThumb();
		// A null location leaves locationGuid, locationName and both category fields null.
		if (event.getLocation() != null) {
			locationGuid = event.getLocation().getGuid();
			locationName = event.getLocation().getName();
			// Only the first category is used. A null or empty category list leaves categoryIcon
			// and categoryName null.
			if (event.getLocation().getCategories() != null
					&& event.getLocation().getCategories().size() > 0) {
				categoryIcon = event.getLocation().getCategories().get(0)
						.getIcon();
				categoryName = event.getLocation().getCategories().get(0)
						.getName();	
			}
		}
		postId = event.getId();
		postBody = event.getBody();
		isFavorite = event.isFavorite();
		createdOn = event.getCreatedOn();
		like_type = event.getLike_type();
		setPrivate(event.isPrivate());
		// type must be non-null, because equals is called on it just below.
		type = event.getType();
		// photo tags are shown as posted by the photo's owner
		if (type.equals(EventsType.PHOTO_TAG.getValueString())) {
			// These assignments overwrite the author fields copied from event.getUser() above, and
			// getPhotoOwner() must be non-null for photo-tag events.
			userId = event.getPhotoOwner().getId();
			userName = event.getPhotoOwner().getName();
			userNick = event.getPhotoOwner().getNick();
			userAvatar = event.getPhotoOwner().getAvatar();
			userAvatarSmall = event.getPhotoOwner().getAvatarSmall();
			userAvatarThumb = event.getPhotoOwner().getAvatarThumb();
		}
		commentCount = event.getNumComments();
		if (!TextUtils.isEmpty(event.getPhoto().getUrl())) {
			photo = event.getPhoto();
		}
		setLike(event.isLike());
		setLikeCount(event.getNumLikes());
		setLink(event.getLink());

		// Both branches amount to a direct copy, so attachedPosts ends up null exactly when the
		// source has none.
		if (event.getAttachedPosts() != null) {
			attachedPosts = event.getAttachedPosts();
		} else {
			attachedPosts = null;
		}
		if (event.getVenuelist() != null) {
			venuelist = event.getVenuelist();
		} else {
			venuelist = null;
		}
		// Keeps the default empty list when the event reports no locations, so getLocations does
		// not return null for Event-based records.
		if (event.getLocations() != null) {
			locations = event.getLocations();
		}
		if (event.getaItem() != null){
			// Concatenating with an empty string turns the id into text, so an id of 42 is stored
			// as "42".
			aItemID = "" + event.getaItem().getId();
		}
		// withs stays null when the source list is null or empty, so callers need only test for
		// null.
		if (event.getWithUsers()!=null&& event.getWithUsers().size()>0){
			withs = event.getWithUsers();
		}
	}

	/**
	 * Venue tips carry no location of their own, so guid and name come from the caller; the type
	 * is always tip.
	 */
	public CommonEvent(VenueTip venueTip, String locationGuid,
			String locationName) {
		userId = venueTip.getUser().getId();
		userName = venueTip.getUser().getName();
		userNick = venueTip.getUser().getNick();
		userAvatar = venueTip.getUser().getAvatar();
		userAvatarSmall = venueTip.getUser().getAvatarSmall();
		userAvatarThumb = venueTip.getUser().getAvatarThumb();
		this.locationGuid = locationGuid;
		this.locationName = locationName;
		postId = venueTip.getId();
		postBody = venueTip.getBody();
		isFavorite = venueTip.isIsFavorite();
		createdOn = venueTip.getCreatedOn();
		like_type = venueTip.getLike_type();
		setPrivate(venueTip.isPrivate());
		type = EventsType.TIP.getValueString();
		commentCount = venueTip.getCommentCount();
		setLike(venueTip.isLike());
		setLikeCount(venueTip.getLikeCount());
		setLink(venueTip.getLink());
		if (!TextUtils.isEmpty(venueTip.getPhoto().getUrl())) {
			photo = venueTip.getPhoto();
		}
	}

	public CommonEvent(TipDiscover tip) {
		userId = tip.getUser().getId();
		userName = tip.getUser().getName();
		userNick = tip.getUser().getNick();
		userAvatar = tip.getUser().getAvatar();
		userAvatarSmall = tip.getUser().getAvatarSmall();
		userAvatarThumb = tip.getUser().getAvatarThumb();
		locationGuid = tip.getLocation().getGuid();
		locationName = tip.getLocation().getName();
		// Prefers the tip's post id and falls back to the tip's own id when the post id is null or
		// empty.
		if (!TextUtils.isEmpty(tip.getPostId())){
			postId = tip.getPostId();
		}else{
			postId = tip.getId();
		}
		postBody = tip.getBody();
		isFavorite = tip.isIsFavorite();
		createdOn = tip.getCreatedOn();
		setPrivate(tip.isPrivate());
		type = EventsType.TIP.getValueString();
		commentCount = tip.getCommentCount();
		setLike(tip.isLike());
		setLikeCount(tip.getLikeCount());
		link = tip.getLink();
		if (!TextUtils.isEmpty(tip.getPhoto().getUrl())) {
			photo = tip.getPhoto();
		}
	}

	/**
	 * The record is always typed as a check-in, takes its location from the venue argument, and is
	 * never marked favorite.
	 */
	public CommonEvent(UserSet.Item user, Venue venue) {
		userId = user.getUser().getId();
		userName = user.getUser().getName();
		userNick = user.getUser().getNick();
		userAvatar = user.getUser().getAvatar();
		userAvatarSmall = user.getUser().getAvatarSmall();
		userAvatarThumb = user.getUser().getAvatarThumb();
		locationGuid = venue.getGuid();
		locationName = venue.getName();
		postId = user.getId();
		postBody = user.getBody();
		isFavorite = false;
		createdOn = user.getCreatedOn();
		setPrivate(user.isPrivate());
		type = EventsType.CHECKIN.getValueString();
		commentCount = user.getNumComments();
		like_type = user.getLike_type();
		setLike(user.isLike());
		setLikeCount(user.getNumLike());
		if (!TextUtils.isEmpty(user.getPhoto().getUrl())) {
			photo = user.getPhoto();
		}
	}

	/**
	 * Like the UserSet constructor, this always types the record as a check-in and takes the
	 * location from the venue argument.
	 */
	public CommonEvent(NewestTimeline newEvent, Venue venue) {
		userId = newEvent.getUser().getId();
		userName = newEvent.getUser().getName();
		userNick = newEvent.getUser().getNick();
		userAvatar = newEvent.getUser().getAvatar();
		userAvatarSmall = newEvent.getUser().getAvatarSmall();
		userAvatarThumb = newEvent.getUser().getAvatarThumb();
		locationGuid = venue.getGuid();
		locationName = venue.getName();
		postId = newEvent.getId();
		postBody = newEvent.getBody();
		isFavorite = false;
		createdOn = newEvent.getCreatedOn();
		setPrivate(newEvent.isPrivate());
		type = EventsType.CHECKIN.getValueString();
		commentCount = newEvent.getNumComments();
		setLike(newEvent.isLike());
		setLikeCount(newEvent.getNumLikes());
		like_type = newEvent.getLike_type();
		if (!TextUtils.isEmpty(newEvent.getPhoto().getUrl())) {
			photo = newEvent.getPhoto();
		}
	}

	public CommonEvent(FriendCheckin friendCheckin) {
		User user = friendCheckin.getUser();
		userId = user.getId();
		userName = user.getName();
		userNick = user.getNick();
		userAvatar = user.getAvatar();
		userAvatarSmall = user.getAvatarSmall();
		userAvatarThumb = user.getAvatarThumb();
		locationGuid = friendCheckin.getLocation().getGuid();
		locationName = friendCheckin.getLocation().getName();
		postId = friendCheckin.getPostId();
		postBody = friendCheckin.getBody();
		isFavorite = false;
		createdOn = friendCheckin.getCreatedOn();
		setPrivate(friendCheckin.isPrivate());
		type = EventsType.CHECKIN.getValueString();
		commentCount = friendCheckin.getCommentCount();
		// Assigns the like fields directly rather than through setLike and setLikeCount; the
		// effect is the same, because those setters only assign. like_type keeps its ZAN default.
		isLike = friendCheckin.isLike();
		likeCount = friendCheckin.getLikeCount();
		if (!TextUtils.isEmpty(friendCheckin.getPhoto().getUrl())) {
			photo = friendCheckin.getPhoto();
		}
	}

	/**
	 * Keeps the source's own type string, favorite flag, like type and link, unlike the check-in
	 * constructors, which force the type.
	 */
	public CommonEvent(UserStatuse us) {
		userId = us.getUser().getId();
		userName = us.getUser().getName();
		userNick = us.getUser().getNick();
		userAvatar = us.getUser().getAvatar();
		userAvatarSmall = us.getUser().getAvatarSmall();
		userAvatarThumb = us.getUser().getAvatarThumb();
		locationGuid = us.getLocation().getGuid();
		locationName = us.getLocation().getName();
		postId = us.getId();
		postBody = us.getBody();
		isFavorite = us.isFavorite();
		createdOn = us.getCreatedOn();
		setPrivate(us.isPrivate());
		type = us.getType();
		commentCount = us.getNumComments();
		setLike(us.isLike());
		setLikeCount(us.getNumLikes());
		setLike_type(us.getLike_type());
		if (!TextUtils.isEmpty(us.getPhoto().getUrl())) {
			photo = us.getPhoto();
		}
		setLink(us.getLink());
	}

	public LikeType getLike_type() {
		return like_type;
	}

	public void setLike_type(LikeType like_type) {
		this.like_type = like_type;
	}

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

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Builds a new User on every call from the six copied author fields, so changes to the
	 * returned object do not flow back into this record.
	 */
	public User getUser() {
		User user = new User();
		user.setId(userId);
		user.setAvatar(userAvatar);
		user.setAvatarSmall(userAvatarSmall);
		user.setAvatarThumb(userAvatarThumb);
		user.setName(userName);
		user.setNick(userNick);
		return user;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public List<Event> getAttachedPosts() {
		return attachedPosts;
	}

	public void setAttachedPosts(List<Event> attachedPosts) {
		this.attachedPosts = attachedPosts;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	/**
	 * For records built from Event, or with the default list untouched, this returns a non-null
	 * list that may be empty.
	 */
	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	public VenueList getVenuelist() {
		return venuelist;
	}

	public void setVenuelist(VenueList venuelist) {
		this.venuelist = venuelist;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public List<User> getWiths() {
		return withs;
	}

	public void setWiths(List<User> withs) {
		this.withs = withs;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getaItemID() {
		return aItemID;
	}

	public void setaItemID(String aItemID) {
		this.aItemID = aItemID;
	}
}
