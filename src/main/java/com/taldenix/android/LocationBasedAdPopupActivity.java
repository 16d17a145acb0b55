/*
 * Shows a full-screen popup for a location-based ad carried in the launching intent's "feed_back"
 * extra. It logs analytics events, shows the ad image, description, an optional link button and an
 * optional share button. The image is loaded through the application's shared
 * RemoteResourceManager, which this activity observes: finished loads and progress reports come
 * back through update and re-run updateAdImage. For "post" links the post is fetched in onCreate
 * on a single-thread executor, and the link button queues a second task on that same executor that
 * waits for the result before opening the comment screen.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.Authorization;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.StatusesShow;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LocationBasedAdPopupActivity extends Activity implements Observer{

    private final Logger logger = Logger.getInstance(getClass());
    private ExitReceiver signOutReceiver;
    private ImageView adImageView;
    private Button moreButton;
    private TextView tipDetail;
    private RemoteResourceManager remoteResourceManager;
    private ProgressBar progressBar;
    /**
     * Last load progress reported for this ad's image URL; update sets it from DataPhotoProgress
     * and updateAdImage treats -1 as a failed load.
     */
    private int progress = 0;
    private View imageViewBlock;
    private ImageView imageQuit;
    private Button shareButton;
    private FeedBack feedBack;
    private Source source;
    private boolean isFromFeed;
    /**
     * Venue id and primary category name sent with analytics events; they keep "unknown" unless
     * the display event in onCreate fills them, and the link-button click reuses them.
     */
    private String guid = "unknown";
    private String cate = "unknown";
    /**
     * One worker thread, so tasks run in submission order: the post fetch from
     * doRequestStatusesShow always runs before any wait task queued later by the link button.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Pending post fetch; set only when the link type is "post", otherwise null and the "post"
     * branch of the link button does nothing.
     */
    private Future<StatusesShow> future;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A new activity instance always has a null receiver here, so registration happens once
        // per instance and onDestroy unregisters it.
        if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
        remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
        remoteResourceManager.addObserver(this);

        setContentView(R.layout.location_based_ad_popup);
        source = Source.getSource(this);
        // The FeedBack extra and its location-based ad are dereferenced below without null checks,
        // so callers must always supply both.
        feedBack = (FeedBack)getIntent().getSerializableExtra("feed_back");
        isFromFeed = getIntent().getBooleanExtra("pop_tip_message", false);

        // The display event is tracked only when the ad asks for analytics and the feedback has a
        // location; otherwise guid and cate stay "unknown".
        if (feedBack.getLocationBasedAd() != null && feedBack.getLocationBasedAd().isUseAnalytic()
                && feedBack.getLocation() != null) {
            MixPanelEvent event = new MixPanelEvent("LAD Displayed");
            guid = feedBack.getLocation().getGuid();
            // Reset so that only a primary category counts; if several are primary the last one
            // wins, and none or an empty name falls back to "unknown".
            cate = null;
            if (feedBack.getLocation().getCategories() != null) {
                for (VenueCategory category: feedBack.getLocation().getCategories()) {
                    if (category.getIsPrimary() == 1) {
                        cate = category.getName();
                    }
                }
            }
            if (TextUtils.isEmpty(cate)) {
                cate = "unknown";
            }
            event.put("Venue ID", guid);
            event.put("Venue Type", cate);
            event.put("LAD Campaign ID", feedBack.getLocationBasedAd().getId());
            event.put("Source", source.toString());
            event.track(getBaseContext(), true);
        }

        adImageView = (ImageView)findViewById(R.id.ad_img);
        tipDetail = (TextView)findViewById(R.id.tip_detail);
        moreButton = (Button)findViewById(R.id.more_button);
        imageQuit = (ImageView)findViewById(R.id.img_close);

        // The link button appears only for the four link types the click handler can route; any
        // other value, including one differing only in case, hides it.
        if (!feedBack.getLocationBasedAd().getLink_type().equals("web")
                && !feedBack.getLocationBasedAd().getLink_type().equals("user")
                && !feedBack.getLocationBasedAd().getLink_type().equals("location")
                && !feedBack.getLocationBasedAd().getLink_type().equals("post")) {
            moreButton.setVisibility(View.GONE);
        } else {
            // Get button text server sent
            if (!TextUtils.isEmpty(feedBack.getLocationBasedAd().getLink_text())) {
                moreButton.setText(feedBack.getLocationBasedAd().getLink_text());
            }
            logger.d("feedBack Button Text received:" + feedBack.getLocationBasedAd().getLink_text());
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    if (feedBack.getLocationBasedAd().isUseAnalytic()) {
                        MixPanelEvent event = new MixPanelEvent("Clicked LAD Details\0");
                        // cate can still be null or empty here only if the display event ran
                        // without finding a primary category, so it is normalized again before
                        // tracking.
                        if (TextUtils.isEmpty(cate)) {
                            cate = "unknown";
                        }
                        event.put("Venue ID", guid);
                        event.put("Venue Type", cate);
                        event.put("LAD Campaign ID", feedBack.getLocationBasedAd().getId());
                        event.put("Source", source.toString());
                        event.track(getBaseContext(), true);
                    }
                    if (feedBack.getLocationBasedAd().getLink_type().equals("web")) {
                        Intent intent = new Intent(LocationBasedAdPopupActivity.this, TaldenixTodayBrowserActivity.class);
                        intent.putExtra("geo_enabled", true);
                        intent.putExtra("taldenix_today_link_url", feedBack.getLocationBasedAd().getLink_value());
                        startActivity(intent);
                    } else if (feedBack.getLocationBasedAd().getLink_type().equals("user")) {
                        UserSummaryUtil.jumpToUserSummaryPage(LocationBasedAdPopupActivity.this,
                            feedBack.getLocationBasedAd().getLink_value(), null, null, false, 0, null);
                    } else if (feedBack.getLocationBasedAd().getLink_type().equals("location")) {
                        Intent intent = new Intent(LocationBasedAdPopupActivity.this, VenueSummaryActivity.class);
                        intent.putExtra("guid", feedBack.getLocationBasedAd().getLink_value());
                        startActivity(intent);
                    } else if (feedBack.getLocationBasedAd().getLink_type().equals("post")) {
                        final Intent intent = new Intent(LocationBasedAdPopupActivity.this, CommentActivity.class);
                        // The future is assigned later in onCreate, before the view can be
                        // clicked, so for "post" links it is set by the time this runs.
                        if (future != null) {
                            // The blocking get cannot run on the UI thread, so it is queued on the
                            // single executor, behind the fetch. Each click queues another wait
                            // and another launch.
                            singleExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    StatusesShow statusesShow = null;
                                    try {
                                        statusesShow = future.get();
                                    } catch (InterruptedException e) {
                                        logger.e(e.getMessage(), e);
                                    } catch (ExecutionException e) {
                                        logger.e(e.getMessage(), e);
                                    }
                                    // A failed fetch yields null, because doRequestStatusesShow
                                    // swallows exceptions, or an exception logged above; in both
                                    // cases the click does nothing.
                                    if (statusesShow != null) {
                                        intent.putExtra("common_event", new CommonEvent(statusesShow));
                                        // startActivity is posted back to the UI thread, since
                                        // this code runs on the executor thread.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });
            
        }

        // The post is requested as soon as the popup opens, so it may already be loaded when the
        // user taps the button.
        if (feedBack.getLocationBasedAd().getLink_type().equals("post")) {
            String post_id = feedBack.getLocationBasedAd().getLink_value();
            future = doRequestStatusesShow(post_id);
        }

        shareButton = (Button)findViewById(R.id.share_button);
        // Only visibility depends on isCanShare; the listener is attached either way, so the
        // hidden button can never be tapped.
        if (!feedBack.getLocationBasedAd().isCanShare()) {
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationBasedAdPopupActivity.this, ShareLocationBasedAdActivity.class);
                intent.putExtra("feed_back", feedBack);
                intent.putExtra("source_name", source);
                startActivity(intent);
            }
        });
        
        adImageView = (ImageView)findViewById(R.id.ad_img);
        progressBar = (ProgressBar)findViewById(R.id.image_checkin_progress);
        imageViewBlock = findViewById(R.id.image_checkin_avatar_view);

        // Without an image URL the whole image block is hidden and no load is started, so update
        // never matches this ad.
        if (TextUtils.isEmpty(feedBack.getLocationBasedAd().getImg_url_orig())) {
            imageViewBlock.setVisibility(View.GONE);
        } else {
            imageViewBlock.setVisibility(View.VISIBLE);
            updateAdImage();
        }

        tipDetail.setText(feedBack.getLocationBasedAd().getDescription());
        imageQuit.setClickable(true);
        imageQuit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFromFeed) {
                    finish();
                } else {
                    Intent intent = new Intent(getBaseContext(), FeedActivityNew.class);
                    intent.putExtra("pop_taldenix_badge", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the sized image URL and hands it to ViewUtil.setCacheImage with the loading and
     * broken-image drawables and the current progress. The size is the big image size minus 40 dip
     * in pixels: if the big size were 720 and 40 dip came to 80 px, the URL would end in
     * "?size=640&style=1". update rebuilds this same string to recognise events for this image, so
     * the two must stay identical.
     */
    private void updateAdImage() {
        ViewUtil.setCacheImage(remoteResourceManager, adImageView, feedBack.getLocationBasedAd().getImg_url_orig()
                + "?size=" + (ViewUtil.getBigImageSize(this) - ViewUtil.dipToPx(this, 40.0F)) + "&style=1",     
                R.drawable.loading, R.drawable.bg_broken_img_big, true, progressBar, progress);
        // -1 marks a failed load; tapping the image retries it
        if (progress == -1) {
            // The listener is attached only when a failure has been recorded. The click re-checks
            // progress, so a tap after a later successful reload does nothing.
            adImageView.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    if (progress == -1) {
                        // Reset before retrying so a second tap does not restart a load already in
                        // progress.
                        progress = 0;
                        ViewUtil.setCacheImage(remoteResourceManager, adImageView, feedBack.getLocationBasedAd().getImg_url_orig()
                            + "?size=" + (ViewUtil.getBigImageSize(LocationBasedAdPopupActivity.this) - ViewUtil.dipToPx(LocationBasedAdPopupActivity.this, 40.0F)) + "&style=1", 
                            R.drawable.loading, R.drawable.bg_broken_img_big, true, progressBar, progress);
                    }
                }
            });
    
        }
    }

    @Override
    public void update(Observable arg0, final Object data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (data instanceof String) {
                    if (data.equals(feedBack.getLocationBasedAd().getImg_url_orig()
                            + "?size=" + (ViewUtil.getBigImageSize(LocationBasedAdPopupActivity.this) - ViewUtil.dipToPx(LocationBasedAdPopupActivity.this, 40.0F)) + "&style=1")) {
                        updateAdImage();
                    }
                } else if (data instanceof DataPhotoProgress) {
                    DataPhotoProgress dpp = (DataPhotoProgress)data;
                    if (dpp.getImageUrl().equals(feedBack.getLocationBasedAd().getImg_url_orig()
                            + "?size=" + (ViewUtil.getBigImageSize(LocationBasedAdPopupActivity.this) - ViewUtil.dipToPx(LocationBasedAdPopupActivity.this, 40.0F)) + "&style=1")) {
                        progress = dpp.getProgress();
                    }
                    updateAdImage();
                }
            }
        });

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching from the application-wide manager stops it from calling back into, and holding
        // on to, this destroyed activity.
        remoteResourceManager.deleteObserver(this);
        unregisterReceiver(signOutReceiver);//onCreate registerReceive
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dropping the loading dialog before the state is saved keeps it from being recreated with
        // the activity.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back from a feed-launched popup opens the feed with the badge flag and finishes this
        // activity; every other key, and Back otherwise, gets the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && isFromFeed) {
            Intent intent = new Intent(getBaseContext(), FeedActivityNew.class);
            intent.putExtra("pop_taldenix_badge", true);
            startActivity(intent);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Submits the status fetch to the single executor and returns its future. Exceptions from the
     * agent or the JSON parse are logged and turned into a null result, so callers get null rather
     * than an ExecutionException. The auth and agent are looked up inside the task, on the worker
     * thread, at the time it runs.
     */
    private Future<StatusesShow> doRequestStatusesShow(final String post_id) {
        return singleExecutor.submit(new Callable<StatusesShow>(){

            @Override
            public StatusesShow call() throws Exception {
                StatusesShow statusesShow = null;
                try {
                    final APIAgent agent = ActivityUtil.getAgent(LocationBasedAdPopupActivity.this.getBaseContext());
                    final Authorization auth = PrefUtil.getAuthorization(LocationBasedAdPopupActivity.this.getBaseContext());
                    final String jsonString = agent.doStatusesShowNew(auth, post_id, "20121017");
                    statusesShow = JsonUtil.toStatusesShowApiver20121017(jsonString);
                } catch (Exception e) {
                    logger.e(e.getMessage(), e);
                }
                return statusesShow;
            }});
    }

}
