/*
 * Notification types with the string names that getName returns. The two static methods build
 * comma-separated type lists from these names.
 */
package com.taldenix.android.nativeapp.constant;

public enum NotificationNewType{
	
	USER("user"),
	STATUS("status"),
	LOCATION("location"),
	BADGE("badge"),
	TAG_REQUEST("tag_req"),
	ALINK("alink"),
	FRIEND_REQUEST("friend_follow"),
	VENUELIST("venuelist");
	
	private String name;
	
	private NotificationNewType(String name){
		this.name = name;
	}
	
	/**
	 * Appends each name in declaration order with a trailing comma, then drops the last character,
	 * giving "user,status,location,badge,tag_req,alink,friend_follow,venuelist". A new constant
	 * changes this string automatically.
	 */
	public static String toTypesForNewList(){
		StringBuilder sb = new StringBuilder();
		for (NotificationNewType type : NotificationNewType.values()) {
			sb.append(type.name).append(",");
		}
		return sb.substring(0, sb.length() - 1);
	}
	
	
	/**
	 * A fixed string without friend_follow and in a different order; it does not change when
	 * constants are added.
	 */
	public static String toTypesForList(){
		return "user,location,status,badge,tag_req,alink,venuelist";
	}
	
	public String getName(){
		return this.name;
	}
}
