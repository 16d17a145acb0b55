/*
 * Displays a popup for a Reward passed in the launching intent: its title, an optional date range
 * for deals, and a confirm button that opens DealActivity when the reward type is "deal". Closing
 * by the X image, or by back when the intent marks the popup as opened from the feed, starts
 * FeedActivityNew with pop_taldenix_badge set and finishes. onCreate also sends a
 * NewCoupons-Displayed analytics event with the reward and venue ids. The activity observes the
 * application's RemoteResourceManager and holds an ExitReceiver, both registered in onCreate and
 * released in onDestroy.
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
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.Deals.Deal;
import com.taldenix.android.nativeapp.model.Reward;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class RewardPopupActivity extends Activity implements Observer {
	
	private Reward reward;
	private TextView rewardTitleTextView;
	private TextView rewardDuarationTextView;
	private Button confirmButton;
	private ImageView rewardImage;
	private ImageView x_back;
	/**
	 * Set from the pop_taldenix_deal extra, defaulting to false; it decides whether back returns
	 * to the feed.
	 */
	private boolean isFromFeed ;
	private ExitReceiver signOutReceiver;
	private String venueId ;
	
	private RemoteResourceManager remoteResourceManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (signOutReceiver == null) {
        	signOutReceiver = new ExitReceiver(this);
        	registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }        
        
        remoteResourceManager = ((TaldeNixApplication)getApplication()).getRemoteResourceManager();
        // The observer added here is removed in onDestroy.
        remoteResourceManager.addObserver(this);
        
        setContentView(R.layout.deal_popup);
        
        // The result is set to RESULT_OK up front, so every later finish reports OK to the caller.
        setResult(Activity.RESULT_OK);
        
        rewardTitleTextView = (TextView) findViewById(R.id.deal_name);
        rewardDuarationTextView = (TextView) findViewById(R.id.deal_duaration);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        rewardImage = (ImageView) findViewById(R.id.image_deal);
        x_back = (ImageView) findViewById(R.id.x_back);
       
        x_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The X always returns to the feed with pop_taldenix_badge set, whether or not the
				// popup came from the feed.
				Intent intent =  new Intent(RewardPopupActivity.this, FeedActivityNew.class);
				intent.putExtra("pop_taldenix_badge", true);
				startActivity(intent);
				finish();
				
			}
		});
        
        reward = (Reward) getIntent().getSerializableExtra("reward");
        isFromFeed = getIntent().getBooleanExtra("pop_taldenix_deal", false);
        if (reward != null) {
        	// The confirm button gets a listener only for rewards of type "deal"; for other types
        	// it has no click action here.
        	if ("deal".equals(reward.getType())) {
        		confirmButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RewardPopupActivity.this, DealActivity.class);
						// The reward is passed both as a Deal object and by its id.
						intent.putExtra("deal", (Deal)reward);
						intent.putExtra("deal_id", reward.getId());
						startActivity(intent);
					}
				});
			}
        	   rewardTitleTextView.setText(reward.getTitle());
           
			String duration = "";
			// The duration is only read from rewards that are a Deal.
			if(reward instanceof Deal && !TextUtils.isEmpty(((Deal) reward).getStartDate())  && !TextUtils.isEmpty(((Deal) reward).getEndDate()) ){
				duration = toDealDuration(((Deal) reward).getStartDate(), ((Deal) reward).getEndDate() );
			}
			// The duration view is hidden when no range is known or when toDealDuration could not
			// parse the dates and returned "".
			if(!TextUtils.isEmpty(duration)){
				rewardDuarationTextView.setVisibility(View.VISIBLE);
				rewardDuarationTextView.setText(duration);
			}else {
				rewardDuarationTextView.setVisibility(View.GONE);
			}
        }
        venueId = getIntent().getStringExtra("guid");
        MixPanelEvent mixPanelEvent = new MixPanelEvent("NewCoupons-Displayed");
        // The event is sent even with no reward, with a null coupon id in that case.
        mixPanelEvent.put("Coupon ID", reward != null ? reward.getId() : null);
        mixPanelEvent.put("Venue ID", venueId);
        mixPanelEvent.track(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        remoteResourceManager.deleteObserver(this);
        unregisterReceiver(signOutReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // 4 is the back key; when opened from the feed, back goes to FeedActivityNew with
        // pop_taldenix_badge set instead of just closing.
        if (4 == keyCode && isFromFeed) {
            Intent toFeed = new Intent(getBaseContext(), FeedActivityNew.class);
            toFeed.putExtra("pop_taldenix_badge", true);
            startActivity(toFeed);
            finish();
            
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
   
	/**
	 * Both strings must match "yyyy-MM-dd HH:mm:ss" and are read as UTC; on a ParseException the
	 * method returns "".
	 */
	private String toDealDuration(String startDateStr, String endDateStr){
		String result = "";
		try {
			SimpleDateFormat sDF_UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sDF_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date sDate_UTC = sDF_UTC.parse(startDateStr);
			Date eDate_UTC = sDF_UTC.parse(endDateStr);
			
			// Calendar.getInstance uses the device's default time zone, so the year, month and day
			// below are local values of the UTC instants.
			Calendar sC = Calendar.getInstance();
			Calendar eC = Calendar.getInstance();
			sC.setTime(sDate_UTC);
			eC.setTime(eDate_UTC);
			
			
			// When both dates fall in the same year, only the start year is passed to
			// deal_duration_text; otherwise deal_duration_text_whole gets both years. For example,
			// start month index 2, day 5 and end month index 3, day 1 in one year give the
			// arguments year, "3", "5", "4", "1".
			if(sC.get(Calendar.YEAR) == eC.get(Calendar.YEAR)){
				result = getString(R.string.deal_duration_text,
					     sC.get(Calendar.YEAR)+"",
					     sC.get(Calendar.MONTH)+1+"",
					     sC.get(Calendar.DAY_OF_MONTH)+"",
					     eC.get(Calendar.MONTH)+1+"",
					     eC.get(Calendar.DAY_OF_MONTH)+"");
			}else{
				result = getString(R.string.deal_duration_text_whole,
					     sC.get(Calendar.YEAR)+"",
					     sC.get(Calendar.MONTH)+1+"",
					     sC.get(Calendar.DAY_OF_MONTH)+"",
					     eC.get(Calendar.YEAR)+"",
					     eC.get(Calendar.MONTH)+1+"",
					     eC.get(Calendar.DAY_OF_MONTH)+"");
			}
			
		} catch (ParseException e) {
		}
		return result;
	}
    
    private void updateRewardImage() {
       // The loading badge drawable is shown while the image at the reward's URL is fetched
       // through the cache.
       ViewUtil.setCacheImage(remoteResourceManager, rewardImage, reward.getImg_url(), R.drawable.img_loading_badge_large, true);
    }
  
	@Override
	public void update(Observable observable, final Object data) {
		// The comparison with the reward's image URL is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data.equals(reward.getImg_url())) {
				}
			}
		});
	}
}
