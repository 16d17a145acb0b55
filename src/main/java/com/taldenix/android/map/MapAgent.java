/*
 * Shared base for map screens: it loads avatar and venue images, composes them into pin bitmaps,
 * fetches friend check-ins, coupon venues and explore results in background tasks, and shows tap
 * dialogs for each pin type. Subclasses own the map view and implement the show/add methods. Each
 * doX method starts a task, and that task's onPostExecute calls the matching abstract addXOnMap
 * with the parsed data. Images not yet cached are requested from the application's
 * RemoteResourceManager, and the agent, as an Observer, refreshes the coupon dialog's image when a
 * download is announced. The host activity must forward resume, pause and destroy through the
 * onActivityOn methods.
 */
package com.taldenix.android.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.R;
import com.taldenix.android.VenueListMapActivity;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.adapter.FriendsMapListAdapter;
import com.taldenix.android.explorer.data.FirstResponseItem;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.BitmapUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.Scope;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.CouponVenue;
import com.taldenix.android.nativeapp.model.CouponVenueSet;
import com.taldenix.android.nativeapp.model.EventsTimeline;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueListItems;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class MapAgent implements Observer {

    /**
     * Created per concrete subclass, because getClass() returns the runtime type.
     */
    private final Logger logger = Logger.getInstance(getClass());

    public enum LAYOUT {
        DEFAULT, VENUELIST
    }

    /**
     * Starts as DEFAULT until setLayout changes it; subclasses read it to choose their layout.
     */
    protected LAYOUT layout = LAYOUT.DEFAULT;

    protected static final int OVERLAY_WIDTH = 300;

    protected Activity activity;
    /**
     * Read once at construction; every size and offset choice below branches on it.
     */
    protected final int densityDpi;
    /**
     * The three dialogs are created on first use and then reused, so each later call only
     * refreshes their contents.
     */
    protected Dialog friendCheckinDialog;
    protected Dialog couponVenueDialog;
    protected Dialog exploreVenueDialog;

    private VenueListItems venueListItems;
    private FirstResponseItem firstResponseItem;
    private RemoteResourceManager remoteResourceManager;
    private Source source;

    /**
     * Created together with friendCheckinDialog, so it stays null until that dialog has been shown
     * once.
     */
    private FriendsMapListAdapter friendsMapListAdapter;

    /**
     * The three task fields keep the latest task of each kind so the matching doX method can check
     * it before starting another.
     */
    private AsyncTask<Void, Void, Map<String, List<EventsTimeline>>> updateFriendsTimelineTask;
    private AsyncTask<Void, Void, CouponVenueSet> updateCouponVenueDiscover;
    private AsyncTask<Void, Void, FirstResponseItem> updateExploreTask;

    public MapAgent(Activity activity) {
        this.activity = activity;
        // The source chosen here is later sent with every venue-summary intent in showVenue.
        if (activity instanceof VenueListMapActivity) {
            source = Source.VENUE_LIST;
        } else {
            source = Source.OTHER;
        }
        // The host's Application must be a TaldeNixApplication or this cast throws.
        remoteResourceManager = ((TaldeNixApplication) this.activity.getApplication()).getRemoteResourceManager();
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        // densityDpi is final and fixed to the display metrics at construction time.
        densityDpi = displayMetrics.densityDpi;
    }

    public void onActivityOnResume() {
        // Registers for download notifications; pair it with onActivityOnPause so a paused agent
        // is no longer notified.
        remoteResourceManager.addObserver(this);
    }

    public void onActivityOnPause() {
        remoteResourceManager.deleteObserver(this);
    }

    public void onActivityOnDestroy() {
        // Frees the adapter's observer only if the friend dialog was ever built.
        BitmapUtil.clean();
        if (friendsMapListAdapter != null) {
            friendsMapListAdapter.removeObserver();
        }
    }

    /**
     * Observable delivers notifications on whatever thread calls notifyObservers, so the view
     * update is posted to the UI thread. Only the coupon dialog reacts, and only when the
     * announced value equals the image view's tag, which showCouponVenueDialog sets to the icon
     * URL; data must therefore be non-null.
     */
    @Override
    public void update(Observable observable, final Object data) {
        if (couponVenueDialog != null) {
            final ImageView imageView = (ImageView) couponVenueDialog.findViewById(R.id.image_place);
            if (imageView != null && data.equals(imageView.getTag())) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCacheImage(imageView, (String) data, R.drawable.img_place);
                    }
                });
            }
        }
    }

    /**
     * No-op by default; subclasses may override to apply a scope.
     */
    public void setupScope(Scope scope) {}

    public abstract void onActivityCreate();

    protected abstract int getLayoutId();

    public void setLayout(LAYOUT layout) {
        this.layout = layout;
    }

    public abstract void setMapViewVisible();

    public abstract void setMapViewGone();

    public void setFirstResponseItem(FirstResponseItem firstResponseItem) {
        this.firstResponseItem = firstResponseItem;
    }

    public FirstResponseItem getFirstResponseItem() {
        return firstResponseItem;
    }

    public void setVenueListItems(VenueListItems venueListItems) {
        this.venueListItems = venueListItems;
    }

    public VenueListItems getVenueListItems() {

        return venueListItems;
    }

    public abstract void showVenueListOnMap(double lat, double lon, int distance, String cityGuid, String category);

    protected abstract void addVenueListOnMap(VenueListItems venueListItems);

    public abstract void showVenueRoute(String fromLat, String fromLon, String toLat, String toLon, int transportType);

    /**
     * Swaps the first title bar for the second and puts the venue name in it; subclasses add the
     * pin itself.
     */
    public void showPinOnMap(String venueLatStr, String venueLonStr, String venueName) {
        activity.findViewById(R.id.layout_title).setVisibility(View.GONE);
        activity.findViewById(R.id.layout_title_2).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.title_text)).setText(venueName);
    }

    public abstract void setShowPinTitle(boolean showTitle);

    public abstract void showFriendsCheckinOnMap(String lat, String lon);

    protected abstract void addFriendsCheckinOnMap(Map<String, List<EventsTimeline>> timeLinesMap);

    /**
     * Starts a new task unless ActivityUtil.checkTask returns true for the task held in the field.
     */
    protected void doUpdateFriendsTimeline() {
        if (!ActivityUtil.checkTask(updateFriendsTimelineTask)) {
            updateFriendsTimelineTask = new UpdateFriendsTimelineTask().execute();
        }
    }

    public abstract void showCouponVenuesOnMap(String lat, String lon, int radius);

    protected abstract void addCouponVenuesOnMap(List<CouponVenue> couponVenueList);

    /**
     * Same guard as doUpdateFriendsTimeline, applied to the coupon task field.
     */
    protected void doCouponVenueDiscover(String lat, String lon, int radius) {
        if (!ActivityUtil.checkTask(updateCouponVenueDiscover)) {
            updateCouponVenueDiscover = new UpdateCouponVenueDiscoverTask(lat, lon, radius).execute();
        }
    }

    protected abstract void addExploreOnMap(FirstResponseItem firstResponseItem);

    public abstract void showExploreOnMap(boolean checkinGuid, double lat, double lon, int distance, String cityGuid,
            String category);

    public abstract void searchExploreByArea();

    /**
     * Same guard, applied to the explore task field; checkinGuid becomes the task's onlyFriend
     * flag.
     */
    protected void doExplore(boolean checkinGuid, double lat, double lon, int distance, String cityGuid, String category) {
        if (!ActivityUtil.checkTask(updateExploreTask)) {
            updateExploreTask = new UpdateExploreTask(checkinGuid, lat, lon, distance, cityGuid, category).execute();
        }
    }

    public abstract void onFilterScopeUpdate(Scope scope);

    /**
     * Returns a square bitmap sized for the screen density. A cached image is decoded; an uncached
     * one is requested for download, which later triggers update(), and the default drawable is
     * used for now. An empty URL or a failed decode also falls back to the default. Read failures
     * are logged and fall back, but a failure to close the stream is rethrown as a
     * RuntimeException.
     */
    private Bitmap getRemoteOrDefaultBitmap(String imageUrl, int defaultResourceId) {
        Bitmap avatarBitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            Uri imageUri = Uri.parse(imageUrl);
            if (remoteResourceManager.exists(imageUri)) {
                InputStream inputStream = null;
                try {
                    inputStream = remoteResourceManager.getInputStream(imageUri);
                    avatarBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    logger.e(e.getMessage(), e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // A close failure propagates out of this method, unlike a read
                            // failure.
                            throw new RuntimeException(e);
                        }
                    }
                }
            } else {
                // Asynchronous; this call still returns the default drawable.
                remoteResourceManager.request(imageUri);
            }
        }
        if (avatarBitmap == null) {
            avatarBitmap = BitmapFactory.decodeResource(activity.getResources(), defaultResourceId);
        }
        // 63 also covers densities not listed in the switch. Example: a medium-density screen
        // gives a 47x47 result.
        int avatarSize = 63;
        switch (densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            avatarSize = 30;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            avatarSize = 47;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            avatarSize = 63;
            break;
        }
        Bitmap bitmap = ViewUtil.resizeImage(avatarBitmap, avatarSize, avatarSize);
        // The full-size decode is recycled after resizing, so only the resized bitmap is returned.
        avatarBitmap.recycle();
        return bitmap;
    }

    protected String getFriendCheckinUrl(EventsTimeline eventsTimeline) {
        String avatarUrl;
        // High and medium densities use the full avatar; low and any other density use the
        // thumbnail URL.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            avatarUrl = eventsTimeline.getRemark().getUserAvatar();
        } else {
            avatarUrl = eventsTimeline.getRemark().getUserAvatarThumb();
        }
        return avatarUrl;
    }

    /**
     * Builds a mutable pin bitmap with the avatar drawn on it. For more than one user it uses the
     * group pin plus a count badge: 2, 3 and 4 get their own digit drawable, and any larger count,
     * for example 7, gets the five-or-more badge. For one user or fewer it uses the single pin
     * with no badge.
     */
    protected Bitmap getFriendCheckinBitmap(String avatarUrl, int checkinUserSize) {

        int numberIcon = 0;

        Bitmap avatarBitmap = getRemoteOrDefaultBitmap(avatarUrl, R.drawable.img_default_avatar);
        Bitmap numberBitmap = null;
        Bitmap checkinIcon;

        // Inside this branch the count is at least 2, so numberIcon is always set and numberBitmap
        // is decoded.
        if (checkinUserSize > 1) {
            switch (checkinUserSize) {
            case 0:
            case 1:
                break;
            case 2:
                numberIcon = R.drawable.num_2;
                break;
            case 3:
                numberIcon = R.drawable.num_3;
                break;
            case 4:
                numberIcon = R.drawable.num_4;
                break;
            default:
                numberIcon = R.drawable.num_5more;
                break;
            }
            checkinIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin_group);
            if (numberIcon != 0) {
                numberBitmap = BitmapFactory.decodeResource(activity.getResources(), numberIcon);
            }
        } else {
            checkinIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin_single);
        }
        // Decoded resources are immutable, and a Canvas needs a mutable bitmap, so the pin is
        // copied as ARGB_8888 before drawing.
        Bitmap bitmap = checkinIcon.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmap);
        // With DENSITY_NONE the offsets below are applied as raw pixels, without density scaling.
        canvas.setDensity(Bitmap.DENSITY_NONE);

        if (checkinUserSize > 1) {
            if (densityDpi == DisplayMetrics.DENSITY_LOW) {
                canvas.drawBitmap(avatarBitmap, 7f, 10f, null);
            } else {
                canvas.drawBitmap(avatarBitmap, 5f, 12f, null);
            }
            // The badge starts just right of the pin's centre. Example: a 60-pixel-wide pin on a
            // high-density screen puts it at x = 33.
            float width = checkinIcon.getWidth();
            if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                canvas.drawBitmap(numberBitmap, width / 2f + 3f,
                        2.4f,
                        null);
            } else {
                canvas.drawBitmap(numberBitmap, width / 2f + 1f, 0,
                        null);
            }
        } else {
            if (densityDpi == DisplayMetrics.DENSITY_LOW) {
                canvas.drawBitmap(avatarBitmap, 6.2f, 4.3f, null);
            } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                canvas.drawBitmap(avatarBitmap, 5.5f, 4f, null);
            } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                canvas.drawBitmap(avatarBitmap, 7f, 4.6f, null);
            } else {
                canvas.drawBitmap(avatarBitmap, 7f, 4.6f, null);
            }
        }
        // The source pin and badge are recycled only after they have been drawn into the copy.
        checkinIcon.recycle();
        if (numberBitmap != null) {
            numberBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Returns only the density-sized avatar, with no pin frame.
     */
    protected Bitmap getVenuelistBitmap(String avatarUrl) {

        Bitmap avatarBitmap = getRemoteOrDefaultBitmap(avatarUrl, R.drawable.img_default_avatar);

        return avatarBitmap;
    }

    /**
     * Uses the icon of the first category whose isPrimary is 1. It returns null when no category
     * is primary or the list is empty, and a null URL later makes getRemoteOrDefaultBitmap fall
     * back to the default place image.
     */
    protected String getCouponVenueUrl(CouponVenue couponVenue) {
        List<VenueCategory> venueCategoryList = couponVenue.getCategories();
        String iconUrl = null;
        String iconPath = null;
        for (VenueCategory venueCategory : venueCategoryList) {
            if (venueCategory.getIsPrimary() == 1) {
                iconPath = venueCategory.getIcon();
                break;
            }
        }
        if (iconPath != null) {
            // Relative icon paths are resolved against a fixed static host.
            iconUrl = "http://static.taldenix.com" + iconPath;
        }
        return iconUrl;
    }

    /**
     * Draws the density-sized venue icon onto a mutable copy of the single pin, using raw-pixel
     * offsets as in getFriendCheckinBitmap.
     */
    protected Bitmap getCouponVenueBitmap(String imageUrl) {
        Bitmap bitmapFromUrl = getRemoteOrDefaultBitmap(imageUrl, R.drawable.img_place);
        Bitmap tempBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin_single);
        Bitmap bitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);

        switch (densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            canvas.drawBitmap(bitmapFromUrl, 5.5f, 4f, null);
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            canvas.drawBitmap(bitmapFromUrl, 6.2f, 4.3f, null);
            break;
        case DisplayMetrics.DENSITY_HIGH:
            canvas.drawBitmap(bitmapFromUrl, 7f, 4.6f, null);
            break;
        default:
            canvas.drawBitmap(bitmapFromUrl, 7f, 4.6f, null);
            break;
        }
        // Only the decoded pin resource is recycled here.
        tempBitmap.recycle();
        return bitmap;
    }

    /**
     * eventsTimelineList must be non-empty, because its first entry supplies the location title.
     * The lists built by UpdateFriendsTimelineTask always hold at least one entry.
     */
    protected void showFriendCheckinDialog(List<EventsTimeline> eventsTimelineList) {
        if (friendCheckinDialog == null) {
            friendCheckinDialog = new Dialog(activity);
            friendCheckinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            friendCheckinDialog.setContentView(R.layout.friends_map_group_dialog);
            ListView checkinDetailListView = (ListView) friendCheckinDialog.findViewById(R.id.checkin_detail_list_view);
            friendsMapListAdapter = new FriendsMapListAdapter(activity);
            checkinDetailListView.setAdapter(friendsMapListAdapter);
            checkinDetailListView.setSmoothScrollbarEnabled(true);
            // Tapping a row opens that user's summary and closes the dialog.
            checkinDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EventsTimeline eventsTimeline = (EventsTimeline) friendsMapListAdapter.getItem(position);
                    showUser(eventsTimeline.getRemark().getUserId());
                    friendCheckinDialog.cancel();
                }
            });
        }
        TextView locationTitle = ((TextView) friendCheckinDialog.findViewById(R.id.location_title));
        locationTitle.setText(eventsTimelineList.get(0).getRemark().getLocationName());
        // Clearing first ensures the reused adapter shows only this location's check-ins.
        friendsMapListAdapter.clear();
        friendsMapListAdapter.addAll(eventsTimelineList);
        friendsMapListAdapter.notifyDataSetChanged();
        friendCheckinDialog.show();
    }

    protected void showCouponVenueDialog(final String venueId, String name, String addr, final String iconUrl) {
        if (couponVenueDialog == null) {
            couponVenueDialog = new Dialog(activity);
            couponVenueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            couponVenueDialog.setContentView(R.layout.list_item_venue);
        }
        RelativeLayout venueLayout = (RelativeLayout) couponVenueDialog.findViewById(R.id.venue_layout);
        venueLayout.setClickable(true);
        // The listener is replaced on every call so the reused dialog opens the venue passed in
        // this time, not an earlier one.
        venueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVenue(venueId);
                couponVenueDialog.cancel();
            }
        });
        ImageView imageView = (ImageView) couponVenueDialog.findViewById(R.id.image_place);
        updateCacheImage(imageView, iconUrl, R.drawable.img_place);
        // The tag lets update() recognise this URL when its download finishes and refresh the
        // image.
        imageView.setTag(iconUrl);

        TextView tv = (TextView) couponVenueDialog.findViewById(R.id.text_venue_name);
        tv.setText(name);

        tv = (TextView) couponVenueDialog.findViewById(R.id.text_venue_addr);
        tv.setText(addr);

        couponVenueDialog.show();
    }

    /**
     * Shows the explore venue's name, category and optional reason; when reason is empty the
     * reason row is hidden, so a reused dialog does not keep an earlier reason.
     */
    protected void showExploreDailog(final String venueId, String name, String addr, String reason, String category) {
        if (exploreVenueDialog == null) {
            exploreVenueDialog = new Dialog(activity);
            exploreVenueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exploreVenueDialog.setContentView(R.layout.explore_map_venue_dialog);
            // The vertical window offset below is applied once, when the dialog is first built.
            exploreVenueDialog.setCanceledOnTouchOutside(true);

            WindowManager.LayoutParams lp = exploreVenueDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            lp.y = -124; // 新位置Y坐标
            exploreVenueDialog.getWindow().setAttributes(lp);
        }
        RelativeLayout venueLayout = (RelativeLayout) exploreVenueDialog.findViewById(R.id.layout_body);
        venueLayout.setClickable(true);
        // Replaced on each call, as in showCouponVenueDialog, so the click opens the current
        // venueId.
        venueLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showVenue(venueId);
                exploreVenueDialog.cancel();
            }
        });

        TextView tv_reason = (TextView) exploreVenueDialog.findViewById(R.id.text_reason);
        if (TextUtils.isEmpty(reason)) {
            tv_reason.setVisibility(View.GONE);
        } else {
            tv_reason.setText(reason);
            tv_reason.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) exploreVenueDialog.findViewById(R.id.text_venue_name);
        tv.setText(name);

        tv = (TextView) exploreVenueDialog.findViewById(R.id.text_venue_category);
        tv.setText(category);

        exploreVenueDialog.show();
    }

    protected void updateCacheImage(ImageView imageView, String remoteUri, int defaultDrawableId) {
        ViewUtil.setCacheImage(remoteResourceManager, imageView, remoteUri, defaultDrawableId, true);
    }

    protected void showUser(String guid) {
        UserSummaryUtil.jumpToUserSummaryPage(activity, guid, null, null, false, 0, null);
    }

    protected void showVenue(String guid) {
        Intent intent = new Intent(activity, VenueSummaryActivity.class);
        // Passes the Source chosen in the constructor along with the venue guid.
        intent.putExtra("source_name", source);
        intent.putExtra("guid", guid);
        activity.startActivity(intent);
    }

    /**
     * Loads friends' check-ins and groups them by location guid. Each map value is a non-empty
     * list that keeps the server's order. On success the map goes to addFriendsCheckinOnMap; on
     * failure the error is handled and the host activity is finished. The loading dialog is
     * removed on both paths.
     */
    private class UpdateFriendsTimelineTask extends AsyncTask<Void, Void, Map<String, List<EventsTimeline>>> {

        /**
         * Set on both the success and the exception path of doInBackground, and read in
         * onPostExecute.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            activity.showDialog(DialogId.LOADING);
        }

        @Override
        protected Map<String, List<EventsTimeline>> doInBackground(Void... voids) {
            // The stored preference is multiplied by 3600. Example: a stored value of 2 sends
            // 7200.
            int timeSpan = 3600 * PrefUtil.getFriendsMapTimeSpan(activity);
            logger.d("updateFriendsTimelineTask: timespan = " + timeSpan + " minutes");
            Map<String, List<EventsTimeline>> timeLinesMap = new HashMap<String, List<EventsTimeline>>();
            try {
                String result;
                logger.d("UpdateFriendsTimelineTask: no preload data, fetch from server");
                APIAgent apiAgent = ActivityUtil.getAgent(activity);
                result = apiAgent.doEventsFriendTimelineForMap(PrefUtil.getAuthorization(activity), timeSpan,
                        EventsType.CHECKIN);
                logger.d(result);

                List<EventsTimeline> eventsTimelines = JsonUtil.toFriendsMapEventsTimelineList(result);
                for (EventsTimeline eventsTimeline : eventsTimelines) {
                    String locationGuid = eventsTimeline.getRemark().getLocationGuid();
                    List<EventsTimeline> eventsTimelineList;
                    // Check-ins at the same location share one list, and that list becomes one
                    // grouped pin.
                    if (timeLinesMap.containsKey(locationGuid)) {
                        eventsTimelineList = timeLinesMap.get(locationGuid);
                    } else {
                        eventsTimelineList = new ArrayList<EventsTimeline>();
                        timeLinesMap.put(locationGuid, eventsTimelineList);
                    }
                    eventsTimelineList.add(eventsTimeline);
                }

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            // After an exception the map may be partly filled, but onPostExecute ignores it
            // because the response reports an error.
            return timeLinesMap;
        }

        @Override
        protected void onPostExecute(Map<String, List<EventsTimeline>> timeLinesMap) {
            if (response.isSuccess()) {
                addFriendsCheckinOnMap(timeLinesMap);
            } else {
                ActivityUtil.handleResponse(activity, response);
                activity.finish();
            }
            activity.removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Fetches coupon venues around a point and passes the venue list to addCouponVenuesOnMap. On
     * failure it finishes the host activity, as the friends task does.
     */
    private class UpdateCouponVenueDiscoverTask extends AsyncTask<Void, Void, CouponVenueSet> {

        private ResponseMessage response;
        private String lat;
        private String lon;
        private int radius;

        public UpdateCouponVenueDiscoverTask(String lat, String lon, int radius) {
            this.lat = lat;
            this.lon = lon;
            this.radius = radius;
        }

        @Override
        protected void onPreExecute() {
            activity.showDialog(DialogId.LOADING);
        }

        @Override
        protected CouponVenueSet doInBackground(Void... objects) {
            CouponVenueSet tips = null;
            try {
                APIAgent apiAgent = ActivityUtil.getAgent(activity);
                String result = apiAgent.doCouponVenuesSet(PrefUtil.getAuthorization(activity),
                        Double.parseDouble(lat), Double.parseDouble(lon), radius, 0, 0);
                logger.d(result);
                tips = JsonUtil.toCouponVenueSet(result);

                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return tips;
        }

        @Override
        protected void onPostExecute(CouponVenueSet couponVenueSet) {
            if (response.isSuccess()) {
                // couponVenueSet is null only when an exception set an error response, so this
                // success branch dereferences a parsed result.
                addCouponVenuesOnMap(couponVenueSet.getCouponVenues());
            } else {
                ActivityUtil.handleResponse(activity, response);
                activity.finish();
            }
            activity.removeDialog(DialogId.LOADING);
        }
    }

    /**
     * Runs the explore query and passes the parsed result to addExploreOnMap. Unlike the other two
     * tasks, a failure is handled without finishing the host activity.
     */
    private class UpdateExploreTask extends AsyncTask<Void, Void, FirstResponseItem> {
        private ResponseMessage response;
        private boolean onlyFriend;
        private double lat;
        private double lon;
        private int dist;
        private String city;
        private String categoryId;

        public UpdateExploreTask(boolean onlyFriend, double lat, double lon, int dist, String city, String categoryId) {
            this.onlyFriend = onlyFriend;
            this.lat = lat;
            this.lon = lon;
            this.dist = dist;
            this.city = city;
            this.categoryId = categoryId;
            logger.d("===============> " + onlyFriend + ", " + lat + ", " + lon + ", " + dist + ", " + categoryId
                    + ", " + city);
        }

        @Override
        protected void onPreExecute() {
            activity.showDialog(DialogId.LOADING);
        }

        @Override
        protected FirstResponseItem doInBackground(Void... objects) {
            FirstResponseItem firstResponseItem = null;
            try {
                APIAgent apiAgent = ActivityUtil.getAgent(activity);
                String result = apiAgent.doLocationExploreMap(PrefUtil.getAuthorization(activity), onlyFriend, lat,
                        lon,
                        dist,
                        city, categoryId);
                logger.d(result);
                JSONObject json = new JSONObject(result);
                // Any JSON parse failure here is caught below and reported as an error response.
                firstResponseItem = new FirstResponseItem(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return firstResponseItem;
        }

        @Override
        protected void onPostExecute(FirstResponseItem firstResponseItem) {
            if (response.isSuccess()) {
                // An empty result shows a no-result toast but is still passed on, so subclasses
                // receive and can clear an empty result.
                if (firstResponseItem.items.size() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.text_explore_map_no_result), Toast.LENGTH_SHORT)
                            .show();
                }
                addExploreOnMap(firstResponseItem);
            } else {
                ActivityUtil.handleResponse(activity, response);
            }
            activity.removeDialog(DialogId.LOADING);
        }
    }

}
