/*
 * Builds rows for a mixed list in which Integer entries are layout resource IDs inflated as they
 * are and Venue entries become list_item_venue_search rows. A venue row shows name, address, the
 * weekly visit count, coupon, event, promo and loyalty badges, a category glyph, the user's own
 * check-in state, distance, current check-ins and the recent visitor count. The category glyph
 * comes from getIconUri, and TypefaceUtil.JPICON turns it into text drawn with the jpicon.ttf font
 * loaded once in the constructor. Entries of any other type get convertView back unchanged.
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
import com.taldenix.android.nativeapp.constant.CouponType;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.util.List;

/**
 * The list item adapter, which prepares the data for venue list views
 */
public class VenueAdapter extends BaseListAdapter<Object> {
    /**
     * The constructor casts the context, so it must be an Activity; any other Context throws
     * ClassCastException. It is used only to format the count strings.
     */
    private Activity activity;
    /**
     * Loaded from assets once and shared by the category glyph of every row.
     */
    private Typeface tf;
    private LayoutInflater layoutInflater;

    /**
     * constructor
     * 
     * @param context the context if using this adapter
     */
    public VenueAdapter(Context context) {
        super(context);
        activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
        tf = Typeface.createFromAsset(context.getAssets(), "jpicon.ttf");
    }

    /**
     * Returns null for non-Venue items and for venues with no categories. Otherwise it returns the
     * first category's icon, and a path beginning with "/" gets a fixed static host in front, so
     * "/icons/a.png" becomes an absolute address while absolute addresses pass through unchanged.
     */
    public String getIconUri(Object item) {
        String iconUri = null;
        if (item instanceof Venue) {
            Venue venue = (Venue) item;
            List<VenueCategory> categories = venue.getCategories();
            if (categories.size() > 0) {
                VenueCategory category = categories.get(0);
                iconUri = category.getIcon();
            }
            // The null check is needed because a category may have no icon.
            if ((iconUri != null) && iconUri.startsWith("/")) {
                iconUri = "http://static.example" + iconUri;
            }
        }
        return iconUri;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Integer entries are layout IDs: each call inflates that layout fresh and binds no data
        // to it.
        if (list.get(position) instanceof Integer) {
            view = layoutInflater.inflate((int) (Integer) list.get(position), null);
        } else if (list.get(position) instanceof Venue) {
            // Venue rows are inflated anew on every call and never reuse convertView, so nothing
            // from an earlier venue carries over.
            view = layoutInflater.inflate(R.layout.list_item_venue_search, null);
            TextView venueNameText = (TextView) view.findViewById(R.id.text_venue_name);
            TextView venueAddrText = (TextView) view.findViewById(R.id.text_venue_addr);
            TextView venueCameInAWeekTextView = (TextView) view.findViewById(R.id.text_come_in_a_week);
            Venue venue = (Venue) list.get(position);
            venueNameText.setText(venue.getName());
            venueAddrText.setText(venue.getAddr());

            // Each optional element below is explicitly shown or set to GONE, so that it takes no
            // space when its data is absent.
            if (venue.getNumCheckinsWeek() > 0) {
                venueCameInAWeekTextView.setVisibility(View.VISIBLE);
                venueCameInAWeekTextView.setText(activity.getString(R.string.text_discover_come_in_a_week,
                        venue.getNumCheckinsWeek()));
            } else {
                venueCameInAWeekTextView.setVisibility(View.GONE);
            }

            // show coupon icon
            TextView withCouponImg = (TextView) view.findViewById(R.id.img_withcoupon);
            if (venue.isHasJingxi()) {
                // The constant comes first in equals, so a null coupon type falls to the generic
                // surprise badge instead of throwing. The matching type gets a dedicated
                // background with its text cleared.
                if (CouponType.SONY.getValue().equals(venue.getCouponType())) {
                    withCouponImg.setBackgroundResource(R.drawable.surprise_sony);
                    withCouponImg.setText("");
                } else {
                    withCouponImg.setBackgroundResource(R.drawable.ic_placelist_surprise);
                    withCouponImg.setText(R.string.text_icon_surprise);
                }
                withCouponImg.setVisibility(View.VISIBLE);
            } else {
                withCouponImg.setVisibility(View.GONE);
            }

            // show event icon
            TextView withEventImg = (TextView) view.findViewById(R.id.img_withevent);
            if (venue.isHasTaldenixEvent()) {
                withEventImg.setVisibility(View.VISIBLE);
            } else {
                withEventImg.setVisibility(View.GONE);
            }

            // show promo icon
            TextView withMinsiteTV = (TextView) view.findViewById(R.id.img_with_mini_site);
            if (venue.isHasPromo()) {
                withMinsiteTV.setVisibility(View.VISIBLE);
            } else {
                withMinsiteTV.setVisibility(View.GONE);
            }

            // show has loyalty
            TextView withLoyaltyImg = (TextView) view.findViewById(R.id.img_withloyalty);
            if (venue.isHasLoyalty()) {
                withLoyaltyImg.setVisibility(View.VISIBLE);
            } else {
                withLoyaltyImg.setVisibility(View.GONE);
            }

            // set the category icon
            TextView categoryImage = (TextView) view.findViewById(R.id.image_place);
            // The typeface must be in place for the string from findInTypeface to show as a jpicon
            // glyph.
            categoryImage.setTypeface(tf);
            String iconUri = getIconUri(venue);
            categoryImage.setText(TypefaceUtil.JPICON.findInTypeface(iconUri));

            // show the check in status
            ImageView stateImageView = (ImageView) view.findViewById(R.id.img_state);
            // Visited takes precedence: a venue with the user's check-ins shows the visited icon
            // even if it is also scheduled.
            if (venue.getNumMyCheckins() > 0) {
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.ic_placelist_visited);
            } else if (venue.isHasMySchedule()) {
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.ic_placelist_planned);
            } else {
                stateImageView.setVisibility(View.GONE);
            }

