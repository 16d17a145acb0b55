/*
 * Shows a paged list of nearby venues with coupons, filled either from a CouponVenueSet passed in
 * the intent or by querying the API with the stored latitude, longitude and a search distance.
 * doUpdate and doMore share the page counter and one AsyncTask field, and a new task starts only
 * when ActivityUtil.checkTask returns false for the current one. Loading page 1 clears the
 * adapter, while later pages append to it. The time of the last successful load lets onResume
 * refetch once ActivityUtil.checkDataExpired reports it stale. A badge-check result lowers one
 * badge's coupon count in place.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.VenueCouponNearbyAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.CouponVenueSet;
import com.tendcloud.tenddata.TCAgent;

public class TaldenixCouponVenueNearbyActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());

	private ListView couponVenueListView; // 列表视图
	private TextView titleTextView;
	private double latitude; // 纬度
	private double longitude; // 经度
	/**
	 * Search radius sent to the API and forwarded to the map screen; the intent value wins,
	 * otherwise 2000.
	 */
	private int couponVenueSetDist;
	private View loadingView; // 加载进度栏
	private View noResultView; // 无结果显示栏
	private VenueCouponNearbyAdapter couponVenueListAdapter; // 列表适配器

	private ExitReceiver signOutReceiver;
	private Source source;
	/**
	 * One-based page number: doUpdate resets it to 1, doMore increments it, and a failed load of a
	 * later page rolls it back.
	 */
	private int page; // 页
	private Button showMoreButton;
	private Button showOnMap;

	/**
	 * When the caller supplies this set, the first screen is built from it without a network
	 * request.
	 */
	private CouponVenueSet cvs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		source = Source.getSource(this);

		// Registered once per instance and unregistered in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil
					.getExitIntentFilter());
		}
		setContentView(R.layout.coupon_venue_taldenix_nearby);

		couponVenueListView = (ListView) this
				.findViewById(R.id.list_view_coupon_discover);

		titleTextView = (TextView) this
				.findViewById(R.id.coupon_venue_nearby_title);

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		noResultView = this.findViewById(R.id.layout_no_result);

		View view = layoutInflater.inflate(R.layout.loading, null);
		loadingView = view.findViewById(R.id.view_loading);
		showMoreButton = (Button) view.findViewById(R.id.button_show_more);
		// The footer carries the loading bar and the show-more button; it is added as not
		// selectable, so it is not handled as a venue row.
		couponVenueListView.addFooterView(view, null, false);

		couponVenueListAdapter = new VenueCouponNearbyAdapter(this, source);
		couponVenueListAdapter.setWithCoupon(false);
		couponVenueListView.setSmoothScrollbarEnabled(true);
		couponVenueListView.setAdapter(couponVenueListAdapter);

		// Stamping the time here keeps the onResume that follows onCreate from starting a second
		// fetch until checkDataExpired reports the data stale.
		updateTimestampCouponVenue = System.currentTimeMillis();

		showOnMap = (Button) this.findViewById(R.id.show_on_map);
		showOnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TaldenixCouponVenueNearbyActivity.this,
						TaldenixCouponVenueNearbyMapActivity.class);

				intent
						.putExtra("coupon_venue_set_distance",
								couponVenueSetDist);

				startActivity(intent);
			}
		});

		couponVenueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads through the list view's own adapter, which wraps the footer, so position
				// indexes the same rows the user sees.
				CouponVenue cv = (CouponVenue) couponVenueListView.getAdapter()
						.getItem(position);
				Intent intent = new Intent(
						TaldenixCouponVenueNearbyActivity.this,
						VenueSummaryActivity.class);
				intent.putExtra("guid", cv.getGuid());
				intent.putExtra("venue_name", cv.getName());
				intent.putExtra("venue_address", cv.getAddr());
				startActivity(intent);
			}
		});

		// Reading this after the listeners are attached is fine because the map listener reads the
		// field at click time.
		couponVenueSetDist = getIntent().getIntExtra(
				"coupon_venue_set_distance", 2000);

		cvs = (CouponVenueSet) getIntent().getSerializableExtra(
				"coupon_venue_set");

		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMore();
			}
		});
		// The map button stays hidden until at least one venue has been shown.
		showOnMap.setVisibility(View.GONE);

		// With no preset set, page 1 is fetched; otherwise the body below repeats the success
		// branch of onPostExecute for the supplied set.
		if (cvs == null) {
			this.doUpdate();
		} else {
			page = 1;
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);
			couponVenueListAdapter.clear();
			couponVenueListAdapter.notifyDataSetChanged();
			updateTimestampCouponVenue = System.currentTimeMillis();
			titleTextView
					.setText(this.getString(
							R.string.text_notification_nearby_coupon, cvs
									.getCouponVenueCount()));

			// page was just set to 1, so only the venue count decides whether the no-result view
			// appears.
			if (cvs.getCouponVenueCount() == 0 && page == 1) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				couponVenueListAdapter.addAll(cvs.getCouponVenues());
				couponVenueListAdapter.notifyDataSetChanged();
				showOnMap.setVisibility(View.VISIBLE);
				// 是否显示更多按钮
				if (!cvs.isHasMore()) {
					showMoreButton.setVisibility(View.GONE);
				} else {
					showMoreButton.setVisibility(View.VISIBLE);
				}
			}
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Refetches page 1 when the last successful load is older than checkDataExpired allows.
		if (ActivityUtil.checkDataExpired(updateTimestampCouponVenue)) {
			doUpdate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		couponVenueListAdapter.removeObserver();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdate();
			flag = true;
			break;
		default:
			flag = super.onMenuItemSelected(featureId, item);
			break;
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0,
				R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * One field shared by refresh and show-more, so at most one of the tasks started here is
	 * tracked at a time.
	 */
	private AsyncTask<Void, Void, CouponVenueSet> updateCouponVenueDiscover;

	/**
	 * Ignored while checkTask reports the current task busy; otherwise it restarts from page 1,
	 * which clears the list in onPreExecute.
	 */
	private void doUpdate() {
		if (!ActivityUtil.checkTask(updateCouponVenueDiscover)) {
			page = 1;
			updateCouponVenueDiscover = new UpdateCouponVenueDiscoverTask()
					.execute();
		}
	}

	private void doMore() {
		if (!ActivityUtil.checkTask(updateCouponVenueDiscover)) {
			// For example, page 2 becomes 3 before the request; if that request fails,
			// onPostExecute sets it back to 2.
			page++;
			updateCouponVenueDiscover = new UpdateCouponVenueDiscoverTask()
					.execute();
		}
	}

	/**
	 * Time in milliseconds of the last successful load or of the preset set, read by onResume.
	 */
	private long updateTimestampCouponVenue;

	private class UpdateCouponVenueDiscoverTask extends
			AsyncTask<Void, Void, CouponVenueSet> {
		/**
		 * Written in doInBackground and read in onPostExecute; both the success path and the catch
		 * block assign it, so onPostExecute always finds a value.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			couponVenueListView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);

			// Only a fresh load empties the list; later pages keep the rows already shown and add
			// below them.
			if (page == 1) {
				couponVenueListAdapter.clear();
				couponVenueListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected CouponVenueSet doInBackground(Void... objects) {
			CouponVenueSet couponVenueSet = null;
			try {
				APIAgent client = ActivityUtil
						.getAgent(TaldenixCouponVenueNearbyActivity.this);
				// A missing stored coordinate raises PositionNotLocatedException, which the catch
				// below turns into an error response.
				if (TextUtils.isEmpty(PrefUtil
						.getLatitude(TaldenixCouponVenueNearbyActivity.this))
						|| TextUtils.isEmpty(PrefUtil
								.getLongitude(TaldenixCouponVenueNearbyActivity.this))) {
					throw new PositionNotLocatedException(null);
				} else {
					// The coordinates are kept in fields as well as being sent with the request.
					latitude = Double.parseDouble(PrefUtil
							.getLatitude(TaldenixCouponVenueNearbyActivity.this));
					longitude = Double
							.parseDouble(PrefUtil
									.getLongitude(TaldenixCouponVenueNearbyActivity.this));

					String couponVenueSetInput = client
							.doCouponVenuesSet(PrefUtil
									.getAuthorization(TaldenixCouponVenueNearbyActivity.this),
									latitude, longitude, couponVenueSetDist, 0,
									page);
					logger.d(couponVenueSetInput);
					couponVenueSet = JsonUtil.toCouponVenueSet(couponVenueSetInput);
					response = ResponseMessage.getSuccessResponseMessage();
				}
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return couponVenueSet;
		}

		@Override
		protected void onPostExecute(CouponVenueSet couponVenueSet) {
			if (response.isSuccess()) {
				updateTimestampCouponVenue = System.currentTimeMillis();
				titleTextView
						.setText(TaldenixCouponVenueNearbyActivity.this
								.getString(
										R.string.text_notification_nearby_coupon,
										couponVenueSet.getCouponVenueCount()));
				// An empty later page goes to the else branch, appends nothing and sets show-more
				// from isHasMore.
				if (couponVenueSet.getCouponVenueCount() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					couponVenueListAdapter.addAll(couponVenueSet
							.getCouponVenues());
					couponVenueListAdapter.notifyDataSetChanged();
					showOnMap.setVisibility(View.VISIBLE);
					// 是否显示更多按钮
					if (!couponVenueSet.isHasMore()) {
						showMoreButton.setVisibility(View.GONE);
					} else {
						showMoreButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ActivityUtil.handleResponse(
						TaldenixCouponVenueNearbyActivity.this, response);
				// Restores the button and rolls back the page so the next tap asks for the same
				// page again; for example, a failed page 3 leaves page at 2.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}

			// The loading bar is hidden after both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful badge-check result carrying data changes any counts.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == RequestCodeId.BADGES_CHECK
				&& data != null) {
			String badgeId = data.getStringExtra("badge_id");
			CouponVenue couponVenue;
			// The search stops at the first venue holding the badge id, so exactly one badge is
			// decremented even if several venues list it.
			for (int i = 0; i < couponVenueListAdapter.getCount(); i++) {
				couponVenue = couponVenueListAdapter.getItem(i);
				boolean hadSet = false;
				for (BadgeOrigin badge : couponVenue.getBadges()) {
					if (badgeId.equals(badge.getId())) {
						badge.setCouponNum(badge.getCouponNum() - 1);
						hadSet = true;
						break;
					}
				}
				if (hadSet) {
					break;
				}
			}
		}
		// Runs for every result, not only badge checks.
		couponVenueListAdapter.notifyDataSetChanged();
	}
}
