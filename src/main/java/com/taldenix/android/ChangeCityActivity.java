/*
 * Lets the user pick a region and, where that region has cities, a city, then saves the choice to
 * the account and to local preferences. onCreate starts UpdateRegionListTask, whose result fills
 * regionList, builds the region spinner through setSpinnerAction and preselects the stored city
 * through setSelectedCity. The spinner listeners keep selectedCity and cityIndex current. The
 * button starts ChangeCityTask, which sends selectedCity through doAccountEdit and, on success,
 * stores it and finishes with RESULT_OK. Each task starts only when ActivityUtil.checkTask returns
 * false for the previous one, and both show the loading dialog while they run.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Region;

import java.util.List;

public class ChangeCityActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());

	private Spinner regionSpinner;
	private Spinner citySpinner;
	private Button changeCityButton;

	/**
	 * The id that is sent to the server: a city id when the chosen region has cities, otherwise
	 * the region's own id.
	 */
	private String selectedCity;
	private List<Region> regionList;
	/**
	 * Stays false until the first region selection has been handled, so the initial selection does
	 * not open the city dropdown; later region changes do open it.
	 */
	private boolean autoClick = false;
	/**
	 * Position of the current region in regionSpinner, which is also its index in regionList; the
	 * city listener uses it to find city ids.
	 */
	private int cityIndex;

	private AsyncTask<Void, Void, List<Region>> updateRegionTask;
	private AsyncTask<Void, Void, String> changeCityTask;

	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered once here and unregistered in onDestroy.
		if (null == signOutReceiver) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.change_city);

		regionSpinner = (Spinner) findViewById(R.id.change_city_spinner_province);
		citySpinner = (Spinner) findViewById(R.id.change_city_spinner_city);
		changeCityButton = (Button) findViewById(R.id.button_change_city);

		changeCityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doChangeCity();
			}
		});

		doUpdateRegionList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(ChangeCityActivity.this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private String getUserCity() {
		return PrefUtil.getUserCity(this);
	}

	/**
	 * Scans the regions in order and stops at the first match. A region whose own id equals the
	 * stored city is selected with the city spinner hidden; otherwise that region's cities are
	 * searched. If nothing matches, selectedCity is left as it was. Example: regions [A with no
	 * cities, B with cities b1 and b2] and stored city b2. At i=0 the check fails and the loop
	 * continues; at i=1, b2 is found at j=1, so region 1 is selected and the loop breaks.
	 */
	private void setSelectedCity() {
		String currentCity = getUserCity();
		logger.d("@ current city :" + currentCity);
		for (int i = 0; i < regionList.size(); i++) {
			if (!currentCity.equals(regionList.get(i).getId())) {
				boolean inCities = false;
				List<Region.City> cities = regionList.get(i).getCities();
				// Any region with cities that the scan passes makes the city spinner visible; the
				// region listener sets the final visibility.
				if (cities.size() > 0) {
					citySpinner.setVisibility(View.VISIBLE);
				}
				for (int j = 0; j < cities.size(); j++) {
					if (cities.get(j).getId().equals(currentCity)) {
						selectedCity = currentCity;
						regionSpinner.setSelection(i);
						inCities = true;
						break;
					}

				}
				// With no match in this region the loop moves on; the break below runs only after
				// a match.
				if (!inCities) {
					continue;
				}
			} else {
				selectedCity = currentCity;
				regionSpinner.setSelection(i);
				citySpinner.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Fetches the region list from doLbsCityList in the background. response records either
	 * success or the exception, so onPostExecute on the UI thread can branch on it rather than on
	 * a null result.
	 */
	private class UpdateRegionListTask extends AsyncTask<Void, Void, List<Region>> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected List<Region> doInBackground(Void... params) {
			List<Region> result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(ChangeCityActivity.this);
				String jsonString = agent.doLbsCityList();
				logger.d(jsonString);

				// A parse failure here also lands in the catch and marks the response as an error.
				result = JsonUtil.toRegionList(jsonString);
				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Region> result) {
			if (response.isSuccess()) {
				regionList = result;
				// The spinner gets its adapter and listeners before setSelectedCity calls
				// setSelection on it.
				setSpinnerAction();
				setSelectedCity();

				// If the stored city was not found, the default is the first city of the first
				// region, or that region itself when it has no cities.
				if (TextUtils.isEmpty(selectedCity)) {
					// Assumes the list has at least one region.
					selectedCity = regionList.get(0).getCities().size() > 0 ? regionList.get(0)
							.getCities().get(0).getId() : regionList.get(0).getId();
				}
				logger.d("selectedCity = " + selectedCity);
			} else {
				ActivityUtil.handleResponse(ChangeCityActivity.this, response);
				// On failure the activity closes after the error is handled; the dialog is removed
				// on both paths.
				finish();
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Names are added in list order, so a spinner position equals a regionList index; both
	 * listeners below depend on this.
	 */
	private void setSpinnerAction() {
		String[] CountryNameList = new String[regionList.size()];

		for (int i = 0; i < regionList.size(); i++) {
			CountryNameList[i] = regionList.get(i).getName();
		}

		ArrayAdapter<String> regionSpinnerAdapter = new ArrayAdapter<String>(
				ChangeCityActivity.this, android.R.layout.simple_spinner_item, CountryNameList);

		regionSpinner.setAdapter(regionSpinnerAdapter);

		regionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				cityIndex = position;
				Region selectRegion = regionList.get(position);
				// A fresh city adapter is built in getCities order, so a city spinner position
				// matches a city index.
				if (selectRegion.getCities().size() > 0) {
					String[] citylist = new String[selectRegion.getCities().size()];
					for (int i = 0; i < selectRegion.getCities().size(); i++) {
						citylist[i] = selectRegion.getCities().get(i).getName();
					}
					ArrayAdapter<String> citySpinnerAdapter = new ArrayAdapter<String>(
							ChangeCityActivity.this, android.R.layout.simple_spinner_item, citylist);
					citySpinner.setAdapter(citySpinnerAdapter);
					citySpinnerAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					citySpinner.setVisibility(View.VISIBLE);

					// Preselects the stored city when it belongs to this region.
					for (int i = 0; i < selectRegion.getCities().size(); i++) {
						if (selectRegion.getCities().get(i).getId().equals(getUserCity())) {
							citySpinner.setSelection(i);
							break;
						}
					}

					if (autoClick) {
						citySpinner.performClick();
					}
				} else {
					citySpinner.setVisibility(View.GONE);
					// For a region with no cities, the region id itself becomes the selection.
					selectedCity = selectRegion.getId();
					logger.d("selectedCity = " + selectedCity);
				}
				if (!autoClick) {
					autoClick = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// City positions index into the cities of the region saved in cityIndex.
				Region selectRegion = regionList.get(cityIndex);
				selectedCity = selectRegion.getCities().get(position).getId();
				logger.d("selectedCity = " + selectedCity);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Sends selectedCity as the city argument of doAccountEdit, together with the stored
	 * authorization and null or -1 for every other field. The button is disabled in onPreExecute
	 * and enabled again in onPostExecute.
	 */
	private class ChangeCityTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			changeCityButton.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			try {
				String city = selectedCity;
				APIAgent agent = ActivityUtil.getAgent(ChangeCityActivity.this);
				String jsonString = agent.doAccountEdit(PrefUtil
						.getAuthorization(ChangeCityActivity.this), null, null, null, null, null,
						null, null, city, null, null, null, null, null, null, null, -1, null, null);
				logger.d(jsonString);
				result = jsonString;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response.isSuccess()) {
				// Saves locally and shows the toast only when the city actually changed; RESULT_OK
				// is set either way.
				if (!selectedCity.equals(getUserCity())) {
					PrefUtil.saveCity(ChangeCityActivity.this, selectedCity);
					Toast.makeText(ChangeCityActivity.this,
							getString(R.string.message_change_city_finish), Toast.LENGTH_LONG)
							.show();
				}

				setResult(RESULT_OK);
				finish();
			} else {
				ActivityUtil.handleResponse(ChangeCityActivity.this, response);
			}
			// Enabled again after a failure too, so the user can retry.
			changeCityButton.setEnabled(true);
			removeDialog(DialogId.LOADING);
		}
	}

	private void doUpdateRegionList() {
		if (!ActivityUtil.checkTask(updateRegionTask)) {
			updateRegionTask = new UpdateRegionListTask().execute();
		}
	}

	private void doChangeCity() {
		if (!ActivityUtil.checkTask(changeCityTask)) {
			changeCityTask = new ChangeCityTask().execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing the loading dialog before super saves state keeps Android's managed-dialog
		// handling from bringing it back on recreation.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
}
