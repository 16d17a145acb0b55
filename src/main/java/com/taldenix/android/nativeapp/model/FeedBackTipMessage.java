/*
 * Serializable reward message carrying one tip's details on top of Reward: its text and creation
 * time, like and comment counts and flags, like type, post and location ids, the tip author's id,
 * nick and avatar, and a fake marker. Every member is a plain field with a getter and setter;
 * nothing is derived or validated, and each value keeps its Java default until set.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.constant.LikeType;

import java.io.Serializable;

/**
 * 反馈得到的奖励消息的model
 */
public class FeedBackTipMessage extends Reward implements Serializable {
    /**
     * A fixed version id keeps earlier serialized messages readable after compatible field
     * changes; fields missing from an old stream load at their defaults.
     */
    private static final long serialVersionUID = 1L;
    
    /**tip的创建时间*/
    private String createdOn;
    /**tip的内容*/
    private String body;
    /**tip被like的次数*/
    private int numLike;
    /**当前登录用户是否like了此tip*/
    private boolean isLike;
    
    /**like的类型*/
    private LikeType like_type;
    
    /**tip的id*/
    private String postId;
    /**tip所在的地点的名称*/
    private String locationName;
    /**tip所在的地点的id*/
    private String locationGuid;
    
    /**tip被评论的数量*/
    private int numComment;
    
    /**当前登录用户是否评论了此tip*/
    private boolean hasComment;
    
    /**当前登录用户是否收藏了此tip*/
    private boolean isFavourite;
    
    /**
     * The tip author's identity, held as three separate strings rather than a User object; all are
     * null until set.
     */
    private String tipUserId;
    private String tipUserNick;
    private String tipUserAvatar;
    
    /**
     * False by default; only setFake changes it, and this class does not act on it.
     */
    private boolean isFake;

    /**
     * Accessor names keep the underscore of the like_type field.
     */
    public LikeType getLike_type() {
        return like_type;
    }

    public void setLike_type(LikeType like_type) {
        this.like_type = like_type;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getNumLike() {
        return numLike;
    }

    public void setNumLike(int numLike) {
        this.numLike = numLike;
    }
    
    /**
     * The like flag is written with setLike and read with isLike, dropping the is prefix from the
     * setter name.
     */
    public boolean isLike() {
        return isLike;
    }
    
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }
    
    
    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
    
    public void setLocationGuid(String locationGuid) {
        this.locationGuid = locationGuid;
    }
    
    public String getLocationGuid() {
        return locationGuid;
    }

    public void setNumComment(int numComment) {
        this.numComment = numComment;
    }

    public int getNumComment() {
        return numComment;
    }

    public boolean isHasComment() {
        return hasComment;
    }

    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    public String getTipUserId() {
        return tipUserId;
    }

    public void setTipUserId(String tipUserId) {
        this.tipUserId = tipUserId;
    }

    public String getTipUserNick() {
        return tipUserNick;
    }

    public void setTipUserNick(String tipUserNick) {
        this.tipUserNick = tipUserNick;
    }

    public String getTipUserAvatar() {
        return tipUserAvatar;
    }

    public void setTipUserAvatar(String tipUserAvatar) {
        this.tipUserAvatar = tipUserAvatar;
    }

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean isFake) {
        this.isFake = isFake;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
