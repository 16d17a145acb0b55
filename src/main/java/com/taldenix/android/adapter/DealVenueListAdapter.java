/*
 * Builds venue rows for deals: name, address, a category icon drawn as a glyph from an icon font
 * asset, an optional distance, and a recent check-in count shown only when it is positive. The
 * glyph is found by passing the first category's icon URL, built by getUri, to TypefaceUtil. The
 * context must be an Activity, which supplies the formatted check-in string.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.model.DealVenues;
import com.taldenix.android.nativeapp.model.VenueCategory;

public class DealVenueListAdapter extends BaseListAdapter<DealVenues.DealVenue> {
	private Activity activity;
	private LayoutInflater layoutInflater;
	private Typeface tf;

	public DealVenueListAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
		// The font asset is loaded once per adapter and shared by every row rather than read on
		// each getView call.
		tf = Typeface.createFromAsset(context.getAssets(), "jpicon.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// Only DealVenue items are bound, and for anything else convertView is returned unchanged.
		// A bound row is always newly inflated, so convertView is never reused.
		if (list.get(position) instanceof DealVenues.DealVenue) {
			convertView = layoutInflater.inflate(R.layout.list_item_venue_deal,
					null);

			TextView venueNameText = (TextView) convertView
					.findViewById(R.id.text_venue_name);
			TextView venueAddrText = (TextView) convertView
					.findViewById(R.id.text_venue_addr);
			TextView categoryImage = (TextView) convertView
					.findViewById(R.id.image_place);

			DealVenues.DealVenue dealVenue = (DealVenues.DealVenue)list.get(position);

			venueNameText.setText(dealVenue.getName());
			venueAddrText.setText(dealVenue.getAddr());
			categoryImage.setTypeface(tf);
			categoryImage.setText(TypefaceUtil.JPICON
					.findInTypeface(getUri(dealVenue)));

			TextView disTextView = (TextView) convertView
					.findViewById(R.id.dist_text);
			final ImageView disImageView = (ImageView) convertView
					.findViewById(R.id.dist_img);

			// The distance icon and text are shown and hidden together, as are the check-in views
			// below.
			if (TextUtils.isEmpty(String.valueOf(dealVenue.getDist()))) {
				disImageView.setVisibility(View.GONE);
				disTextView.setVisibility(View.GONE);
			} else {
				disImageView.setVisibility(View.VISIBLE);
				disTextView.setVisibility(View.VISIBLE);
				disTextView.setText(dealVenue.getDist());
			}

			ImageView numCheckinImg = (ImageView) convertView
					.findViewById(R.id.iv_been_here);
			TextView numCheckinTV = (TextView) convertView
					.findViewById(R.id.tv_been_here);

			// A count of zero or less hides the check-in icon and text; a count of 3 shows the
			// text_venue_recent_num string formatted with 3.
			if (dealVenue.getNum_checkin_users() > 0) {
				numCheckinImg.setVisibility(View.VISIBLE);
				numCheckinTV.setVisibility(View.VISIBLE);
				numCheckinTV.setText(activity.getString(R.string.text_venue_recent_num,
						dealVenue.getNum_checkin_users()));
			} else {
				numCheckinImg.setVisibility(View.GONE);
				numCheckinTV.setVisibility(View.GONE);
			}

			convertView.setTag(dealVenue);
		}
		
		
		return convertView;
	}
	
	/**
	 * Takes the icon of the first category in the venue's list, or returns null when that list is
	 * empty or the argument is not a DealVenue. An icon path that starts with a slash gets the
	 * static host prefixed, so "/x.png" becomes that host followed by "/x.png". Other values pass
	 * through unchanged.
	 */
	public String getUri(Object t) {
		String s = null;
		if (t instanceof DealVenues.DealVenue) {
			DealVenues.DealVenue dealVenue = (DealVenues.DealVenue)t;
			s =  (dealVenue.getVenueCategoryList().size()>0 ?((VenueCategory) dealVenue.getVenueCategoryList().get(0)).getIcon():null);
			if(s != null && s.startsWith("/")){
				s = "http://static.checkin-app.example" + s;
			}
		}
		
		return s;
	}
	
}
