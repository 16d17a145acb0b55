/*
 * Lets the user edit a venue passed in the launching intent and send the changes to the server. On
 * creation it fills the name, address and phone fields from the serialized venue and starts a
 * background fetch of the region list. When the fetch returns, the region spinner is filled, and
 * its listener rebuilds the city spinner for whichever region is chosen. The venue's type value is
 * then matched against region and city ids to preselect both spinners. The selectedCity field is
 * shared by both listeners and the post-load fallback, and it holds the id that is sent on submit.
 * Submitting checks the fields, then a second background task posts the edit with a category code
 * and, when the duplicate box is checked, the original coordinates.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.taldenix.android.nativeapp.model.Venue;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class VenueModifyActivity extends Activity {

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Assigned only after the region fetch succeeds, and both spinner listeners index into it.
	 */
	private List<Region> regionList;

	private Venue venue; // 修改参考之原始venue数据

	private EditText venueNameEdit; // 名称

	private EditText venueAddrEdit;

	private EditText venueTelEdit;

	private Button modifyVenueButton;

	private CheckBox wrongMapCheckBox;

	/**
	 * Read from the "guid" intent extra and sent as the id of the venue being changed.
	 */
	private String venueId = "";

	private CheckBox duplicateCheckBox;

	private Spinner regionSpinner; // 省

	private Spinner citySpinner; // 市

	private Spinner categorySpinner; // 类别

	/**
	 * Set by setSelectedCity, by either spinner listener or by the post-load fallback, and null
	 * until one of them runs.
	 */
	private String selectedCity; // 所选城市

	/**
	 * Position of the current region in regionList, recorded by the region listener so the city
	 * listener can find the matching city list.
	 */
	private int cityIndex; // spinnerA的选项号

	private boolean autoClick = false; // 首次选择之后才自动弹出城市列表

	/**
	 * Both task fields are kept so the next call can pass them to ActivityUtil.checkTask before
	 * starting another.
	 */
	private AsyncTask<Void, Void, List<Region>> updateRegionTask;

	private AsyncTask<Void, Void, String> modifyVenueTask;

	private ExitReceiver signOutReceiver;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		setContentView(R.layout.venue_modify);

		venueNameEdit = (EditText) findViewById(R.id.edit_venue_name);
		venueAddrEdit = (EditText) findViewById(R.id.edit_venue_addr);
		venueTelEdit = (EditText) findViewById(R.id.edit_venue_tel);
		modifyVenueButton = (Button) findViewById(R.id.button_venuemodify);
		wrongMapCheckBox = (CheckBox) findViewById(R.id.check_box_incorrect_map);
		duplicateCheckBox = (CheckBox) findViewById(R.id.check_box_duplicate_venues);
		regionSpinner = (Spinner) findViewById(R.id.change_city_spinner_province); // 省！！！
		citySpinner = (Spinner) findViewById(R.id.change_city_spinner_city);
		categorySpinner = (Spinner) findViewById(R.id.change_category_spinner);
		String[] categoryArray = getResources().getStringArray(R.array.venue_category);
		ArrayAdapter<String> categorySpinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categoryArray);
		categorySpinner.setAdapter(categorySpinnerAdapter);
		categorySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The intent must carry a "venue" extra, because the field setters below dereference it
		// directly.
		venue = (Venue) getIntent().getSerializableExtra("venue"); // 原始的venue
		venueId = getIntent().getStringExtra("guid");

		venueNameEdit.setText(venue.getName());
		venueAddrEdit.setText(venue.getAddr());
		venueTelEdit.setText(venue.getTel()); // 电话

		modifyVenueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the keyboard before submitting.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(venueNameEdit.getWindowToken(), 0);
				doModifyVenue();
			}
		});

		// The spinners stay empty until this fetch finishes.
		doUpdateRegionList();
	}

	/**
	 * 获取省城市列表
	 */
	private void doUpdateRegionList() {
		// A new task starts only when checkTask returns false for the stored one.
		if (!ActivityUtil.checkTask(updateRegionTask)) {
			updateRegionTask = new UpdateRegionListTask().execute();
		}
	}

	private void setSpinnerAction() {
		// Names are built in regionList order, so a spinner position equals a list index.
		String[] regionNameArray = new String[regionList.size()];
		for (int i = 0; i < regionList.size(); i++) {
			regionNameArray[i] = regionList.get(i).getName();
		}
		ArrayAdapter<String> regionSpinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, regionNameArray);
		regionSpinner.setAdapter(regionSpinnerAdapter);
		regionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int cityNo = 0; // 取得city的选项号
				cityIndex = position; // 记住region (spinner A)的选项号
				Region selectedRegion = regionList.get(position);

				if (selectedRegion.getCities().size() > 0) { // 有城市
					String[] cityNameArray = new String[selectedRegion.getCities().size()];
					for (int i = 0; i < selectedRegion.getCities().size(); i++) {
						cityNameArray[i] = selectedRegion.getCities().get(i).getName();
					}
					ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(VenueModifyActivity.this,
							android.R.layout.simple_spinner_item, cityNameArray);
					citySpinner.setAdapter(cityAdapter);
					cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					citySpinner.setVisibility(View.VISIBLE);

					// Selects the city whose id equals the venue's type. If none matches, the
					// adapter's first city stays selected, and the city listener records its id.
					for (int i = 0; i < selectedRegion.getCities().size(); i++) {
						if (selectedRegion.getCities().get(i).getId().equals(venue.getType())) {
							cityNo = i;
							citySpinner.setSelection(cityNo);
							break;
						}
					}
					if (autoClick) {
						citySpinner.performClick(); // 弹出城市选择列表
					}
				} else { // 直辖市
					// A region with no cities is itself the selectable unit, so its own id becomes
					// selectedCity.
					citySpinner.setVisibility(View.GONE);
					selectedCity = selectedRegion.getId();
					logger.d("selectedCity = " + selectedCity);
				}

				if (!autoClick) {
					autoClick = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Relies on cityIndex from the region listener. For example, with region 2 chosen
				// and city position 1, the id comes from regionList.get(2).getCities().get(1).
				Region selectedRegion = regionList.get(cityIndex);
				selectedCity = selectedRegion.getCities().get(position).getId(); // position是所选项号
				logger.d("selectedCity = " + selectedCity);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void setSelectedCity() { // 根据venue设置spinner
		// Walks regions in order, and a region whose own id equals the venue's type wins at once.
		// Otherwise that region's cities are searched, and the first match selects the region.
		// Each region with cities that is checked along the way makes the city spinner visible. If
		// nothing matches, no region is selected and selectedCity is left unchanged.
		String selectedItem = venue.getType();
		for (int i = 0; i < regionList.size(); i++) {
			if (!selectedItem.equals(regionList.get(i).getId())) { // 非直辖市
				boolean found = false;
				List<Region.City> cityList = regionList.get(i).getCities(); // 省下属city列表
				if (cityList.size() > 0) {
					citySpinner.setVisibility(View.VISIBLE);
				}
				for (int j = 0; j < cityList.size(); j++) {
					if (cityList.get(j).getId().equals(selectedItem)) {
						selectedCity = selectedItem;
						// Selecting the region fires the region listener, which rebuilds the city
						// adapter and selects the matching city itself.
						regionSpinner.setSelection(i);
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			} else { // 直辖市
				selectedCity = selectedItem;
				regionSpinner.setSelection(i);
				citySpinner.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are paired across the two lifecycle methods.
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
		unregisterReceiver(signOutReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back only closes this screen and consumes the key.
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 完成编辑
	 */
	private void doModifyVenue() {
		if (!ActivityUtil.checkTask(modifyVenueTask)) {
			// Trimmed values are used only for validation; the task reads the fields again when it
			// builds the request.
			String name = venueNameEdit.getText().toString().trim();
			String address = venueAddrEdit.getText().toString().trim();

			if (TextUtils.isEmpty(name)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.message_field_required,
								getResources().getString(R.string.content_venue_name)), Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.message_field_required,
								getResources().getString(R.string.content_venue_addr)), Toast.LENGTH_LONG).show();
			}
			// This check also runs after a required-field toast, so an empty name with an overlong
			// address shows both toasts. A task starts only when the address is at most 200
			// characters and neither field is empty.
			if (address.length() > 200) {
				Toast.makeText(this, getString(R.string.text_address_too_long), Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
				modifyVenueTask = new ModifyVenueTask().execute();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed before state is saved, so it is not recreated on restore.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 提交修改后的信息
	 *
	 */
	private class ModifyVenueTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// The button stays disabled until onPostExecute, which blocks a second submit while
			// the request runs.
			modifyVenueButton.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueModifyActivity.this);
				String category;
				// Maps spinner position to a one-letter code, and any unexpected position falls
				// back to "P". For example, position 3 sends "T".
				switch (categorySpinner.getSelectedItemPosition()) {
				case 0:
					category = "P";
					break;
				case 1:
					category = "N";
					break;
				case 2:
					category = "H";
					break;
				case 3:
					category = "T";
					break;
				case 4:
					category = "F";
					break;
				default:
					category = "P";
					break;
				}

				// When checked, the venue's original latitude and longitude are added to the
				// request.
				if (duplicateCheckBox.isChecked()) { // 分离重复场所
					String json = JsonUtil.venueModifyJsonString(venueId, venueNameEdit.getText().toString().trim(),
							venueAddrEdit.getText().toString().trim(), venueTelEdit.getText().toString().trim(),
							selectedCity, wrongMapCheckBox.isChecked(), category, venue.getGeo().getLat(), venue
									.getGeo().getLon());
					// The server reply is only logged, and success depends only on no exception
					// being thrown.
					json = agent.doMultiapi(PrefUtil.getAuthorization(VenueModifyActivity.this), json);

					logger.d(json);
				} else {

					String json = JsonUtil.venueModifyJsonString(venueId, venueNameEdit.getText().toString().trim(),
							venueAddrEdit.getText().toString().trim(), venueTelEdit.getText().toString().trim(),
							selectedCity, wrongMapCheckBox.isChecked(), category);
					json = agent.doMultiapi(PrefUtil.getAuthorization(VenueModifyActivity.this), json);

					logger.d(json);
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			// Always null; onPostExecute decides from the response field.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the screen closes after the toast, so re-enabling the button below
			// matters only on failure.
			if (response.isSuccess()) {
				Toast.makeText(VenueModifyActivity.this, getString(R.string.message_modify_venue_finish),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				ActivityUtil.handleResponse(VenueModifyActivity.this, response);
			}
			modifyVenueButton.setEnabled(true);
			removeDialog(DialogId.LOADING);
		}
	}

	private class UpdateRegionListTask extends AsyncTask<Void, Void, List<Region>> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected List<Region> doInBackground(Void... params) {
			// Stays null when fetching or parsing fails.
			List<Region> results = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueModifyActivity.this);
				String result = agent.doLbsCityList();
				logger.d(result);
				results = JsonUtil.toRegionList(result);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<Region> results) {
			if (response.isSuccess()) {
				regionList = results;
				// setSpinnerAction must come first, so the listeners exist before setSelectedCity
				// selects a region.
				setSpinnerAction();
				setSelectedCity();
				if (TextUtils.isEmpty(selectedCity)) { // 没有
					// Falls back to the first region's first city name, or the region name if it
					// has no cities. This assumes regionList is not empty.
					selectedCity = regionList.get(0).getCities().size() > 0 ? regionList.get(0).getCities().get(0)
							.getName() : regionList.get(0).getName();
				}
				logger.d("selectedCity = " + selectedCity);
			} else {
				ActivityUtil.handleResponse(VenueModifyActivity.this, response);
				// Without regions the spinners cannot be filled, so the screen closes after the
				// error is handled.
				finish();
			}

			removeDialog(DialogId.LOADING);
		}
	}
}
