/*
 * Shows a list of venues recommended near the location saved in preferences, and opens a venue's
 * summary when its row is tapped. onCreate builds the list with a non-selectable loading footer;
 * the first load comes from onResume when ActivityUtil.checkDataExpired holds for updateTimestamp,
 * and later loads come from the Refresh menu item. doUpdate starts an UpdateHottestVenuesTask only
 * when ActivityUtil.checkTask returns false for the stored handle. The task clears the list on the
 * UI thread and fetches and parses the venues on a worker thread. Back on the UI thread it fills
 * the adapter and stamps updateTimestamp, or passes the error to ActivityUtil.handleResponse.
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
import android.widget.ListView;
import android.widget.TextView;

import com.taldenix.android.adapter.RecommendedVenueAdapter;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.RecommendedVenue;

import java.util.List;

/**
 * 广场推荐地点
 */
@Deprecated
public class SquareRecommendedVeuneActivity extends Activity {

	/**
	 * Log
	 */
	private final Logger logger = Logger.getInstance(getClass());
	
	/**
	 * 上一次更新时间
	 */
	private long updateTimestamp;
	
	/**
	 * 没数据 界面
	 */
	private View noResultView;

	/**
	 * 没有数据 消息
	 */
	private TextView noResultTextView;
	
	/**
	 * 加载中 界面
	 */
	private View loadingView;

	/**
	 * ListView 
	 */
	private ListView recommendedVenueListView;
	
	/**
	 * 标题
	 */
	private TextView headerText;
	
	/**
	 * Adapter
	 */
	private RecommendedVenueAdapter venueListAdapter;
	
	/**
	 * 纬度
	 */
	private double latitude;
	
	/**
	 * 经度
	 */
	private double longitude;

	/**
	 * 更新 附近推荐地点
	 */
	private AsyncTask<Void, Void, List<RecommendedVenue>> updateHottestVenuesTask;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_list_template);
		headerText = (TextView) findViewById(R.id.text_header);
		recommendedVenueListView = (ListView) findViewById(R.id.list_view);
		// The regex "\\n" matches newline characters, so a multi-line string resource is shown on
		// a single line in the header.
		headerText.setText(getString(R.string.text_square_recommend_venues).replaceAll("\\n"," "));
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		noResultView = findViewById(R.id.layout_no_result);
		noResultTextView = (TextView) noResultView.findViewById(R.id.text_no_result);
		noResultTextView.setText(getString(R.string.content_no_venue));
		
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		
		// The footer is passed with isSelectable false so the loading row cannot be clicked, and
		// it is added before setAdapter, which older Android versions require.
		recommendedVenueListView.addFooterView(loadingLayout, null, false);
		venueListAdapter = new RecommendedVenueAdapter(this);
		recommendedVenueListView.setAdapter(venueListAdapter);
		recommendedVenueListView.setSmoothScrollbarEnabled(true);
		
		recommendedVenueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The venue is read from the row view's tag rather than from the adapter position,
				// so a row with no RecommendedVenue tag, such as the footer, does nothing.
				if (view.getTag() instanceof RecommendedVenue) {
					RecommendedVenue recommendedVenue = (RecommendedVenue)view.getTag();
					Intent intent = new Intent(SquareRecommendedVeuneActivity.this, VenueSummaryActivity.class);
					intent.putExtra("guid",recommendedVenue.getGuid());
					intent.putExtra("venue_name",recommendedVenue.getName());
					startActivity(intent);
				}
			}
			
		});

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// updateTimestamp stays 0 until a load succeeds, and a failed load leaves it unchanged, so
		// the expiry check is made again on every resume.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdate();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's observer is released here, once the activity is gone.
		venueListAdapter.removeObserver();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdate();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);	
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, MenuItemId.REFRESH,
				0, R.string.text_refresh)
				.setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 更新 附近推荐地点
	 */
	private void doUpdate() {
		// The task handle is kept in updateHottestVenuesTask so that this check can look at the
		// previous task before a new one is started.
		if (!ActivityUtil.checkTask(updateHottestVenuesTask)) {
			updateHottestVenuesTask = new UpdateHottestVenuesTask().execute();
		}
	}

	/**
	 * 加载 附近推荐地点
	 */
	private class UpdateHottestVenuesTask extends
			AsyncTask<Void, Void, List<RecommendedVenue>> {
		
		/**
		 * Written by doInBackground on the worker thread and read by onPostExecute afterwards,
		 * which AsyncTask orders. Each execute creates a new task, so runs do not share it.
		 */
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			recommendedVenueListView.setVisibility(ListView.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			// Old rows are cleared before the fetch, so the list shows only the loading footer
			// while the request runs.
			venueListAdapter.clear();
			venueListAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<RecommendedVenue> doInBackground(final Void... params) {
			List<RecommendedVenue> venues = null;
			try {
				// If either coordinate is missing, throwing here sends the run down the same error
				// path as a failed request.
				if (TextUtils.isEmpty(PrefUtil
						.getLatitude(SquareRecommendedVeuneActivity.this))
						|| TextUtils.isEmpty(PrefUtil
								.getLongitude(SquareRecommendedVeuneActivity.this))) {
					throw new PositionNotLocatedException(null);
				}
				latitude = Double.parseDouble(PrefUtil
						.getLatitude(SquareRecommendedVeuneActivity.this));
				longitude = Double.parseDouble(PrefUtil
						.getLongitude(SquareRecommendedVeuneActivity.this));
				APIAgent agent = ActivityUtil.getAgent(SquareRecommendedVeuneActivity.this);
				String json = agent
						.doLocationsNearbyRecommended(PrefUtil
								.getAuthorization(SquareRecommendedVeuneActivity.this),
								latitude, longitude);
				logger.d(json);
				venues = JsonUtil.toRecommendedVenueList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				// Any failure, including a NumberFormatException from parseDouble or a network
				// error, becomes an error response, and venues is returned as null.
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return venues;
		}

		@Override
		protected void onPostExecute(final List<RecommendedVenue> result) {
			// Only a successful load stamps updateTimestamp. An empty result keeps the list
			// visible and also shows the no-result view.
			if (response.isSuccess()) {
				venueListAdapter.addAll(result);
				venueListAdapter.notifyDataSetChanged();
				updateTimestamp = System.currentTimeMillis();
				if (result.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				}
			} else {
				ActivityUtil.handleResponse(SquareRecommendedVeuneActivity.this, response);
			}
			// The loading indicator is hidden on both the success and the error path.
			loadingView.setVisibility(View.GONE);
		}

	}

}
