/*
 * Shows a list of coupon items for one venue: badges first, then the venue's text coupons. The
 * data comes from intent extras when possible: a CouponVenue, or a badge list together with a
 * Venue. Otherwise it is fetched by a background multi-API request. Every path ends in
 * showExploreInfoAndTab, which fills the adapter and, when a surprise type is given, scrolls to
 * the matching item. The fields venue and listBadges are written either in onCreate or by the
 * task, and are then read on the UI thread. The exit receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.SpecialOfferCouponAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.Badge;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.BadgesListSerial;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONArray;

public class SpecialOfferGalleryActivity extends Activity {
	private ExitReceiver signOutReceiver;
	private TextView venueName;
	private TextView whereCoupon;
	private ListView specialCouponListView;
	private View loadingView;
	private AsyncTask<Void, Void, List<BadgeOrigin>> updateBadgeListTask;
	private Venue venue;
	private String venueId;
	private SpecialOfferCouponAdapter specialCouponAdapter;
	private final Logger logger = Logger.getInstance(getClass());
	private Source source;
	private List<BadgeOrigin> listBadges = null;
	private boolean isNearbyVenue = false;
	private BadgesListSerial badgesListSerial;
	private CouponVenue couponVenue;
	private int surpriseType;
	private String badgeId;
	private int selectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = Source.getSource(this);
		setContentView(R.layout.special_offer_gallery);
		// The receiver is registered at most once per instance; onDestroy unregisters it, so the
		// two calls must stay paired.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		Intent intentGot = getIntent();
		venueId = intentGot.getStringExtra("guid");

		// without a guid the venue id is passed as a nearby venue
		if (TextUtils.isEmpty(venueId)) {
			venueId = intentGot.getStringExtra("is_nearby_venue");
			// This flag makes showExploreInfoAndTab show a clickable venue name instead of putting
			// the name inside the where-coupon text.
			isNearbyVenue = true;
		}
		venue = (Venue) intentGot.getSerializableExtra("venue");
		badgesListSerial = (BadgesListSerial) intentGot.getSerializableExtra("badges_list");
		// 0 means no preselection; showExploreInfoAndTab handles 1 (badge matched by badge_id) and
		// 2 (text coupon).
		surpriseType = intentGot.getIntExtra("surprise_type", 0);
		badgeId = intentGot.getStringExtra("badge_id");
		couponVenue = (CouponVenue) intentGot.getSerializableExtra("coupon_venue");

		loadingView = findViewById(R.id.view_loading);
		whereCoupon = (TextView) findViewById(R.id.where_coupon_text);
		venueName = (TextView) findViewById(R.id.nearby_venuename_text);
		specialCouponListView = (ListView) findViewById(R.id.coupon_gallery);
		specialCouponListView.setSmoothScrollbarEnabled(true);
		specialCouponListView.setDivider(null); // remove the gap between every grid.

		specialCouponAdapter = new SpecialOfferCouponAdapter(this, venueId, source);

		specialCouponListView.setAdapter(specialCouponAdapter);

		// Precedence: a coupon_venue extra wins; a badges_list is used only when a venue came with
		// it; anything else triggers the network fetch.
		if (couponVenue != null) {
			listBadges = couponVenue.getBadges();
			venue = new Venue(couponVenue);
			showExploreInfoAndTab();
		} else {
			if (badgesListSerial != null && venue != null) {
				listBadges = badgesListSerial.getBadgeList();
				showExploreInfoAndTab();
			} else {
				doUpdateBadgeList();
			}
		}

		// Tracked on every onCreate, whichever data path was taken.
		MixPanelEvent event = new MixPanelEvent("Coupons Displayed");
		event.put("Venue ID", venueId);
		event.put("Source", source);
		event.track(getBaseContext());
	}

	private void doUpdateBadgeList() {
		// A new task is started only when ActivityUtil.checkTask returns false for the current
		// task reference.
		if (!ActivityUtil.checkTask(updateBadgeListTask)) {
			updateBadgeListTask = new UpdateBadgeListTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the adapter observer and the receiver are released here, mirroring their setup in
		// onCreate.
		specialCouponAdapter.removeObserver();
		unregisterReceiver(signOutReceiver);
	}

	private class UpdateBadgeListTask extends AsyncTask<Void, Void, List<BadgeOrigin>> {
		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread; it decides whether the
		 * result is used.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);

		}

		@Override
		protected List<BadgeOrigin> doInBackground(Void... objects) {
			List<BadgeOrigin> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(SpecialOfferGalleryActivity.this);
				// The venue==null flag goes into the request; the second result element is parsed
				// as a venue only in that same case.
				String jsonString = JsonUtil.specialOfferGalleryJsonArray(venueId, PrefUtil.getUserId(SpecialOfferGalleryActivity.this),venue==null);
				jsonString = agent.doMultiapi(PrefUtil.getAuthorization(SpecialOfferGalleryActivity.this), jsonString);
				JSONArray array = JsonUtil.toMultiapiResultJsonArray(jsonString);
				logger.d(jsonString);
				// Element 0 of the multi-API result always holds the badge list.
				result = JsonUtil.toBadgeList(array.getString(0));
				if (venue == null) {
					venue = JsonUtil.toVenue(array.getString(1));
				}
				response = ResponseMessage.getSuccessResponseMessage();
			}
			catch (Exception e) {
				// Any failure, including a missing array element, leaves result null and records
				// an error response.
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<BadgeOrigin> result) {
			// On failure listBadges stays unchanged and the error goes to
			// ActivityUtil.handleResponse.
			if (response.isSuccess()) {
				listBadges = result;
				showExploreInfoAndTab();
			}
			else {
				ActivityUtil.handleResponse(SpecialOfferGalleryActivity.this, response);
			}
			// The loading view is hidden on both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}

	private void showExploreInfoAndTab() {
		if (venue != null) {
			// Nearby venues get a clickable name that opens VenueSummaryActivity, and the where
			// text is formatted with an empty string.
			if (isNearbyVenue) {
				venueName.setVisibility(View.VISIBLE);
				venueName.setText(venue.getName());
				venueName.setClickable(true);
				venueName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SpecialOfferGalleryActivity.this, VenueSummaryActivity.class);
						intent.putExtra("guid", venue.getGuid());
						intent.putExtra("venue", venue);
						startActivityForResult(intent, 0);
					}

				});
				whereCoupon.setText(getString(R.string.where_coupon, ""));
			} else {
				venueName.setVisibility(View.GONE);
				whereCoupon.setText(getString(R.string.where_coupon, venue.getName()));
			}
		}

		specialCouponAdapter.setAddress(venue.getAddr());
		specialCouponAdapter.setVenueName(venue.getName());
		// Clearing first keeps repeated calls from duplicating items. Badges are added before text
		// coupons, so text coupon positions follow all badges.
		specialCouponAdapter.clear();
		specialCouponAdapter.addAll(listBadges);
		if (venue.getTextCoupons().size() > 0) {
			specialCouponAdapter.addAll(venue.getTextCoupons());
		}
		if (surpriseType != 0) {
			switch (surpriseType) {
				case 2:		// 文字优惠券
					// There is no break, so the last String item wins; for items [Badge, Badge,
					// "a", "b"] selectedPosition becomes 3.
					for (int i = 0; i < specialCouponAdapter.getCount(); i ++) {
						if (specialCouponAdapter.getItem(i) instanceof String) {
							selectedPosition = i;
						}
					}
					break;

				case 1:		// 徽章
					// The last badge whose id equals badgeId wins; if none matches,
					// selectedPosition keeps its earlier value, initially 0.
					for (int i = 0; i < specialCouponAdapter.getCount(); i ++) {
						if (specialCouponAdapter.getItem(i) instanceof Badge) {
							Badge badge = (Badge)specialCouponAdapter.getItem(i);
							if (badge.getId().equals(badgeId)) {
								selectedPosition = i;
							}
						}
					}
					break;
			}
			// The list is refreshed and scrolled only when a surprise type was given.
			specialCouponAdapter.notifyDataSetChanged();
			specialCouponListView.invalidateViews();
			specialCouponListView.setSelection(selectedPosition);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DialogId.LOADING:
				dialog = DialogFactory.createLoadingDialog(this);
				break;

			case DialogId.DIALOG_SPECIAL_ERROR:
				// Built from the current venue and the adapter's badge type at the moment the
				// dialog is first created.
				dialog = DialogFactory.createSpecialErrorDialog(this, venue, specialCouponAdapter.getBadgeType());
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the managed dialogs before saving state keeps them from being saved and
		// re-created with the activity.
		removeDialog(DialogId.LOADING);
		removeDialog(DialogId.DIALOG_SPECIAL_ERROR);

		super.onSaveInstanceState(outState);
	}

}
