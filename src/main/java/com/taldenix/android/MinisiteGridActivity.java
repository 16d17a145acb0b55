/*
 * Shows a grid of nearby minisites and keeps it fresh using the device position. onResume calls
 * doUpdateLocationOrMinisite, which either reuses the stored coordinates or requests a new
 * location fix. When RefreshLocationReceiver delivers a fix, it calls refreshLocation. Both paths
 * end in doUpdateMinisite, which starts UpdateMinisiteTask. That task reads the coordinates from
 * PrefUtil, fetches the list through APIAgent and hands it to the fragment. The latitude/longitude
 * fields, updateTimestamp and the loading/grid view visibility are shared by these paths, and all
 * UI changes happen on the main thread in the task's pre/post hooks or in the callbacks.
 */
package com.taldenix.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.fragment.MinisiteGridFragment;
import com.taldenix.android.nativeapp.action.LocationRefresher;
import com.taldenix.android.nativeapp.action.RefreshLocationReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFragmentUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.Minisite;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class MinisiteGridActivity extends FragmentActivity implements
		LocationRefresher {
	private final Logger logger = Logger.getInstance(getClass());

	private MinisiteGridFragment minisiteGridFragment;
	private View loadingView;
	private View fragmentView;
	/**
	 * Last coordinates used for a load; refreshLocation compares an incoming fix against them to
	 * decide whether to announce a new position.
	 */
	private double latitude;
	private double longitude;
	private TextView loadingText;
	/**
	 * Set after each successful load and on a resume whose data has not expired; onResume passes
	 * it to ActivityUtil.checkDataExpired.
	 */
	private long updateTimestamp;
	/**
	 * Kept so doUpdateMinisite can pass it to ActivityUtil.checkTask before a new load is started.
	 */
	private AsyncTask<Void, Void, Void> updateMinisiteTask;
	/**
	 * Held only when ActivityUtil.updateLocation returned one, so onDestroy can unregister it.
	 */
	private LocationUpdater locationUpdater;
	private RefreshLocationReceiver refreshLocationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered once here and unregistered in onDestroy; this receiver is what invokes
		// refreshLocation.
		if (refreshLocationReceiver == null) {
			refreshLocationReceiver = new RefreshLocationReceiver(this);
			registerReceiver(refreshLocationReceiver,
					ActivityUtil.getRefreshLocationIntentFilter());
		}

		setContentView(R.layout.fragment);
		loadingView = findViewById(R.id.view_loading);
		fragmentView = findViewById(R.id.view_fragment);
		loadingText = (TextView) loadingView.findViewById(R.id.loading_text);

		findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
		TextView header = (TextView) findViewById(R.id.text_header);
		header.setText(R.string.text_setting_minisite);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragment, so it is reused
		// instead of being added a second time.
		Fragment fragment = fm.findFragmentById(R.id.view_fragment);
		if (fragment == null) {
			minisiteGridFragment = new MinisiteGridFragment();
			FragmentTransaction beginTransaction = fm.beginTransaction();
			beginTransaction.add(R.id.view_fragment, minisiteGridFragment);
			beginTransaction.commit();
		} else {
			minisiteGridFragment = (MinisiteGridFragment) fragment;
		}

		// Both panels stay hidden until onResume starts either a location request or a load.
		loadingView.setVisibility(View.GONE);
		fragmentView.setVisibility(View.GONE);

	}

	@Override
	public void onResume() {
		super.onResume();

		TCAgent.onResume(this);

		// When the data is not expired, the timestamp is reset to now, so the expiry window
		// restarts from this resume.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateLocationOrMinisite(false);
		} else {
			updateTimestamp = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (locationUpdater != null) {
			locationUpdater.unregister();
			locationUpdater = null;
		}

		unregisterReceiver(refreshLocationReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2001, Menu.NONE,
				R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean doAction = true;
		switch (item.getItemId()) {
		// A forced refresh skips the stored coordinates and asks for a new fix whenever a provider
		// is available.
		case MenuItemId.REFRESH:
			doUpdateLocationOrMinisite(true);
			break;

		default:
			doAction = super.onMenuItemSelected(featureId, item);
			break;
		}
		return doAction;
	}

	private class UpdateMinisiteTask extends AsyncTask<Void, Void, Void> {
		private List<Minisite> nearbyMinisiteList;
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch: it shows the loading panel with provider
			// hints and hides the grid.
			loadingText.setText(R.string.message_loading);
			loadingView.setVisibility(View.VISIBLE);
			setLoadingView();
			fragmentView.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... objects) {
			try {
				// Coordinates come from preferences, not from the fields, and they overwrite the
				// fields from the background thread; a pair of 0 and 0 counts as never located.
				latitude = Double.parseDouble(PrefUtil
						.getLatitude(MinisiteGridActivity.this));
				longitude = Double.parseDouble(PrefUtil
						.getLongitude(MinisiteGridActivity.this));
				if (latitude == 0 && longitude == 0) {
					// Thrown so that the catch below turns it into an error response, the same way
					// as any API or parse failure.
					throw new PositionNotLocatedException(null);
				} else {
					APIAgent agent = ActivityUtil
							.getAgent(MinisiteGridActivity.this);
					String response = agent.doCtpzMinisites(
							PrefUtil.getAuthorization(MinisiteGridActivity.this),
							longitude, latitude, 10);
					logger.d(response);

					nearbyMinisiteList = JsonUtil.toMinisiteList(response);
					this.response = ResponseMessage.getSuccessResponseMessage();
				}
			} catch (Exception e) {
				this.response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// There are three outcomes: success fills the grid, a not-located response shows a
			// toast, and anything else goes to ActivityUtil.handleResponse.
			if (this.response.isSuccess()) {
				minisiteGridFragment.setData(nearbyMinisiteList);
				// Only a success refreshes the timestamp, so a failed load does not push back the
				// expiry time.
				updateTimestamp = System.currentTimeMillis();
			} else if (Response.POSITION_NOT_LOCATED.equals(this.response
					.getResponse())) {
				Toast.makeText(
						MinisiteGridActivity.this,
						getString(R.string.error_position_not_located_first),
						Toast.LENGTH_LONG).show();
			} else {
				ActivityUtil.handleResponse(MinisiteGridActivity.this,
						this.response);
			}
			// The grid is shown again even after a failure, which leaves any earlier data visible.
			loadingView.setVisibility(View.GONE);
			fragmentView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void refreshLocation(double latitude, double longitude) {
		logger.d("refreshLocation (" + latitude + "," + longitude + ")");
		if (latitude == 0 && longitude == 0) {
			if (Double.parseDouble(PrefUtil.getLatitude(this)) != 0.0
					&& Double.parseDouble(PrefUtil.getLongitude(this)) != 0.0
					&& hasWindowFocus()) {
				DialogFragmentUtil.showWarnDialog(this,
						getString(R.string.error_position_not_located));
			}
		} else if (latitude != this.latitude || longitude != this.longitude) {
			Toast.makeText(this, getString(R.string.message_position_located),
					Toast.LENGTH_LONG).show();
		}

		doUpdateMinisite();
	}

	/**
	 * force=false with valid stored coordinates loads at once; force=true, or no valid
	 * coordinates, requests a fix if a provider exists, otherwise it shows the location settings
	 * dialog and loads nothing.
	 */
	private void doUpdateLocationOrMinisite(boolean force) {
		if (PrefUtil.checkCoordinateState(this) && !force) {
			latitude = Double.parseDouble(PrefUtil.getLatitude(this));
			longitude = Double.parseDouble(PrefUtil.getLongitude(this));

			doUpdateMinisite();
		} else if (LocationUpdater.hasAvailableProvider(this)) {
			loadingView.setVisibility(View.VISIBLE);
			setLoadingView();
			fragmentView.setVisibility(View.GONE);
			loadingText.setText(R.string.message_locating);

			// A null updater means no update was started, so the load runs right away with
			// whatever coordinates are stored.
			LocationUpdater lu = ActivityUtil.updateLocation(this, false);
			if (lu != null) {
				locationUpdater = lu;
			} else {
				doUpdateMinisite();
			}
		} else {
			DialogFragmentUtil.showSettingLocationDialog(this);
		}
	}

	private void doUpdateMinisite() {
		if (!ActivityUtil.checkTask(updateMinisiteTask)) {
			updateMinisiteTask = new UpdateMinisiteTask().execute();
		}
	}

	/**
	 * The provider-hint panel becomes visible if GPS or WiFi is off, and it lists only the
	 * disabled ones; for example, with GPS on and WiFi off, the panel shows only the WiFi hint.
	 */
	private void setLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		View locationProvider = loadingView
				.findViewById(R.id.ll_open_locationprovider);
		locationProvider.setVisibility(View.GONE);
		TextView openGPS = (TextView) locationProvider
				.findViewById(R.id.tv_open_gps);
		if (LocationUpdater.isGPSEnabled(this)) {
			openGPS.setVisibility(View.GONE);
		} else {
			locationProvider.setVisibility(View.VISIBLE);
			openGPS.setVisibility(View.VISIBLE);
		}

		TextView openWIFI = (TextView) locationProvider
				.findViewById(R.id.tv_open_wifi);
		if (LocationUpdater.isWIFIEnabled(this)) {
			openWIFI.setVisibility(View.GONE);
		} else {
			locationProvider.setVisibility(View.VISIBLE);
			openWIFI.setVisibility(View.VISIBLE);
		}
	}

}
