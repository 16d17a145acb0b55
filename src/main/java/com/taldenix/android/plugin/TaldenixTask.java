/*
 * Runs three network-to-database jobs and reports each outcome through a broadcast Intent whose
 * boolean extra is keyed by the action string itself. Each job gets an APIAgent from ActivityUtil
 * and the authorization from PrefUtil, then calls one API method. The list jobs parse the JSON
 * reply and upsert each item through the FeedsDBUtil or FriendsDBUtil singleton, which must be
 * opened first. doShout posts a status and then runs doUpdateFeedList, so a successful shout sends
 * the feed-result broadcast before its own. Exceptions are caught inside each job and become a
 * false result rather than being rethrown.
 */
package com.taldenix.android.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.database.TaldenixDBHelper;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.plugin.database.FeedsDBUtil;
import com.taldenix.android.plugin.database.FriendsDBUtil;

import java.util.Date;
import java.util.List;

public class TaldenixTask {

	/**
	 * Set from the singletons on each update call and used only within that call.
	 */
	private FeedsDBUtil feedsDBUtil;
	private FriendsDBUtil friendDBUtil;
	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * A status longer than 300 characters is rejected without any network call and broadcasts
	 * false, while one of exactly 300 is sent. The feed refresh inside the try catches its own
	 * errors, so the shout reports true once the post call returns without throwing, even if the
	 * refresh failed.
	 */
	public void doShout(Context context, String status) {
		Intent BroadcastResult = new Intent("com.taldenix.android.intent.action.SHOUT_STATUS_RESULT");
		if (status.length() > 300) {
			BroadcastResult.putExtra("com.taldenix.android.intent.action.SHOUT_STATUS_RESULT",false);
		} else {
			try {
				APIAgent agent = ActivityUtil.getAgent(context);
				String resp = agent.doStatusesShot(PrefUtil.getAuthorization(context), status,null);
				logger.d(resp);
				// Pulls the feed again after posting, so the stored feed can include the new
				// shout; this sends its own UPDATE_FEED_RESULT broadcast first.
				doUpdateFeedList(context);
				BroadcastResult.putExtra("com.taldenix.android.intent.action.SHOUT_STATUS_RESULT",true);
			} catch (Exception e) {
				logger.e(e.toString(),e);
				BroadcastResult.putExtra("com.taldenix.android.intent.action.SHOUT_STATUS_RESULT",false);
			}
		}
		context.sendBroadcast(BroadcastResult);
	}

