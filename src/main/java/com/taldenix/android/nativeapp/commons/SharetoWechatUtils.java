/*
 * Turns a timeline event into a share message and starts a ShareToWechatTask to send it. toWeixin
 * builds the link from the event id and the title from the author name plus a type-specific
 * string. It then picks the image: the event photo's URL if it has one, otherwise imageUrl
 * together with the location guid. The WechatFunctions instance and the last started task are
 * static and shared by all calls. A new task starts only when ActivityUtil.checkTask returns false
 * for the stored task. doMixPanel calls track on each event in the list.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.ShareToWechatTask;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.model.EventsList;

import java.util.List;

public class SharetoWechatUtils {
	/**
	 * Replaced on every toWeixin call and handed to the task it starts.
	 */
	private static WechatFunctions wechat;
	/**
	 * The last task started; doShareToWeixin checks it before starting another.
	 */
	private static AsyncTask<Void, Void, Void> shareToWechatTask;

	private SharetoWechatUtils() {

	}

	/**
	 * share to wechat.
	 */
	public static void toWeixin(WechatFunctions.WX_SCENE_TYPE wechatFLag, Activity activity, EventsList.Event timeline, final String imageUrl) {
		// A null event shares nothing.
		if (null != timeline) {
			// The share link is fixed except for the event id appended as pid.
			final String url = "http://sharing.example/storylanding?pid=" + timeline.getId();
			String text = null;
			StringBuilder builder = new StringBuilder();
			String destinatedImage = imageUrl;
			String locationId = null;
			// Each branch starts with the author name from DataUtil.getAlternativeString on nick
			// and name. A type matching no branch leaves the title as an empty string.
			if (timeline.getType().equals(EventsType.CHECKIN.getValueString())) {
				builder.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				// Check-ins also name the location between the two resource strings.
				builder.append(activity.getString(R.string.text_at));
				builder.append(timeline.getLocation().getName());
				builder.append(activity.getString(R.string.text_check_in_header));
			} else if (timeline.getType().equals(EventsType.PHOTO.getValueString())) {
				builder.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				builder.append(activity.getString(R.string.text_upload_image));
			} else if (timeline.getType().equals(EventsType.SHOUT.getValueString())) {
				builder.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				builder.append(activity.getString(R.string.text_said));
			} else if (timeline.getType().equals(EventsType.TIP.getValueString())) {
				builder.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				builder.append(activity.getString(R.string.text_where_tip));
			} else if (timeline.getType().equals(EventsType.WITH.getValueString())) {
				builder.append(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
				builder.append(activity.getString(R.string.with_friends));
			}
			text = builder.toString();
			wechat = WechatFunctions.newInstance(activity);
			String body = timeline.getBody();

			// A photo URL takes precedence and leaves locationId null. The guid is used only when
			// there is no photo URL, and then the caller's imageUrl is kept.
			if (timeline.getPhoto() != null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
				destinatedImage = timeline.getPhoto().getUrl();
			} else if (timeline.getLocation() != null && !TextUtils.isEmpty(timeline.getLocation().getGuid())) {
				locationId = timeline.getLocation().getGuid();
			}

			// The built text is passed as the title and the event body as the message.
			doShareToWeixin(wechatFLag, url, destinatedImage, locationId, text, body, activity);
		}
	}

	private static void doShareToWeixin(WechatFunctions.WX_SCENE_TYPE wechatFLag, final String url, String imageUrl, String locationId, String title, String message, Activity activity) {
		// When checkTask returns true for the stored task, this share is dropped rather than
		// queued.
		if (!ActivityUtil.checkTask(shareToWechatTask)) {
			shareToWechatTask = new ShareToWechatTask(activity, wechat, wechatFLag, url, imageUrl, locationId, title, message).execute();
		}
	}

	/**
	 * Tracks in list order; a null list throws.
	 */
	public static void doMixPanel(Context context, List<MixPanelEvent> allDrawed) {
		for (MixPanelEvent e : allDrawed) {
			e.track(context);
		}
	}

	public static void doTD(List<TDFunctions> allDrawed) {

	}
}
