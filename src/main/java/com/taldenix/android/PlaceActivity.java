/*
 * Shows a list of nearby or searched venues for picking a check-in place, filled by background
 * tasks that read stored coordinates and call the venue APIs. On creation it first shows the
 * newest cached venue list. It then either reuses the stored coordinates or asks for a new fix.
 * Location broadcasts arrive in refreshLocation, which starts the position lookup, the
 * nearby-coupon summary and a forced list reload. The page, qSearch and coordinate fields are
 * shared between the UI thread and these tasks, and each task's handle is kept in a field so a new
 * one starts only when ActivityUtil.checkTask reports false for the old one. Tapping a venue
 * either stores it and closes the screen, or fetches a placeholder and opens check-in, whose
 * result decides whether this screen finishes.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.VenueAdapter;
import com.taldenix.android.nativeapp.action.LocationRefresher;
import com.taldenix.android.nativeapp.action.RExecuterAttr;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.task.PreloadTask;
import com.taldenix.android.nativeapp.caching.RemoteIconManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.api.GetPlaceHolderRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;
import com.taldenix.android.nativeapp.model.CouponVenueSet;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.Position;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueSet;
import com.taldenix.android.nativeapp.view.SearchEditText;
import com.zenmebex.util.string.StringUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileFilter;

/**
 * Implements LocationRefresher so location fixes reach refreshLocation.
 */
public class PlaceActivity extends Activity implements LocationRefresher {

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Last coordinates read from preferences; the background tasks overwrite them, and
	 * refreshLocation compares a new fix against them to decide whether to show the located toast.
	 */
	private double latitude;
	private double longitude;

	// location
	private LocationUpdater locationUpdater;
	/**
	 * Created in onCreate with this activity and released in onDestroy, so it must not be used
	 * after destruction.
	 */
	private ReceiverExecuter placeReceiverExecuter;

	// data
	private int page;
	/**
	 * Set only by a successful UpdatePositionTask and null until then; while it is null, adding a
	 * venue falls back to the user's stored city.
	 */
	private Position currentPosition;
	/**
	 * Successful page-1 nearby result, kept so recoverVenueList can restore it without a network
	 * call after a search is cleared.
	 */
	private VenueSet tempVenuesList = null;

	/**
	 * Latest coupon-venue summary; the bottom button opens the coupon list only once this is
	 * non-null.
	 */
	private CouponVenueSet cvs;

	/**
	 * Search radius for the coupon summary: reset to 1000 before each lookup and widened to 2000
	 * once when that lookup finds nothing.
	 */
	private int couponVenueSetDistance;

	private RemoteIconManager remoteIconManager;

	// Activity time logger
	private long startTime; // network time
	private long startTime2; // visit length

	// UI
	private View loadingView;
	private ListView venueListView;
	private VenueAdapter venueListAdapter;
	private View headLayout;
	private View headloadingLayout;
	private TextView loadingText;
	private TextView headloadingTextView;
	private View addVenueView;
	private ImageButton searchButton;
	private ImageButton locateButton;
	private TextView noResultTextView;
	private View noResultView;
	private Button showMoreButton;
	private Button placeBottomButton;
	/**
	 * Current search text; empty or null means the nearby list. It decides whether the search bar,
	 * add-venue bar and show-more button appear, and any relocation or list recovery resets it.
	 */
	private String qSearch;
	private Handler handler = new Handler();
	private FeedBack checkInFeedBack;
	private AsyncTask<Void, Void, Position> updatePositionTask;
	private AsyncTask<Void, Void, CouponVenueSet> updateSummaryTask;
	private AsyncTask<Boolean, Void, VenueSet> updateVenueListTask;
	private AsyncTask<Void, Void, String> getPlaceHolderTask;
	/**
	 * Whether the saved nearby list had more pages, so recoverVenueList restores the show-more
	 * button together with the list.
	 */
	private boolean tempShowMore;

	private SearchEditText searchEdit;

	private Source source;

	private View guideView;

	/**
	 * When this extra equals the desktop check-in label, the screen was opened from the
	 * home-screen shortcut, which changes setup here and the back-key behavior.
	 */
	private String desk_from;

	/**
	 * When the caller sets this, the back key simply finishes.
	 */
	private boolean isFromHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		desk_from = getIntent().getStringExtra("from");

