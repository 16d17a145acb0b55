/*
 * Enumerates feed event types, each with a numeric code and a string code, and lets each constant
 * build the BaseFeedEvent that renders it in an EventsTimelineAdapter. An incoming type is
 * resolved from either its string code or a numeric string, and getFeedEvent is then called on the
 * result. Only CHECKIN, SHOUT, FRIENDSHIP, PHOTO and WITH get dedicated event views; every other
 * constant, UNKNOWN included, yields an UnknownEvent.
 */
package com.taldenix.android.nativeapp.constant;

import android.text.TextUtils;

import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.adapter.feed.BaseFeedEvent;
import com.taldenix.android.adapter.feed.CheckEventV;
import com.taldenix.android.adapter.feed.FriendshipEvent;
import com.taldenix.android.adapter.feed.PhotoEventV;
import com.taldenix.android.adapter.feed.ShoutEventV;
import com.taldenix.android.adapter.feed.UnknownEvent;
import com.taldenix.android.adapter.feed.WithEvent;

public enum EventsType {
	CHECKIN(1,"checkin") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new CheckEventV(adapter);
		}
	},
	TIP(2,"tip") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	},
	SHOUT(3,"shout") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new ShoutEventV(adapter);
		}
	},
	FRIENDSHIP(4,"friendship") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new FriendshipEvent(adapter);
		}
	},
	SCHEDULE(5,"schedule") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			// 当Schedule类型的新鲜事出现的情况 我们需要显示无法识别的新鲜事
			return new UnknownEvent(adapter);
		}
	},
	FOLLOW(6,"follow") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	},
	PHOTO(7,"photo") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new PhotoEventV(adapter);
		}
	},
	VENUE_FOLLOW(8,"venue_follow") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	},
	PHOTO_TAG(9,"photo_tag") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	},
	VENUELIST_FAV(10,"venuelist_fav") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	},
	VENUELIST_ITEM_FAV(11,"venuelist_item_fav") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	},
	WITH(12,"with") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new WithEvent(adapter);
		}
	},
	/**
	 * UNKNOWN's code 10086 lies outside the 1 to 12 range of the others.
	 * toEventsTypeFromValueString falls back to it, but toEventsType only returns it for the
	 * literal string "10086".
	 */
	UNKNOWN(10086,"unknown") {
		public BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter) {
			return new UnknownEvent(adapter);
		}
	};
 
	/**
	 * value is the numeric code and valueString the string code; both are fixed per constant, and
	 * the lookups below scan them linearly.
	 */
	private final int value;
	private final String valueString;
	
	private EventsType(int value,String valueString) {
	    this.value = value;
	    this.valueString = valueString;
	}
	
	public int getValue() {
		return this.value;
	}
	public String getValueString(){
		return this.valueString;
	}

	/**
	 * Every constant supplies its own body, so a new constant must also implement this method, or
	 * the enum will not compile.
	 */
	public abstract BaseFeedEvent getFeedEvent(EventsTimelineAdapter adapter);
	
	/**
	 * Scans values() in order and returns the numeric code of the first constant whose string code
	 * matches, or 0 when none does; for example "photo" gives 7 and "like" gives 0. equals is
	 * called on the argument, so a null argument throws NullPointerException.
	 */
	public static int getValueByValueString(String valueString){
		for (EventsType _evnetsType : EventsType.values()) {
			if (valueString.equals(_evnetsType.valueString)) {
				return _evnetsType.value;
			}
		}
		return 0;
	}
	/**
	 * Here equals is called on the constant's string, so null simply matches nothing. The result
	 * then stays UNKNOWN instead of null, so callers always get a constant.
	 */
	public static EventsType toEventsTypeFromValueString(String valueString){
		EventsType eventsType = EventsType.UNKNOWN;
		for (EventsType _eventsType : EventsType.values()){
			if (_eventsType.valueString.equals(valueString)){
				eventsType = _eventsType;
				break;
			}
		}
		return eventsType;
	}
	/**
	 * Empty, null or non-digit input, including a minus sign, leaves type at 0, which no constant
	 * uses, so the method returns null. For example "7" yields PHOTO, while "abc" and "99" yield
	 * null, so callers must handle null. A digit string beyond the int range makes parseInt throw
	 * NumberFormatException.
	 */
	public static EventsType toEventsType(String value){
		int type = 0;
		if (!TextUtils.isEmpty(value)) {
			if (TextUtils.isDigitsOnly(value)) {
				type = Integer.parseInt(value);
			}
		}
		EventsType evnetsType = null;
		for (EventsType _evnetsType : EventsType.values()) {
			if (type == _evnetsType.value) {
				evnetsType = _evnetsType;
				break;
			}
		}
		return evnetsType;
	}
}
