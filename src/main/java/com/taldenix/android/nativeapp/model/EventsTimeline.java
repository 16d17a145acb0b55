/*
 * Serializable record of one timeline event: a type code and display name, a creation time kept as
 * text, an id, sender and receiver user ids, a privacy flag and an optional nested Remark. Remark
 * flattens the event's details into one object: the acting user, a followed user, a location, a
 * post with its like and comment counts, and a Photo. Its getUser and getFollowUser methods
 * assemble User objects from those flat fields on each call. Every field starts at its Java
 * default (null, 0, 0.0 or false) until a setter runs, and no setter checks its input.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * Getters return the stored references and setters replace them; nothing is copied or validated on
 * the way in or out.
 */
public class EventsTimeline implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read streams written before compatible
     * field changes; fields missing from an old stream come back at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Free-form strings; nothing here restricts type to known values or keeps typeName consistent
     * with it, so callers must do that themselves.
     */
    private String type;
    private String typeName;
    /**
     * Held as an unparsed String, so its format is whatever the setter received.
     */
    private String createOn;
    /**
     * Null until setRemark is called; callers must check it before reading event details.
     */
    private Remark remark;
    /**
     * The event id and the two user ids below are plain strings with no format check; any of them
     * may be null.
     */
    private String id;
    private String fromUserId;
    private String toUserId;
    /**
     * Defaults to false, so isPrivate() returns false until setPrivate(true) is called.
     */
    private boolean isPrivate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public Remark getRemark() {
        return remark;
    }

    public void setRemark(Remark remark) {
        this.remark = remark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    /**
     * Boolean accessors use the set/is pattern without the field's prefix, so JavaBeans
     * introspection names this property private rather than isPrivate.
     */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Static, so it can be created without an EventsTimeline; it must be Serializable because
     * serializing an EventsTimeline with a non-null remark writes this object too.
     */
    public static class Remark implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Location fields for the place tied to the event; all are strings except the two
         * coordinates.
         */
        private String locationCity;
        private String locationType;
        private String locationName;
        private String userId;
        private String userAvatarThumb;
        private String locationTel;
        /**
         * Both coordinates default to 0.0, so an unset location cannot be told apart from one at
         * latitude 0, longitude 0.
         */
        private double locationLon;
        private double locationLat;

        /**
         * Fields of the second, followed user; getFollowUser copies six of them (id, name, nick
         * and three avatar sizes) into a User.
         */
        private String userFollowId;
        private String userFollowName;
        private String userFollowNick;
        private String userFollowAvatar;
        private String userFollowAvatarThumb;
        private String userFollowAvatarSmall;
        /**
         * Not copied by getFollowUser, so callers needing it must read it through
         * getUserFollowType.
         */
        private int userFollowType;
        private String userName;
        private String userNick;

        private String userAvatar;
        private String userAvatarSmall;

        private String locationMayorId;
        private String locationGuid;
        private String locationCreatedOn;
        private String locationModifiedOn;
        private String locationAddress;

        /**
         * Exposed as getIsGroup/setIsGroup rather than the is-form used by the other booleans
         * here.
         */
        private boolean isGroup;
        private boolean isLiking;

        /**
         * Post fields: postFavorite and postCommentCount are counts defaulting to 0, while
         * postIsFavorite is a flag read through isPostIsFavorite.
         */
        private String postId;
        private String postBody;
        private int postFavorite;
        private boolean postIsFavorite;
        private int postCommentCount;

        /**
         * Null until setPhoto; if the Photo type is not Serializable, serializing a Remark holding
         * one throws NotSerializableException.
         */
        private Photo photo;

        /**
         * Read through isTipGreat and set through setTipGreat; false by default.
         */
        private boolean isTipGreat;

        /**
         * Accessors are setPNumLikes/getPNumLikes and setPIsLike/isPIsLike, with the P
         * capitalised.
         */
        private int pNumLikes;
        private boolean pIsLike;

        public String getUserFollowAvatarSmall() {
            return userFollowAvatarSmall;
        }

        public void setUserFollowAvatarSmall(String userFollowAvatarSmall) {
            this.userFollowAvatarSmall = userFollowAvatarSmall;
        }

        public String getUserFollowAvatar() {
            return userFollowAvatar;
        }

        public void setUserFollowAvatar(String userFollowAvatar) {
            this.userFollowAvatar = userFollowAvatar;
        }

        public String getUserFollowAvatarThumb() {
            return userFollowAvatarThumb;
        }

        public void setUserFollowAvatarThumb(String userFollowAvatarThumb) {
            this.userFollowAvatarThumb = userFollowAvatarThumb;
        }

        public String getUserFollowId() {
            return userFollowId;
        }

        public void setUserFollowId(String userFollowId) {
            this.userFollowId = userFollowId;
        }

        public String getUserFollowNick() {
            return userFollowNick;
        }

        public void setUserFollowNick(String userFollowNick) {
            this.userFollowNick = userFollowNick;
        }

        public int getUserFollowType() {
            return userFollowType;
        }

        public void setUserFollowType(int userFollowType) {
            this.userFollowType = userFollowType;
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

        public String getLocationCity() {
            return locationCity;
        }

        public void setLocationCity(String locationCity) {
            this.locationCity = locationCity;
        }

        public String getLocationTel() {
            return locationTel;
        }

        public void setLocationTel(String locationTel) {
            this.locationTel = locationTel;
        }

        public String getLocationMayorId() {
            return locationMayorId;
        }

        public void setLocationMayorId(String locationMayorId) {
            this.locationMayorId = locationMayorId;
        }

        public double getLocationLon() {
            return locationLon;
        }

        public void setLocationLon(double locationLon) {
            this.locationLon = locationLon;
        }

        public double getLocationLat() {
            return locationLat;
        }

        public void setLocationLat(double locationLat) {
            this.locationLat = locationLat;
        }

        public String getLocationCreatedOn() {
            return locationCreatedOn;
        }

        public void setLocationCreatedOn(String locationCreatedOn) {
            this.locationCreatedOn = locationCreatedOn;
        }

        public String getLocationModifiedOn() {
            return locationModifiedOn;
        }

        public void setLocationModifiedOn(String locationModifiedOn) {
            this.locationModifiedOn = locationModifiedOn;
        }

        public String getLocationAddress() {
            return locationAddress;
        }

        public void setLocationAddress(String locationAddress) {
            this.locationAddress = locationAddress;
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public boolean getIsGroup() {
            return isGroup;
        }

        public void setIsGroup(boolean isGroup) {
            this.isGroup = isGroup;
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

        public int getPostFavorite() {
            return postFavorite;
        }

        public void setPostFavorite(int postFavorite) {
            this.postFavorite = postFavorite;
        }

        public boolean isPostIsFavorite() {
            return postIsFavorite;
        }

        public void setPostIsFavorite(boolean postIsFavorite) {
            this.postIsFavorite = postIsFavorite;
        }

        public int getPostCommentCount() {
            return postCommentCount;
        }

        public void setPostCommentCount(int postCommentCount) {
            this.postCommentCount = postCommentCount;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public Photo getPhoto() {
            return photo;
        }

        /**
         * Builds a new User on every call from the six acting-user fields; location, post and
         * follow fields are left out, and null fields stay null on the User. Two calls return
         * distinct objects.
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

        /**
         * Mirrors getUser but reads the userFollow fields, including userFollowName, whose
         * accessors sit at the end of this class.
         */
        public User getFollowUser() {
            User user = new User();
            user.setId(userFollowId);
            user.setAvatar(userFollowAvatar);
            user.setAvatarSmall(userFollowAvatarSmall);
            user.setAvatarThumb(userFollowAvatarThumb);
            user.setName(userFollowName);
            user.setNick(userFollowNick);
            return user;
        }

        public void setTipGreat(boolean isTipGreat) {
            this.isTipGreat = isTipGreat;
        }

        public boolean isTipGreat() {
            return isTipGreat;
        }

        public void setPNumLikes(int pNumLikes) {
            this.pNumLikes = pNumLikes;
        }

        public int getPNumLikes() {
            return pNumLikes;
        }

        public void setPIsLike(boolean pIsLike) {
            this.pIsLike = pIsLike;
        }

        public boolean isPIsLike() {
            return pIsLike;
        }

        public void setUserFollowName(String userFollowName) {
            this.userFollowName = userFollowName;
        }

        public String getUserFollowName() {
            return userFollowName;
        }

        /**
         * The isLiking field is exposed as setLiking/isLiking, following the outer class's
         * isPrivate pattern.
         */
        public void setLiking(boolean isLiking) {
            this.isLiking = isLiking;
        }

        public boolean isLiking() {
            return isLiking;
        }
    }
}
