/*
 * Shows location-based venue ads as images of fixed height whose width follows each ad's own
 * width-to-height ratio. The constructor turns two dimension resources into pixels once. getView
 * inflates a new row for every non-null item, sizes and pads its image, and loads the address from
 * getUri, which is the ad image address with a fixed query string appended. When the item at a
 * position is null, convertView is returned unchanged.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.LocationBasedVenueAd;

/**
 * The adapter is for display local venue ad items
 */
public class VenueAdAdapter extends BaseObservableListAdapter<LocationBasedVenueAd> {
    private LayoutInflater layoutInflater;
    /**
     * Kept as the application context; getView uses it only to look up the row height dimension.
     */
    private Context context;
    /**
     * Index of the first position, which gets the wider left padding.
     */
    private static final int AD_ITEM = 0;
    private static final String STYLE_TAG = "?style=1&size=480";

    /**
     * Pixel values computed once in the constructor and shared by every row's padding.
     */
    private int padding;
    private int uppderPadding;

    /**
     * constructor
     * 
     * @param context the context if using this adapter
     */
    public VenueAdAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.context = context.getApplicationContext();

        padding = ViewUtil.dipResourceToPx(context, R.dimen.small_padding_length);
        uppderPadding = ViewUtil.dipResourceToPx(context, R.dimen.tiny15_padding_length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (list.get(position) != null) {
            LocationBasedVenueAd adItem = list.get(position);
            if (adItem instanceof LocationBasedVenueAd) {
                LinearLayout.LayoutParams params;
                view = layoutInflater.inflate(R.layout.list_item_venue_ad, null);
                ImageView adImageView = (ImageView) view.findViewById(R.id.venue_ad_image_item);

                int height = ViewUtil.dipResourceToPx(context, R.dimen.minisite_height);

                // getSize holds width at index 0 and height at index 1. The non-zero checks keep
                // the division below from dividing by zero. Without a usable size, the image keeps
                // its layout's own size and padding.
                if (adItem.getSize() != null && adItem.getSize()[0] != 0 && adItem.getSize()[1] != 0) {
                    // The scale factor maps the ad's height to the row height. For example, with a
                    // row height of 200 px and a size of [300, 150], rate is 1.333 and width is
                    // 400; the int cast truncates any fraction.
                    float rate = (float) height / adItem.getSize()[1];
                    int width = (int) (adItem.getSize()[0] * rate);
                    params = new LinearLayout.LayoutParams(width, height);
                    adImageView.setLayoutParams(params);

                    // set padding for view
                    if (position == AD_ITEM) {
                        // The first item gets full left and half right padding. Top gets padding
                        // plus the upper amount and bottom loses it, so the total vertical padding
                        // stays 2 × padding; with padding 16 and upper 4, top is 20 and bottom is
                        // 12.
                        adImageView.setPadding(padding, padding + uppderPadding, padding / 2, padding - uppderPadding);
                    } else if (position >= getCount() - 1) { // last position
                        // The last item mirrors the first, with half left and full right padding.
                        // A single-item list matches the first branch instead.
                        adImageView.setPadding(padding / 2, padding + uppderPadding, padding, padding - uppderPadding);
                    } else {
                        // Middle items get half padding on both sides, so two neighbours together
                        // leave one full padding between images.
                        adImageView.setPadding(padding / 2, padding + uppderPadding, padding / 2,
                                padding - uppderPadding);
                    }
                }

                setCacheImage(adImageView, getUri(adItem), R.drawable.button_transparent_default);
            } else {
                return null;
            }
        }
        return view;
    }

    @Override
    public String getUri(LocationBasedVenueAd ad) {
        String uri = null;
        if (ad instanceof LocationBasedVenueAd) {
            uri = ad.getImg() + STYLE_TAG;
        }
        return uri;
    }
}
