/*
 * Shows venues, routes, friends' check-ins, coupon venues and explore results on a map page loaded
 * into a WebView. Each show method builds a query string for one map page, shows the loading
 * dialog, schedules a delayed warning, and loads the page. The page calls back through the
 * JavascriptInterface registered as "taldenix". Its finish callbacks cancel the pending warning.
 * For explore and venue-list pages they also push cached data into the page as a JSON array
 * through a javascript: URL. The last map center, distance and friend-only flag are kept in
 * fields, so page callbacks and scope changes can rerun an explore search over the same area.
 * onActivityCreate must run before any show method, because it creates the WebView they load into.
 */
package com.taldenix.android.map.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taldenix.android.R;
import com.taldenix.android.explorer.data.ExploreItem;
import com.taldenix.android.explorer.data.FirstResponseItem;
import com.taldenix.android.explorer.data.Friend;
import com.taldenix.android.explorer.data.Location;
import com.taldenix.android.explorer.data.Reason;
import com.taldenix.android.explorer.data.Tip;
import com.taldenix.android.map.MapAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ExplorerFunctionSet;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.Scope;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.EventsTimeline;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueListItem;
import com.taldenix.android.nativeapp.model.VenueListItems;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web-based MapAgent: the map is drawn by remote pages, and this class only builds their URLs,
 * relays page events to the activity and feeds them data.
 */
public class WebMapAgent extends MapAgent {
	
	private final Logger logger = Logger.getInstance(getClass());
	
	private WebView webView;
	/**
	 * Holds the most recently posted warning so loadFinish can cancel it. Each show method
	 * replaces it, so an earlier warning that is still pending can no longer be removed.
	 */
	private WarningDialogHandler warningDialogHandler;
	
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the agent; the
	 * warning dialog needs that to be the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 15 000 ms between starting a page load and showing the map warning, unless loadFinish runs
	 * first.
	 */
	private static final int MAP_INIT_TIMEOUT = 15 * 1000;
	
	/**
	 * Last search area, written by the show methods and the page's geo callbacks and read when an
	 * explore search is repeated.
	 */
	private double _latitude;
	private double _longitude;
	private int _dist;
	private boolean _isOnlyFriend;
	
	private static final String venueMapUrl  = "http://mapapi.example/venue_map.php?";
	private static final String routeMapUrl  = "http://mapapi.example/direction.php?";
	private static final String friendsMapUrl  = "http://mapapi.example/check_in_map.php?";
	private static final String couponVenueMapUrl  = "http://mapapi.example/nearby_coupon_venues_map.php?";
	private static final String exploreMapUrl  = "http://mapapi.example/explore.php?";
	
	/**
	 * Filter scope from setupScope or onFilterScopeUpdate. It may be null, so callers read its
	 * category only after a null check.
	 */
	private Scope scope;
	
