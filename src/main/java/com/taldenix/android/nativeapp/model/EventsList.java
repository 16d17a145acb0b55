/*
 * A page of feed events, made of a has-more flag and a list of Event entries. Each Event bundles
 * the author, one or more places, body text, like and comment counts, privacy flags, a photo with
 * tagged face rectangles, related users, attached posts and comments, all kept as plain fields
 * that are set and read unchanged. Event.Location is a serializable place summary whose categories
 * reuse the category type nested in StatusesListItemV2.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;
import java.io.Serializable;
import java.util.List;

/**
 * 动态列表
 */
public class EventsList {

	private boolean hasMore;
	private List<Event> items;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<Event> getItems() {
		return items;
	}

	public void setItems(List<Event> items) {
		this.items = items;
	}

	/**
	 * Serializing an Event also writes every non-null object it references, such as User, Photo,
	 * VenueList, ActivityIcon and the nested lists. If any of those is not serializable at run
	 * time, writeObject throws NotSerializableException.
	 */
	public static class Event implements Serializable {

		private static final long serialVersionUID = 1L;
		private String id;
		private String eventId;
		private User user;
		/**
		 * Inside Event the name Location means the nested Event.Location, which shadows the
		 * package's top-level Location, so this field and the locations list hold the nested type.
		 */
		private Location location;
		private List<Location> locations;
		private VenueList venuelist;
		private String body;
		/**
		 * like and liking are independent flags. Setting one changes neither the other nor
		 * numLikes, so code that toggles a like must adjust the count itself.
		 */
		private boolean like;
		private boolean liking;
		private LikeType like_type;
		private Photo photo;
		private User photoOwner;
		private boolean is_post;
		private boolean has_comment;
		/**
		 * numLikes and numComments are counters kept apart from the likeUsers and comments lists,
		 * so their values need not match those lists' sizes.
		 */
		private int numLikes;
		private int numComments;
		private boolean favorite;
		private String type;
		private int privacy;
		/**
		 * Read by isPrivate and written by setPrivate. The privacy int beside it is stored
		 * separately and is not derived from this flag.
		 */
		private boolean isPrivate;
		private String createdOn;
		private String mark;
		private User toUser;
		private String link;
		/**
		 * Holds Event objects inside an Event, so a feed entry can nest further entries, and both
		 * serialization and any recursive walk follow these links.
		 */
		private List<Event> attachedPosts;
		/**
		 * Tagged users are kept as FaceRect entries, each pairing a face rectangle with a
		 * FriendSearch, rather than as User objects.
		 */
		private List<FaceRect> taggedUsers;
		private List<User> attachedUsers;
		private List<User> withUsers;
		private List<User> likeUsers;
		/**
		 * Read and written through getaItem and setaItem, which follow the field's lower-case
		 * first letter.
		 */
		private ActivityIcon aItem;
		private List<Comment> comments;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getEventId() {
			return eventId;
		}

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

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

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public boolean isLike() {
			return like;
		}

		public void setLike(boolean like) {
			this.like = like;
		}

		public boolean isLiking() {
			return liking;
		}

		public void setLiking(boolean liking) {
			this.liking = liking;
		}

		public LikeType getLike_type() {
			return like_type;
		}

		public void setLike_type(LikeType like_type) {
			this.like_type = like_type;
		}

		public Photo getPhoto() {
			return photo;
		}

		public void setPhoto(Photo photo) {
			this.photo = photo;
		}

		public User getPhotoOwner() {
			return photoOwner;
		}

		public void setPhotoOwner(User photoOwner) {
			this.photoOwner = photoOwner;
		}

		public void setIs_post(boolean is_post) {
			this.is_post = is_post;
		}

		public void setHas_comment(boolean has_comment) {
			this.has_comment = has_comment;
		}

		public int getNumLikes() {
			return numLikes;
		}

		public void setNumLikes(int numLikes) {
			this.numLikes = numLikes;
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

		public void setPrivacy(int privacy) {
			this.privacy = privacy;
		}

		public boolean isPrivate() {
			return isPrivate;
		}

		public void setPrivate(boolean isPrivate) {
			this.isPrivate = isPrivate;
		}

		public String getCreatedOn() {
			return createdOn;
		}

		public void setCreatedOn(String createdOn) {
			this.createdOn = createdOn;
		}

		public void setMark(String mark) {
			this.mark = mark;
		}

		public User getToUser() {
			return toUser;
		}

		public void setToUser(User toUser) {
			this.toUser = toUser;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public List<Event> getAttachedPosts() {
			return attachedPosts;
		}

		public void setAttachedPosts(List<Event> attachedPosts) {
			this.attachedPosts = attachedPosts;
		}

		public List<FaceRect> getTaggedUsers() {
			return taggedUsers;
		}

		public void setTaggedUsers(List<FaceRect> taggedUsers) {
			this.taggedUsers = taggedUsers;
		}

		public void setAttachedUsers(List<User> attachedUsers) {
			this.attachedUsers = attachedUsers;
		}

		public List<User> getWithUsers() {
			return withUsers;
		}

		public void setWithUsers(List<User> withUsers) {
			this.withUsers = withUsers;
		}

		public List<User> getLikeUsers() {
			return likeUsers;
		}

		public void setLikeUsers(List<User> likeUsers) {
			this.likeUsers = likeUsers;
		}

		public ActivityIcon getaItem() {
			return aItem;
		}

		public void setaItem(ActivityIcon aItem) {
			this.aItem = aItem;
		}

		public List<Comment> getComments() {
			return comments;
		}

		public void setComments(List<Comment> comments) {
			this.comments = comments;
		}

		/**
		 * A place summary used by Event. It is a different type from the package's Location and
		 * from FriendCheckin.Location, so values cannot be assigned between them.
		 */
		public static class Location implements Serializable {

			/**
			 * Serialized together with the enclosing Event; as a static nested class it carries no
			 * reference to an outer instance.
			 */
			private static final long serialVersionUID = 1L;
			private String guid;
			private String name;
			private String city;
			private String addr;
			private boolean has_surprise;
			private boolean has_event;
			private boolean can_follow;
			/**
			 * The elements are StatusesListItemV2.Location.Category, so serializing this list
			 * requires that type to be serializable as well.
			 */
			private List<StatusesListItemV2.Location.Category> categories;

			public String getGuid() {
				return guid;
			}

			public void setGuid(String guid) {
				this.guid = guid;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getCity() {
				return city;
			}

			public void setCity(String city) {
				this.city = city;
			}

			public void setAddr(String addr) {
				this.addr = addr;
			}

			public void setHas_surprise(boolean has_surprise) {
				this.has_surprise = has_surprise;
			}

			public void setHas_event(boolean has_event) {
				this.has_event = has_event;
			}

			public void setCan_follow(boolean can_follow) {
				this.can_follow = can_follow;
			}

			public List<StatusesListItemV2.Location.Category> getCategories() {
				return categories;
			}

			public void setCategories(List<StatusesListItemV2.Location.Category> categories) {
				this.categories = categories;
			}
		}
	}
}
