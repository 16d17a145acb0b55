/*
 * Fills a grid with small album thumbnails, one cell per photo. Each cell loads its image through
 * the click-to-download and cache helpers using the 120-size URL. setPhotoProgress uses the same
 * URL to record download progress back on the matching photo.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.UserPhoto;

public class UserAlbumGridAdapter extends BaseObservableListAdapter<UserPhoto.Item> {
	private LayoutInflater layoutInflater;
	
	public UserAlbumGridAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.grid_item_album, null);
		}

		ImageView checkinImage = (ImageView) convertView
				.findViewById(R.id.image_badge);
		
		final UserPhoto.Item item = list.get(position);

		checkinImage.setVisibility(View.VISIBLE);
		this.setImageClickDownload(checkinImage, this.getPhotoUri(item), 
				R.drawable.loading120, R.drawable.bg_broken_img_small, item.getPhoto());
		this.setCacheImage(checkinImage, this.getPhotoUri(item), 
				R.drawable.loading120, R.drawable.bg_broken_img_small,item.getPhoto().isRequired(), item.getPhoto().getProgress());

		return convertView;
	}

	@Override
	public String getUri(UserPhoto.Item t) {
		return null;
	}

	@Override
	public String getPhotoUri(UserPhoto.Item t) {
		// Must match the URL reported in DataPhotoProgress; a stored URL of "a.jpg" becomes
		// "a.jpg?size=120".
		return t.getPhoto().getUrl() + "?size=120";
	}

	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		// Only the first item with a matching URL is updated. A progress of -1 clears its required
		// flag.
		for (int i = 0; i < list.size(); i++) {
			UserPhoto.Item t = list.get(i);
			if (getPhotoUri(t) != null && getPhotoUri(t).equals(dpp.getImageUrl())) {
				t.getPhoto().setProgress(dpp.getProgress());
				if (dpp.getProgress() == -1) {
					t.getPhoto().setRequired(false);
				}
				break;
			}
		}

	}
	
}
