/*
 * Builds each row of a nearby-venue list. A row holds the venue name and address, a surprise
 * marker switched on for every row by setWithCoupon, the primary-category icon, and a vertical
 * stack of sub-rows for a loyalty card, badges or badge coupons, and the first check-in text
 * coupon. Each sub-row gets a listener from setOnClick. The listener starts either the offer
 * gallery or the loyalty card screen for a result, passing the venue and the adapter's source.
 * getUri and getPhotoUris give the base class the venue's category icon URL and the photo URLs of
 * its plain badges.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenix.android.LoyaltyCardActivity;
import com.taldenix.android.R;
import com.taldenix.android.SpecialOfferGalleryActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.constant.CouponType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VenueCouponNearbyAdapter extends BaseObservableListAdapter<CouponVenue> {
	/**
	 * Sent as the "source_name" extra in both intents that setOnClick can start.
	 */
	private Source source;
	/**
	 * Needed because the click handlers call startActivityForResult, which a plain Context does
	 * not offer.
	 */
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * One flag for the whole list, not per venue, so every row shows or hides the surprise marker
	 * together.
	 */
	private boolean hasCouponAll = false;

	public VenueCouponNearbyAdapter(Context context, Source source) {
		super(context);
		this.source = source;
		// The cast throws ClassCastException if the adapter is built from a non-Activity context.
		this.activity = (Activity) context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so the sub-rows added
		// below never pile up on a view from another position.
		View _venuesView = layoutInflater
				.inflate(R.layout.list_item_nearby_venue_coupon, null);
		TextView vVenuesName = (TextView) _venuesView
				.findViewById(R.id.text_venue_name);
		TextView vVenuesAddr = (TextView) _venuesView
				.findViewById(R.id.text_venue_addr);
		final CouponVenue _venueList = list.get(position);
		vVenuesName.setText(_venueList.getName());
		vVenuesAddr.setText(_venueList.getAddr());

		TextView vWithCoupon = (TextView) _venuesView
				.findViewById(R.id.img_withcoupon);

		// 有惊喜时
		if (hasCouponAll) {

			// 索尼惊喜
			if (CouponType.SONY.getValue().equals(_venueList.getCouponType())) {

				// A SONY coupon type gets its own background with the label cleared. Any other
				// type gets the generic surprise icon plus its text.
				vWithCoupon
						.setBackgroundResource(R.drawable.surprise_sony);
				vWithCoupon.setText("");
			} else {
				vWithCoupon
						.setBackgroundResource(R.drawable.ic_placelist_surprise);
				vWithCoupon.setText(R.string.text_icon_surprise);

			}
			vWithCoupon.setVisibility(TextView.VISIBLE);

		} else {
			vWithCoupon.setVisibility(TextView.GONE);
		}
		ImageView vTag = (ImageView) _venuesView.findViewById(R.id.image_place);
		// img_place is passed as the default for when getUri yields null, that is, when the venue
		// has no primary category.
		setCacheImage(vTag, getUri(_venueList), R.drawable.img_place);

		LinearLayout mLinearlayout = (LinearLayout) _venuesView
				.findViewById(R.id.list_view_coupons_list);
		mLinearlayout.setOrientation(LinearLayout.VERTICAL);

		// Set by any branch that adds a sub-row; if it stays false, the empty container is hidden
		// at the end.
		boolean isShow = false;

		// 会员卡
		if (_venueList.getLoyalty() != null) {
			isShow = true;
			View mRelativelayout = null;
			LayoutInflater inflater = LayoutInflater.from(activity);

			mRelativelayout = inflater.inflate(
					R.layout.list_item_item_nearby_venue_loyaltycard, null);
			mRelativelayout.setPadding(0, 5, 0, 5);
			ImageView img_badge = (ImageView) mRelativelayout
					.findViewById(R.id.img_badge);
			TextView title_detail = (TextView) mRelativelayout
					.findViewById(R.id.title_detail);
			LinearLayout click_layout = (LinearLayout) mRelativelayout
					.findViewById(R.id.click_layout);
			img_badge.setImageResource(R.drawable.img_adds_page_card_ico);
			// The title is the name and description joined by a full-width colon, for example
			// "Gold：10% off".
			title_detail.setText(_venueList.getLoyalty().getName() + "："
					+ _venueList.getLoyalty().getDescription());
			// Type 3 sends the click to LoyaltyCardActivity instead of the offer gallery.
			this.setOnClick(click_layout, _venueList, 3, _venueList
					.getLoyalty().getId());
			mLinearlayout.addView(mRelativelayout);

		}

		// 徽章
		for (BadgeOrigin vBadge : _venueList.getBadges()) {
			// A view is inflated for each badge but added only if one branch matches. Example: id
			// "12_3" takes the coupon branch; id "45" with coupon type 1 takes the badge branch;
			// id "45" with coupon type 3 adds nothing.
			View mRelativelayout = null;
			LayoutInflater inflater = LayoutInflater.from(activity);
			mRelativelayout = inflater.inflate(
					R.layout.list_item_item_nearby_venue_coupon, null);
			mRelativelayout.setPadding(0, 5, 0, 5);
			ImageView img_badge = (ImageView) mRelativelayout
					.findViewById(R.id.img_badge);
			TextView title_detail = (TextView) mRelativelayout
					.findViewById(R.id.title_detail);

			LinearLayout click_layout = (LinearLayout) mRelativelayout
					.findViewById(R.id.click_layout);

			// ID 含下划线的优惠券
			if (vBadge.getId().contains("_")) {
				isShow = true;

				// The icon is picked from the badge's type by ActivityUtil, not loaded from the
				// badge image.
				img_badge.setImageDrawable(ActivityUtil.getTaldenixCouponIcon(
						this.activity, vBadge.getType()));
				title_detail.setText(vBadge.getName() + "："
						+ vBadge.getDescription());
				// 1徽章,2优惠券
				this.setOnClick(click_layout, _venueList, 1, vBadge.getId());
				mLinearlayout.addView(mRelativelayout);

			} // 徽章优惠券
			else if (vBadge.getCouponType() != 3) {
				isShow = true;

				// false:没得到,true:得到了
				if (vBadge.getIsGot()) {
					// An earned badge shows its own cached image (default img_badge_def); an
					// unearned one shows the lock icon.
					setCacheImage(img_badge, vBadge.getImg(),
							R.drawable.img_badge_def);
				} else {

					img_badge.setImageResource(R.drawable.img_lockatindex);
				}

				title_detail.setText(vBadge.getName() + "："
						+ vBadge.getDescription());

				// 1徽章,2优惠券
				this.setOnClick(click_layout, _venueList, 1, vBadge.getId());
				mLinearlayout.addView(mRelativelayout);

			}

		}

		// 签到优惠券
		if (_venueList.getTextCoupons().size() > 0) {
			// Only the first text coupon is shown, however many the venue has. This sub-row's
			// click passes a null badge id.
			isShow = true;
			View mRelativelayout = null;
			LayoutInflater inflater = LayoutInflater.from(activity);
			mRelativelayout = inflater.inflate(
					R.layout.list_item_item_nearby_venue_coupon, null);
			mRelativelayout.setPadding(0, 5, 0, 5);
			ImageView img_badge = (ImageView) mRelativelayout
					.findViewById(R.id.img_badge);
			TextView title_detail = (TextView) mRelativelayout
					.findViewById(R.id.title_detail);
			img_badge.setImageResource(R.drawable.ic_jpcoupon_checkin);
			title_detail.setText(activity.getString(R.string.text_coupon_venue)+"："+_venueList.getTextCoupons().get(0));
			LinearLayout click_layout = (LinearLayout) mRelativelayout
					.findViewById(R.id.click_layout);
			// 1徽章,2优惠券
			this.setOnClick(click_layout, _venueList, 2, null);

			mLinearlayout.addView(mRelativelayout);
		}

		if (!isShow) {
			mLinearlayout.setVisibility(LinearLayout.GONE);

		}

		// The tag carries the bound CouponVenue, so code holding the view can get the venue back.
		_venuesView.setTag(_venueList);
		return _venuesView;
	}

	@Override
	public String getUri(CouponVenue t) {
		// Takes the icon of the first category whose isPrimary is 1 and prefixes the fixed static
		// host. Example: categories [secondary, primary with icon "/a.png"] give host + "/a.png".
		// With no primary category the result is null.
		String iconOriginal = null;
		List<VenueCategory> vCategories = t.getCategories();
		for (int vIndex = 0; vIndex < vCategories.size(); vIndex++) {
			if (vCategories.get(vIndex).getIsPrimary() == 1) {
				iconOriginal = vCategories.get(vIndex).getIcon();
				break;
			}
		}
		return iconOriginal != null ? ("http://static.venues.example" + iconOriginal)
				: null;
	}

	@Override
	public List<String> getPhotoUris(CouponVenue t) {
		// Collects image URLs of badges that take getView's badge branch: the id has no underscore
		// and the coupon type is not 3.
		if (t.getBadges().size() > 0) {
			List<String> uris = new ArrayList<String>();
			for (BadgeOrigin vBadge : t.getBadges()) {
				if ((!vBadge.getId().contains("_"))
						&& (vBadge.getCouponType() != 3)) {
					uris.add(vBadge.getImg());
				}
			}
			if (uris.size() > 0) {
				return uris;
			}
		}
		// Gives null rather than an empty list when there are no badges or all are filtered out.
		return null;
	}

	/**
	 * Changes only rows drawn after the call; it does not call notifyDataSetChanged itself.
	 */
	public void setWithCoupon(boolean b) {
		this.hasCouponAll = b;
	}

	/**
	 * 监听事件
	 */
	public void setOnClick(View view, final CouponVenue _venueList,
			final int surpriseType, final String badgeId) {
		view.setClickable(true);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 1徽章,2优惠券
				
				if(surpriseType!=3){
					// The pressed row is turned orange before launch; nothing in this class resets
					// it.
					view.setBackgroundResource(R.drawable.bg_corner_orange);
					Intent _intent = new Intent(activity,
							SpecialOfferGalleryActivity.class);
					_intent.putExtra("guid", _venueList.getGuid());
					_intent.putExtra("surprise_type", surpriseType);
					_intent.putExtra("badge_id", badgeId);
					// The full CouponVenue goes into the intent, so the type must be Serializable
					// or Parcelable for this putExtra call to compile.
					_intent.putExtra("coupon_venue", _venueList);
					_intent.putExtra("source_name", source);
					// The result returns to the hosting activity's onActivityResult under
					// BADGES_CHECK. Loyalty clicks use LOYALTY_CARD instead.
					activity.startActivityForResult(_intent,
							RequestCodeId.BADGES_CHECK);
				}else{
					view.setBackgroundResource(R.drawable.bg_corner_orange);
					Intent _intent = new Intent(activity, LoyaltyCardActivity.class);
					_intent.putExtra("guid", _venueList.getGuid());
					// The loyalty screen gets a Venue built from the CouponVenue, not the
					// CouponVenue itself.
					_intent.putExtra("venue", new Venue(_venueList));
					_intent.putExtra("source_name", source);
					activity.startActivityForResult(_intent, RequestCodeId.LOYALTY_CARD);					
				}

			}
		});
	}
}
