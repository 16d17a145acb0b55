/*
 * Runs the screen where the user names a new venue, gives its address, picks a region or city and
 * a category, and submits it. onCreate registers the exit receiver, reads the Position extra and
 * starts UpdateRegionListTask, which fetches regions and categories in one multi-API call. Its
 * onPostExecute then builds the spinners and preselects the user's city. The spinner listeners
 * keep selectedCity and selectedCategotyId current, and the add button checks the fields before
 * AddVenueTask posts the venue. On success the returned FeedBack goes back to the caller as the
 * activity result.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.taldenix.android.nativeapp.model.Category;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.Position;
import com.taldenix.android.nativeapp.model.Region;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VenueAddActivity extends Activity {
	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * False until the region listener has run once, so the selection made while the spinners are
	 * first filled does not pop open the city dropdown; later region picks do open it.
	 */
	private boolean autoClick = false;
	private boolean autoCategoryClick = false;
	/**
	 * Index into regionList of the region last picked; the city listener uses it to know which
	 * region's cities its positions refer to.
	 */
	private int cityIndex;
	/**
	 * Index into categoryList of the category last picked, used the same way by the child-category
	 * listener.
	 */
	private int categoryIndex;

	private Spinner citySpinner;
	private Spinner regionSpinner;
	private Position position;
	private List<Region> regionList;
	private List<Category> categoryList;
	private EditText venueNameEdit;
	private EditText venueAddrEdit;
	/**
	 * Sent as the area of the new venue: a region id when that region has no cities, otherwise a
	 * city id.
	 */
	private String selectedCity;
	/**
	 * Set only from a child category id or cleared to empty; doAddVenue refuses to submit while it
	 * is empty.
	 */
	private String selectedCategotyId;
	private Spinner categoriesNameSpinner;
	private Spinner categoriesChildNameSpinner;

	private Button addVenueButton;
	private AsyncTask<Void, Void, List<Region>> updateRegionTask;
	private AsyncTask<Void, Void, FeedBack> addVenueTask;

	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (null == signOutReceiver) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.venue_add);
		regionSpinner = (Spinner) findViewById(R.id.venue_add_spinner_province);
		citySpinner = (Spinner) findViewById(R.id.venue_add_spinner_city);
		categoriesNameSpinner = (Spinner) findViewById(R.id.category_name);
		categoriesChildNameSpinner = (Spinner) findViewById(R.id.category_child_name);
		venueNameEdit = (EditText) findViewById(R.id.edit_venue_name);
		venueAddrEdit = (EditText) findViewById(R.id.edit_venue_addr);

		addVenueButton = (Button) findViewById(R.id.button_add_venue);

		// getUserCity reads this Position to find the city to preselect.
		position = (Position) getIntent().getSerializableExtra("position");

		addVenueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(venueNameEdit.getWindowToken(), 0);
				doAddVenue();
			}
		});

		doUpdateRegionList();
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
		// Pairs with the registration in onCreate.
		unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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
		// Drops the managed loading dialog so it is not saved with the state and shown again when
		// the activity is recreated.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without calling setResult, so the caller gets the default
		// cancelled result.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String getUserCity() {
		// Prefers admin2 and falls back to admin1 when admin2 is null or empty; e.g. admin2 "" and
		// admin1 "A" gives "A".
		return TextUtils.isEmpty(position.getAdmin2()) ? position.getAdmin1() : position.getAdmin2();
	}

	/**
	 * Scans regions in list order and stops at the first match: a region whose id equals the
	 * user's city is selected and the city spinner hidden, or else a region holding a city with
	 * that id is selected. The city entry itself is picked later by the region listener. With no
	 * match selectedCity stays unset for onPostExecute's fallback.
	 */
	private void setSelectedCity() {
		String address = getUserCity();
		for (int i = 0; i < regionList.size(); i++) {
			if (address.equals(regionList.get(i).getId())) {
				selectedCity = address;
				regionSpinner.setSelection(i);
				citySpinner.setVisibility(View.GONE);
				break;
			}
			boolean find = false;
			List<Region.City> cityList = regionList.get(i).getCities();
			if (cityList.size() > 0)  {
				citySpinner.setVisibility(View.VISIBLE);
			}
			for (int j = 0; j < cityList.size(); j++) {
				if (cityList.get(j).getId().equals(address)) {
					selectedCity = address;
					regionSpinner.setSelection(i);
					find =true;
					break;
				}
			}
			if (find) {
				break;
			}
		}
	}

	/**
	 * Region names are added in list order, so spinner position i is regionList index i; both
	 * listeners depend on that.
	 */
	private void setSpinnerAction() {
		String[] regionNames = new String[regionList.size()];
		for (int i = 0; i < regionList.size(); i++) {
			regionNames[i] = regionList.get(i).getName();
		}
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						regionNames);
		regionSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View parentView, int position,
					long id) {
				cityIndex = position;
				Region region = regionList.get(position);
				if (region.getCities().size() > 0) {
					String[] cities = new String[region.getCities().size()];
					for (int i = 0; i < region.getCities().size(); i++) {
						cities[i] = region.getCities().get(i).getName();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(VenueAddActivity.this,
							android.R.layout.simple_spinner_item, cities);
					citySpinner.setAdapter(adapter);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					citySpinner.setVisibility(View.VISIBLE);
					// Preselects the city whose id matches the user's city; with no match the city
					// spinner keeps its default position.
					for (int i = 0; i < region.getCities().size(); i++) {
						if (region.getCities().get(i).getId().equals(getUserCity())){
							citySpinner.setSelection(i);
							break;
						}
					}
					if (autoClick) {
						citySpinner.performClick();
					}
				} else {
					citySpinner.setVisibility(View.GONE);
					// A region without cities is itself the area that gets sent.
					selectedCity = region.getId();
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
			public void onItemSelected(AdapterView<?> parent, View parentView, int position,
					long id) {
				// Resolves the position against the cities of the region at cityIndex, the same
				// list the region listener put into this spinner.
				Region region = regionList.get(cityIndex);
				selectedCity = region.getCities().get(position).getId();
				logger.d("selectedCity = " + selectedCity);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Uses the same two-level pattern as the region spinners. Index 0 is the empty-children "no
	 * category" entry added in onPostExecute, so it is the default and hides the child spinner.
	 */
	private void setCategorySpinnerAction() {
		String[] categoryNames = new String[categoryList.size()];
		for (int i = 0; i < categoryList.size(); i++) {
			categoryNames[i] = categoryList.get(i).getName();
		}
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
		categoriesNameSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categoriesNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View parentView, int position,
					long id) {
				categoryIndex = position;
				Category category = categoryList.get(position);
				if (category.getChildren().size() > 0) {
					String[] categories = new String[category.getChildren().size()];
					for (int i = 0; i < category.getChildren().size(); i++) {
						categories[i] = category.getChildren().get(i).getName();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(VenueAddActivity.this,
							android.R.layout.simple_spinner_item, categories);
					categoriesChildNameSpinner.setAdapter(adapter);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					categoriesChildNameSpinner.setVisibility(View.VISIBLE);
					if (autoCategoryClick) {
						categoriesChildNameSpinner.performClick();
					}
				} else {
					categoriesChildNameSpinner.setVisibility(View.GONE);
					// A top-level category never yields an id by itself, so choosing one without
					// children leaves submission blocked.
					selectedCategotyId = "";
				}
				if (!autoCategoryClick) {
					autoCategoryClick = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		categoriesChildNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View parentView, int position,
					long id) {
				Category category = categoryList.get(categoryIndex);
				// Only a child category supplies the id that is sent.
				selectedCategotyId = category.getChildren().get(position).getId();
				logger.d("selectedCategoryId = " + selectedCategotyId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void doUpdateRegionList() {
		// A new task is started only when ActivityUtil.checkTask returns false for the current
		// one.
		if (!ActivityUtil.checkTask(updateRegionTask)) {
			updateRegionTask = new UpdateRegionListTask().execute();
		}
	}

	/**
	 * Checks in order: name, address, address length, then category, and shows one toast for the
	 * first failure. For example, a trimmed address of 201 characters stops at the length check.
	 */
	private void doAddVenue() {
		if (!ActivityUtil.checkTask(addVenueTask)) {
			String venueName = venueNameEdit.getText().toString().trim();
			String venueAddr = venueAddrEdit.getText().toString().trim();
			if (TextUtils.isEmpty(venueName)) {
				Toast.makeText(this,
						getResources().getString(R.string.message_field_required,
								getResources().getString(R.string.content_venue_name)),
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(venueAddr)) {
				Toast.makeText(this,
						getResources().getString(R.string.message_field_required,
								getResources().getString(R.string.content_venue_addr)),
						Toast.LENGTH_LONG).show();
			} else if (venueAddr.length() > 200) {
				Toast.makeText(this, getString(R.string.text_address_too_long),
						Toast.LENGTH_SHORT).show();
			} else {
				if(TextUtils.isEmpty(selectedCategotyId)){
					Toast.makeText(this, getString(R.string.message_category_required),
							Toast.LENGTH_SHORT).show();
				}else{
					addVenueTask = new AddVenueTask().execute();
				}
			}
		}
	}

	/**
	 * Loads both pick lists. A failure closes the screen because the form cannot be filled without
	 * them.
	 */
	private class UpdateRegionListTask extends AsyncTask<Void, Void, List<Region>> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected List<Region> doInBackground(Void... params) {
			List<Region> regions = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(VenueAddActivity.this);
				// A single multi-API request whose result array holds regions at index 0 and
				// categories at index 1.
				String multiApiJsonArray = JsonUtil.venueAddJsonArray();
				multiApiJsonArray = agent.doMultiapi(PrefUtil.getAuthorization(VenueAddActivity.this),
						multiApiJsonArray);
				JSONArray multiApiJsonArray2 = JsonUtil.toMultiapiResultJsonArray(multiApiJsonArray);
				logger.d(multiApiJsonArray);

				// Assigned on the background thread and read in onPostExecute on the UI thread.
				categoryList = JsonUtil.toCategoryList(multiApiJsonArray2.getString(1));
				regions = JsonUtil.toRegionList(multiApiJsonArray2.getString(0));
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				// Any failure, in the request or in parsing, leaves regions null and an error
				// response, which onPostExecute turns into finish().
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return regions;
		}

		@Override
		protected void onPostExecute(List<Region> result) {
			if (response.isSuccess()) {
				regionList = result;
				Category category = new Category();
				category.setName(getString(R.string.text_no_category));
				category.setChildren(new ArrayList<Category.Child>());
				// Inserted at position 0 so "no category" is the default choice.
				categoryList.add(0, category);
				// The adapters and listeners must be in place before setSelectedCity calls
				// regionSpinner.setSelection.
				setSpinnerAction();
				setSelectedCity();
				setCategorySpinnerAction();
                // If the user's city matched nothing, this falls back to the name of the first
                // region's first city, or to the first region's name when it has no cities.
                if (TextUtils.isEmpty(selectedCity)) {
                    selectedCity = regionList.get(0).getCities().size() > 0 ? regionList.get(0).getCities().get(0)
                            .getName() : regionList.get(0).getName();
                }
				logger.d("selectedCity = " + selectedCity);
			} else {
				ActivityUtil.handleResponse(VenueAddActivity.this, response);
				finish();
			}
			// Runs in both branches so the dialog never stays up.
			removeDialog(DialogId.LOADING);
		}
	}

	private class AddVenueTask extends AsyncTask<Void, Void, FeedBack> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Blocks a second submit until onPostExecute re-enables the button in either outcome.
			addVenueButton.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected FeedBack doInBackground(Void... objects) {
			FeedBack feedBack = null;
			try {
				String area = selectedCity;
				APIAgent agent = ActivityUtil.getAgent(VenueAddActivity.this);
				String addVenueJson = agent.doLocationsAdd(PrefUtil.getAuthorization(VenueAddActivity.this), area,
						venueNameEdit.getText().toString().trim(), venueAddrEdit.getText().toString().trim(),
						selectedCategotyId);
				logger.d(addVenueJson);
				feedBack = JsonUtil.toFeedBack(addVenueJson);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return feedBack;
		}

		@Override
		protected void onPostExecute(FeedBack result) {
			if (response.isSuccess()) {
				Toast.makeText(VenueAddActivity.this, getString(R.string.message_add_venue_finish),
						Toast.LENGTH_LONG).show();
				// The parsed FeedBack reaches the caller under "feed_back" with RESULT_OK.
				setResult(Activity.RESULT_OK, new Intent().putExtra("feed_back", result));
				finish();
			} else {
				// On failure the screen stays open with the fields kept, so the user can submit
				// again.
				ActivityUtil.handleResponse(VenueAddActivity.this, response);
			}
			addVenueButton.setEnabled(true);
			removeDialog(DialogId.LOADING);
		}
	}
}
