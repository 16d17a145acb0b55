/*
 * Drives the city filter on the venue list screen. A button opens a dialog whose spinner lists an
 * "all cities" entry followed by the names in the cities list, and a confirmed change is stored as
 * the selected city and reported through OnFilterChangedListener. The caller reads
 * getCityParamForApi for its request and, once that request succeeds, calls onApiCallSucceeded,
 * which promotes the selected city to the current one and relabels the button. The same object
 * also fills the completeness bar and its caption from a WasTherePercent value. It must be built
 * through from after the activity's content view contains the filter button.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.Region;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class VenuelistCityFilterFunctions {

	/**
	 * Callback fired from the dialog's confirm button when the chosen entry differs from the
	 * current city, after selectedCity has been updated, so getCityParamForApi already returns the
	 * new value.
	 */
	public static interface OnFilterChangedListener {

		public void onFilterChanged();
	}

	private Logger logger = Logger.getInstance(getClass());

	private final Activity activity;
	private Button btn_filter;
	private RelativeLayout completenessLayout;
	private TextView completenessTextView;

	private final OnFilterChangedListener onFilterChangedListener;

	private ArrayList<Region.City> cities;

	/**
	 * currentCity is the city the last successful load used and selectedCity is the pending choice
	 * from the dialog; null in either means all cities, and the two differ between a confirmed
	 * choice and the next onApiCallSucceeded call.
	 */
	private Region.City currentCity;
	private Region.City selectedCity;

	public static VenuelistCityFilterFunctions from(Activity activity,
			OnFilterChangedListener onFilterChangedListener) {
		return new VenuelistCityFilterFunctions(activity,
				onFilterChangedListener);
	}

	public ArrayList<Region.City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<Region.City> cities) {
		this.cities = cities;
	}

	/**
	 * Removes only the first city whose name matches; an empty name, a null list or no match
	 * leaves the list unchanged, and the removal happens after the loop so the list is not
	 * modified while it is iterated.
	 */
	public void removeCityByName(String name) {
		if (TextUtils.isEmpty(name) || cities == null) {
			return;
		}
		int index = 0;
		int removeIndex = -1;
		for (Region.City city : cities) {
			if (name.equals(city.getName())) {
				removeIndex = index;
				break;
			}
			index++;
		}
		if (removeIndex >= 0) {
			cities.remove(removeIndex);
		}
	}

	public Region.City getCurrentCity() {
		return currentCity;
	}

	/**
	 * 获得城市筛选的参数。返回空字符串表示为全部城市.
	 */
	public String getCityParamForApi() {
		return (selectedCity == null) ? "" : selectedCity.getName();
	}

	/**
	 * Builds a new dialog on every call, reusing the user info edit layout with its province
	 * spinner hidden, after logging an analytics event; nothing is cached, so changes to cities
	 * show up the next time the button is pressed.
	 */
	public Dialog initDialog() {
		MobclickAgent.onEvent(activity,
				activity.getString(R.string.umeng_listener_venuelist_schedule_filter_time));

		View layoutView = LayoutInflater.from(activity).inflate(
				R.layout.user_info_edit_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layoutView);

		String title = activity.getString(R.string.text_user_staying_city);
		final View cityLayout = layoutView
				.findViewById(R.id.staying_city_layout);
		cityLayout.setVisibility(View.VISIBLE);

		Spinner spinner_province = (Spinner) layoutView
				.findViewById(R.id.change_staying_city_spinner_province);
		spinner_province.setVisibility(View.GONE);

		final Spinner citySpinner = (Spinner) layoutView
				.findViewById(R.id.change_staying_city_spinner_city);
		citySpinner.setVisibility(View.VISIBLE);
		// Position 0 is always the all-cities label, so city i sits at spinner position i + 1; a
		// null list yields a one-entry array.
		String[] nameArray = new String[cities == null ? 1 : cities.size() + 1];
		nameArray[0] = activity.getString(R.string.text_all_city);
		if (cities != null) {
			for (int i = 0; i < cities.size(); i++) {
				nameArray[i + 1] = cities.get(i).getName();
			}
		}
		ArrayAdapter<String> regionSpinnerAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item, nameArray);
		regionSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(regionSpinnerAdapter);

		// Preselects the current city: if currentCity is null or not in the list, indexOf gives -1
		// and position 0 (all cities) is chosen; if it is the third city, indexOf gives 2 and
		// position 3 is chosen.
		citySpinner.setSelection(
				cities == null ? 0 : cities.indexOf(currentCity) + 1, true);

		builder.setPositiveButton(R.string.text_confirm,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						int position = citySpinner.getSelectedItemPosition();

						logger.d("position:" + position);

						// Choosing all cities only counts as a change when a specific city is
						// current; with currentCity already null this branch does nothing.
						if (getCurrentCity() != null && position == 0) {
							selectedCity = null;
							onFilterChangedListener.onFilterChanged();
						}

						// The bounds keep position - 1 inside the list even if it changed size
						// after the dialog was built; position 2 maps to cities.get(1).
						if (cities != null && position > 0
								&& position < cities.size() + 1) {

							Region.City selectedCity2 = cities.get(position - 1);
							logger.d("selected city 2:"
									+ selectedCity2.getName());

							// Compares against the current city, not the pending selection, so
							// choosing the city already in use fires no callback and leaves
							// selectedCity as it was.
							if (selectedCity2.equals(getCurrentCity())) {
								logger.d("the same!");
							} else {
								selectedCity = selectedCity2;
								onFilterChangedListener.onFilterChanged();
							}

						}
					}
				});

		builder.setNegativeButton(R.string.text_cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setTitle(title);
		return builder.create();
	}

	/**
	 * Looks up the filter button and completeness views in the activity's content; a missing
	 * button raises ExceptionInInitializerError, so setContentView must run first.
	 */
	private VenuelistCityFilterFunctions(Activity activity,
			OnFilterChangedListener onFilterChangedListener) {
		this.activity = activity;

		btn_filter = (Button) activity
				.findViewById(R.id.btn_venuelist_filter);

		completenessLayout = (RelativeLayout) activity
				.findViewById(R.id.completeness_layout_filter);
		completenessTextView = (TextView) activity
				.findViewById(R.id.tv_venuelist_percentage_filter);

		if (btn_filter == null) {
			throw new ExceptionInInitializerError(
					"initialized before setContentView()");
		}

		// Each tap builds and shows a fresh dialog from initDialog.
		btn_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDialog().show();
			}
		});
		this.onFilterChangedListener = onFilterChangedListener;
	}

	/**
	 * 此方法应当在venue list api call 成功之后调用，更新城市筛选。
	 */
	public void onApiCallSucceeded() {
		// Commits the pending choice; until this runs the button keeps showing the previous city
		// even though the callback has already fired.
		this.currentCity = selectedCity;

		if (currentCity == null) {
			btn_filter.setText(R.string.text_all_city);
		} else {
			btn_filter.setText(currentCity.getName());
		}

	}

	/**
	 * Only changes the button label and leaves currentCity and selectedCity untouched; a null city
	 * or one with an empty name is labelled as all cities.
	 */
	public void setCurrentCityOnButton(Region.City city) {
		if (city == null || TextUtils.isEmpty(city.getName())) {
			btn_filter.setText(R.string.text_all_city);
		} else {
			btn_filter.setText(city.getName());
		}
	}

	/**
	 * 设置完成度加载条
	 */
	public void setCompleteness(Context context, VenueListItems.WasTherePercent wasTherePercent) {

		// The caption is set first from the "count/total" text; if that text cannot be parsed, the
		// previous caption stays.
		parsePercent_strAndSet(wasTherePercent.getPercent_str());

		// 先移除最底层的灰色条，添一个蓝条到最底层
		completenessLayout.removeViewAt(0);
		int width = completenessLayout.getWidth();
		ImageView completenessBar = new android.widget.ImageView(context);
		logger.d("width:" + width);

		// Percent is on a 0 to 100 scale: a 300-pixel layout at 40 gives 0.4 and a 120-pixel bar,
		// while 100 or more fills the whole width and switches to the full-bar image.
		Double completeness = wasTherePercent.getPercent() / 100.0;
		int blueWidth;
		if (completeness < 1) {
			blueWidth = (int) (width * completeness);
		} else {
			blueWidth = width;
		}
		logger.d("bluewidth:" + blueWidth);
		ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(blueWidth,
				completenessLayout.getHeight());
		completenessBar.setLayoutParams(para);
		completenessBar.setScaleType(ImageView.ScaleType.FIT_XY);
		if (completeness >= 1) {
			completenessBar
					.setImageResource(R.drawable.img_pb_blue_full_venuelist);
		} else {
			completenessBar.setImageResource(R.drawable.img_pb_blue_venuelist);
		}
		// Inserting at index 0 puts the bar beneath the layout's other children and makes it the
		// view the next call removes, so repeated calls replace the bar instead of stacking bars.
		completenessLayout.addView(completenessBar, 0);
		completenessLayout.invalidate();
	}

	/**
	 * Accepts exactly two integer parts: "3/10" formats the percentage text with total 10 and
	 * count 3 in that order, and "0/0" shows the no-venue text. "1/2/3" leaves the caption as it
	 * was, and so does "x/10", which also logs the parse error.
	 */
	private void parsePercent_strAndSet(String str) {
		if (!TextUtils.isEmpty(str) && str.contains("/")) {
			String[] splited = str.split("/");
			if (splited != null && splited.length == 2) {

				try {
					int been_there_count = Integer.parseInt(splited[0]);
					int total = Integer.parseInt(splited[1]);
					if (total == 0) {
						completenessTextView.setText(activity
								.getString(R.string.text_no_venue));
					} else {
						completenessTextView
								.setText(activity
										.getString(R.string.text_venuelist_been_there_percent,
												total, been_there_count));

					}
				} catch (NumberFormatException e) {
					logger.e("parse error", e);
				}

			}
		}

	}

}
