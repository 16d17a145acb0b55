/*
 * Lists mayor entries with a name, an address and an icon taken from the primary venue category.
 * getUri finds that category and joins a fixed host prefix to its icon path. getView fills the row
 * and passes that URI to setCacheImage, with a place image as the fallback resource. Rows are
 * reused whenever a convertView is supplied.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.Mayor;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.util.List;

public class MayorsAdapter extends BaseObservableListAdapter<Mayor> {

	private LayoutInflater layoutInflater;

	public MayorsAdapter(Context context) {
		super(context);

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public String getUri(Mayor mayor) {
		String iconUri = null;
		String iconUriPrefix;
		String iconUriSuffix = null;
		List<VenueCategory> categories = mayor.getCategories();
		// use the icon of the primary category
		for (int i = 0; i < categories.size(); i++) {
			if(categories.get(i).getIsPrimary() == 1 ) {
				iconUriSuffix = categories.get(i).getIcon();
				break;
			}
		}

		if (iconUriSuffix != null) {
			iconUriPrefix = "http://static.venues.example";

			// This is plain concatenation with no separator added, so the icon path must bring its
			// own leading slash.
			iconUri = iconUriPrefix + iconUriSuffix;
		}

		return iconUri;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_mayor, null);
		}

		TextView mayorNameText = (TextView) convertView
				.findViewById(R.id.text_mayor_name);
		TextView mayorAddrText = (TextView) convertView
				.findViewById(R.id.text_mayor_addr); 

		Mayor mayor = list.get(position);
		mayorNameText.setText(mayor.getName());
		mayorAddrText.setText(mayor.getAddr());

		ImageView categoryImage = (ImageView) convertView
				.findViewById(R.id.image_default_avatar);
		setCacheImage(categoryImage, getUri(mayor), R.drawable.img_place);

		return convertView;
	}
}
