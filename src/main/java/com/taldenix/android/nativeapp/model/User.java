/*
 * Holds one user's profile and per-viewer state: names, contact fields, several avatar strings,
 * activity counters, relationship flags, a badge list and nested ExtraInfo with its Email. Every
 * field is set independently through its own setter; no setter derives or checks another field, so
 * counters such as badgesNum or checkinNum are only as accurate as the values given. Serialization
 * writes the whole graph, so BadgeOrigin, ExtraInfo and Email must stay Serializable; with
 * serialVersionUID fixed at 1L, added or removed fields are not flagged by a version mismatch.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户。登录用户以JSON存于PrefUtil，读出时由JsonUtil转换为User
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String nick;
	/**
	 * sex is an int code returned unchanged by getSex; this class assigns its values no meaning.
	 */
	private int sex;
	/**
	 * email is a plain string kept apart from extraInfo's emailInfo; setting one does not update
	 * the other.
	 */
	private String email;
	private String mobile;
	private String city;
	private String bio;
	/**
	 * avatar, avatarLarge, avatarSmall and avatarThumb are separate strings; none falls back to
	 * another, so the getter for any size never set returns null even when other sizes are
	 * present.
	 */
	private String avatar;
	private String avatarLarge;
	private String avatarSmall;
	private String avatarThumb;
	/**
	 * The counters from points down to favoriteTipsNum default to 0 and are stored as given; no
	 * setter clamps negatives or checks them against other fields.
	 */
	private int points;
	private int friendsNum;
	private int travelNum;
	private int checkinNum;
	private int tipsNum;
	private int favoriteTipsNum;
	/**
	 * isFriend, isSubscribe and isFollowed have getters named isIsFriend, isIsSubscribe and
	 * isIsFollowed, so bean-style tools see properties named isFriend, isSubscribe and isFollowed.
	 */
	private boolean isFriend;
	private boolean isSubscribe;
	/**
	 * createdOn and the other date-like fields (nickModifiedOn, birthday, lastCheckinDate,
	 * modifiedOn) are raw strings; nothing here parses, validates or orders them.
	 */
	private String createdOn;
	private String status;
	/**
	 * badges and badgesNum are set separately; setBadges does not update badgesNum, so the list
	 * size and the count can differ.
	 */
	private List<BadgeOrigin> badges;
	private int checkinTimes;
	private int type;
	private String permanentName;
	private boolean isFollowed;
	private int mayorNum;
	private int badgesNum;
	private String nickModifiedOn;
	private String birthday;
	/**
	 * relationship is an int code stored and returned unchanged; its values are not interpreted
	 * here.
	 */
	private int relationship;
	private String website;
	/**
	 * heInvited and iInvited are independent flags with their own setters; both may be true at
	 * once.
	 */
	private boolean heInvited;
	/**
	 * isiInvited and setiInvited keep the lower-case i, giving the bean property "iInvited".
	 */
	private boolean iInvited;
	private boolean showGuide;
	private boolean is_new;
	private int num_checkin_dates;
	private String location;
	private int numCheckinPlaces;
	/**
	 * completeness is a double that defaults to 0.0; no range is enforced, so any value passed to
	 * setCompleteness is kept.
	 */
	private double completeness;
	/**
	 * Null until setExtraInfo runs, so chaining getExtraInfo() into one of its getters throws
	 * NullPointerException for a user without extra info.
	 */
	private ExtraInfo extraInfo;
	private String sourceName;
	private int be_showed_together;
	private int contrib;
	private int flag;
	private int followers_num;
	private int great_tip_num;
	private String lastCheckinDate;
	private String lastIp;
	private String modifiedOn;
	/**
	 * likeType here is a plain int, unlike the LikeType field in UserPhoto.Item; this code never
	 * converts between the two.
	 */
	private int likeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getFriendsNum() {
		return friendsNum;
	}

	public void setFriendsNum(int friendsNum) {
		this.friendsNum = friendsNum;
	}

	public void setTravelNum(int travelNum) {
		this.travelNum = travelNum;
	}

	public int getCheckinNum() {
		return checkinNum;
	}

	public void setCheckinNum(int checkinNum) {
		this.checkinNum = checkinNum;
	}

	public int getTipsNum() {
		return tipsNum;
	}

	public void setTipsNum(int tipsNum) {
		this.tipsNum = tipsNum;
	}

	public void setFavoriteTipsNum(int favoriteTipsNum) {
		this.favoriteTipsNum = favoriteTipsNum;
	}

	public boolean isIsFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(boolean isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBadges(List<BadgeOrigin> badges) {
		this.badges = badges;
	}

	public void setCheckinTimes(int checkinTimes) {
		this.checkinTimes = checkinTimes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPermanentName(String permanentName) {
		this.permanentName = permanentName;
	}

	public boolean isIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	public int getMayorNum() {
		return mayorNum;
	}

	public void setMayorNum(int mayorNum) {
		this.mayorNum = mayorNum;
	}

	public int getBadgesNum() {
		return badgesNum;
	}

	public void setBadgesNum(int badgesNum) {
		this.badgesNum = badgesNum;
	}

	public String getNickModifiedOn() {
		return nickModifiedOn;
	}

	public void setNickModifiedOn(String nickModifiedOn) {
		this.nickModifiedOn = nickModifiedOn;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isHeInvited() {
		return heInvited;
	}

	public void setHeInvited(boolean heInvited) {
		this.heInvited = heInvited;
	}

	public boolean isiInvited() {
		return iInvited;
	}

	public void setiInvited(boolean iInvited) {
		this.iInvited = iInvited;
	}

	public void setShowGuide(boolean showGuide) {
		this.showGuide = showGuide;
	}

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public int getNum_checkin_dates() {
		return num_checkin_dates;
	}

	public void setNum_checkin_dates(int num_checkin_dates) {
		this.num_checkin_dates = num_checkin_dates;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getNumCheckinPlaces() {
		return numCheckinPlaces;
	}

	public void setNumCheckinPlaces(int numCheckinPlaces) {
		this.numCheckinPlaces = numCheckinPlaces;
	}

	public double getCompleteness() {
		return completeness;
	}

	public void setCompleteness(double completeness) {
		this.completeness = completeness;
	}

	public ExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setBe_showed_together(int be_showed_together) {
		this.be_showed_together = be_showed_together;
	}

	public void setContrib(int contrib) {
		this.contrib = contrib;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setFollowers_num(int followers_num) {
		this.followers_num = followers_num;
	}

	public void setGreat_tip_num(int great_tip_num) {
		this.great_tip_num = great_tip_num;
	}

	public void setLastCheckinDate(String lastCheckinDate) {
		this.lastCheckinDate = lastCheckinDate;
	}

	public void setLastIp(String lastIp) {
		this.lastIp = lastIp;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public int getLikeType() {
		return likeType;
	}

	public void setLikeType(int likeType) {
		this.likeType = likeType;
	}

	/**
	 * 用户的扩展资料
	 */
	public static class ExtraInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String company;
		private String hometown;
		/**
		 * msn, qq and the other ExtraInfo strings are stored as given with no format checks and
		 * default to null.
		 */
		private String msn;
		private String qq;
		private String realname;
		private String school;
		private String vocation;
		/**
		 * Email is declared in User, not in ExtraInfo, so outside code names it User.Email; it
		 * must stay Serializable or serializing a User with extra info fails.
		 */
		private Email emailInfo;

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getHometown() {
			return hometown;
		}

		public void setHometown(String hometown) {
			this.hometown = hometown;
		}

		public String getMsn() {
			return msn;
		}

		public void setMsn(String msn) {
			this.msn = msn;
		}

		public String getQq() {
			return qq;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getSchool() {
			return school;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public String getVocation() {
			return vocation;
		}

		public void setVocation(String vocation) {
			this.vocation = vocation;
		}

		public Email getEmailInfo() {
			return emailInfo;
		}

		public void setEmailInfo(Email emailInfo) {
			this.emailInfo = emailInfo;
		}
	}

	/**
	 * 用户的邮箱及其激活状态
	 */
	public static class Email implements Serializable {
		private static final long serialVersionUID = 1L;
		private String address;
		/**
		 * isActived is an int, not a boolean; getIsActived returns the stored number unchanged,
		 * and this class defines no meaning for its values.
		 */
		private int isActived;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public int getIsActived() {
			return isActived;
		}

		public void setIsActived(int isActived) {
			this.isActived = isActived;
		}
	}
}