	/**
	 * Copied into every pin row as "isShowTitle", so the page can decide whether to draw pin
	 * titles.
	 */
	private boolean isShowtitle;

	
	public WebMapAgent(Activity activity) {
		super(activity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreate() {
		// The layout comes from getLayoutId, and it must contain a view with id browser that is a
		// WebView, or the cast fails.
		activity.setContentView(getLayoutId());
		webView = (WebView) activity.findViewById(R.id.browser);
		final ChromeClient chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);
		final WebClient webClient = new WebClient();
		webView.setWebViewClient(webClient);

		WebSettings settings = webView.getSettings();
		
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Serves cached content when available and goes to the network otherwise, so repeated map
		// pages can load without a round trip.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// Page scripts reach the annotated methods of JavascriptInterface under the name
		// "taldenix". WebView invokes them on a background thread, not the UI thread, so most of
		// them hop to the UI thread before touching dialogs or views.
		webView.addJavascriptInterface(new JavascriptInterface(), "taldenix");
	}
	
	@Override
	public void onActivityOnDestroy() {
		super.onActivityOnDestroy();
		// Cancels any pending warning so the MAP_WARNING dialog is not posted to an activity that
		// is being destroyed.
		loadFinish();
	}
	
	/**
	 * Picks the venue-list layout only when the inherited layout is VENUELIST. A null layout or
	 * any other value gives the plain map layout.
	 */
	@Override
	protected int getLayoutId(){
		
		int layoutId = R.layout.web_map;
		
		if(layout != null){
			
			switch(layout){
				
				case VENUELIST:
					layoutId = R.layout.web_venue_list_map;
					break;
					
				default:
					layoutId = R.layout.web_map;
					break;
			}
		}
		
		return layoutId;
	}
	
	
	
	// Shows the map error dialog when the page has not finished loading in time.
	private class WarningDialogHandler implements Runnable {
		@Override
		public void run() {
			activity.showDialog(DialogId.MAP_WARNING);
		}
	}
	
	
	@Override
	public void showPinOnMap(String latitude, String longitude, String venueName) {
		super.showPinOnMap(latitude, longitude, venueName);
		activity.showDialog(DialogId.LOADING);
		// Builds a query such as lat=35.6&lon=139.7&lang=en_US; the language is the default
		// locale's toString.
		String url = venueMapUrl 
			+ "lat=" + latitude 
			+ "&lon=" + longitude 
			+ "&lang=" + Locale.getDefault().toString();
		warningDialogHandler = new WarningDialogHandler();
		// If the page never calls load_finish, the warning dialog appears 15 seconds after this
		// call.
		handler.postDelayed(warningDialogHandler, MAP_INIT_TIMEOUT);
		logger.d("showPinOnMap url=" + url);
		webView.loadUrl(url);
	}

	@Override
	public void showVenueRoute(
			String venueLatitude, 
			String venueLongitude, 
			String currentLatitude, 
			String currentLongitude,
			int dist) {
		activity.showDialog(DialogId.LOADING);
		String url = routeMapUrl;
		url += "origin=" + currentLatitude + "," + currentLongitude;
		url += "&destination=" + venueLatitude + "," + venueLongitude;
		// Routes longer than 2000 go by car, and anything up to and including 2000 goes on foot.
		// For example, dist 2500 gives type=driving and dist 2000 gives type=walking.
		url += "&type=" + (dist > 2000 ? "driving" : "walking");		
		warningDialogHandler = new WarningDialogHandler();
		handler.postDelayed(warningDialogHandler, MAP_INIT_TIMEOUT);
		logger.d("showVenueRoute url=" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void addFriendsCheckinOnMap(
			Map<String, List<EventsTimeline>> friendCheckinSet) {
		
		
	}

	@Override
	public void showFriendsCheckinOnMap(String latitude, String longitude) {
		
		activity.showDialog(DialogId.LOADING);
		String url = friendsMapUrl;
		// The coordinates are appended only when both stored preference values differ from "0".
		// Otherwise the bare page URL, ending in "?", is loaded and the page chooses its own
		// center.
		if(!"0".equals(PrefUtil.getLatitude(activity))  &&
		   !"0".equals(PrefUtil.getLongitude(activity)) ){
			url += "lat=" + latitude 
				+ "&lon=" + longitude;
		}
		warningDialogHandler = new WarningDialogHandler();
		handler.postDelayed(warningDialogHandler, MAP_INIT_TIMEOUT);
		logger.d("showFriendsCheckinOnMap url=" + url);
		webView.loadUrl(url);
	}

	@Override
	public void showCouponVenuesOnMap(String latitude, String longitude, int radius) {
		
		activity.showDialog(DialogId.LOADING);
		String url = couponVenueMapUrl;
		url += "lat=" + latitude;
		url += "&lon=" + longitude;
		url += "&dist=" + radius;
		url += "&lang=" + Locale.getDefault().toString();
		warningDialogHandler = new WarningDialogHandler();
		handler.postDelayed(warningDialogHandler, MAP_INIT_TIMEOUT);
		logger.d("showCouponVenuesOnMap url=" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void addCouponVenuesOnMap(List<CouponVenue> couponVenueList) {
	}	

	@Override
	public void showExploreOnMap(boolean isOnlyFriend, double latitude, double longitude, int dist, String user, String category) {
		activity.showDialog(DialogId.LOADING);
		// Stores the area so loadExploreFinish and get_map_geo_info can repeat the search later
		// without new arguments.
		_latitude = latitude;
		_longitude = longitude;
		_dist = dist;
		_isOnlyFriend = isOnlyFriend;
		
		String url = exploreMapUrl;
		url += "lat=" + latitude;
		url += "&lon=" + longitude;
		url += "&lang=" + Locale.getDefault().toString();
		// The explore page and the venue-list page share one URL and are told apart by this type
		// parameter.
		url += "&type=explore";
		warningDialogHandler = new WarningDialogHandler();
		handler.postDelayed(warningDialogHandler, MAP_INIT_TIMEOUT);
		logger.d("showExploreOnMap url=" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void addExploreOnMap(FirstResponseItem exploreItems) {
		
		// Caches the response so loadExploreFinish can push it again when the page reports it has
		// finished loading.
		setFirstResponseItem(exploreItems);
		
		JSONArray explore_items = new JSONArray();
		
		// Each item becomes one JSON row. An item without a location is logged and left out. Any
		// exception while building a row is logged, and only that item is dropped.
		for(ExploreItem item : exploreItems.items){
			
			try{
				JSONObject row = new JSONObject();
				
				
				Location location = item.getLocation();
				
				if(location != null){

					List<VenueCategory> venueCategories = item.getLocation().getCategories();
					int categoryNum = venueCategories == null ? 0 : venueCategories.size();
					String category_icon = "";
					String category_name = "";
					// Only the first category supplies the icon and name. Its icon is mapped
					// through the JPICON typeface lookup before being sent to the page.
					if(venueCategories != null && categoryNum > 0) {
						
						category_icon = item.getLocation().getCategories().get(0).getIcon();
						category_icon = TypefaceUtil.JPICON.findInTypeface(category_icon);
						category_name = item.getLocation().getCategories().get(0).getName();
					}
					
					
					String tipContent = "";
					String userName = "";
					String avatarUrl = "";
					String userId = "";
					String created_on = "";
					
					Tip tip = item.getTip();
					// Without a tip, every tip field stays an empty string, so the page always
					// receives the same set of keys.
					if(tip != null) {
						
						tipContent = tip.getBody();
						userName = tip.getUser().getNick();
						avatarUrl = tip.getUser().getAvatar();
						userId = tip.getUser().getId();
						created_on = tip.getCreated_on();
					}
					
					row.put("isShowTitle", isShowtitle);
					
					if(location != null){
						row.put("id", location.getId());
						row.put("name", location.getName());
						row.put("addr", location.getAddr());
						row.put("lat", location.getGeo().getLat());
						row.put("lon", location.getGeo().getLon());
						row.put("price", location.getPrice());
					}
					Friend friend = item.getFriend();
					// A missing friend or reason is sent as an empty string rather than being left
					// out, which keeps the row shape fixed.
					row.put("friends_num_items", friend == null ? "": friend.getNum_items());
					Reason reason = item.getReason();
					row.put("reason",  reason == null ? "": reason.getMessage());
					row.put("category", category_name);
					row.put("category_icon", category_icon);
					row.put("tip_body", tipContent);
					row.put("tip_nick", userName);
					row.put("tip_avatar", avatarUrl);
					row.put("tip_id", userId);
					// The creation time is converted to a relative date text here, in the
					// activity's locale.
					row.put("created_on", ActivityUtil.toRelativeDateString(activity, created_on));
						
					explore_items.put(row);
				} else {
					logger.e("addExploreOnMap location=" + location);
				}
			}catch(Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
		
		String tx = explore_items.toString();
		// The JSON array text is written directly as the argument of the page function, so the
		// page receives an array literal, not a string.
		final String url = "javascript:JiePn.bridge.set_explore(" + tx + ")";
		logger.d("addExploreOnMap url=" + url);
		
		// This method can be called from a fetch callback, but WebView calls must happen on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
	
	@Override
	public void searchExploreByArea() {
		
    	// Asks the page for its current map center. The page answers through get_map_geo_info,
    	// which then runs the explore search.
    	String url = "javascript:JiePn.bridge.get_map_geo_info('get_map_geo_info')";
		webView.loadUrl(url);
		
	}
	
	public class JavascriptInterface {
		
        @android.webkit.JavascriptInterface
        public void show_user(String userId){
        	
        	// Runs on the bridge thread, so showUser is called without switching to the UI thread.
        	showUser(userId);
        }
        
        @android.webkit.JavascriptInterface
        public void show_coupon_venue(final String venueId,  final String venueName,  final String venueAddr,  final String iconUrl){
        	
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			showCouponVenueDialog(venueId,  venueName,  venueAddr,  iconUrl);
        		}
        	});
        }

		@android.webkit.JavascriptInterface
		public void show_venue(String venueId) {
			showVenue(venueId);
		}
		
		@android.webkit.JavascriptInterface
		public void show_options(){
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showDialog(DialogId.OPTION);
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void loading(){
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showDialog(DialogId.LOADING);
				}
			});
		}
		
		
		@android.webkit.JavascriptInterface
		public void loaded() {
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.removeDialog(DialogId.LOADING);
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void load_finish() {
			
			loadFinish();
		}
		
		@android.webkit.JavascriptInterface
		public void load_explore_finish() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadExploreFinish();
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void load_venuelist_finish() {
			// Unlike the explore callback, this calls loadVenuelistFinish directly on the bridge
			// thread. The WebView call in addVenueListOnMap is still posted to the UI thread.
			loadVenuelistFinish();
		}
		
		@android.webkit.JavascriptInterface
		public void no_routing(){
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,
											activity.getString(R.string.message_route_planning_not_available), 
											Toast.LENGTH_LONG).show();
				}
			});
		}
		
        @android.webkit.JavascriptInterface
        public void show_explore_dailog(final String venueId,  final String venueName,  final String venueAddr,  final String friendsTips,  final String venueReason){
        	
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			showExploreDailog(venueId, venueName, venueAddr, friendsTips, venueReason);
        		}
        	});
        }
        
