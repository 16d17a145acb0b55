/*
 * Shows one venue's summary page. It loads the venue, recent and current check-ins, friends'
 * visits, tips, photos, ads, venue lists, a placeholder and loyalty-verification data in a single
 * batched multi-API request, then fills each section and sends taps on it to follow-up screens.
 * onCreate binds the views and listeners, reads the venue from the intent and starts
 * UpdateVenueTask, whose onPostExecute runs updateVenueInfo and then showSummary and sets
 * isUpdated, which most tap handlers check before acting. onActivityResult reacts to screens this
 * page opened, either reloading the venue or chaining reward popups through doPopupFeedback,
 * rewardList and checkInFeedBack. The activity also observes RemoteResourceManager so images that
 * finish downloading later are rebound to the mayor avatar and venue-list rows, and onDestroy
 * unregisters the three receivers that onCreate registers.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.AlbumImageAdapter;
import com.taldenix.android.adapter.UserDiscoverImageAdapter;
import com.taldenix.android.adapter.VenueAdAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.ImageUploader;
import com.taldenix.android.nativeapp.action.ImageUploaderReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.action.RefreshVenueSummaryReceiver;
import com.taldenix.android.nativeapp.action.VenueSummaryRefresher;
import com.taldenix.android.nativeapp.action.task.ShareToWechatTask;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.LocationUpdater;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.NfcUtils;
import com.taldenix.android.nativeapp.commons.NfcUtilsApiLevel9;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.constant.CouponType;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.database.VenuesCheckinDBUtil;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.BadgesListSerial;
import com.taldenix.android.nativeapp.model.CommonList;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.LocationBasedVenueAd;
import com.taldenix.android.nativeapp.model.LoyalVerification;
import com.taldenix.android.nativeapp.model.LoyaltyCard;
import com.taldenix.android.nativeapp.model.Reward;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserVerified;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueList;
import com.taldenix.android.nativeapp.model.VenueListItemsList;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.taldenix.android.nativeapp.model.VenueSummary;
import com.taldenix.android.nativeapp.view.HorizontalListView;
import com.taldenix.android.nativeapp.view.PopupWindowHelper;
import com.taldenix.android.usersummary.UserSummaryUtil;
import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenueSummaryActivity extends Activity implements Observer, VenueSummaryRefresher, ImageUploader {
    private final Logger logger = Logger.getInstance(this.getClass());
    /**
     * Starts true and is replaced by the geo's isPrc flag after each successful load that has a
     * geo; it is only passed on to the map screen.
     */
    private boolean inCN = true;
    /**
     * Time of the last load start or success; onResume reloads when ActivityUtil.checkDataExpired
     * reports this value stale, and refreshVenue zeroes it to ask for a reload on the next resume.
     */
    private long updateTimestamp;

    private String venueId;
    private Venue venue;
    /**
     * Written from the background task and read by tap handlers, which also require isUpdated
     * before using it, so a half-finished load is not acted on.
     */
    private VenueSummary venueSummary;
    private String venueName;
    private String venueAddr;
    private CommonList<StatusesListItemV2> recentCheckInList;
    private CommonList<StatusesListItemV2> recentFriendList;
    private CommonList<StatusesListItemV2> currentCheckInList;
    private List<Reward> rewardList;
    private CommonList<StatusesListItemV2> tipList;
    private VenuePhoto venuePhoto;
    private VenueListItemsList venuelistList;
    /**
     * Parsed from the tenth batch result and handed to CheckInActivity as key_venue_holder.
     */
    private String placeHolder;
    private LoyalVerification loyalVerification;
    private LoyaltyCard loyaltyCard;
    /**
     * Becomes true after the first successful load and is never reset, so later failed reloads
     * leave the page usable with the earlier data.
     */
    private boolean isUpdated = false;

    private TextView venueNameText;
    private TextView venueAddrText;
    private TextView venueWifiText;
    private TextView nfcView;
    private View loyaltyCardView;
    private TextView loyaltyDecriptionTextView;
    private View needVerifyView;
    private User mayor;
    private ImageView specialImage;
    private Button activityButton;
    private Button add2CollectionButton;
    private Button checkInButton;
    private Button writeTipButton;

    private ImageView avatarImage;
    private RelativeLayout avatarView;
    private TextView mayorName;
    private TextView mayorDescribe;

    private TextView textVenueRecentPiecenum;
    private TextView textVenueTipPiecenum;
    private TextView textVenueAlbumPiecenum;
    private TextView textVenueVenuelistPiecenum;

    private View loadingView;
    private View sv;
    private View mayorLayout;
    private View recentLayout;
    private View albumLayout;
    private View venueMapLayout;
    private View venueInfoLayout;

    private ViewGroup tipLayout;
    private GridView albumGridview;
    private AlbumImageAdapter albumImageAdapter;
    private View noAlbumLayout;
    private View noTipLayout;
    private View recentGridLayout;
    private View recentFriendGridLayout;
    private TextView textRecentTitle;
    private TextView textRecentFriendTitle;
    private UserDiscoverImageAdapter recentUsersListAdapter;
    private UserDiscoverImageAdapter recentFriendListAdapter;
    private GridView whosHereGridView;
    private GridView whosHereFriendGridView;
    private Button modifyAddrImage;
    private Button weixinButton;

    private VenueAdAdapter mVenueAdAdapter;
    private ArrayList<LocationBasedVenueAd> adList;
    private HorizontalListView venueAdHListView;

    private ViewGroup venuelistLayout;
    private View venuelistWrapperLayout;
    private View localRecommendAdLayout;

    /**
     * The venue's NFC key when the intent carried a venue; while it is set the venue object is not
     * refetched and a check-in starts automatically after the load.
     */
    private String checkInKey;

    /**
     * One-shot flag: consumed by UpdateVenueTask.onPostExecute, which clears it before starting a
     * check-in.
     */
    private boolean toDoCheckInAfterUpdateVenue;

    /**
     * Notification id from the launching intent, echoed back in the result when the user presses
     * back.
     */
    private String n_id;
    /**
     * Feedback returned by CheckInActivity; doPopupFeedback passes it to every popup in the reward
     * chain.
     */
    private FeedBack checkInFeedBack;
    private ExitReceiver signOutReceiver;
    private RefreshVenueSummaryReceiver refreshVenueReceiver;
    private ImageUploaderReceiver imageUploadReceiver;
    private WechatFunctions wechat;
    private PopupWindowHelper popupWindow;

    private RemoteResourceManager remoteResourceManager;
    private LocationUpdater locationUpdater;
    /**
     * Decides whether the batched request asks for the venue object (result index 10); set to
     * false in onCreate when an NFC key is present so the intent's venue is kept.
     */
    private boolean updateVenue = true;
    /**
     * Shared between UpdateBadgeListTask, which fills it, and the special-offer click, which
     * passes it on only when its list is not null.
     */
    private BadgesListSerial bls = new BadgesListSerial();

    /**
     * Load-time metric start; zeroed after the first report or failure so only the first load is
     * measured.
     */
    private long startTime;
    /**
     * Set on every resume so onPause can report the stay length of this visit only.
     */
    private long startTime2;
    private Source source;
    private TDFunctions tdFunctions;

    /**
     * Task references are kept so ActivityUtil.checkTask can see a running task and a duplicate is
     * not started.
     */
    private AsyncTask<Void, Void, Void> updateVenueTask;
    private AsyncTask<Void, Void, Void> downloadWeixinTask;
    private AsyncTask<Void, Void, UserVerified> updateUserVerifiedTask;
    private AsyncTask<Void, Void, List<BadgeOrigin>> updateBadgeListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        wechat = WechatFunctions.newInstance(this);
        source = Source.getSource(this);
        tdFunctions = ActivityUtil.getTDFunctions(this);

        // Makes OK the default result; onKeyDown later replaces it with an intent that carries the
        // notification id.
        setResult(RESULT_OK);

        // register signOutReceiver
        if (signOutReceiver == null) {
            // Each receiver field is null on a fresh instance, so all three are registered here,
            // and each is unregistered in onDestroy; unregisterReceiver would throw if one were
            // missing.
            signOutReceiver = new ExitReceiver((Activity) this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        // register refresh venue Receiver
        if (refreshVenueReceiver == null) {
            refreshVenueReceiver = new RefreshVenueSummaryReceiver(this);
            registerReceiver(refreshVenueReceiver, ActivityUtil.getRefreshVenueIntentFilter());
        }

        // register imageupload Receiver
        if (imageUploadReceiver == null) {
            imageUploadReceiver = new ImageUploaderReceiver(this);
            registerReceiver(imageUploadReceiver, ActivityUtil.getImageUploadIntentFilter());
        }

        // As an observer this activity has update() called with an image URL when that image
        // becomes available, letting placeholders be swapped for real images.
        remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
        remoteResourceManager.addObserver(this);

        this.setContentView(R.layout.venue_summary);
        View title = findViewById(R.id.layout_title);
        // The popup is anchored to the title bar; it shows check-in feedback and, while visible,
        // makes onKeyDown ignore the back key.
        popupWindow = new PopupWindowHelper(this, title);

        nfcView = (TextView) this.findViewById(R.id.nfc_bar);
        loyaltyCardView = this.findViewById(R.id.need_verify_title_bar);
        loyaltyDecriptionTextView = (TextView) this.findViewById(R.id.loyalty_description);
        needVerifyView = this.findViewById(R.id.verify_click);

        nfcView.setClickable(true);
        nfcView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(VenueSummaryActivity.this, TaldenixTodayBrowserActivity.class);
                // The info page's language follows the app's locale string resource.
                i.putExtra("taldenix_today_link_url", "http://checkin.example/mobileapps/whatsnfc.php?lang=" + getString(R.string.locale));
                startActivity(i);
            }

        });

        // Kept hidden until updateVenueInfo checks whether the venue is an NFC location and the
        // device supports NFC.
        nfcView.setVisibility(View.GONE);
        venueNameText = (TextView) this.findViewById(R.id.text_venue_name);
        venueAddrText = (TextView) this.findViewById(R.id.text_venue_addr);
        venueWifiText = (TextView) this.findViewById(R.id.text_venue_wifi);
        specialImage = (ImageView) this.findViewById(R.id.image_special);
        activityButton = (Button) this.findViewById(R.id.venue_bottom);
        checkInButton = (Button) this.findViewById(R.id.button_check_in);
        writeTipButton = (Button) this.findViewById(R.id.venue_action_mid);
        avatarImage = (ImageView) this.findViewById(R.id.image_default_avatar_venue);
        avatarView = (RelativeLayout) this.findViewById(R.id.view_default_avatar_venue);
        mayorName = (TextView) this.findViewById(R.id.text_mayor_name_venue);
        mayorDescribe = (TextView) this.findViewById(R.id.text_mayor_describe);
        textVenueRecentPiecenum = (TextView) this.findViewById(R.id.text_venue_recent_piecenum);
        textVenueTipPiecenum = (TextView) this.findViewById(R.id.text_venue_tip_piecenum);
        textVenueAlbumPiecenum = (TextView) this.findViewById(R.id.text_venue_album_piecenum);
        textVenueVenuelistPiecenum = (TextView) this.findViewById(R.id.text_venue_venuelist_piecenum);

        loadingView = this.findViewById(R.id.view_loading);
        sv = this.findViewById(R.id.view_scroll);
        mayorLayout = this.findViewById(R.id.mayor_layout);
        recentLayout = this.findViewById(R.id.recent_layout);
        tipLayout = (ViewGroup) this.findViewById(R.id.tip_layout);
        albumGridview = (GridView) this.findViewById(R.id.album_image_gridview);
        noAlbumLayout = this.findViewById(R.id.venue_no_album_layout);
        noAlbumLayout.setVisibility(View.GONE);
        noTipLayout = this.findViewById(R.id.venue_no_tip_layout);

        venuelistLayout = (ViewGroup) this.findViewById(R.id.venuelist_layout);
        venuelistWrapperLayout = this.findViewById(R.id.venuelist_layout_wrapper);
        localRecommendAdLayout = this.findViewById(R.id.layout_local_recommendation_block);

        textRecentFriendTitle = (TextView) this.findViewById(R.id.text_recent_friend_title);
        recentFriendGridLayout = this.findViewById(R.id.recent_friend_grid_layout);
        whosHereFriendGridView = (GridView) this.findViewById(R.id.whos_here_friend_gridview);
        recentFriendListAdapter = new UserDiscoverImageAdapter(this);
        whosHereFriendGridView.setAdapter(recentFriendListAdapter);

        venueAdHListView = (HorizontalListView) this.findViewById(R.id.venueAdHListView);
        mVenueAdAdapter = new VenueAdAdapter(this);
        venueAdHListView.setAdapter(mVenueAdAdapter);
        venueAdHListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ads flagged for analytics log a click event; the venue type is the name of the
                // last category with isPrimary == 1, or "unknown" when none matches.
                LocationBasedVenueAd ad = (LocationBasedVenueAd) mVenueAdAdapter.getItem(position);
                if (ad.isNeedAnalytics()) {
                    MixPanelEvent event = new MixPanelEvent("Mini Site Clicked");
                    event.put("Minisite ID", ad.getId());
                    event.put("Venue ID", venueId);
                    String cate = "unknown";
                    if (venue.getCategories() != null) {
                        for (VenueCategory category : venue.getCategories()) {
                            if (category.getIsPrimary() == 1) {
                                cate = category.getName();
                            }
                        }
                    }
                    event.put("Venue Type", cate);
                    event.put("Source", source.toString());
                    event.track(getBaseContext(), true);
                }

                // The web view opens only when NetworkUtil reports no mobile proxy; behind a proxy
                // a toast explains the page is disabled.
                if (NetworkUtil.getMobileTypeNetworkProxy(VenueSummaryActivity.this) == null) {
                    Intent i = new Intent(VenueSummaryActivity.this, JPWebViewActivity.class);
                    i.putExtra("need_download", true);
                    i.putExtra("support_zoom", true);
                    i.putExtra("geo_enabled", true);
                    // Only web-type ads pass their link value, so other link types open the web
                    // view without one.
                    if (ad.getLinkType().equals("web")) {
                        i.putExtra("venue_ad_link_val", ad.getLinkValue());
                    }

                    startActivity(i);
                } else {
                    Toast.makeText(VenueSummaryActivity.this, getString(R.string.message_disable_for_wap), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        albumImageAdapter = new AlbumImageAdapter(this);
        albumGridview.setAdapter(albumImageAdapter);
        recentGridLayout = this.findViewById(R.id.recent_grid_layout);
        textRecentTitle = (TextView) this.findViewById(R.id.text_recent_title);
        whosHereGridView = (GridView) this.findViewById(R.id.whos_here_gridview);
        recentUsersListAdapter = new UserDiscoverImageAdapter(this);
        whosHereGridView.setAdapter(recentUsersListAdapter);
        albumLayout = this.findViewById(R.id.venue_album_layout);
        venueMapLayout = this.findViewById(R.id.venue_map);
        venueInfoLayout = this.findViewById(R.id.venue_info);
        modifyAddrImage = (Button) this.findViewById(R.id.venue_action_left);
        add2CollectionButton = (Button) this.findViewById(R.id.venue_action_right);
        weixinButton = (Button) this.findViewById(R.id.venue_action_weixin);

        mayorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mayor is set only by showSummary when the venue's mayor has a non-empty name, so
                // taps before that do nothing.
                if (mayor != null) {
                    UserSummaryUtil.jumpToUserSummaryPage(VenueSummaryActivity.this, mayor.getId(), mayor, null, true, 0, null);
                }
            }
        });

        whosHereFriendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Friend grid taps open the recent tab with the friends page selected.
                if (isUpdated && venueSummary != null) {
                    startVenueRecentTabActivity(true);
                }
            }
        });

        whosHereFriendGridView.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch, so the grid acts as a single button on finger
            // lift instead of scrolling or firing its own item clicks.
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (isUpdated && venueSummary != null) {
                        startVenueRecentTabActivity(true);
                    }
                }
                return true;
            }
        });

        whosHereGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isUpdated && venueSummary != null) {
                    // With no recorded visitors a toast is shown instead of opening an empty list.
                    if (venueSummary.getNumCheckinUsers() > 0) {
                        startVenueRecentTabActivity(false);
                    } else {
                        Toast.makeText(VenueSummaryActivity.this, getString(R.string.content_no_visit_here), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

        whosHereGridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (isUpdated && venueSummary != null) {
                        if (venueSummary.getNumCheckinUsers() > 0) {
                            // When the only visitor is the current user the tap does nothing,
                            // since the list would show just themselves; this reads the first item
                            // of recentCheckInList.
                            if (venueSummary.getNumCheckinUsers() == 1
                                    && PrefUtil.getUserId(VenueSummaryActivity.this).equals(
                                            recentCheckInList.getItems().get(0).getUser().getId())) {

                            } else {
                                startVenueRecentTabActivity(false);
                            }
                        } else {
                            Toast.makeText(VenueSummaryActivity.this, getString(R.string.content_no_visit_here), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                return true;
            }
        });

        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tip list when the venue has tips; otherwise goes straight to writing
                // the first tip.
                if (isUpdated && venueSummary != null) {
                    if (venue.getNum_tips() > 0) {
                        Intent intent = new Intent(VenueSummaryActivity.this, VenueTipActivity.class);
                        intent.putExtra("guid", venueId);
                        intent.putExtra("venue", venue);
                        startActivityForResult(intent, 0);
                    } else {
                        doWriteTip();
                    }
                }
            }
        });

        venueMapLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isUpdated) {
                    // The map needs a geo point and, like the ad web view, is blocked behind a
                    // mobile proxy.
                    if (venue.getGeo() == null) {
                        Toast.makeText(VenueSummaryActivity.this, getString(R.string.message_cant_show_map), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (NetworkUtil.getMobileTypeNetworkProxy(VenueSummaryActivity.this) == null) {
                            Intent intent = new Intent(VenueSummaryActivity.this, VenueMapActivity.class);
                            intent.putExtra("guid", venueId);
                            intent.putExtra("venue", venue);
                            intent.putExtra("in_cn", inCN);
                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(VenueSummaryActivity.this, getString(R.string.message_disable_for_wap),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        venueInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the venue and its summary are passed so the info screen needs no further
                // request.
                if (isUpdated && venueSummary != null) {
                    Intent intent = new Intent(VenueSummaryActivity.this, VenueOtherInfoActivity.class);
                    intent.putExtra("venue", venue);
                    intent.putExtra("venue_summary", venueSummary);
                    startActivityForResult(intent, 0);
                }
            }
        });

        albumGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the VENUE_ALBUM_UPLOAD request code so that an image chosen in the album
                // screen returns to onActivityResult and continues into the upload-only check-in
                // flow.
                if (isUpdated & venueSummary != null) {
                    if (venueSummary.getNumPhotos() > 0) {
                        Intent intent = new Intent(VenueSummaryActivity.this, VenueAlbumThumbActivity.class);
                        intent.putExtra("guid", venueId);
                        intent.putExtra("venue", venue);
                        intent.putExtra("from_activity", "venue_summary");
                        startActivityForResult(intent, RequestCodeId.VENUE_ALBUM_UPLOAD);
                    } else {
                        Toast.makeText(VenueSummaryActivity.this, getString(R.string.content_no_photo_here), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

        albumGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same act-on-finger-lift pattern as the people grids: the listener consumes all
                // touches and opens the album thumbnails itself.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (isUpdated & venueSummary != null) {
                        if (venueSummary.getNumPhotos() > 0) {
                            Intent intent = new Intent(VenueSummaryActivity.this, VenueAlbumThumbActivity.class);
                            intent.putExtra("guid", venueId);
                            intent.putExtra("venue", venue);
                            intent.putExtra("from_activity", "venue_summary");
                            startActivityForResult(intent, RequestCodeId.VENUE_ALBUM_UPLOAD);
                        } else {
                            Toast.makeText(VenueSummaryActivity.this, getString(R.string.content_no_photo_here), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                return true;
            }
        });

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album header opens the tab view rather than the thumbnail grid, with the
                // same request code and the same empty-album toast.
                if (isUpdated & venueSummary != null) {
                    if (venueSummary.getNumPhotos() > 0) {
                        Intent intent = new Intent(VenueSummaryActivity.this, VenueAlbumTabActivity.class);
                        intent.putExtra("guid", venueId);
                        intent.putExtra("venue", venue);
                        startActivityForResult(intent, RequestCodeId.VENUE_ALBUM_UPLOAD);
                    } else {
                        Toast.makeText(VenueSummaryActivity.this, getString(R.string.content_no_photo_here), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

        noAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a photo needs external storage; the chosen image returns through the
                // PICK_IMAGE request codes in onActivityResult.
                if (ActivityUtil.isSDCARDMounted()) {
                    ActivityUtil.pickImageOrShowDialog(VenueSummaryActivity.this);
                } else {
                    Toast.makeText(VenueSummaryActivity.this, getString(R.string.message_no_sdcard), Toast.LENGTH_SHORT).show();
                }

            }
        });

        noTipLayout.setOnClickListener(new View.OnClickListener() {
            // 写小费
            @Override
            public void onClick(View v) {
                doWriteTip();
            }
        });

        // get venue info
        venueId = getIntent().getStringExtra("guid");
        // A full venue object is optional; without it the page starts from guid, venue_name and
        // venue_address alone and waits for the batched load.
        venue = (Venue) getIntent().getSerializableExtra("venue");
        venueName = getIntent().getStringExtra("venue_name");
        venueAddr = getIntent().getStringExtra("venue_address");

        n_id = getIntent().getStringExtra("id_notifications");

        if (venue != null) {
            checkInKey = venue.getNfcKey();
        }

        // An auto check-in is queued when the venue has an NFC key, or otherwise when the caller
        // asked for it with checkin_after.
        toDoCheckInAfterUpdateVenue = !TextUtils.isEmpty(checkInKey);

        if (!toDoCheckInAfterUpdateVenue) {
            toDoCheckInAfterUpdateVenue = getIntent().getBooleanExtra("checkin_after", false);
        }

        if (venue != null) {
            // Address and phone are joined with a space and trimmed, so address "A St" with no
            // phone gives "A St" rather than "A St ".
            venueAddrText.setText((venue.getAddr() + " " + (TextUtils.isEmpty(venue.getTel()) ? "" : venue.getTel())).trim());
            venueName = venue.getName();
            venueAddr = venue.getAddr();

            // An intent with a venue but no guid still yields an id for the batched request.
            if (TextUtils.isEmpty(venueId)) {
                venueId = venue.getGuid();
            }
        }

        // The action buttons get listeners only once a name is known; if none is known here,
        // updateVenueInfo wires them after the load.
        if (venueName != null) {
            venueNameText.setText(venueName);

            if (venueAddr != null) {
                // When a venue object was supplied, venueAddr holds its plain address, so this
                // replaces the address-plus-phone text until updateVenueInfo sets it again.
                venueAddrText.setText(venueAddr);
            }
            setButtonClickListener();
        }
        VenuesCheckinDBUtil vcDB = new VenuesCheckinDBUtil(getApplicationContext());
        // A local record of a check-in less than one hour old (3,600,000 ms) greys out the
        // check-in button; for example a check-in 20 minutes ago gives 1,200,000 ms and disables
        // it.
        if (vcDB.open()) {
            long lastCheckinTime = vcDB.getVenueCheckinTime(venueId);
            vcDB.close();
            // checked in here within the last hour
            if ((System.currentTimeMillis() - lastCheckinTime) < (1000 * 60 * 60)) {
                checkInButton.setBackgroundResource(R.drawable.button_gray);
                checkInButton.setShadowLayer(1, 0, -1, 0xff7d7d7d);
                checkInButton.setClickable(false);
            }
        }
        // With an NFC key the venue from the intent is kept and the batch omits the venue object.
        if (checkInKey != null) {
            logger.d("updateVanue=false!");
            updateVenue = false;
        }
        // The timestamp is set right after starting the load so the onResume that follows onCreate
        // does not start a second one.
        doUpdateVenue();
        updateTimestamp = System.currentTimeMillis();
        // The updater is kept only so onDestroy can unregister it.
        if (!PrefUtil.checkCoordinateState(this)) {
            LocationUpdater lu = ActivityUtil.updateLocation(this, false);
            if (lu != null) {
                locationUpdater = lu;
            }
        }
    }

    @Override
    public void onResume() {
        // Stay time is measured from each resume, not from creation.
        startTime2 = System.currentTimeMillis();
        super.onResume();
        TCAgent.onResume(this);

        // Reloads only when the data is stale; doUpdateVenue also skips the call while a load is
        // still running.
        if (ActivityUtil.checkDataExpired(updateTimestamp)) {
            doUpdateVenue();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);

        // 计算POI页停留时间
        MixPanelEvent event = new MixPanelEvent("POI Page");
        event.put("Venue ID", venueId);
        event.put("Source", source);
        // Stay length is the time since the matching onResume, formatted by DataUtil for the
        // analytics event.
        event.put("Visit Length", DataUtil.toUmengStayTimeString(System.currentTimeMillis() - startTime2));
        event.track(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observer, location updater, adapter observers and receivers are each released here to
        // match their setup in onCreate, so none outlive the activity.
        remoteResourceManager.deleteObserver(this);
        if (locationUpdater != null) {
            locationUpdater.unregister();
            locationUpdater = null;
        }

        albumImageAdapter.removeObserver();
        recentUsersListAdapter.removeObserver();
        recentFriendListAdapter.removeObserver();
        mVenueAdAdapter.removeObserver();
        // unregister
        unregisterReceiver(imageUploadReceiver);
        unregisterReceiver(signOutReceiver);
        unregisterReceiver(refreshVenueReceiver);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While the feedback popup is visible the back key is consumed and nothing else
            // happens.
            if (popupWindow == null || !popupWindow.isVisible()) {
                // As the only activity in its task, going back would leave the app, so the feed is
                // opened first with CLEAR_TOP.
                if (isTaskRoot()) {
                    Intent i = new Intent(this, FeedActivityNew.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    Intent i = new Intent();
                    // Returns the notification id so the caller can act on the notification that
                    // opened this page.
                    i.putExtra("id_notifications", n_id);
                    setResult(RESULT_OK, i);
                }
                finish();
            }
        } else {
            // Only the back key is handled here; every other key gets the default behaviour.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Wires the action buttons; setOnClickListener replaces any earlier listener, so calling this
     * again does no harm.
     */
    private void setButtonClickListener() {
        checkInButton.setOnClickListener(new View.OnClickListener() {
            // 签到
            @Override
            public void onClick(View v) {
                doCheckIn();
            }
        });

        writeTipButton.setOnClickListener(new View.OnClickListener() {
            // 写小费
            @Override
            public void onClick(View v) {
                doWriteTip();
            }
        });

        modifyAddrImage.setOnClickListener(new View.OnClickListener() {
            // 修改地点信息
            @Override
            public void onClick(View v) {
                // Editing requires a venue with a type, and UpdateUserVerified then checks in the
                // background that the user is verified before the editor opens.
                if (venue != null && venue.getType() != null) {
                    doVerifyUser();
                }
            }
        });
        add2CollectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VenueSummaryActivity.this, VenueListChooserActivity.class);
                intent.putExtra("guid", venueId);
                intent.putExtra("caller", "venue");
                startActivityForResult(intent, 0);
            }

        });
        weixinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the chat app installed only a toast is shown; otherwise the share is
                // logged with the venue's primary category and then started.
                if (wechat.isInstalled()) {

                    MixPanelEvent event = new MixPanelEvent("Shared Location to Weixin" + '\0');
                    event.put("Venue ID", venueId);
                    String cate = "unknown";
                    if (venue != null && venue.getCategories() != null) {
                        for (VenueCategory category : venue.getCategories()) {
                            if (category.getIsPrimary() == 1) {
                                cate = category.getName();
                            }
                        }
                    }
                    event.put("Venue Type", cate);
                    event.put("Source", source);
                    event.track(getBaseContext());
                    doDownloadWeixin();
                } else {

                    Toast.makeText(VenueSummaryActivity.this, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    // 进入签到页面
    private void doCheckIn() {

        // Logs the button click to two analytics services before opening the check-in screen.
        tdFunctions.onEvent(this, R.string.td_button_click, R.string.td_venuepage_checkin_click);
        MixPanelEvent event = new MixPanelEvent("Click-VenuePage-CheckInt");
        event.track(this);

        Intent intent = new Intent(VenueSummaryActivity.this, CheckInActivity.class);
        intent.putExtra("guid", venueId);
        intent.putExtra("key_venue_holder", placeHolder);
        intent.putExtra("source_name", source);
        intent.putExtra("source_name_new_v1", "Post-VenuePage-CheckIn");
        intent.putExtra("source_with_next_button", "Checkin-via-VenuePageButton");
        // for TD
        PrefUtil.setTDcheckinSource(this, getString(R.string.td_checkin_via_venuepage));
        PrefUtil.setTDphotoSource(this, "");

        // Falls back from the stored name to the venue object's name; if neither exists, no name
        // is sent.
        if (!TextUtils.isEmpty(venueName)) {
            intent.putExtra("venue_name", venueName);
        } else {
            if (venue != null && !TextUtils.isEmpty(venue.getName())) {
                intent.putExtra("venue_name", venue.getName());
            }
        }

        intent.putExtra("only_upload_image", false);

        // The NFC key is sent only when present, marking this as an NFC check-in.
        if (!TextUtils.isEmpty(checkInKey)) {
            intent.putExtra("check_in_key", checkInKey);
        }

        intent.putExtra("venue", venue);
        // SINGLE_TOP with CLEAR_TOP reuses a check-in screen already on the stack instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(intent, RequestCodeId.REQUEST_CHECK_IN);
    }

    private void doWriteTip() {
        Intent intent = new Intent(VenueSummaryActivity.this, WriteTipActivity.class);
        intent.putExtra("guid", venueId);
        intent.putExtra("venue_name", venueName);
        intent.putExtra("venue", venue);
        // Its result arrives as REQUEST_WRITE_TIP, which reloads the venue and refreshes the tip
        // list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(intent, RequestCodeId.REQUEST_WRITE_TIP);
    }

    /**
     * Applies the loaded venue to the header: check-in state, NFC bar, loyalty card, address,
     * wifi, special-offer image and event button; it runs before showSummary and requires venue to
     * be non-null.
     */
    private void updateVenueInfo() {
        venueNameText.setText(venue.getName());

        // The server's check-in status overrides the one-hour local check from onCreate: 0 or 1
        // enables the button, anything higher disables it.
        if (venue.getUserCheckinStatus() <= 1) {
            checkInButton.setBackgroundResource(R.drawable.button_orange);
            checkInButton.setShadowLayer(1, 0, -1, 0xffa76e00);
            checkInButton.setClickable(true);
        } else {
            checkInButton.setBackgroundResource(R.drawable.button_gray);
            checkInButton.setShadowLayer(1, 0, -1, 0xff7d7d7d);
            checkInButton.setClickable(false);
        }

        if (venue.isNfcLocation()) {
            // NfcUtilsApiLevel9 is created only on API 9 or later, so older devices never load it;
            // SDK 8 and below always hide the bar.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 8) {
                nfcView.setVisibility(View.GONE);
            } else {
                NfcUtils nfcUtils = new NfcUtilsApiLevel9();
                if (nfcUtils.supportNfc(this))
                    nfcView.setVisibility(View.VISIBLE);
                else
                    nfcView.setVisibility(View.GONE);
            }
        } else {
            nfcView.setVisibility(View.GONE);
        }

        // The loyalty bar and its verify link both open LoyaltyCardActivity with whatever card and
        // verification data has been loaded so far.
        if (!TextUtils.isEmpty(venue.getLoyaltyText())) {
            loyaltyCardView.setVisibility(View.VISIBLE);
            loyaltyDecriptionTextView.setText(venue.getLoyaltyText());
            loyaltyCardView.setClickable(true);
            loyaltyCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VenueSummaryActivity.this, LoyaltyCardActivity.class);
                    intent.putExtra("guid", venueId);
                    intent.putExtra("venue", venue);
                    if (loyaltyCard != null) {
                        intent.putExtra("loyal_card", loyaltyCard);
                    }
                    if (loyalVerification != null) {
                        intent.putExtra("loyal_verificaion", loyalVerification);
                    }
                    startActivityForResult(intent, RequestCodeId.LOYALTY_CARD);
                }
            });
            // The verify link shows only when the verification data from the batch has content.
            if (loyalVerification.isHasContent()) {
                needVerifyView.setVisibility(View.VISIBLE);
                needVerifyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VenueSummaryActivity.this, LoyaltyCardActivity.class);
                        intent.putExtra("guid", venueId);
                        intent.putExtra("venue", venue);
                        if (loyaltyCard != null) {
                            intent.putExtra("loyal_card", loyaltyCard);
                        }
                        if (loyalVerification != null) {
                            intent.putExtra("loyal_verificaion", loyalVerification);
                        }
                        startActivityForResult(intent, RequestCodeId.LOYALTY_CARD);
                    }
                });
            } else {
                needVerifyView.setVisibility(View.GONE);
            }
        } else {
            loyaltyCardView.setVisibility(View.GONE);
        }
        // When the page started without a name, the loaded name is used and the buttons are wired
        // now.
        if (TextUtils.isEmpty(venueName)) {
            venueName = venue.getName();
            setButtonClickListener();
        }

        venueAddrText.setText((venue.getAddr() + " " + (TextUtils.isEmpty(venue.getTel()) ? "" : venue.getTel())).trim());

        // An earlier wifi text stays in place when the venue has no wifi value.
        if (!TextUtils.isEmpty(venue.getWifi())) {
            venueWifiText.setText("wifi:" + venue.getWifi());
        }

        if (venue.isHasJingxi()) {
            // The special-offer image shows only for one coupon type; otherwise it stays hidden
            // from onPreExecute.
            if (CouponType.SONY.getValue().equals(venue.getCouponType())) {
                specialImage.setVisibility(View.VISIBLE);
                specialImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VenueSummaryActivity.this, SpecialOfferGalleryActivity.class);
                        intent.putExtra("source_name", source);
                        intent.putExtra("guid", venueId);
                        intent.putExtra("venue", venue);
                        // Badges are passed only once UpdateBadgeListTask has filled them; the
                        // task clears the list while it runs.
                        if (bls.getBadgeList() != null) {
                            intent.putExtra("badges_list", bls);
                        }
                        startActivityForResult(intent, RequestCodeId.BADGES_CHECK);
                    }
                });
            }
        } else {
            specialImage.setVisibility(View.GONE);
        }

        // Badge and loyalty data are fetched only when the venue has loyalty text, a special offer
        // or a nearby guid; UpdateBadgeListTask picks the request from these three.
        if (!TextUtils.isEmpty(venue.getLoyaltyText()) || venue.isHasJingxi() || !TextUtils.isEmpty(venue.getNearbyGuid())) {
            doUpdateBadgeList();
        }

        if (venue.isHasTaldenixEvent()) {
            // The event button was hidden in onPreExecute and is shown only for venues with an
            // event.
            activityButton.setVisibility(View.VISIBLE);
            activityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VenueSummaryActivity.this, VenueAffairsActivity.class);
                    intent.putExtra("guid", venueId);
                    intent.putExtra("venue_name", venue.getName());
                    startActivity(intent);
                }
            });
        }
    }

    private void doUpdateBadgeList() {
        // A new task starts only when checkTask on the stored task returns false; the stored
        // reference lets later calls see the running one.
        if (!ActivityUtil.checkTask(updateBadgeListTask)) {
            updateBadgeListTask = new UpdateBadgeListTask().execute();
        }
    }

    /**
     * Same guard for the main load, so a resume or a returned result cannot start a second load
     * while one is running.
     */
    private void doUpdateVenue() {
        if (!ActivityUtil.checkTask(updateVenueTask)) {
            updateVenueTask = new UpdateVenueTask().execute();
        }
    }

    /**
     * Same guard for the verification check, so repeated taps on modify do not start more than one
     * request.
     */
    private void doVerifyUser() {
        if (!ActivityUtil.checkTask(updateUserVerifiedTask)) {
            updateUserVerifiedTask = new UpdateUserVerified().execute();
        }
    }

    /**
     * 显示地点信息
     */
    private void showSummary() {
        // mayor
        if (!TextUtils.isEmpty(venue.getMayor().getName())) {
            // The mayor row is tappable only when there is a mayor; the avatar URL is matched
            // again in update() when its image arrives.
            mayorLayout.setClickable(true);
            mayorLayout.setFocusable(true);

            mayor = venue.getMayor();
            avatarView.setVisibility(View.VISIBLE);
            updateMayorImage();
            mayorName.setVisibility(View.VISIBLE);
            mayorName.setText(DataUtil.getAlternativeString(mayor.getNick(), mayor.getName()));
            mayorDescribe.setText(getString(R.string.text_is_mayor));
        } else {
            mayorLayout.setClickable(false);
            mayorLayout.setFocusable(false);
            avatarView.setVisibility(View.GONE);
            mayorName.setVisibility(View.GONE);
            mayorDescribe.setText(R.string.content_no_mayor);
        }

        // check for recent friends check in
        if (recentFriendList.getItems().size() > 0) {
            textRecentFriendTitle.setVisibility(View.VISIBLE);
            recentFriendGridLayout.setVisibility(View.VISIBLE);
            textRecentFriendTitle.setText(getString(R.string.text_venue_friend_recent_num, recentFriendList.getNumItems()));
            recentFriendListAdapter.clear();
            recentFriendListAdapter.addAll(recentFriendList.getItems());
            recentFriendListAdapter.notifyDataSetChanged();
        } else {
            textRecentFriendTitle.setVisibility(View.GONE);
            recentFriendGridLayout.setVisibility(View.GONE);
        }

        // 显示最近到过此地点的人和现在正在此地点的人
        if (recentCheckInList.getNumItems() > 0) {
            recentLayout.setVisibility(View.GONE);
            recentGridLayout.setVisibility(View.VISIBLE);
            recentUsersListAdapter.clear();
            recentUsersListAdapter.addAll(recentCheckInList.getItems());
            recentUsersListAdapter.notifyDataSetChanged();
            String recentTitleText = getString(R.string.text_venue_recent_num, recentCheckInList.getNumItems());
            if (currentCheckInList.getNumItems() > 0) {
                recentTitleText += getString(R.string.brackets_text,
                        getString(R.string.text_who_are_here_num, currentCheckInList.getNumItems()));
            }
            textRecentTitle.setText(recentTitleText);
        } else {
            recentGridLayout.setVisibility(View.GONE);
            recentLayout.setVisibility(View.VISIBLE);
            textRecentTitle.setText(getString(R.string.text_venue_recent_summary));
            textVenueRecentPiecenum.setText(getString(R.string.content_no_visit_here));
        }

        // 显示小费
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // tipList may be null when the batch failed before parsing it, in which case the empty-tip
        // view is shown.
        if (tipList != null && tipList.getNumItems() > 0) {
            tipLayout.setVisibility(View.VISIBLE);
            noTipLayout.setVisibility(View.GONE);
            textVenueTipPiecenum.setText(getString(R.string.text_venue_tip_summary_num, tipList.getNumItems()));
            boolean tipShowMore;
            // The "show more" row appears when the total tip count is above 2, so e.g. 5 tips with
            // 2 items returned show it.
            if (tipList.getNumItems() > 2) {
                tipShowMore = true;
            } else {
                tipShowMore = false;
            }
            // Removes rows from an earlier load but keeps the last child, then inserts new rows
            // before it at index i, so reloads do not duplicate tips.
            while (tipLayout.getChildCount() > 1) {
                tipLayout.removeViewAt(0);
            }
            findViewById(R.id.tip_show_more).setVisibility(tipShowMore ? View.VISIBLE : View.GONE);
            for (int i = 0; i < tipList.getItems().size(); i++) {
                boolean showDivider;
                // A divider is drawn under every row except the last when nothing follows; with 2
                // tips and no "show more", row 0 gets one and row 1 does not.
                if (tipShowMore || i != tipList.getItems().size() - 1) {
                    showDivider = true;
                } else {
                    showDivider = false;
                }
                tipLayout.addView(getTipView(layoutInflater, tipList.getItems().get(i), showDivider), i);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
            noTipLayout.setVisibility(View.VISIBLE);
            textVenueTipPiecenum.setText(getString(R.string.text_venue_tip));
        }

        // 显示照片
        if (venueSummary.getNumPhotos() > 0) {
            albumLayout.setVisibility(View.VISIBLE);
            noAlbumLayout.setVisibility(View.GONE);
            textVenueAlbumPiecenum.setText(getString(R.string.text_album_num, venueSummary.getNumPhotos()));
            albumImageAdapter.clear();
            albumImageAdapter.addAll(venuePhoto.getItemList());
            albumImageAdapter.notifyDataSetChanged();
        } else {
            albumLayout.setVisibility(View.GONE);
            noAlbumLayout.setVisibility(View.VISIBLE);
            textVenueAlbumPiecenum.setVisibility(View.GONE);
        }

        // 显示广告
        if (adList != null && adList.size() > 0) {
            localRecommendAdLayout.setVisibility(View.VISIBLE);
            venueAdHListView.setVisibility(View.VISIBLE);
            mVenueAdAdapter.clear();
            mVenueAdAdapter.addAll(adList);
            // Every ad flagged for analytics logs a display event with the venue's primary
            // category, matching the click event in onCreate.
            for (LocationBasedVenueAd ad : adList) {
                if (ad.isNeedAnalytics()) {
                    MixPanelEvent event = new MixPanelEvent("Mini Site Displayed" + '\0');
                    event.put("Minisite ID", ad.getId());
                    event.put("Venue ID", venueId);
                    String cate = "unknown";
                    if (venue.getCategories() != null) {
                        for (VenueCategory category : venue.getCategories()) {
                            if (category.getIsPrimary() == 1) {
                                cate = category.getName();
                            }
                        }
                    }
                    event.put("Venue Type", cate);
                    event.put("Source", source.toString());
                    event.track(getBaseContext(), true);
                }
            }
        } else {
            localRecommendAdLayout.setVisibility(View.GONE);
            venueAdHListView.setVisibility(View.GONE);
            mVenueAdAdapter.clear();
        }
        // Notified in both branches so the ad list redraws after being filled or cleared.
        mVenueAdAdapter.notifyDataSetChanged();
        if (venuelistList != null && venuelistList.getItems() != null && venuelistList.getItems().size() > 0) {
            venuelistWrapperLayout.setVisibility(View.VISIBLE);
            textVenueVenuelistPiecenum.setText(getString(R.string.text_included_in_venuelist_num, venuelistList.getNum_items()));
            boolean venuelistShowMore;
            // "Show more" and the whole-section click both open the full list of venue lists when
            // the total is above 3; e.g. 4 totals show it, 3 do not.
            if (venuelistList.getNum_items() > 3) {
                venuelistShowMore = true;
            } else {
                venuelistShowMore = false;
            }
            // Same keep-the-last-child rebuild as the tip rows; update() relies on row i being
            // child i to find the image to refresh.
            while (venuelistLayout.getChildCount() > 1) {
                venuelistLayout.removeViewAt(0);
            }
            View show_more = findViewById(R.id.venuelist_show_more);

            if (venuelistShowMore) {
                show_more.setVisibility(View.VISIBLE);

                show_more.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (venue != null && !TextUtils.isEmpty(venue.getGuid())) {
                            MobclickAgent.onEvent(getBaseContext(),
                                    getString(R.string.umeng_listener_venuelist_from_venuesummary));
                            Intent intent = new Intent(getBaseContext(), UserVenueListActivity.class);
                            intent.putExtra("guid", venue.getGuid());
                            intent.putExtra("MODE_TYPE", UserVenueListActivity.TYPE.VENUE);
                            startActivity(intent);
                        }
                    }
                });
                venuelistLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (venue != null && !TextUtils.isEmpty(venue.getGuid())) {
                            MobclickAgent.onEvent(getBaseContext(),
                                    getString(R.string.umeng_listener_venuelist_from_venuesummary));
                            Intent intent = new Intent(getBaseContext(), UserVenueListActivity.class);
                            intent.putExtra("guid", venue.getGuid());
                            intent.putExtra("MODE_TYPE", UserVenueListActivity.TYPE.VENUE);
                            startActivity(intent);

                        }
                    }
                });

            } else {
                show_more.setVisibility(View.GONE);
            }

            for (int i = 0; i < venuelistList.getItems().size(); i++) {
                boolean showDivider = venuelistShowMore || i != (venuelistList.getItems().size() - 1);
                venuelistLayout.addView(getVenuelistView(layoutInflater, venuelistList.getItems().get(i), showDivider), i);
            }
        } else {
            venuelistWrapperLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row for a venue list containing this venue, with its cover, title, item count and
     * owner's nick, and opens that list when tapped.
     */
    private View getVenuelistView(LayoutInflater layoutInflater, final VenueList venuelist, boolean showDivider) {
        View convertView = layoutInflater.inflate(R.layout.list_item_collection, null);
        convertView.setBackgroundResource(R.drawable.bg_round_corner_no_border_bottom_transparent);
        ImageView personal_fav_collection_img = (ImageView) convertView.findViewById(R.id.collection_img);
        TextView personal_fav_collection_tv = (TextView) convertView.findViewById(R.id.personal_fav_collection_tv);
        TextView collection_count_tv = (TextView) convertView.findViewById(R.id.collection_count_tv);
        TextView indicatorTv = (TextView) convertView.findViewById(R.id.addition_status_indicator);
        ImageView indicatorIv = (ImageView) convertView.findViewById(R.id.indicator_iv);
        TextView tv_venuelist_summary = (TextView) convertView.findViewById(R.id.tv_venuelist_summary);

        View divider;
        divider = convertView.findViewById(R.id.divider);

        // The count text is hidden even though it is set below; the summary line carries the count
        // instead.
        collection_count_tv.setVisibility(View.GONE);
        String url = "";
        if (venuelist.getPhoto() != null && !TextUtils.isEmpty(venuelist.getPhoto().getUrl())) {
            url = venuelist.getPhoto().getUrl();
        }

        tv_venuelist_summary.setVisibility(View.VISIBLE);
        tv_venuelist_summary.setText(getString(R.string.text_venuelist_summary, venuelist.getNum_items(),
                venuelist.getUser() == null ? "" : venuelist.getUser().getNick()));

        indicatorTv.setVisibility(View.GONE);
        indicatorIv.setVisibility(View.VISIBLE);
        // If the cover is not cached yet, update() later rebinds it by matching the URL against
        // this list's photo.
        ViewUtil.setCacheImage(remoteResourceManager, personal_fav_collection_img, url, R.drawable.bg_venuelist_photo, true);

        personal_fav_collection_tv.setText(venuelist.getTitle());
        collection_count_tv.setText(getString(R.string.text_collection_count, venuelist.getNum_items()));

        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), VenueListShowActivity.class);
                intent.putExtra("venuelist_id", venuelist.getId());
                intent.putExtra("venuelist_name", venuelist.getTitle());
                intent.putExtra("caller", "venue");
                startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Builds one tip row showing the author's nick, the body (hidden when empty), a relative date,
     * a highlight icon for great tips and an optional divider.
     */
    private View getTipView(LayoutInflater layoutInflater, StatusesListItemV2 tip, boolean showDivider) {
        View convertView = layoutInflater.inflate(R.layout.venue_item_tip, null);

        TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
        ImageView isGreatImage = (ImageView) convertView.findViewById(R.id.img_isgreat);
        View divider = convertView.findViewById(R.id.divider);

        userNameText.setText(tip.getUser().getNick());

        if (TextUtils.isEmpty(tip.getBody())) {
            postBodyText.setVisibility(View.GONE);
        } else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(tip.getBody());
        }

        createOnText.setText(ActivityUtil.toRelativeDateString(this, tip.getCreatedOn()));

        if (tip.getIsGreat()) {
            isGreatImage.setVisibility(View.VISIBLE);
        } else {
            isGreatImage.setVisibility(View.GONE);
        }

        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void updateMayorImage() {
        // Reads mayor, so it must only run after showSummary has set it.
        ViewUtil.setCacheImage(remoteResourceManager, avatarImage, mayor.getAvatarThumb(), R.drawable.img_default_avatar, true);
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Work is posted to the UI thread, because views may only be touched there and the
        // notification may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (venuelistList != null && venuelistLayout != null && venuelistList.getItems() != null) {
                    for (int i = 0; i < venuelistList.getItems().size(); i++) {
                        // Looks for the venue-list row whose cover URL equals the reported one,
                        // and relies on row i being child i of venuelistLayout.
                        if (venuelistList.getItems().get(i).getPhoto() != null
                                && data.equals(venuelistList.getItems().get(i).getPhoto().getUrl())) {
                            View childView = venuelistLayout.getChildAt(i);
                            if (childView != null) {
                                ImageView personal_fav_collection_img = (ImageView) childView.findViewById(R.id.collection_img);
                                if (personal_fav_collection_img != null) {

                                    ViewUtil.setCacheImage(remoteResourceManager, personal_fav_collection_img, venuelistList
                                            .getItems().get(i).getPhoto().getUrl(), R.drawable.bg_venuelist_photo, true);
                                    // Stops at the first matching row, so the mayor avatar is not
                                    // checked for the same notification.
                                    return;
                                }
                            }
                        }
                    }
                }
                if (mayor != null && data.equals(mayor.getAvatarThumb())) {
                    updateMayorImage();
                }
            }
        });
    }

    /**
     * Create dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the loading dialog used by UpdateUserVerified and the photo-picker dialog; other
        // ids go to the default.
        Dialog dialog;
        switch (id) {
        case DialogId.LOADING:
            dialog = DialogFactory.createLoadingDialog(this);
            break;
        case DialogId.PICK_PHOTO:
            dialog = DialogFactory.createPickPhotoDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodeId.REQUEST_CHECK_IN) { // 签到后回到此页
                // A check-in reloads the venue, refreshes user and recent-visit data elsewhere,
                // and starts the reward popup chain when feedback came back.
                if (data != null) {
                    doUpdateVenue();
                    ActivityUtil.doRefreshUser(this);
                    ActivityUtil.doRefreshVenueRecent(this);

                    if (data.hasExtra("feed_back")) {
                        checkInFeedBack = (FeedBack) data.getSerializableExtra("feed_back");
                        // rewardList is replaced only when the feedback is not null;
                        // doPopupFeedback then pops rewards from it one at a time.
                        if (checkInFeedBack != null)
                            rewardList = checkInFeedBack.getRewards();
                        doPopupFeedback();
                    }
                }
            } else if (requestCode == RequestCodeId.REQUEST_WRITE_TIP) {
                doUpdateVenue();
                ActivityUtil.doRefreshUser(this);
                ActivityUtil.doRefreshVenueTip(this);
            } else if (requestCode == RequestCodeId.REQUEST_SCHEDULE) {
                doUpdateVenue();
            } else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY || requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) { // 返回"我们的相机"的照片或"图库"的照片，这里二者做了统一处理，并不做区分
                try {
                    // Gallery and camera images share one path: PickImageResultTask hands them to
                    // CropImageActivity.
                    new PickImageResultTask(requestCode, data, this, CropImageActivity.class).execute();
                } catch (Exception e) {
                    logger.e(e.getMessage(), e);
                }
            } else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) { // 返回"JPCamera拍摄的照片"
                // Images from the in-app camera go to the effect screen, which is told to return
                // to this class.
                ActivityUtil.toImageEffectFromJPcamera(this, data, getComponentName().getClassName(), false);
            } else if (requestCode == RequestCodeId.VENUE_ALBUM_UPLOAD) { // 从相册返回到此页，进入后续签到流程
                // A photo chosen in the album screen opens the check-in screen in upload-only mode
                // with the processed file and effect.
                String tempFilePath = data.getStringExtra("image_process");
                String photoEffect = data.getStringExtra("image_process_effect");

                Intent intent = new Intent(VenueSummaryActivity.this, CheckInActivity.class);
                intent.putExtra("guid", venueId);
                intent.putExtra("venue_name", venueName);
                intent.putExtra("image_process", tempFilePath);
                intent.putExtra("image_process_effect", photoEffect);
                intent.putExtra("only_upload_image", true);
                startActivityForResult(intent, RequestCodeId.REQUEST_CHECK_IN);
            } else if (requestCode == RequestCodeId.BADGES_CHECK) { // 精席奖励结果
                // Rewards may have changed after the special-offer screen, so the badge list is
                // fetched again.
                doUpdateBadgeList();
            } else if (requestCode == RequestCodeId.LOYALTY_CARD) { // 会员卡展示页面
                // Clears the verification data; the next badge or venue load fills it again.
                loyalVerification = null;
            } else if (requestCode == RequestCodeId.TALDENIX_BADGE || requestCode == RequestCodeId.TIP_MESSAGE || requestCode == RequestCodeId.TALDENIX_DEAL_POP) {
                // Each popup in the reward chain returns here with one of these codes, so the next
                // reward is shown until the list is empty.
                doPopupFeedback();
            } else { // 其他情况，如将地点添加收藏的操作result
                // Any other OK result, such as adding the venue to a collection or editing it,
                // reloads the venue.
                doUpdateVenue();
            }
        } else {
            // Result code 1 from the in-app camera with other=gallary means capture failed and the
            // gallery should open instead.
            if (resultCode == 1 && requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) { // 从JPCamera相机没拍成功，转入"图库"
                if ("gallary".equals(data.getStringExtra("other"))) {
                    ActivityUtil.pickImageFromGallery(this);
                }
            }
        }
    }

    @Override
    public void refreshVenue() {
        // Zeroes the value onResume passes to ActivityUtil.checkDataExpired, so the next resume
        // reloads the page.
        updateTimestamp = 0L;
    }

    @Override
    public void refreshImageView(Intent data) {
        // Same upload-only check-in as the album result, but it also passes tagged faces and the
        // venue object.
        String tempFilePath = data.getStringExtra("image_process");
        String photoEffect = data.getStringExtra("image_process_effect");

        Intent intent = new Intent(VenueSummaryActivity.this, CheckInActivity.class);
        intent.putExtra("guid", venueId);
        intent.putExtra("venue_name", venueName);
        intent.putExtra("image_process", tempFilePath);
        intent.putExtra("only_upload_image", true);
        intent.putExtra("image_process_effect", photoEffect);
        intent.putExtra("tag_faces", data.getSerializableExtra("tag_faces"));
        intent.putExtra("venue", venue);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(intent, RequestCodeId.REQUEST_CHECK_IN);
    }

    /***************************************************************************
     * about UpdateVenueTask
     **************************************************************************/
    private class UpdateVenueTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by doInBackground to success or error and read in onPostExecute, which runs after
         * it.
         */
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // Hides the content and the venue-dependent extras while loading; updateVenueInfo and
            // showSummary show them again if they apply.
            needVerifyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            specialImage.setVisibility(View.GONE);
            activityButton.setVisibility(View.GONE);
            localRecommendAdLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... objects) {
            try {
                APIAgent agent = ActivityUtil.getAgent(VenueSummaryActivity.this);
                // One multi-API call returns an array whose positions map to summary, recent
                // check-ins, photos, loyalty verification, ads, tips, friends, current visitors,
                // venue lists, placeholder and, when updateVenue is true, the venue at index 10.
                String jsonString = JsonUtil.venueSummaryJsonString(venueId, updateVenue);
                JSONArray array = JsonUtil.toMultiapiResultJsonArray(agent.doMultiapi(
                        PrefUtil.getAuthorization(VenueSummaryActivity.this), jsonString));

                // Fields are written one by one, so if parsing fails partway the ones already
                // parsed keep their new values while response records the error.
                venueSummary = JsonUtil.toVenueSummary(array.getString(0));
                recentCheckInList = JsonUtil.toStatusesListV2(array.getString(1));
                venuePhoto = JsonUtil.toVenuePhoto(array.getString(2), venueId);

                loyalVerification = JsonUtil.toLoyalVerification(array.getString(3));
                JSONObject pkg = new JSONObject(array.getString(4));
                // Ads are nested under the "items" key of the fifth result.
                adList = JsonUtil.toLocationBasedVenueAdList(JsonUtil.getString(pkg, "items"));
                tipList = JsonUtil.toStatusesListV2(array.getString(5));
                recentFriendList = JsonUtil.toStatusesListV2(array.getString(6));
                currentCheckInList = JsonUtil.toStatusesListV2(array.getString(7));
                venuelistList = JsonUtil.toVenueListItemsList(array.getString(8));
                placeHolder = JsonUtil.toPlaceHolder(array.getString(9));

                if (updateVenue) {
                    venue = JsonUtil.toVenue(array.getString(10));
                } else {
                    updateVenue = false;
                }

                // Success is recorded only after every index parsed without an exception.
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (response.isSuccess()) {
                sv.setVisibility(View.VISIBLE);

                // The map row shows only when the venue has a geo point, and inCN follows that
                // point.
                if (venue != null) {
                    if (venue.getGeo() == null) {
                        venueMapLayout.setVisibility(View.GONE);
                    } else {
                        inCN = venue.getGeo().isPrc();
                        logger.d("inCN >> " + inCN);
                        venueMapLayout.setVisibility(View.VISIBLE);
                    }
                }

                // updateVenueInfo must run first because it may set venueName and wire buttons
                // that showSummary and later taps use.
                updateVenueInfo();
                showSummary();
                isUpdated = true;
                updateTimestamp = System.currentTimeMillis();
                // The queued auto check-in runs once, and only if updateVenueInfo left the button
                // enabled.
                if (toDoCheckInAfterUpdateVenue) {
                    toDoCheckInAfterUpdateVenue = false;
                    if (checkInButton.isClickable()) {
                        doCheckIn();
                    }
                }

                // Load time is reported once, from onCreate to the first successful load.
                if (startTime > 0) {
                    MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
                    event.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_venue_all));
                    event.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime);
                    event.track(getBaseContext());
                    startTime = 0;
                }

            } else {
                // On failure the scroll view stays hidden and no load time is reported for later
                // attempts.
                startTime = 0;
                ActivityUtil.handleResponse(VenueSummaryActivity.this, response);
            }
            // The loading view is hidden after success and failure alike.
            loadingView.setVisibility(View.GONE);

        }
    }

    private class UpdateUserVerified extends AsyncTask<Void, Void, UserVerified> {
        private ResponseMessage response;

        @Override
        protected void onPreExecute() {
            // The modal loading dialog blocks further taps until the status check ends; it is
            // removed in onPostExecute.
            showDialog(DialogId.LOADING);
        }

        @Override
        protected UserVerified doInBackground(Void... objects) {
            UserVerified result = null;

            try {
                APIAgent agent = ActivityUtil.getAgent(VenueSummaryActivity.this);
                String json = agent.doUsersStatus(PrefUtil.getAuthorization(VenueSummaryActivity.this));
                logger.d(json);
                result = JsonUtil.toUserVerified(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(UserVerified result) {
            if (response.isSuccess()) {
                // Only verified users reach VenueModifyActivity; others get a toast.
                if (result.isVerified()) {
                    Intent intent = new Intent(VenueSummaryActivity.this, VenueModifyActivity.class);
                    intent.putExtra("guid", venueId);
                    intent.putExtra("venue", venue);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(VenueSummaryActivity.this, getString(R.string.message_cant_modify_address), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                ActivityUtil.handleResponse(VenueSummaryActivity.this, response);
            }
            removeDialog(DialogId.LOADING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removes the loading dialog before state is saved so it is not restored without a task to
        // dismiss it.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the recent-visitor tabs; friendTab chooses whether the friends tab is selected.
     */
    private void startVenueRecentTabActivity(boolean friendTab) {
        Intent intent = new Intent(this, VenueRecentTabActivity.class);
        intent.putExtra("guid", venueId);
        intent.putExtra("venue", venue);
        intent.putExtra("user_friends", friendTab);
        startActivityForResult(intent, 0);
    }

    private void doDownloadWeixin() {
        // Sharing needs loaded data, no share already running and a venue; checkTaskWithoutCancel
        // leaves any running share untouched.
        if (isUpdated && !ActivityUtil.checkTaskWithoutCancel(downloadWeixinTask) && venue != null) {
            String title = venue.getName();
            String description = venue.getAddr();
            String url = "http://checkin.example/s/#a=venue&id=" + venueId;
            String imageUrl;
            // Without a geo point the static map is requested for latitude and longitude 0.0;
            // otherwise the venue's string coordinates are parsed as floats.
            if (venue.getGeo() == null) {
                imageUrl = ActivityUtil.generateWeixinShareStaticMap(Float.parseFloat("0.0"), Float.parseFloat("0.0"));
            } else {
                logger.d("lat:" + venue.getGeo().getLat() + " lon:" + venue.getGeo().getLon());
                imageUrl = ActivityUtil.generateWeixinShareStaticMap(Float.parseFloat(venue.getGeo().getLat()),
                        Float.parseFloat(venue.getGeo().getLon()));
            }
            // Shares to a chat session with the venue link, map image, name as title and address
            // as description.
            downloadWeixinTask = new ShareToWechatTask(this, wechat, WechatFunctions.WX_SCENE_TYPE.SESSION, url, imageUrl, title,
                    description).execute();
        }
    }

    private void doPopupFeedback() {
        // With no rewards left, the check-in feedback is shown in the popup window; this ends the
        // chain.
        if (rewardList.size() == 0) {
            popupWindow.show(new Handler(), checkInFeedBack, venueId, venue);
        } else {
            final Reward reward = rewardList.get(0);

            // A first reward without a popup type shows nothing, and the chain stops here.
            if (rewardList.size() > 0 && reward.getPopupType() != null) {

                if ("badge".equals(reward.getType())) {
                    // 可能有两个badge 只需要显示一个
                    for (int i = 0; i < rewardList.size(); i++) {
                        if ("badge".equals(rewardList.get(i).getType())) {
                            rewardList.remove(i--);
                        }
                    }
                    Intent intent = ActivityUtil.getActivityIntent(this, "GotTaldenixBadgeActivity");
                    intent.putExtra("feed_back", checkInFeedBack);
                    startActivityForResult(intent, RequestCodeId.TALDENIX_BADGE);
                } else if ("deal".equals(reward.getType())) {
                    Intent intent = new Intent(this, RewardPopupActivity.class);
                    intent.putExtra("guid", venueId);
                    intent.putExtra("feed_back", checkInFeedBack);// 签到返回属性
                    intent.putExtra("reward", reward);
                    startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_POP);
                    rewardList.remove(0);
                } else if ("lad".equals(reward.getType())) {
                    // Location ad rewards open the ad popup and return with TIP_MESSAGE to
                    // continue the chain.
                    Intent intent = new Intent(this, LocationBasedAdPopupActivity.class);
                    intent.putExtra("feed_back", checkInFeedBack);// 签到返回属性
                    intent.putExtra("source_name", source);// 判断Check
                    // in
                    // with
                    // minisite
                    startActivityForResult(intent, RequestCodeId.TIP_MESSAGE);
                    rewardList.remove(0);
                } else if ("tip".equals(reward.getType())) {
                    // Tips
                    // Reward
                    // Popup
                    rewardList.remove(0);
                    doPopupFeedback();
                } else {// All
                        // other
                        // reward
                        // popup
                    Intent intent = new Intent(this, RewardPopupActivity.class);
                    intent.putExtra("guid", venueId);
                    intent.putExtra("feed_back", checkInFeedBack);// 签到返回属性
                    intent.putExtra("reward", reward);
                    startActivityForResult(intent, RequestCodeId.TALDENIX_DEAL_POP);
                    rewardList.remove(0);
                }
            }
        }
    }

    /**
     * Fetches badges, loyalty card and verification data in the background; the first matching
     * branch decides which requests run, based on the special-offer flag, the nearby guid and the
     * loyalty text.
     */
    private class UpdateBadgeListTask extends AsyncTask<Void, Void, List<BadgeOrigin>> {
        private ResponseMessage response;

        @Override
        protected List<BadgeOrigin> doInBackground(Void... objects) {
            // Clears the shared badge list first so a special-offer tap during the load passes no
            // badges from before.
            bls.setBadgeList(null);
            List<BadgeOrigin> result = null;
            try {
                APIAgent agent = ActivityUtil.getAgent(VenueSummaryActivity.this);
                String json = null;
                // Special offer without loyalty text: one direct badges call for this venue with
                // types badge, surprise and mayor.
                if (venue.isHasJingxi() && TextUtils.isEmpty(venue.getLoyaltyText())) {
                    json = agent.doBagdesList(PrefUtil.getAuthorization(VenueSummaryActivity.this), venueId, 0,
                            PrefUtil.getUserId(VenueSummaryActivity.this), 0, 1, "badge,surprise,mayor");
                    result = JsonUtil.toBadgeList(json);
                } else if (!TextUtils.isEmpty(venue.getNearbyGuid()) && TextUtils.isEmpty(venue.getLoyaltyText())) {
                    json = JsonUtil.specialOfferGalleryJsonArray(venue.getNearbyGuid(), PrefUtil.getUserId(VenueSummaryActivity.this),
                            true);
                    json = agent.doMultiapi(PrefUtil.getAuthorization(VenueSummaryActivity.this), json);
                    JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
                    int jsonIndex = 0;
                    result = JsonUtil.toBadgeList(array.getString(jsonIndex++));
                } else if (venue.isHasJingxi() && !TextUtils.isEmpty(venue.getLoyaltyText())) {
                    json = JsonUtil.venueSummaryAfterJsonArray(venue.getGuid(), PrefUtil.getUserId(VenueSummaryActivity.this),
                            null, true, false, true);
                    json = agent.doMultiapi(PrefUtil.getAuthorization(VenueSummaryActivity.this), json);
                    JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
                    int jsonIndex = 0;
                    result = JsonUtil.toBadgeList(array.getString(jsonIndex++));
                    loyaltyCard = JsonUtil.toLoyaltyCard(array.getString(jsonIndex++));
                    loyalVerification = JsonUtil.toLoyalVerification(array.getString(jsonIndex++));
                } else if (!TextUtils.isEmpty(venue.getNearbyGuid()) && !TextUtils.isEmpty(venue.getLoyaltyText())) {
                    json = JsonUtil.venueSummaryAfterJsonArray(venue.getGuid(), PrefUtil.getUserId(VenueSummaryActivity.this),
                            venue.getNearbyGuid(), true, true, true);
                    json = agent.doMultiapi(PrefUtil.getAuthorization(VenueSummaryActivity.this), json);
                    JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
                    int jsonIndex = 0;
                    result = JsonUtil.toBadgeList(array.getString(jsonIndex++));
                    loyaltyCard = JsonUtil.toLoyaltyCard(array.getString(jsonIndex++));
                    loyalVerification = JsonUtil.toLoyalVerification(array.getString(jsonIndex++));
                } else if (!TextUtils.isEmpty(venue.getLoyaltyText())) {
                    json = JsonUtil.venueSummaryAfterJsonArray(venue.getGuid(), PrefUtil.getUserId(VenueSummaryActivity.this),
                            venue.getNearbyGuid(), false, false, true);
                    json = agent.doMultiapi(PrefUtil.getAuthorization(VenueSummaryActivity.this), json);
                    JSONArray array = JsonUtil.toMultiapiResultJsonArray(json);
                    int jsonIndex = 0;
                    loyaltyCard = JsonUtil.toLoyaltyCard(array.getString(jsonIndex++));
                    loyalVerification = JsonUtil.toLoyalVerification(array.getString(jsonIndex++));
                }
                logger.d(json);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<BadgeOrigin> result) {
            if (response.isSuccess()) {
                // On success the badges, possibly null, become visible to the special-offer click;
                // on failure the list stays cleared.
                bls.setBadgeList(result);
            } else {
                ActivityUtil.handleResponse(VenueSummaryActivity.this, response);
            }
        }
    }
}
