/*
 * Binds each event in the inherited list to a grid cell with a 120-size photo thumbnail, loaded
 * through the inherited image helpers together with the photo's required flag and stored progress.
 * setPhotoProgress writes reported download progress back to the event whose thumbnail URL
 * matches.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.EventsList;

public class StoryAlbumGridAdapter extends BaseObservableListAdapter<EventsList.Event> {
	private LayoutInflater layoutInflater;

	public StoryAlbumGridAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.grid_item_album, null);
		}
		ImageView badge = (ImageView) convertView.findViewById(R.id.image_badge);
		EventsList.Event event = list.get(position);
		badge.setVisibility(View.VISIBLE);
		setImageClickDownload(badge, getPhotoUri(event), R.drawable.loading120, R.drawable.bg_broken_img_small, event.getPhoto());
		setCacheImage(badge, getPhotoUri(event), R.drawable.loading120, R.drawable.bg_broken_img_small, event.getPhoto().isRequired(), event.getPhoto()
				.getProgress());

		return convertView;
	}

	@Override
	public String getUri(EventsList.Event t) {
		return null;
	}

	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		// Only the first event with a matching URL is updated, and a progress of -1 also clears
		// the photo's required flag.
		for (int i = 0; i < list.size(); i++) {
			EventsList.Event evt = list.get(i);
			if (getPhotoUri(evt) == null || !getPhotoUri(evt).equals(dpp.getImageUrl())) {
				continue;
			} else {
				evt.getPhoto().setProgress(dpp.getProgress());
				if (dpp.getProgress() == -1) {
					evt.getPhoto().setRequired(false);
				}
				break;
			}
		}
	}

	@Override
	public String getPhotoUri(EventsList.Event t) {
		// A photo URL u becomes u?size=120. setPhotoProgress matches reported URLs against exactly
		// this string.
		return t.getPhoto().getUrl() + "?size=" + 120;
	}

}
