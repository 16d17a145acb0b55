/*
 * Shows a venue's photos in two tabs, a thumbnail view and a feed view, and passes each the venue
 * guid and serialized Venue taken from the launching intent. A title-bar sort button opens a
 * pull-down list built from the venue_sort string array. Choosing an entry saves a boolean sort
 * state, marks the matching SortMode and broadcasts a refresh action. The activity also builds the
 * long-click option dialog for whichever tab is current, using that child's long-clicked event to
 * pick the actions offered. An exit receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.taldenix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.BaseSortAdapter;
import com.taldenix.android.adapter.VenueAlbumAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.CommonEventLongClickable;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.TabsUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VenueAlbumTabActivity extends TabActivity {
	private final Logger logger = Logger.getInstance(getClass());
	private TabHost tabHost;
	private ExitReceiver signOutReceiver;
	private String venueId;
	private Venue venue;
	private TextView titleAlbumTitle;
	private Button button_sort;
	private View rl_pull_down_menu;
	private ListView lv_pull_down_menu;
	private BaseSortAdapter moreAdapter;
	/**
	 * One SortMode per venue_sort entry, in array order; index 0 stands for the sort state true
	 * and index 1 for false.
	 */
	private List<SortMode> sortList = new ArrayList<SortMode>();
	/**
	 * Mirrors the persisted venue album sort state, where true means the first menu entry is
	 * active; it is loaded from preferences in onCreate before setupSortButton reads it.
	 */
	private boolean ifSort;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);
		findViewById(R.id.layout_title).setVisibility(View.GONE);
		findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
		button_sort = (Button)findViewById(R.id.button_sort);
		rl_pull_down_menu = findViewById(R.id.rl_pull_down_menu);
		lv_pull_down_menu = (ListView)findViewById(R.id.lv_pull_down_menu);
		moreAdapter = new BaseSortAdapter(this);
		lv_pull_down_menu.setAdapter(moreAdapter);
		button_sort.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onSortButtonClicked();
			}
		});
		lv_pull_down_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 saves true and any other position saves false, but the selection mark
				// and the refresh broadcast change only when the choice differs from ifSort.
				// Picking the already active entry just saves the same value and closes the menu.
				if (position==0) {
					PrefUtil.saveVenueAlbumSortState(VenueAlbumTabActivity.this, true);
					if (!ifSort) {
						selectSort(position);
						ifSort = true;
						// 刷新地点照片
						sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_VENUE_PHOTOS"));
					}
				}else{
					PrefUtil.saveVenueAlbumSortState(VenueAlbumTabActivity.this, false);
					if (ifSort) {
						selectSort(position);
						ifSort = false;
						// 刷新地点照片
						sendBroadcast(new Intent("com.taldenix.android.intent.action.REFRESH_VENUE_PHOTOS"));
					}
				} 
				// The menu closes after every item click, whether or not the state changed.
				rl_pull_down_menu.setVisibility(View.GONE);
			}
		});
		// Tapping the dimmed area around the list dismisses the menu without changing the sort.
		rl_pull_down_menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				rl_pull_down_menu.setVisibility(View.GONE);
			}
		});
		// Must be read before setupSortButton runs at the end of onCreate, because that method
		// uses it to choose the initially marked entry.
		ifSort = PrefUtil.getVenueAlbumSortState(this);
		titleAlbumTitle = (TextView) findViewById(R.id.title_text);
		// A new instance starts with a null receiver, so it is registered once here and
		// unregistered in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		venueId = getIntent().getStringExtra("guid");
		// The venue extra is required: its name is set as the title at once, and the same guid and
		// venue are forwarded to both tabs.
		venue = (Venue) getIntent().getSerializableExtra("venue");
		titleAlbumTitle.setText(venue.getName());
		tabHost = getTabHost();
		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		TabHost.TabSpec spec = null; // Resusable TabSpec for each tab
		Resources res = getResources();
		Intent intent = new Intent().setClass(this, VenueAlbumThumbActivity.class);
		intent.putExtra("guid", venueId);
		intent.putExtra("venue", venue);
		// The tab tag is the localized label; the thumbnail tab is added first, so it is index 0
		// and the tab TabHost shows first.
		spec = tabHost.newTabSpec(res.getString(R.string.text_thumb_mode)).setContent(intent);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res.getString(R.string.text_thumb_mode));
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, VenueAlbumActivity.class);
		intent.putExtra("guid", venueId);
		intent.putExtra("venue", venue);
		spec = tabHost.newTabSpec(res.getString(R.string.text_feed_mode)).setContent(intent);
		setCustomizedTabIndicator(spec, tabHost.getTabWidget(), res.getString(R.string.text_feed_mode));
		tabHost.addTab(spec);
		setupSortButton();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2001, Menu.NONE, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}
	
	/**
	 * Inflates the indicator without attaching it to the tab widget, gives it the venue tab
	 * background and the label, then hands it to TabsUtil for the spec.
	 */
	private void setCustomizedTabIndicator(TabHost.TabSpec spec, ViewGroup tabWidget, String title) {
		View tabIndicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, tabWidget, false);
		View tabCust = tabIndicatorView.findViewById(R.id.tab_cust);
		tabCust.setBackgroundResource(R.drawable.tab_venue);
		TextView titleView = (TextView) tabIndicatorView.findViewById(R.id.title);
		titleView.setText(title);
		TabsUtil.setTabIndicator(spec, title, null, tabIndicatorView);
	}
	
	/**
	 * LOADING and PICK_PHOTO come from DialogFactory; OPTION is built here from the current tab's
	 * long-clicked event, and unknown ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.OPTION:
			// No dialog is created when the current tab cannot report a long-clicked event.
			if (getCurrentActivity() == null || !(getCurrentActivity() instanceof CommonEventLongClickable)) {
				return dialog;
			}
			final CommonEvent longclickTimeline = ((CommonEventLongClickable) getCurrentActivity()).getLongclickCommonEvent();
			String[] optionItems;
			// 自己的新鲜事显示删除按钮
			if (ActivityUtil.checkAccountUserId(this, longclickTimeline.getUser().getId())) {
				if (getCurrentActivity() instanceof VenueAlbumThumbActivity)
					optionItems = new String[] {
							getString(R.string.content_view_all_comments_count),
							getString(R.string.content_view_someone_profile,
									DataUtil.getAlternativeString(
											longclickTimeline.getUser().getNick(),
											longclickTimeline.getUser().getName())),
							getString(R.string.content_view_venue),
							getString(R.string.text_delete) };
				else
					optionItems = new String[] {
						getString(R.string.content_view_all_comments_count),
						getString(R.string.content_view_someone_profile,
								DataUtil.getAlternativeString(
										longclickTimeline.getUser().getNick(),
										longclickTimeline.getUser().getName())),
						getString(R.string.content_view_venue),
						getString(R.string.content_save_image),
						getString(R.string.text_delete) };
			} else{
				if (getCurrentActivity() instanceof VenueAlbumThumbActivity)
					optionItems = new String[] {
							getString(R.string.content_view_all_comments_count),
							getString(R.string.content_view_someone_profile,
									DataUtil.getAlternativeString(
											longclickTimeline.getUser().getNick(),
											longclickTimeline.getUser().getName())),
							getString(R.string.content_view_venue) };
				else
					optionItems = new String[] {
							getString(R.string.content_view_all_comments_count),
							getString(R.string.content_view_someone_profile,
									DataUtil.getAlternativeString(
											longclickTimeline.getUser().getNick(),
											longclickTimeline.getUser().getName())),
							getString(R.string.content_view_venue),
							getString(R.string.content_save_image) };
				
			}
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.text_option)
					.setItems(optionItems, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(VenueAlbumTabActivity.this, CommentActivity.class);
								intent.putExtra("common_event", longclickTimeline);
								// Started from the current child activity so the result is
								// delivered to that tab rather than to this host.
								getCurrentActivity().startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
							} else if (which == 1) {
								UserSummaryUtil.jumpToUserSummaryPage(
										VenueAlbumTabActivity.this,
										longclickTimeline.getUser().getId(),
										longclickTimeline.getUser(),
										null, false, 0, null);
							} else if (which == 2) {
								// Opens the venue summary with the event's location guid but the
								// venue object this activity received.
								Intent intent = new Intent(VenueAlbumTabActivity.this, VenueSummaryActivity.class);
								intent.putExtra("guid", longclickTimeline.getLocationGuid());
								intent.putExtra("venue", venue);
								startActivity(intent);
							} else if (which == 3) {
								// Index 3 saves the image only when the feed tab is current;
								// otherwise it is the delete entry of the thumbnail tab.
								if(getCurrentActivity() instanceof VenueAlbumActivity){
									if (ActivityUtil.isSDCARDMounted()) {
										InputStream bitmapis = null;
										if (getCurrentActivity() instanceof VenueAlbumActivity) {
											// The cache is keyed by the photo URL plus size and
											// style parameters; if getBigImageSize returned 640,
											// the key would be url?size=640&style=1.
											VenueAlbumAdapter vag = ((VenueAlbumActivity) getCurrentActivity()).albumListAdapter;
											bitmapis = vag.getCacheImageIuputStream(longclickTimeline.getPhoto().getUrl()
													+ "?size=" + ViewUtil.getBigImageSize(VenueAlbumTabActivity.this) + "&style=1");
										}
										// A null stream means the sized image is not cached yet,
										// so the user is told it is still downloading instead of
										// saving.
										if (bitmapis == null) {
											Toast.makeText(
													VenueAlbumTabActivity.this,
													getString(R.string.message_image_downloading),
													Toast.LENGTH_SHORT).show();
										} else {
											try {
												ActivityUtil.savePhotoFile(VenueAlbumTabActivity.this, bitmapis);
												Toast.makeText(
														VenueAlbumTabActivity.this,
														getString(R.string.message_svae_image_completed),
														Toast.LENGTH_SHORT).show();
											} catch (Exception e) {
												Toast.makeText(
														VenueAlbumTabActivity.this,
														getString(R.string.message_svae_image_fail),
														Toast.LENGTH_SHORT).show();
												logger.e(e.getMessage(), e);
											}
										}
										
									}else {
										Toast.makeText(
												VenueAlbumTabActivity.this,
												getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT)
												.show();
									}
								}else {
									DialogFactory.createDeleteDialog(getCurrentActivity(), longclickTimeline.getPostId(), (EventTimeDeleter) getCurrentActivity()).show();
								}
							} else if (which == 4) {
								// Index 4 exists only in the owner's feed-tab list.
								DialogFactory.createDeleteDialog(getCurrentActivity(), longclickTimeline.getPostId(), (EventTimeDeleter) getCurrentActivity()).show();
							}
							// Removing the dialog after each choice or cancel forces
							// onCreateDialog to run again, so the next long click builds items for
							// the new event instead of reusing the cached dialog.
							removeDialog(DialogId.OPTION);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(DialogId.OPTION);
						}
					}).create();
			break;
		case DialogId.PICK_PHOTO:
			dialog = DialogFactory.createPickPhotoDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is discarded before state is saved so it is not restored with the
		// activity.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Toggles the pull-down menu between shown and gone.
	 */
	private void onSortButtonClicked() {
		if (rl_pull_down_menu.getVisibility()!=View.VISIBLE) {
			rl_pull_down_menu.setVisibility(View.VISIBLE);
		}else {
			rl_pull_down_menu.setVisibility(View.GONE);
		}
	}
	/**
	 * Clears every flag and then marks one entry, so exactly one SortMode is selected afterwards;
	 * position must be a valid index into sortList.
	 */
	private void selectSort(int position){
		for (SortMode mode:sortList) {
			mode.setSelect(false);
		}
		sortList.get(position).setSelect(true);
		moreAdapter.notifyDataSetChanged();
	}
	/**
	 * Rebuilds both the list and the adapter from the resource array each time, clearing them
	 * first so entries are not duplicated. Marking index 0 or 1 requires the array to hold at
	 * least two entries.
	 */
	private void setupSortButton(){
		sortList.clear();
		String[] sortStrs = getResources().getStringArray(R.array.venue_sort);
		moreAdapter.clear();
		List<String> strs = new ArrayList<String>();
		for (String sort:sortStrs) {
			strs.add(sort);
			SortMode mSortMode = new SortMode();
			mSortMode.setTipStr(sort);
			sortList.add(mSortMode);
		}
		if (ifSort) {
			sortList.get(0).setSelect(true);
		}else {
			sortList.get(1).setSelect(true);
		}
		moreAdapter.addAll(sortList);
		moreAdapter.notifyDataSetChanged();
		if (sortStrs.length<1) {
			button_sort.setVisibility(View.GONE);
		}else {
			button_sort.setVisibility(View.VISIBLE);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first closes an open sort menu and consumes the key; only when the menu is hidden
		// does it reach the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (rl_pull_down_menu.getVisibility()==View.VISIBLE) {
				rl_pull_down_menu.setVisibility(View.GONE);
				ret = true;
			}else {
				ret = super.onKeyDown(keyCode, event);
			}
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Pairs a menu label with its selected flag; instances are passed to BaseSortAdapter through
	 * addAll.
	 */
	public class SortMode{
		private String tipStr;
		private boolean isSelect;
		/**
		 * @return the tipStr
		 */
		public String getTipStr() {
			return tipStr;
		}
		/**
		 * @param tipStr the tipStr to set
		 */
		public void setTipStr(String tipStr) {
			this.tipStr = tipStr;
		}
		/**
		 * @return the isSelect
		 */
		public boolean isSelect() {
			return isSelect;
		}
		/**
		 * @param isSelect the isSelect to set
		 */
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
	}
}
