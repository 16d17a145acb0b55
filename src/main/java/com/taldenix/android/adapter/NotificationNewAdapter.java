/*
 * Binds notifications to list rows and shows an avatar only for friend requests. Each row's text
 * segments are coloured by read state and by whether they carry a link. The row text is built as
 * HTML from the notification's data segments and parsed into a styled span. getView, clear,
 * addAll, reSort and isEmpty are synchronized on the adapter, so a list update and a row bind
 * cannot run at the same time.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.constant.NotificationNewType;
import com.taldenix.android.nativeapp.model.NotificationNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationNewAdapter extends BaseObservableListAdapter<NotificationNew> {

	private Logger logger = Logger.getInstance(getClass());

	private Activity activity;
	private LayoutInflater layoutInflater;

	public NotificationNewAdapter(Context context) {
		super(context);
		this.activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A position past the end of the list yields a null view rather than an exception.
		if (list.size() > position) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item_notification_new, null);
			}

			LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			TextView post = (TextView) convertView.findViewById(R.id.text_notification_post);
			TextView createdOn = (TextView) convertView.findViewById(R.id.text_create_on_notification);
			ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);

			NotificationNew notification = list.get(position);
			NotificationNew.Link link = notification.getLink();
			if (link != null && (NotificationNewType.FRIEND_REQUEST.getName().equals(link.getType()))) {
				iv_avatar.setVisibility(View.VISIBLE);
				// The avatar URI comes from getUri, which is non-null only for friend requests
				// that have a user.
				setCacheImage(iv_avatar, getUri(notification), R.drawable.img_default_avatar);
			} else {
				iv_avatar.setVisibility(View.GONE);
				// Clears an image left over from a recycled row.
				iv_avatar.setImageResource(0);
			}
			
			// Status 1 is the read state; any other value gets the unread background and text
			// colours.
			if (notification.getStatus() == 1) {
				ll_item.setBackgroundResource(R.drawable.notification_selector_read);
				post.setText(toStringFromDataList(notification.getDatas(), true));
			} else {
				ll_item.setBackgroundResource(R.drawable.notification_selector_unread);
				post.setText(toStringFromDataList(notification.getDatas(), false));
			}

			createdOn.setText(ActivityUtil.toRelativeDateString(activity, notification.getCreatedOn()));

			view = convertView;
		}

		return view;
	}

	/**
	 * 拼接Datas
	 * 
	 * @param datas
	 * @param isRead
	 */
	private Spanned toStringFromDataList(List<NotificationNew.Data> datas, boolean isRead) {
		StringBuilder sb = new StringBuilder();
		for (NotificationNew.Data data : datas) {
			// Segments with an empty link value are plain text. They are wrapped in the read
			// colour when read and left in the default colour when unread. Segments with a link
			// always get the link colour.
			if (TextUtils.isEmpty(data.getLink().getValue())) {
				if (isRead) {
					sb.append("<font color='#959595'>");
					sb.append(data.getText());
					sb.append("</font>");
				} else {
					sb.append(data.getText());
				}
			} else {
				sb.append("<font color='#18A4DE'>");
				sb.append(data.getText());
				sb.append("</font>");
			}
		}

		// Html.fromHtml turns the font tags into colour spans.
		return Html.fromHtml(sb.toString());
	}

	@Override
	public String getUri(NotificationNew t) {
		if (t.getLink() != null && NotificationNewType.FRIEND_REQUEST.getName().equals(t.getLink().getType())
				&& t.getUser() != null) {
			logger.d("avatar:" + t.getLink().getValue());
			// Returns the user's avatar; the link value is only logged.
			return t.getUser().getAvatar();
		} else {
			return null;
		}

	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized boolean addAll(List<? extends NotificationNew> list) {
		return super.addAll(list);
	}

	public synchronized List<NotificationNew> reSort() {
		// Sorts a copy by NotificationNew's natural order; the adapter's own list keeps its order.
		List<NotificationNew> result = new ArrayList<NotificationNew>(list);
		Collections.sort(result);
		return result;
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}
}