	public void doUpdateFeedList(Context context) {

		Intent BroadcastResult = new Intent("com.taldenix.android.intent.action.UPDATE_FEED_RESULT");

		try {
			APIAgent agent = ActivityUtil.getAgent(context);
			// The type filter is one string of ten EventsType values joined by commas, with no
			// trailing comma.
			String resp = agent.doEventsList(PrefUtil.getAuthorization(context), 1, 50, "", EventsType.CHECKIN.getValueString()+","+EventsType.TIP.getValueString()+","+EventsType.SHOUT.getValueString()+","+EventsType.SCHEDULE.getValueString()+","+EventsType.FOLLOW.getValueString()+","+EventsType.PHOTO.getValueString()+","
					+EventsType.VENUE_FOLLOW.getValueString()+","+EventsType.PHOTO_TAG.getValueString()+","+EventsType.VENUELIST_FAV.getValueString()+","+EventsType.VENUELIST_ITEM_FAV.getValueString(), 3, false);
			logger.d(resp);
			EventsList FeedList = JsonUtil.toEventsList(resp);
			feedsDBUtil = FeedsDBUtil.getInstance(context);
			// If the database cannot be opened, the loop is skipped, yet the broadcast below still
			// reports true.
			if (feedsDBUtil.open()) {
				// Each event is upserted by its id, so running the refresh again updates stored
				// rows instead of duplicating them. An exception on any event, such as one from a
				// null user, photo or location, ends the loop; rows saved before it stay, and the
				// broadcast reports false.
				for (EventsList.Event event: FeedList.getItems()) {
					// Creation time goes through DataUtil's local date-time string with 0 and then
					// becomes a long; it is stored as STATUS_TIME, which later orders the feed
					// read.
					long status_time = DataUtil.toLong(DataUtil
							.toLocalDateTimeString(event.getCreatedOn(), 0));
					logger.i("status time: "+new Date(status_time).toString());
					String user_name = DataUtil.getAlternativeString(event
							.getUser().getNick(), event.getUser().getName());
					ContentValues Values = new ContentValues();
					Values.put(TaldenixDBHelper.STATUS_ID, event.getId());
					Values.put(TaldenixDBHelper.STATUS_TIME, status_time);
					Values.put(TaldenixDBHelper.STATUS_CONTENT, event.getBody());
					Values.put(TaldenixDBHelper.STATUS_COMMENT_COUNT, event.getNumComments());
					Values.put(TaldenixDBHelper.STATUS_LIKE_COUNT, event.getNumLikes());
					Values.put(TaldenixDBHelper.STATUS_PICTURE_URL, event.getPhoto().getUrl());
					Values.put(TaldenixDBHelper.STATUS_TYPE, event.getType());
					// The event fields used here carry no coordinates, so both columns get the
					// literal "NO_VALUE".
					Values.put(TaldenixDBHelper.STATUS_LONGITUDE, "NO_VALUE");
					Values.put(TaldenixDBHelper.STATUS_LATITUDE, "NO_VALUE");
					Values.put(TaldenixDBHelper.STATUS_PLACE_NAME, event.getLocation().getName());
					Values.put(TaldenixDBHelper.USER_ID, event.getUser().getId());
					Values.put(TaldenixDBHelper.USER_NAME, user_name);
					Values.put(TaldenixDBHelper.USER_PHOTO_URL, event.getUser().getAvatar());

					feedsDBUtil.saveFeedsUpdate(Values);
				}
				
			}
			BroadcastResult.putExtra("com.taldenix.android.intent.action.UPDATE_FEED_RESULT", true);
		} catch (Exception e) {
			logger.e(e.getMessage(),e);
			BroadcastResult.putExtra("com.taldenix.android.intent.action.UPDATE_FEED_RESULT", false);
		}
		context.sendBroadcast(BroadcastResult);
	}

	public void doUpdateFriendList(Context context, int offset) {

		Intent BroadcastResult = new Intent("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST_RESULT");
		try {
			APIAgent agent =ActivityUtil.getAgent(context);
			// The signed-in user's id from preferences is sent as a string, and offset is passed
			// to the API unchanged.
			String resp =agent.doFriendsList(PrefUtil.getAuthorization(context), String.valueOf(PrefUtil.getUserId(context)), offset);
			logger.d(resp);
			
			List<User> FriendList = JsonUtil.toUserList(resp);
			friendDBUtil = FriendsDBUtil.getInstance(context);
			if (friendDBUtil.open()) {
				// Friends are upserted by USER_ID. The birthday is converted the same way as feed
				// times and stored as a long, while phone and last status get "NO_VALUE" and last
				// status time gets 0.
				for (User user : FriendList) {
					String user_name = DataUtil.getAlternativeString(user.getNick(), user.getName());
					long user_birthday = DataUtil.toLong(DataUtil.toLocalDateTimeString(user.getBirthday(), 0));
					logger.i("user birthday: "+new Date(user_birthday).toString());
					ContentValues Values = new ContentValues();
					Values.put(TaldenixDBHelper.USER_ID, user.getId());
					Values.put(TaldenixDBHelper.USER_NAME, user_name);
					Values.put(TaldenixDBHelper.USER_PHOTO_URL, user.getAvatar());
					Values.put(TaldenixDBHelper.USER_TEL, "NO_VALUE");
					Values.put(TaldenixDBHelper.USER_BIRTHDAY, user_birthday);
					Values.put(TaldenixDBHelper.USER_LAST_STATUS, "NO_VALUE");
					Values.put(TaldenixDBHelper.USER_LAST_STATUS_TIME, 0L);
					friendDBUtil.saveFriendsUpdate(Values);
				}
			}
			BroadcastResult.putExtra("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST_RESULT", true);
			BroadcastResult.putExtra("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST_RESULT_HAS_MORE", true);
		} catch (Exception e) {
			logger.e(e.toString());
			BroadcastResult.putExtra("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST_RESULT", false);
			BroadcastResult.putExtra("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST_RESULT_HAS_MORE", true);
		}
		
		context.sendBroadcast(BroadcastResult);
	}
}
