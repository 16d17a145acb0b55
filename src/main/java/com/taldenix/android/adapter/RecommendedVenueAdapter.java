/*
 * Fills a row for each RecommendedVenue with its name, its b text and an image whose URL comes
 * from getUri. The image is loaded through the base class's setCacheImage, showing the loading120
 * placeholder meanwhile.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.RecommendedVenue;

public class RecommendedVenueAdapter extends BaseObservableListAdapter<RecommendedVenue>
{

	private LayoutInflater layoutInflater;

	public RecommendedVenueAdapter(Context context)
	{
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only one layout is used, so any recycled view can be refilled directly.
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.list_item_recommended_venue, null);

		ImageView venueImage = (ImageView) convertView.findViewById(R.id.image_venue);
		TextView venueNameText = (TextView) convertView.findViewById(R.id.text_venue_name);
		TextView venueBioText = (TextView) convertView.findViewById(R.id.text_venue_bio);
		RecommendedVenue recommendedVenue = list.get(position);

		String image = getUri(recommendedVenue);
		// The image address is the venue's own img value, unchanged; this adapter adds no size
		// parameters.
		setCacheImage(venueImage, image, R.drawable.loading120);

		venueNameText.setText(recommendedVenue.getName());
		venueBioText.setText(recommendedVenue.getB());

		convertView.setTag(recommendedVenue);

		return convertView;
	}

	@Override
	public String getUri(RecommendedVenue t)
	{
		return t.getImg();
	}

}
