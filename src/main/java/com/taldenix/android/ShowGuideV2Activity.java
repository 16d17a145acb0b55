/*
 * Runs a swipeable guide of three pages: two fixed layout pages, then a full-page guide fragment
 * built with the guide mode and, if the launching intent carries it, a source string. The page
 * indicator follows the pager's selected page. Swiping past the last page calls the final
 * fragment's doNext once. For returning users, a background task fetches user data with one
 * combined API call under a loading dialog and passes a Sina sync flag to the final fragment. Back
 * is consumed and only finishes the activity after that fetch has failed.
 */
package com.taldenix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.taldenix.android.fragment.LayoutFragment;
import com.taldenix.android.fragment.guides.FullPageShowGuideFragmentNew;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.UserCheckinCitySet;
import com.taldenix.android.nativeapp.view.PageIndicatorNew;
import com.taldenix.android.nativeapp.view.SplashGuideViewPager;

import org.json.JSONArray;

public class ShowGuideV2Activity extends FragmentActivity {
	private final Logger logger = Logger.getInstance(getClass());
	private SplashGuideViewPager viewPager;
	private Fragment[] fragmentArray;
	private AFragmentStateAdapter fragmentAdapter;
	private PageIndicatorNew pageIndicator;
	private FullPageShowGuideFragmentNew fullPageShowGuideFragment;
	private GUIDEMODE guideMode;
	private String source;

	public enum GUIDEMODE {
		OLD_USER, NEW_USER
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_guide_new);

		pageIndicator = (PageIndicatorNew) this
				.findViewById(R.id.page_indicator);
		pageIndicator.setSpacing(15);

		// A missing extra reads as false, so NEW_USER is the default mode.
		guideMode = getIntent().getBooleanExtra("guide_mode_old_user",
				false) ? GUIDEMODE.OLD_USER : GUIDEMODE.NEW_USER;
		
		logger.d("@ guide mode: " + guideMode);

		PrefUtil.setShowLeadingGuide(this);

		// check extra
		if (getIntent().hasExtra("show_add_friends_guide")) {
			// source is only assigned here; without the extra it stays null and the one-argument
			// constructor is used.
			source = getIntent().getStringExtra(
					"show_add_friends_guide");
			this.fullPageShowGuideFragment = new FullPageShowGuideFragmentNew(
					guideMode, source);
		} else {
			this.fullPageShowGuideFragment = new FullPageShowGuideFragmentNew(
					guideMode);
		}

		// The final fragment is also held in a field so the swipe-out listener and the user-info
		// task can reach it directly; it must stay last because doNext is triggered by swiping
		// past the end.
		this.fragmentArray = new Fragment[] {
				new LayoutFragment(R.layout.fragment_showguide_v2_page1_newuser_50),
				new LayoutFragment(R.layout.fragment_showguide_v2_page2_newuser_50),
				this.fullPageShowGuideFragment };

		this.fragmentAdapter = new AFragmentStateAdapter(
				getSupportFragmentManager(), fragmentArray);

		viewPager = (SplashGuideViewPager) this.findViewById(R.id.view_pager);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageIndicator.setActive(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setOnSwipeOutListener(new SplashGuideViewPager.OnSwipeOutListener() {

			@Override
			public void onSwipeOutAtStart() {
			}

			@Override
			public void onSwipeOutAtEnd() {
				fullPageShowGuideFragment.doNext();
				// Clearing the listener after the first swipe-out makes later swipes past the end
				// do nothing, so doNext runs at most once.
				viewPager.setOnSwipeOutListener(null);
			}
		});

		// With three fragments this gives the indicator 3 + 1 = 4 positions, while onPageSelected
		// passes positions 0 to 2.
		pageIndicator.setCount(fragmentArray.length + 1);

		// Only OLD_USER starts the fetch, so new users see no loading dialog and canExit stays
		// false.
		if (guideMode == GUIDEMODE.OLD_USER) {
			GetUserInfoTask task = new GetUserInfoTask();
			task.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		logger.d("onDestroy");
		super.onDestroy();
	}

	/**
	 * Builds the dialogs requested through showDialog: LOADING comes from the factory, and WARNING
	 * is non-cancelable, so the user must pick a button. The positive button writes the guide
	 * preference, opens SignNewActivity and finishes, while the negative button only finishes.
	 * Other ids fall through to the framework.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.WARNING:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.welcome_network_message)
					.setCancelable(false)
					.setPositiveButton(R.string.welcome_button,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									PrefUtil.setShowLeadingGuide(ShowGuideV2Activity.this);
									Intent intent = new Intent(
											ShowGuideV2Activity.this,
											SignNewActivity.class);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton(R.string.welcome_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									finish();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Returns the same fragment instances from the fixed array on every getItem call, so the page
	 * count is always the array length.
	 */
	private class AFragmentStateAdapter extends FragmentStatePagerAdapter {

		private Fragment[] fragmentArr;

		public AFragmentStateAdapter(FragmentManager fragmentManager,
				Fragment[] fragmentArr) {
			super(fragmentManager);
			this.fragmentArr = fragmentArr;
		}

		@Override
		public int getCount() {
			return fragmentArr.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentArr[position];
		}
	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, Void> {

		private UserCheckinCitySet citySet;
		private ResponseMessage response;
		private boolean hasSyncSina = false;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				APIAgent agent = ActivityUtil.getAgent(ShowGuideV2Activity.this);
				// Sends the stored authorization with a request built from the user id; the
				// combined result is parsed into an array whose entry 1 holds the city set and
				// entry 2 the sync flag.
				String jsonStr = agent.doMultiapi(
						PrefUtil.getAuthorization(ShowGuideV2Activity.this),
						JsonUtil.leadingGuideJsonString(PrefUtil
								.getUserId(ShowGuideV2Activity.this)));
				logger.d(jsonStr);
				JSONArray arr = JsonUtil.toMultiapiResultJsonArray(jsonStr);
				citySet = JsonUtil.toUserCheckinCitySet(arr.getString(1));
				hasSyncSina = JsonUtil.toHasSyncSina(arr.getString(2));
				logger.d("hasSyncSina:" + hasSyncSina);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (response.isSuccess()) {
				// The parsed sync flag reaches the fragment only when a city set was also parsed.
				if (citySet != null) {
					fullPageShowGuideFragment.setHasSyncSina(hasSyncSina);
				}
			} else {
				ActivityUtil.handleResponse(ShowGuideV2Activity.this, response);
				// canExit becomes true only on failure, which lets the Back key finish the
				// activity.
				canExit = true;
			}
			// The loading dialog is removed on both success and failure.
			removeDialog(DialogId.LOADING);
		}
	}

	private boolean canExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret stays true for Back, so the key is consumed even when the activity does not finish.
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (canExit) {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
