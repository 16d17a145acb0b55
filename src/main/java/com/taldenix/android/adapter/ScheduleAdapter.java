/*
 * Lists schedules as venue rows showing the location's name and address plus a category icon. The
 * icon is loaded through setCacheImage with a place drawable as placeholder, and getUri builds its
 * address from the location's primary category.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.Schedule;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.util.List;

public class ScheduleAdapter extends BaseObservableListAdapter<Schedule> {
	private LayoutInflater layoutInflater;

	public ScheduleAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so layout params declared on the XML root are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.list_item_venue, null);
		}
		TextView venueNameText = (TextView)convertView.findViewById(R.id.text_venue_name);
		TextView venueAddrText = (TextView)convertView.findViewById(R.id.text_venue_addr);
		Schedule schedule = list.get(position);
		venueNameText.setText(schedule.getLocation().getName());
		venueAddrText.setText(schedule.getLocation().getAddr());
		ImageView categoryImage = (ImageView)convertView.findViewById(R.id.image_place);
		setCacheImage(categoryImage, getUri(schedule), R.drawable.img_place);
		convertView.setTag(schedule);
		return convertView;
	}

	@Override
	public String getUri(Schedule t) {
		String icon = null;
		String iconOriginal = null;
		List<VenueCategory> categories = t.getLocation().getCategories();

		// Only the first category whose isPrimary equals 1 is used; any later primary entries are
		// ignored.
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getIsPrimary() == 1) {
				iconOriginal = categories.get(i).getIcon();
				break;
			}
		}

		// The icon path is appended to a fixed static host. With no primary category the method
		// returns null.
		if (iconOriginal != null) {
			icon = "http://static.venues.example" + iconOriginal;
		}

		return icon;
	}
}