        @android.webkit.JavascriptInterface
        public void show_venuelist_dailog(final String venueId,  final String venueName,  final String venueAddr,  final String friendsTips,  final String venueReason){
        	
        	activity.runOnUiThread(new Runnable() {
        		// The venue-list page opens the same dialog as the explore page.
        		@Override
        		public void run() {
        			showExploreDailog(venueId, venueName, venueAddr, friendsTips, venueReason);
        		}
        	});
        }
        
        @android.webkit.JavascriptInterface
        public void get_map_filter_info(String lat, String lng, int range) {
        	// Only the center is stored. updateScope then fetches with the current scope and
        	// redraws the explore rows.
        	_latitude = Double.valueOf(lat);
        	_longitude = Double.valueOf(lng);
        	
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			updateScope();
        		}
        	});
        }
        
        @android.webkit.JavascriptInterface
        public void get_map_geo_info(String lat, String lng, int _dist_) {
        	// The page reports its visible center and distance. The search reuses the stored
        	// friend-only flag and the scope's category, or null when no scope is set.
        	_latitude = Double.valueOf(lat);
        	_longitude = Double.valueOf(lng);
        	_dist = _dist_;
        	
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			doExplore(_isOnlyFriend, _latitude, _longitude, _dist, null, scope == null ? null : scope.getCategoryID());
        		}
        	});
        }
	}
	
	/**
	 * Safe to call repeatedly: removing a callback that already ran, or was never posted, has no
	 * effect.
	 */
	public void loadFinish() {
		if(handler != null && warningDialogHandler != null) {
			handler.removeCallbacks(warningDialogHandler);
		}
	}
	
	/**
	 * Called when the explore page is ready. A cached response is redrawn without a new request.
	 * With no cache, a search is started for the stored area, and its result is expected to arrive
	 * through addExploreOnMap.
	 */
	public void loadExploreFinish() {
		loadFinish();
		if(getFirstResponseItem() != null) {
			addExploreOnMap(getFirstResponseItem());
			
		} else {
		
			doExplore(_isOnlyFriend, _latitude, _longitude, _dist, null, scope == null ? null : scope.getCategoryID());
		}
	}
	
	/**
	 * Redraws cached venue-list data only. With no cache, nothing is requested and the page stays
	 * empty.
	 */
	public void loadVenuelistFinish() {
		loadFinish();
		if(getVenueListItems() != null) {
			addVenueListOnMap(getVenueListItems());
		}
	}
	
	@Override
	public void setMapViewGone(){
		
		if(webView != null){
			
			webView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setMapViewVisible(){
		
		if(webView != null){
			
			webView.setVisibility(View.VISIBLE);
		}
	}

	
	private void updateScope(){
		
		activity.showDialog(DialogId.LOADING);
		
		// The loading dialog is removed on both success and error, so a failed fetch does not
		// leave it on screen.
		ExplorerFunctionSet.getInst().requestFetchingExplorer(scope, 0, new ExplorerFunctionSet.LResultListener<FirstResponseItem>() {

			@Override
			public void onGetResult(FirstResponseItem firstresponseItem) {
				
				activity.removeDialog(DialogId.LOADING);
				
				addExploreOnMap(firstresponseItem);
			}

			@Override
			public void onError(Exception ex) {
				
				activity.removeDialog(DialogId.LOADING);
			}

		});
	}
	
	
	@Override
	public void onFilterScopeUpdate(Scope scope) {
		
		this.scope = scope;
		
		// The scope must not be null here, because its friend-only flag is read before anything
		// else.
		_isOnlyFriend = scope.isFriendOnly();
		
		updateScope();
	}

	final class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to hosts other than the map pages open in an external app through ACTION_VIEW.
			// Returning true stops the WebView from loading them itself. If no app can handle the
			// link, the error is only logged.
			if (!isMapHost(Uri.parse(url).getHost())) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					logger.e(e.getMessage(), e);
				}
				return true;
			}
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Stored account credentials are answered only for the map host. Auth requests from
			// any other host get the default WebViewClient handling.
			if (!isMapHost(host)) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				return;
			}
			Authorization authorization = PrefUtil
					.getAuthorization(activity);
			handler.proceed(authorization.getAccount(), authorization
					.getPassword());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			logger.e(failingUrl + ": " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// When the page closes its window, the hosting activity finishes too.
			activity.finish();
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			logger.d("console msg #" + lineNumber + ", " + message);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}

	@Override
	public void setupScope(Scope scope) {
		
		this.scope = scope;
	}
	
	/**
	 * Compares the host case-insensitively with the hosts of the five page URLs. A null host, for
	 * example from a URL without an authority, counts as not being a map host.
	 */
	private boolean isMapHost(String host) {
		if (host == null) {
			return false;
		}
		for (String mapUrl : new String[] {venueMapUrl, routeMapUrl, friendsMapUrl, couponVenueMapUrl, exploreMapUrl}) {
			if (host.equalsIgnoreCase(Uri.parse(mapUrl).getHost())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void showVenueListOnMap(double latitude, double longitude, int dist, String user, String category) {
		
		activity.showDialog(DialogId.LOADING);
		// The friend-only flag is left unchanged here, so a later explore search reuses whatever
		// value was stored last.
		_latitude = latitude;
		_longitude = longitude;
		_dist = dist;
		
		String url = exploreMapUrl;
		url += "lat=" + latitude;
		url += "&lon=" + longitude;
		url += "&lang=" + Locale.getDefault().toString();
		url += "&type=venuelist";
		warningDialogHandler = new WarningDialogHandler();
		handler.postDelayed(warningDialogHandler, MAP_INIT_TIMEOUT);
		logger.d("showVenueListOnMap url=" + url);
		webView.loadUrl(url);
	}
	
	@Override
	protected void addVenueListOnMap(VenueListItems items){
		
		// Cached so loadVenuelistFinish can redraw these items once the page reports it is ready.
		setVenueListItems(items);
		
		JSONArray explore_items = new JSONArray();
		
		for(VenueListItem item : items.getItems()){
			
			try{
				JSONObject row = new JSONObject();
				
				
				VenueListItem.Location location = item.getLocation();
				
				if(location != null){

					List<VenueCategory> venueCategories = location.getCategories();
					int categoryNum = venueCategories == null ? 0 : venueCategories.size();
					
					String category_icon = "";
					String category_name = "";
					if(venueCategories != null && categoryNum > 0) {
						
						category_icon = venueCategories.get(0).getIcon();
						category_icon = TypefaceUtil.JPICON.findInTypeface(category_icon);
						category_name = venueCategories.get(0).getName();
					}
					
					
					String tipContent = "";
					String userName = "";
					String avatarUrl = "";
					String userId = "";
					String created_on = "";
					
					// With a tip from a known user, the tip text is shown, and the relative date
					// is inserted into the text_plan_to_tryout_tip template. Otherwise, the item's
					// own body is shown, and text_plantovisit is appended after the date.
					if(hasTip(item)){
						created_on = ActivityUtil.toRelativeDateString(activity, item.getCreated_on());
						created_on = activity.getString(R.string.text_plan_to_tryout_tip, created_on);
						tipContent = item.getTip().getBody();
						VenueListItem.User user = item.getTip().getUser();
						userName = user.getNick();
						avatarUrl = user.getAvatar();
					} else {
						tipContent = item.getBody();
						created_on = ActivityUtil.toRelativeDateString(activity, item.getCreated_on());
						created_on += " " + activity.getString(R.string.text_plantovisit);
					}
					
					row.put("isShowTitle", isShowtitle);
					
					if(location != null){
						// This row uses the location's guid as its id, while explore rows use the
						// location id.
						row.put("id", location.getGuid());
						row.put("name", location.getName());
						row.put("addr", location.getAddr());
						row.put("lat", location.getGeo().getLat());
						row.put("lon", location.getGeo().getLon());
						row.put("price", location.getPrice());
					}
					VenueListItem.Friend friend = item.getFriend();
					row.put("friends_num_items", friend == null ? "": friend.getNum_items());
					row.put("category", category_name);
					row.put("category_icon", category_icon);
					row.put("tip_body", tipContent);
					row.put("tip_nick", userName);
					row.put("tip_avatar", avatarUrl);
					row.put("tip_id", userId);
					row.put("created_on", created_on);
						
					explore_items.put(row);
				} else {
					logger.e("addVenueListOnMap location=" + location);
				}
			}catch(Exception e){
				logger.e(e.getMessage(), e);
			}
		}
		
		String tx = explore_items.toString();
		// Calls the same page as the explore rows but through set_venuelist, which matches the
		// type=venuelist page loaded by showVenueListOnMap.
		final String url = "javascript:JiePn.bridge.set_venuelist(" + tx + ")";
		logger.d("addVenueListOnMap url=" + url);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
	
	
	@Override
	public void setShowPinTitle(boolean isShowtitle){
		
		this.isShowtitle = isShowtitle;
	}
	
	/**
	 * True only when the tip exists, has a user, and that user has a non-empty id. A tip without a
	 * user id is treated the same as having no tip.
	 */
	private boolean hasTip(VenueListItem item){
		
		return 
		item.getTip() != null &&
		item.getTip().getUser() != null &&
		!TextUtils.isEmpty(item.getTip().getUser().getId());
	}
}
