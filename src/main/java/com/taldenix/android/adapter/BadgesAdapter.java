/*
 * Shows badges in a grid. A badge not yet earned gets a fixed lock image, and an earned badge gets
 * its image through the base class cache. Each cell is tagged with its BadgeOrigin so click
 * handlers can read the badge back from the view.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.BadgeOrigin;

public class BadgesAdapter extends BaseObservableListAdapter<BadgeOrigin> {

	private LayoutInflater layoutInflater;
	
	public BadgesAdapter(Context context){
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, so both branches below set the image; a reused cell would
		// otherwise keep the previous badge's picture.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.grid_item_badge, null);
		}
		
		ImageView badgeImage = (ImageView) convertView.findViewById(R.id.image_badge);
		TextView badgeNameText = (TextView) convertView.findViewById(R.id.text_badge_name);
		
		BadgeOrigin badge = (BadgeOrigin) list.get(position);
		if (!badge.getIsGot()) {// 没有获得
			badgeImage.setImageResource(R.drawable.img_lockatindex);
		} else {
			String image = getUri(badge);
			// force=true adds the URL to the watched set, so a later download refreshes the grid.
			setCacheImage(badgeImage, image, R.drawable.img_badge_def, true);
		}
		badgeNameText.setText(badge.getName());
		convertView.setTag(badge);
		return convertView;
	}

	@Override
	public String getUri(BadgeOrigin t) {
		return t.getImg();
	}
}