            // distance
            TextView distTextView = (TextView) view.findViewById(R.id.dist_text);
            ImageView distImageView = (ImageView) view.findViewById(R.id.dist_img);
            // TextUtils.isEmpty treats null and "" alike, hiding both the distance icon and its
            // text.
            if (TextUtils.isEmpty(venue.getDist())) {
                distImageView.setVisibility(View.GONE);
                distTextView.setVisibility(View.GONE);
            } else {
                distImageView.setVisibility(View.VISIBLE);
                distTextView.setVisibility(View.VISIBLE);
                distTextView.setText(venue.getDist());
            }

            // herenow
            ImageView herenowImageView = (ImageView) view.findViewById(R.id.img_herenow);
            TextView herenowTextView = (TextView) view.findViewById(R.id.now_checkins);
            // Only a count of exactly zero hides the "here now" pair; any other value is formatted
            // into the string.
            if (venue.getNumCheckinNow() == 0) {
                herenowImageView.setVisibility(View.GONE);
                herenowTextView.setVisibility(View.GONE);
            } else {
                herenowImageView.setVisibility(View.VISIBLE);
                herenowTextView.setVisibility(View.VISIBLE);
                herenowTextView.setText(activity.getString(R.string.text_now_checks, venue.getNumCheckinNow()));
            }

            // recent users of this venue
            ImageView numCheckinImg = (ImageView) view.findViewById(R.id.iv_been_here);
            TextView numCheckinTV = (TextView) view.findViewById(R.id.tv_been_here);
            if (venue.getNumCheckinUsers() > 0) {
                numCheckinImg.setVisibility(View.VISIBLE);
                numCheckinTV.setVisibility(View.VISIBLE);
                numCheckinTV.setText(activity.getString(R.string.text_venue_recent_num, venue.getNumCheckinUsers()));
            } else {
                numCheckinImg.setVisibility(View.GONE);
                numCheckinTV.setVisibility(View.GONE);
            }

            // Lets code that holds the row get back the venue bound to it.
            view.setTag(venue);
        }
        return view;
    }
}