		// Shortcut launch: record analytics, start preloading, and mark the session as a text
		// check-in from the desktop shortcut before anything reads those preferences.
		if (!TextUtils.isEmpty(desk_from) && desk_from.equals(getString(R.string.td_event_label_desktop_checkin_click))) {
			MixPanelEvent mixpanelEvent = new MixPanelEvent("Click-Desktop-Checkin");
			mixpanelEvent.track(this);
			ActivityUtil.getTDFunctions(this).onEvent(this, R.string.td_event_id_button_click, R.string.td_event_label_desktop_checkin_click);
			doPreLoad();
			PrefUtil.setFromShortCutCheckin(this, true);// 快捷方式
			// 文字签到 to token 操作
			PrefUtil.setTDcheckinSource(this, getString(R.string.td_event_label_checkin_via_desktop));
			PrefUtil.setTDphotoSource(this, "");
			PrefUtil.setIsCheckIn(getApplicationContext(), true);
			PrefUtil.setFromShortCutCheckin(this, true);// 快捷方式
			// 文字签到 to token 结束
			PrefUtil.saveEventsTimelineDataExist(this, true);
			// Without an authorization token the user is sent to sign-in; finish() only schedules
			// closing, so the rest of onCreate still runs and builds the layout.
			if (null == PrefUtil.getAuthorization(this)) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), SignNewActivity.class);
				intent.putExtra("sign_from", "shortcut");
				startActivity(intent);
				this.finish();
			}
		}

		// Icons are fetched only for signed-in users; otherwise remoteIconManager stays null.
		if (null != PrefUtil.getAuthorization(this)) {
			remoteIconManager = ((TaldeNixApplication) getApplication()).getRemoteIconManager();
			remoteIconManager.getOrFetchIcons(this);
		}

		PrefUtil.setFromShortCutCheckin(this, false);

		// A search launch adds the query to recent suggestions and saves it to preferences; the
		// saved text, not the intent, is what later decides whether this screen runs a search.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			String qSearchText = getIntent().getStringExtra(SearchManager.QUERY);
			String query = getIntent().getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.taldenix.android.SearchSuggestionsProvider",
					1);
			suggestions.saveRecentQuery(query, null);
			PrefUtil.saveSearchManagerText(this, qSearchText);
		}

		source = Source.getSource(this);
		mixpanelSourceStr = getIntent().getStringExtra("source_name_new_v1");
		isFromHome = getIntent().getBooleanExtra("is_from_home", false);
		placeReceiverExecuter = new ReceiverExecuter(this, this);
		setContentView(R.layout.place);

		// Layout and Style
		venueListView = (ListView) findViewById(R.id.list_view_venue);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header loading block starts hidden; showLoading and dismissLoading toggle it
		// together with its GPS and Wi-Fi hints.
		headloadingLayout = findViewById(R.id.layout_loading);
		headloadingTextView = (TextView) headloadingLayout.findViewById(R.id.loading_text);
		headloadingTextView.setText(R.string.message_locating);
		headloadingLayout.setVisibility(View.GONE);

		noResultView = findViewById(R.id.layout_no_result);
		// The loading row, the show-more button and the add-venue bar are inflated on their own
		// and attached below as list footers.
		View loadingLayout = inflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		loadingText = (TextView) loadingLayout.findViewById(R.id.loading_text);
		showMoreButton = (Button) loadingLayout.findViewById(R.id.button_show_more);

		View addVenueBar = inflater.inflate(R.layout.add_venue_bar, null);
		addVenueView = addVenueBar.findViewById(R.id.add_venue_view);

		headLayout = findViewById(R.id.layout_searchblock);
		headLayout.setVisibility(View.GONE);

		guideView = findViewById(R.id.place_guide);
		guideView.setVisibility(View.GONE);

		searchEdit = (SearchEditText) findViewById(R.id.edit_search);

		searchButton = (ImageButton) findViewById(R.id.button_search);
		locateButton = (ImageButton) findViewById(R.id.button_locate);

		placeBottomButton = (Button) findViewById(R.id.place_bottom);

		placeBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until an UpdateSummaryTask has succeeded; the current radius is
				// passed on so the next screen knows how far the summary searched.
				if (null != cvs) {
					Intent intent = new Intent(PlaceActivity.this, TaldenixCouponVenueNearbyActivity.class);
					intent.putExtra("source_name", Source.CHECK_IN_BUTTON);
					intent.putExtra("coupon_venue_set", cvs);
					intent.putExtra("coupon_venue_set_distance", couponVenueSetDistance);
					startActivityForResult(intent, 0);
				}

			}
		});

		// The false flag makes the footers non-selectable, so item clicks come only from adapter
		// rows.
		venueListView.addFooterView(loadingLayout, null, false);
		venueListView.addFooterView(addVenueBar, null, false);

		noResultTextView = (TextView) findViewById(R.id.text_no_result);
		noResultTextView.setText(getString(R.string.content_no_venue));

		venueListAdapter = new VenueAdapter(this);

		venueListView.setAdapter(venueListAdapter);
		venueListView.setSmoothScrollbarEnabled(true);

		venueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// venue_list Click from here.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose tag is not a Venue ignore the click.
				if (view.getTag() instanceof Venue) {
					Venue venue = (Venue) view.getTag();
					// Outside check-in mode the list works as a venue picker: the choice is saved
					// to preferences and the screen closes. In check-in mode a placeholder is
					// fetched first, then the check-in screen opens.
					if (!PrefUtil.getIsCheckIn(PlaceActivity.this)) {
						PrefUtil.setGuid(PlaceActivity.this, venue.getGuid());
						PrefUtil.setVenueName(PlaceActivity.this, venue.getName());
						finish();
					} else
						doGetPlaceHolder(position, venue);
				}

			}

			private void doGetPlaceHolder(int position, Venue v) {
				// A second tap while a placeholder request is still in flight starts nothing new.
				if (!ActivityUtil.checkTask(getPlaceHolderTask))
					getPlaceHolderTask = new GetPlaceHolderTask(position, v).execute();
			}
		});

		venueListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns false, so long presses are never consumed.
				if (view.getTag() instanceof Venue) {
				}
				return false;
			}
		});

		// Button Handler
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doMoreVenueList();
			}
		});
		addVenueView.setClickable(true);

		addVenueView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				// Every branch sends a Position: the resolved one when it has admin1, otherwise a
				// new one holding only the stored user city.
				if (null != currentPosition)
					if (null != currentPosition.getAdmin1()) {
						intent = new Intent(PlaceActivity.this, VenueAddActivity.class);
						intent.putExtra("position", currentPosition);
						startActivityForResult(intent, RequestCodeId.ADD_PLACE);
					} else {
						Position fake_position = new Position();
						fake_position.setAdmin1(PrefUtil.getUserCity(PlaceActivity.this));

						intent = new Intent(PlaceActivity.this, VenueAddActivity.class);
						intent.putExtra("position", fake_position);
						startActivityForResult(intent, RequestCodeId.ADD_PLACE);
					}
				else {
					Position fake_position = new Position();
					fake_position.setAdmin1(PrefUtil.getUserCity(PlaceActivity.this));
					intent = new Intent(PlaceActivity.this, VenueAddActivity.class);
					intent.putExtra("position", fake_position);
					startActivityForResult(intent, RequestCodeId.ADD_PLACE);
				}

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the platform search dialog prefilled with the current text; the result
				// comes back as an ACTION_SEARCH intent handled in onCreate or onNewIntent.
				startSearch(qSearch, false, null, false);
			}
		});
		locateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Forcing skips the stored coordinates and asks for a new fix.
				doUpdateLocationOrVenueListByCurrentCoordinateState(true);
			}
		});

		searchEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSearch(qSearch, false, null, false);
			}
		});

		loadingView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);

		// Summary lookups start at a 1000 radius; UpdateSummaryTask widens it once when nothing is
		// found.
		couponVenueSetDistance = 1000;

		String text = PrefUtil.getSearchManagerText(this);

		// With no pending search text, cached results are shown first and FirstGetInTask then
		// starts the normal location-based load; otherwise the saved query is searched at once.
		if (TextUtils.isEmpty(text)) {

			headLayout.setVisibility(View.GONE);

			// Show the cached venue list first
			new FirstGetInTask().execute();

		} else {
			qSearch = text;
			doUpdateVenueList(true);
			// AsyncTask.execute runs onPreExecute synchronously, and for a non-empty query that
			// makes the search bar visible, so this check already sees the new visibility.
			if (headLayout.getVisibility() == View.VISIBLE) {
				searchEdit.setText(qSearch);
				searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_search_reset, 0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// startTime is zeroed after the first load-time report, so each resume reports at most one
		// list load; startTime2 times the visit for onPause.
		startTime = System.currentTimeMillis();
		startTime2 = System.currentTimeMillis();

		// Also runs after onNewIntent has stored a query. If onCreate has just started the same
		// search, the stored task handle keeps a second load from starting while checkTask reports
		// the first as busy.
		String text = PrefUtil.getSearchManagerText(this);
		if (!TextUtils.isEmpty(text)) {
			qSearch = text;
			doUpdateVenueList(true);
			if (headLayout.getVisibility() == View.VISIBLE) {
				searchEdit.setText(qSearch);
				searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_search_reset, 0);
			}
		}
	}

	@Override
	protected void onPause() {
		TCAgent.onPause(this);
		// Visit length is the milliseconds since the last onResume; for example, resumed at 10000
		// and paused at 25000 gives 15000.
		if (startTime2 > 0) {
			MixPanelEvent event = new MixPanelEvent("Nearby POI List");
			event.put("Source", source);
			event.put("Visit Length", System.currentTimeMillis() - startTime2);
			event.track(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the updater kept by doUpdateLoaction; nulling the field means it is released
		// only once.
		if (null != locationUpdater) {
			locationUpdater.unregister();
			locationUpdater = null;
		}
		placeReceiverExecuter.release();
	}

	// Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// WARNING is shown by refreshLocation, and LOCATION when no location provider is
		// available; LOADING is removed in onSaveInstanceState.
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.QUIT:
			dialog = DialogFactory.createQuitDialog(this);
			break;
		case DialogId.WARNING:
			dialog = DialogFactory.createWarningDialog(this, getString(R.string.error_position_not_located));
			break;
		case DialogId.LOCATION:
			dialog = DialogFactory.createSettingLocationDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	// Menu
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		// Preference and notification items are passed to the parent activity, which requires this
		// activity to be hosted as a child.
		switch (item.getItemId()) {
		case MenuItemId.REFRESH:
			doUpdateLocationOrVenueListByCurrentCoordinateState(true);
			break;
		// Same position choice as the add-venue bar: the resolved position if it has admin1,
		// otherwise a Position holding only the stored user city.
		case MenuItemId.ADD:
			Intent intent;
			if (null != currentPosition)
				if (null != currentPosition.getAdmin1()) {
					intent = new Intent(PlaceActivity.this, VenueAddActivity.class);
					intent.putExtra("position", currentPosition);
					startActivityForResult(intent, RequestCodeId.ADD_PLACE);
				} else {
					Position fake_position = new Position();
					fake_position.setAdmin1(PrefUtil.getUserCity(PlaceActivity.this));
					intent = new Intent(PlaceActivity.this, VenueAddActivity.class);
					intent.putExtra("position", fake_position);
					startActivityForResult(intent, RequestCodeId.ADD_PLACE);
				}
			else {
				Position fake_position = new Position();
				fake_position.setAdmin1(PrefUtil.getUserCity(PlaceActivity.this));
				intent = new Intent(PlaceActivity.this, VenueAddActivity.class);
				intent.putExtra("position", fake_position);
				startActivityForResult(intent, RequestCodeId.ADD_PLACE);
			}
			break;
		case MenuItemId.PREF:
			this.getParent().onMenuItemSelected(featureId, item);
			break;
		case MenuItemId.NOTIFICATION:
			getParent().onMenuItemSelected(featureId, item);
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuItemId.REFRESH, 0, R.string.text_refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MenuItemId.ADD, 0, R.string.text_add_venue).setIcon(R.drawable.ic_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A newly added venue opens its summary; a check-in that returns feedback opens the feed
		// and closes this screen; a finished summary closes it; a cancelled check-in also closes
		// it.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCodeId.ADD_PLACE) {
				// Requires the add-venue screen to return a feed_back extra whose location is set.
				FeedBack feedBack = (FeedBack) data.getSerializableExtra("feed_back");

				Intent intent = new Intent(this, VenueSummaryActivity.class);

				intent.putExtra("guid", feedBack.getLocation().getGuid());

				intent.putExtra("venue_name", feedBack.getLocation().getName());
				startActivityForResult(intent, 0);
			} else if (requestCode == RequestCodeId.REQUEST_CHECK_IN) {
				// User and recent-venue data are refreshed for any returned check-in data, even
				// when it carries no feedback.
				if (null != data) {
					ActivityUtil.doRefreshUser(this);
					ActivityUtil.doRefreshVenueRecent(this);
					if (data.hasExtra("feed_back")) {
						checkInFeedBack = (FeedBack) data.getSerializableExtra("feed_back");
						Intent intent = new Intent(this, FeedActivityNew.class);
						intent.putExtra("feed_back", checkInFeedBack);
						if (data.getSerializableExtra("venue") != null) {
							intent.putExtra("venue", data.getSerializableExtra("venue"));
						}
						if (data.getSerializableExtra("guid") != null) {
							intent.putExtra("guid", data.getStringExtra("guid"));
						}
						startActivity(intent);
						finish();
					}
				}
			} else if (requestCode == RequestCodeId.REQUEST_CHECK_IN_SUMMARY) {
				finish();
			}
		} else {
			if (requestCode == RequestCodeId.REQUEST_CHECK_IN) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key in every branch, so the platform's default back handling
		// never runs here.
		boolean result = true;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isFromHome) {
				finish();
			} else if (!PrefUtil.getIsCheckIn(this)) {
				finish();
			} else {
				// Launches from a bubble or the desktop shortcut close and move the task to the
				// background; a normal check-in flow opens the feed instead and leaves this screen
				// open.
				if (getIntent().getBooleanExtra("key_is_from_bubble_check_in", false)) {
					finish();
					moveTaskToBack(true);
				} else if (!TextUtils.isEmpty(desk_from) && desk_from.equals(getString(R.string.td_event_label_desktop_checkin_click))) {
					finish();
					moveTaskToBack(true);
				} else {
					Intent intent = new Intent(this, FeedActivityNew.class);
					startActivity(intent);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void refreshLocation(double latitude, double longitude) {
		logger.d("refreshLocation (" + latitude + "," + longitude + ")");
		if (null != PrefUtil.getAuthorization(this)) {
			// A 0,0 fix means no provider gave a position. The warning shows only when stored
			// coordinates exist and this screen is visible: either the current child of its
			// ActivityGroup parent, or a standalone activity with window focus (&& binds before
			// ||).
			if (0 == latitude && 0 == longitude) {
				// disable provider
				if (Double.parseDouble(PrefUtil.getLatitude(this)) != 0 && Double.parseDouble(PrefUtil.getLongitude(this)) != 0) {
					// last stored position is available
					if (this.isChild() && this == ((ActivityGroup) getParent()).getCurrentActivity() || !this.isChild() && this.hasWindowFocus())
						showDialog(DialogId.WARNING);
				}
			} else {
				// A real fix resets the coupon radius and starts the position and summary lookups,
				// which read the new coordinates from preferences.
				couponVenueSetDistance = 1000;

				doUpdatePosition();
				doUpdateSummary(false);

				// The fields still hold the values last read by a task, so the toast appears only
				// when the fix differs from them.
				if (latitude != this.latitude || longitude != this.longitude)
					Toast.makeText(this, getString(R.string.message_position_located), Toast.LENGTH_LONG).show();
			}

			// Runs in both cases and forces a network load that skips the cached list.
			doUpdateVenueList(true);

		}
	}

	/**
	 * Source extra from the launching intent, passed on unchanged to the check-in screen.
	 */
	private String mixpanelSourceStr;

	public void doUpdateLocationOrVenueListByCurrentCoordinateState(boolean force) {
		// Does nothing for signed-out users.
		if (null == PrefUtil.getAuthorization(this)) {
		} else {
			// Any refresh drops the search: the text, the reset icon and qSearch are cleared so
			// the reload gives a nearby list.
			guideView.setVisibility(View.GONE);
			placeBottomButton.setVisibility(View.GONE);
			searchEdit.setText("");
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
			qSearch = "";

			// Stored coordinates are reused unless the call is forced or checkCoordinateState
			// rejects them; otherwise a new fix is requested when a provider exists, and the
			// location settings dialog is shown when none does.
			if (PrefUtil.checkCoordinateState(this) && !force) {
				latitude = Double.parseDouble(PrefUtil.getLatitude(this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(this));

				doUpdateVenueList(false);
				doUpdateSummary(false);
			} else {

				if (LocationUpdater.hasAvailableProvider(this)) {
					// show loading
					showLoading();
					headloadingTextView.setText(R.string.message_locating);
					noResultView.setVisibility(View.GONE);

					headLayout.setVisibility(View.GONE);
					addVenueView.setVisibility(View.GONE);
					showMoreButton.setVisibility(View.GONE);

					doUpdateLoaction();
				} else {
					showDialog(DialogId.LOCATION);
				}
			}
		}
	}

	private void doUpdateLoaction() {
		// A non-null updater is kept so onDestroy can unregister it, and the list then loads
		// through refreshLocation; a null one means no update started, so the list loads from the
		// stored coordinates now.
		LocationUpdater lu = ActivityUtil.updateLocation(this, false);
		if (null != lu) {
			locationUpdater = lu;
		} else {
			doUpdateVenueList(false);
		}
	}

	private void doUpdatePosition() {
		if (!ActivityUtil.checkTask(updatePositionTask))
			updatePositionTask = new UpdatePositionTask().execute();
	}

	/**
	 * A fresh load always restarts at page 1.
	 */
	private void doUpdateVenueList(boolean force) {
		if (!ActivityUtil.checkTask(updateVenueListTask)) {
			page = 1;
			updateVenueListTask = new UpdateVenueListTask().execute(force);
		}
	}

	private void doMoreVenueList() {
		if (!ActivityUtil.checkTask(updateVenueListTask)) {
			// Example: page goes from 1 to 2 here; if that load fails, onPostExecute returns page
			// to 1 and shows the button again.
			page++;
			updateVenueListTask = new UpdateVenueListTask().execute(false);
		}
	}

	public void recoverVenueList() {
		// tempVenuesList is set only by a successful page-1 nearby load; without one, a forced
		// relocation rebuilds the list.
		if (null != tempVenuesList) {
			venueListAdapter.clear();
			venueListAdapter.addAll(tempVenuesList.getVenueList());
			venueListAdapter.notifyDataSetChanged();
			headLayout.setVisibility(View.GONE);
			qSearch = "";
			searchEdit.setText("");
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
			if (tempShowMore)
				showMoreButton.setVisibility(View.VISIBLE);
			else
				showMoreButton.setVisibility(View.GONE);
		} else
			doUpdateLocationOrVenueListByCurrentCoordinateState(true);
	}

	private void doUpdateSummary(boolean force) {
		// The forced path bypasses the checkTask guard and leaves updateSummaryTask unchanged;
		// UpdateSummaryTask uses it for its wider-radius retry from its own onPostExecute.
		if (force)
			new UpdateSummaryTask().execute();
		else if (!ActivityUtil.checkTask(updateSummaryTask)) {
			updateSummaryTask = new UpdateSummaryTask().execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed so it is not restored with the saved state.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	private void showLoading() {
		headloadingLayout.setVisibility(View.VISIBLE);
		// The provider hint block is hidden first and shown again if GPS or Wi-Fi is off, with one
		// hint line for each one that is off.
		View linearLayout = headloadingLayout.findViewById(R.id.ll_open_locationprovider);
		linearLayout.setVisibility(View.GONE);
		if (!LocationUpdater.isGPSEnabled(this)) {
			linearLayout.setVisibility(View.VISIBLE);
			TextView tv_needGPS = (TextView) linearLayout.findViewById(R.id.tv_open_gps);
			tv_needGPS.setVisibility(View.VISIBLE);
		}
		if (!LocationUpdater.isWIFIEnabled(this)) {
			linearLayout.setVisibility(View.VISIBLE);
			TextView tv_needWIFI = (TextView) linearLayout.findViewById(R.id.tv_open_wifi);
			tv_needWIFI.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoading() {
		headloadingLayout.setVisibility(View.GONE);
		// Hides every hint as well, so the next showLoading starts with all hints hidden.
		headloadingLayout.findViewById(R.id.ll_open_locationprovider).setVisibility(View.GONE);
		headloadingLayout.findViewById(R.id.tv_open_gps).setVisibility(View.GONE);
		headloadingLayout.findViewById(R.id.tv_open_wifi).setVisibility(View.GONE);
	}

	/**
	 * The annotation names the location refresh broadcast action handled here; missing extras
	 * default to 0, which refreshLocation treats as no fix.
	 */
	@RExecuterAttr(handleAction = "com.taldenix.android.intent.action.REFRESH_LOCATION")
	public void onRefreshLocation(Context context, Intent intent) {
		double latitude = intent.getDoubleExtra("latitude", 0);
		double longitude = intent.getDoubleExtra("longitude", 0);
		refreshLocation(latitude, longitude);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only saves the query and switches the analytics source; the search itself runs in the
		// onResume that follows. getIntent() is not replaced here, so extras read later still come
		// from the launching intent.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String qSearchText = intent.getStringExtra(SearchManager.QUERY);
			String query = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.taldenix.android.SearchSuggestionsProvider",
					1);
			suggestions.saveRecentQuery(query, null);
			PrefUtil.saveSearchManagerText(this, qSearchText);
			source = Source.PLACE_SEARCH;
		}
	}

	private void gotoCheckIn(int position, Venue venue, String venueHolder) {
		Intent intent = new Intent(this, CheckInActivity.class);
		intent.putExtra("guid", venue.getGuid());
		intent.putExtra("venue", venue);
		// position is the adapter row index, so rows 0 to 4 count as top five: 4 gives true, 5
		// gives false.
		intent.putExtra("rank_in_top_5", position < 5);
		// True for any non-empty query.
		intent.putExtra("searched", (null != qSearch && !TextUtils.isEmpty(qSearch)));
		intent.putExtra("venue_name", venue.getName());
		intent.putExtra("key_venue_holder", venueHolder);
		intent.putExtra("source_name_new_v1", mixpanelSourceStr);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("source_with_next_button"))) {
			intent.putExtra("source_with_next_button", getIntent().getStringExtra("source_with_next_button"));
		}
		// TalkingData
		if (!TextUtils.isEmpty(getIntent().getStringExtra("td_key_source"))) {
			intent.putExtra("td_key_source", getIntent().getStringExtra("td_key_source"));
		}
		startActivityForResult(intent, RequestCodeId.REQUEST_CHECK_IN);
	}

	private class GetPlaceHolderTask extends AsyncTask<Void, Void, String> {
		private ResponseMessage response;
		private Venue venue;
		private int position;

		public GetPlaceHolderTask(int position, Venue v) {
			this.venue = v;
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The placeholder is optional: if the request throws, the result stays null and
			// onPostExecute still opens check-in.
			String placeHolder = null;
			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(getBaseContext());
				ApiResponse<String> res = helper.requestApi((new GetPlaceHolderRequest(venue.getGuid())));
				helper.call();
				placeHolder = res.getResponse();
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getSuccessResponseMessage();
				e.printStackTrace();
			}
			return placeHolder;
		}

		@Override
		protected void onPostExecute(String result) {
			gotoCheckIn(position, venue, result);
		}

	}

	/**
	 * Loads how many coupon venues lie within couponVenueSetDistance of the stored coordinates,
	 * and shows the bottom button when there are any.
	 */
	private class UpdateSummaryTask extends AsyncTask<Void, Void, CouponVenueSet> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			// Stays hidden until a non-empty result arrives.
			placeBottomButton.setVisibility(View.GONE);
		}

		@Override
		protected CouponVenueSet doInBackground(Void... objects) {
			CouponVenueSet result = null;
			try {
				String jSON;
				latitude = Double.parseDouble(PrefUtil.getLatitude(PlaceActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(PlaceActivity.this));

				// At 0,0 no request is made; the exception becomes an error response that
				// onPostExecute handles.
				if (latitude != 0 || longitude != 0) {
					APIAgent agent = ActivityUtil.getAgent(PlaceActivity.this);
					jSON = agent.doCouponVenuesSet(PrefUtil.getAuthorization(PlaceActivity.this), latitude, longitude, couponVenueSetDistance, 0, 1);
					logger.d(jSON);

					result = JsonUtil.toCouponVenueSet(jSON);

					response = ResponseMessage.getSuccessResponseMessage();
				} else
					throw new PositionNotLocatedException(null);
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CouponVenueSet result) {
			if (response.isSuccess()) {
				cvs = result;

				// Example: 0 venues within 1000 sets the radius to 2000 and runs again; 0 within
				// 2000 stops there because the radius is no longer 1000, and the button stays
				// hidden.
				if (cvs.getCouponVenueCount() > 0) {
					placeBottomButton.setVisibility(View.VISIBLE);
					placeBottomButton.setText(getString(R.string.text_notification_nearby_coupon, cvs.getCouponVenueCount()));
				} else if (cvs.getCouponVenueCount() == 0 && couponVenueSetDistance == 1000) {
					couponVenueSetDistance = 2000;
					doUpdateSummary(true);
				}
			} else
				ActivityUtil.handleResponse(PlaceActivity.this, response);
		}
	}

	/**
	 * Loads one page of nearby or searched venues: page 1 replaces the list and later pages add to
	 * it.
	 */
	private class UpdateVenueListTask extends AsyncTask<Boolean, Void, VenueSet> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			guideView.setVisibility(View.GONE);
			// The search bar is shown only while a query is active.
			if (TextUtils.isEmpty(qSearch))
				headLayout.setVisibility(View.GONE);
			else
				headLayout.setVisibility(View.VISIBLE);

			// Page 1 uses the header loading block; later pages use the footer loading row, so the
			// existing rows stay visible.
			if (page == 1) {
				addVenueView.setVisibility(View.GONE);
				showLoading();

				headloadingTextView.setText(R.string.new_places_loading);
				showMoreButton.setVisibility(View.GONE);
			} else {
				loadingText.setText(R.string.message_loading);
				loadingView.setVisibility(View.VISIBLE);
				showMoreButton.setVisibility(View.GONE);
			}
			noResultView.setVisibility(View.GONE);

		}

		@Override
		protected VenueSet doInBackground(Boolean... objects) {
			VenueSet result = null;
			// Empty text is sent as null, so the request becomes a plain nearby search.
			String query = TextUtils.isEmpty(qSearch) ? null : qSearch;
			String params = null;
			try {
				// Only an unforced first page may use the file cache; forced loads and later pages
				// always go to the network.
				if (page == 1 && objects[0] == false) {
					try {

						// cached lists younger than five minutes are reused, older ones deleted
						File[] targetFile = getCacheDir().listFiles(new FileFilter() {
							@Override
							public boolean accept(File file) {
								String name = file.getName();
								logger.d("name = " + name);
								if (name.endsWith(".vset")) {
									long current = System.currentTimeMillis();

									// File names are a millisecond timestamp plus .vset. A file
									// stamped 1000000 and read at 1200000 is 200000 ms old, under
									// the 300000 ms limit, so it is kept; read at 1400000 it is
									// deleted.
									if (current - Long.parseLong(name.split("\\.")[0]) < 5 * 60 * 1000) {
										logger.d("FileFilter retruns true!");
										return true;
									} else
										file.delete();
								}
								return false;
							}
						});

						// When several files are young enough, the first one listed is used.
						if (targetFile.length > 0) {
							params = StringUtil.fromFile(targetFile[0]);
						}

						// The parsed value is discarded; if parsing throws, params is reset to
						// null and the load goes to the network.
						JsonUtil.toVenueSet(JsonUtil.toMultiapiResultJsonArray(params).getString(0));

					} catch (Exception e) {
						params = null;
						logger.e(e.getMessage(), e);
					}
				}

				latitude = Double.parseDouble(PrefUtil.getLatitude(PlaceActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(PlaceActivity.this));
				// prefer the city of the resolved position
				String admin1 = PrefUtil.getUserCity(PlaceActivity.this);
				// The resolved position's admin2 takes priority over the stored user city when it
				// is present.
				if (null != currentPosition && !TextUtils.isEmpty(currentPosition.getAdmin2()))
					admin1 = currentPosition.getAdmin2();

				// A query alone is enough to search without coordinates; with neither,
				// PositionNotLocatedException becomes a response that onPostExecute reports with a
				// toast.
				if (latitude != 0 || longitude != 0 || !TextUtils.isEmpty(query)) {
					// Skipped when a usable cached response was loaded above.
					if (TextUtils.isEmpty(params)) {
						APIAgent agent = ActivityUtil.getAgent(PlaceActivity.this);
						params = JsonUtil.locationSearchJsonString(latitude, longitude, admin1, query,
								PrefUtil.getCoordinateAccuracy(PlaceActivity.this), PrefUtil.getCoordinateCellInfo(PlaceActivity.this),
								PrefUtil.getCoordinateWifiMac(PlaceActivity.this), page);
						params = agent.doMultiapi(PrefUtil.getAuthorization(PlaceActivity.this), params);
					}
					// The multiapi response is an array whose first element holds the venue set.
					result = JsonUtil.toVenueSet(JsonUtil.toMultiapiResultJsonArray(params).getString(0));
					response = ResponseMessage.getSuccessResponseMessage();
				} else {
					throw new PositionNotLocatedException(null);
				}
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(VenueSet result) {
			// The clear happens before the success check, so a failed first-page load leaves the
			// list empty.
			if (page == 1) {
				venueListAdapter.clear();
				venueListAdapter.notifyDataSetChanged();
			}
			if (response.isSuccess()) {
				if (result.getVenueList().size() == 0 && page == 1) {
					noResultView.setVisibility(View.VISIBLE);
					venueListAdapter.clear();
					venueListAdapter.notifyDataSetChanged();

					if (TextUtils.isEmpty(qSearch))
						noResultTextView.setText(getString(R.string.content_no_venue));
					else {
						searchEdit.setText(qSearch);
						searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_search_reset, 0);
						addVenueView.setVisibility(View.VISIBLE);
						noResultTextView.setText(getString(R.string.content_no_search_venue));
					}
					showMoreButton.setVisibility(View.GONE);
				} else {
					if (page == 1) {
						venueListAdapter.clear();
						// On a nearby first page, the guide layout id is added as the first row
						// until events timeline data is marked as existing.
						if (!PrefUtil.getEventsTimelineDataExist(PlaceActivity.this) && TextUtils.isEmpty(qSearch))
							venueListAdapter.add(R.layout.place_guide);

					}
					venueListAdapter.addAll(result.getVenueList());
					venueListAdapter.notifyDataSetChanged();

					if (page == 1) {
						// Select List!
						handler.post(new Runnable() {
							public void run() {
								// Posted rather than called directly, so the selection reset runs
								// after the list has handled notifyDataSetChanged.
								venueListView.setSelectionAfterHeaderView();
							}
						});
						// Only nearby first pages are saved for recoverVenueList; a search instead
						// shows the add-venue bar and the reset icon.
						if (TextUtils.isEmpty(qSearch)) {
							tempVenuesList = result;
							tempShowMore = result.isHasMore();
						} else {
							addVenueView.setVisibility(View.VISIBLE);
							searchEdit.setText(qSearch);
							searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_search_reset, 0);
						}
					}
					// Paging is offered only for nearby lists, never while searching.
					if (result.isHasMore() && TextUtils.isEmpty(qSearch)) {
						showMoreButton.setVisibility(View.VISIBLE);
					} else {
						showMoreButton.setVisibility(View.GONE);
					}
				}

				// Load time is measured from the last onResume and reported once, labelled as
				// keyword search or nearby list; startTime is then zeroed, so later loads go
				// unreported until the next resume.
				if (startTime > 0) {
					if (!TextUtils.isEmpty(qSearch)) {
						MixPanelEvent eventNoShowMenu = new MixPanelEvent(getString(R.string.mix_panel_load_time));
						eventNoShowMenu.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_search_keyword));
						eventNoShowMenu.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime);
						eventNoShowMenu.track(getBaseContext());
					} else {
						MixPanelEvent eventNoShowMenu = new MixPanelEvent(getString(R.string.mix_panel_load_time));
						eventNoShowMenu.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_nearby_poi_list));
						eventNoShowMenu.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime);
						eventNoShowMenu.track(getBaseContext());
					}
					startTime = 0;
				}
			} else {
				startTime = 0;
				if (Response.POSITION_NOT_LOCATED.equals(response.getResponse())) {
					Toast.makeText(PlaceActivity.this, getString(R.string.error_position_not_located_first), Toast.LENGTH_LONG).show();
				} else {
					ActivityUtil.handleResponse(PlaceActivity.this, response);
				}
				// A failed later page rolls page back, so pressing show more asks for the same
				// page again.
				if (page > 1) {
					showMoreButton.setVisibility(View.VISIBLE);
					page--;
				}
			}
			dismissLoading();
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the newest cached venue list at once, without the network, then hands over to the
	 * normal coordinate-based refresh.
	 */
	private class FirstGetInTask extends AsyncTask<Void, Void, VenueSet> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			guideView.setVisibility(View.GONE);

			headLayout.setVisibility(View.GONE);
			addVenueView.setVisibility(View.GONE);
			showMoreButton.setVisibility(View.GONE);

		}

		@Override
		protected VenueSet doInBackground(Void... objects) {
			VenueSet result = null;
			String params = null;
			try {

				File[] targetFile = getCacheDir().listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						String name = file.getName();
						logger.d("name = " + name);
						if (name.endsWith(".vset")) {
							return true;
						} else
							return false;
					}
				});

				if (targetFile.length > 0) {
					// keep the newest cached list, delete the others
					long maxNum = 0;
					int index = 0;
					// Example with files 100, 300 and 200: 100 becomes the maximum, 300 replaces
					// it, 200 is not larger and is deleted; index ends at 1, so the 300 file is
					// read.
					for (int i = 0; i < targetFile.length; i++) {
						long current = Long.parseLong(targetFile[i].getName().split("\\.")[0]);

						if (current > maxNum) {
							maxNum = current;
							index = i;
						} else {
							targetFile[i].delete();
						}
					}

					params = StringUtil.fromFile(targetFile[index]);
				}
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}

			// A parse failure becomes an error response; onPostExecute then adds nothing but still
			// starts the refresh.
			try {
				result = JsonUtil.toVenueSet(JsonUtil.toMultiapiResultJsonArray(params).getString(0));

				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(VenueSet result) {
			if (response.isSuccess()) {
				venueListAdapter.addAll(result.getVenueList());
				venueListAdapter.notifyDataSetChanged();
			}

			// Unforced, so usable stored coordinates are reused and the list load may read the
			// cache again.
			doUpdateLocationOrVenueListByCurrentCoordinateState(false);
		}
	}

	/**
	 * Called only from the desktop-shortcut branch of onCreate.
	 */
	private void doPreLoad() {
		if (!ActivityUtil.checkTask(preLoadTask))
			preLoadTask = new PreloadTask(this).execute();
	}

	private AsyncTask<Void, Void, Void> preLoadTask;

	/**
	 * Turns the stored coordinates into a Position; if that fails, currentPosition keeps its
	 * previous value.
	 */
	private class UpdatePositionTask extends AsyncTask<Void, Void, Position> {
		private ResponseMessage response;

		@Override
		protected Position doInBackground(Void... objects) {
			Position position = null;
			try {
				String jSON;
				APIAgent agent = ActivityUtil.getAgent(PlaceActivity.this);
				latitude = Double.parseDouble(PrefUtil.getLatitude(PlaceActivity.this));
				longitude = Double.parseDouble(PrefUtil.getLongitude(PlaceActivity.this));
				jSON = agent.doLbsPositionByCoordinate(latitude, longitude);
				logger.d(jSON);
				position = JsonUtil.toPositionByCoordinate(jSON);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return position;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Position result) {
			if (response.isSuccess()) {
				currentPosition = result;
			}
		}
	}

}
