/*
 * Binds tagged faces to square avatar cells 35 dp wide, converted to pixels once in the
 * constructor. If an EventsTimelineAdapter is supplied, this adapter adds itself to that adapter's
 * sub-adapter list. Each cell loads the avatar URL chosen by getUri and stores its FaceRect as the
 * view's tag.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.FaceRect;

public class TagFaceImageAdapter extends BaseObservableListAdapter<FaceRect> {
	private LayoutInflater layoutInflater;
	private int height;

	public TagFaceImageAdapter(Context context,EventsTimelineAdapter ea) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		// Converts 35 dp to pixels for the current screen density; for example, a density of 2.0
		// gives 70 px.
		height = ViewUtil.dipToPx(context, 35);
		
		if (ea != null) {
			ea.getSubAdapters().add(this);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_user_image, null);
		}
		if (list.get(position) instanceof FaceRect) {
			FaceRect aTaggedFriend = (FaceRect)list.get(position);
			ImageView friendImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
			
			String userAvatar = getUri(aTaggedFriend);
			
			setCacheImage(friendImage, userAvatar, R.drawable.img_default_avatar);
			// New layout params on every bind force the fixed square size, whatever the layout
			// file declares.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
			friendImage.setLayoutParams(params);
			friendImage.setBackgroundResource(R.color.transparent);
			// Tagging the view with its FaceRect lets code that holds only the cell recover which
			// face it shows.
			convertView.setTag(aTaggedFriend);
		} else {
			return null;
		}

		return convertView;
	}

	@Override
	public String getUri(FaceRect aTag) {
		// The Taldenix friend's avatar is preferred, and the SNS friend's avatar is used when there
		// is none.
		if (aTag instanceof FaceRect) {
			String avatar = null;
			if(aTag.getFriendSearch().getTaldenixFriend()!=null){
				avatar = aTag.getFriendSearch().getTaldenixFriend().getAvatar();
			}else{
				avatar= aTag.getFriendSearch().getSnsFriend().getAvatar();
			}
			return avatar;
		}
		return null;
	}
}
