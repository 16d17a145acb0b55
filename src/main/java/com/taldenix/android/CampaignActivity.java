/*
 * Shows a single CampaignFragment under a header and reveals the fragment container as soon as the
 * activity is created. onCreate adds a new fragment only when the container is empty; otherwise it
 * takes the fragment the FragmentManager restored, so campaignFragment is set on both paths. The
 * options menu adds a refresh item whose selection calls the fragment's reload, and resume and
 * pause are passed on to TCAgent.
 */
package com.taldenix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.taldenix.android.fragment.CampaignFragment;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.tendcloud.tenddata.TCAgent;

public class CampaignActivity extends FragmentActivity {

	private View loadingView;

	private View fragmentView;

	private CampaignFragment campaignFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment);

		loadingView = findViewById(R.id.view_loading);
		fragmentView = findViewById(R.id.view_fragment);

		findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_header)).setText(R.string.text_setting_campaign);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Checking the container first keeps a recreated activity from stacking a second
		// CampaignFragment on top of the one the FragmentManager restored.
		if (null == fragmentManager.findFragmentById(R.id.view_fragment)) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			campaignFragment = new CampaignFragment();
			fragmentTransaction.add(R.id.view_fragment, campaignFragment);

			fragmentTransaction.commit();
		} else {
			// Restored after recreation: keep a reference to the existing fragment
			campaignFragment = (CampaignFragment) fragmentManager.findFragmentById(R.id.view_fragment);
		}

		// The loading view is hidden straight away, without waiting for the fragment to load
		// anything.
		loadingView.setVisibility(View.GONE);
		fragmentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls that are paired with TCAgent.onPause in onPause.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh)
				.setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// Only an item whose id equals MenuItemId.REFRESH reaches reload; every other id goes to
		// the default handling.
		case MenuItemId.REFRESH:
			// Relies on campaignFragment, which both branches in onCreate assign.
			campaignFragment.reload();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}

		return result;
	}

}
