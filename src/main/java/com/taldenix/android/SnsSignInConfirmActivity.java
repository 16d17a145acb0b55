/*
 * Shows a confirmation screen after a sign-in through Facebook, Weibo or QQ: it greets the user by
 * name, shows their avatar and the network's icon, and asks whether they already have an account.
 * onCreate reads the network-specific intent extras into the shared sns_* fields, and the two
 * button listeners later copy them back under the same prefixed keys when starting SignNewActivity
 * or SignUpNewActivity. The avatar is loaded through the application's RemoteResourceManager,
 * which this activity observes so it can redraw the avatar when notified. The exit receiver and
 * the observer registration made in onCreate are both undone in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;

import java.util.Observable;
import java.util.Observer;

public class SnsSignInConfirmActivity extends Activity implements Observer {
	private final Logger logger = Logger.getInstance(getClass());
	private TextView helloTextView;
	private TextView needAuthorizationTextView;
	private ImageView avatarImageView;
	private ImageView iconImageView;
	private Button oldTaldenixUserButton, newTaldenixUserButton;
	private RemoteResourceManager remoteResourceManager;
	/**
	 * Value of the "sync_target" extra, compared case-insensitively with "facebook", "weibo" and
	 * "qq" to choose which prefixed extras to read and write.
	 */
	private String syncTarget;
	
	private String caller;
	/**
	 * Profile data copied from the launching intent; for QQ only name, avatar and sns_sync_id are
	 * filled, while for Facebook and Weibo sns_sync_id stays null.
	 */
	private String sns_name;
	private String sns_avatar;
	private String sns_location;
	private String sns_email;
	private String sns_uid;
	private String sns_access_token;
	private String sns_sync_id;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both must stay paired.
	 */
	private ExitReceiver signOutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		setContentView(R.layout.sns_sign_in_confirm);
		remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
		// Registering before updateUserImage runs lets update() be called whenever the manager
		// notifies its observers; onDestroy removes this activity again.
		remoteResourceManager.addObserver(this);		

        avatarImageView = (ImageView)findViewById(R.id.image_default_avatar);
        helloTextView = (TextView)findViewById(R.id.hello_text);
        needAuthorizationTextView = (TextView)findViewById(R.id.need_authorization);
        oldTaldenixUserButton = (Button)findViewById(R.id.button_old_taldenixuser);
        newTaldenixUserButton = (Button)findViewById(R.id.button_new_taldenixuser);
        iconImageView = (ImageView)findViewById(R.id.image_icon);
        
        syncTarget 	= getIntent().getStringExtra("sync_target");
        caller = getIntent().getStringExtra("caller");
        // Each network has its own key prefix (fb_, wb_, qq_); a target matching none of them
        // leaves every sns_* field null and sets no icon.
        if (syncTarget.equalsIgnoreCase("facebook")) {
			sns_name = getIntent().getStringExtra("fb_name");
			sns_email = getIntent().getStringExtra("fb_email");
			sns_location = getIntent().getStringExtra("fb_location");
			sns_avatar = getIntent().getStringExtra("fb_avatar");
			sns_uid = getIntent().getStringExtra("fb_uid");
			sns_access_token = getIntent().getStringExtra("fb_access_token");
			iconImageView.setImageResource(R.drawable.ico_fb);
		}
		else if (syncTarget.equalsIgnoreCase("weibo")) {
			sns_name = getIntent().getStringExtra("wb_name");
			sns_email = getIntent().getStringExtra("wb_email");
			sns_location = getIntent().getStringExtra("wb_location");
			sns_avatar = getIntent().getStringExtra("wb_avatar");
			sns_uid = getIntent().getStringExtra("wb_uid");
			sns_access_token = getIntent().getStringExtra("wb_access_token");
			iconImageView.setImageResource(R.drawable.ico_sina);
		}
		else if (syncTarget.equalsIgnoreCase("qq")) {
			sns_name = getIntent().getStringExtra("qq_name");
			logger.d("sns name: " + sns_name);
			sns_avatar = getIntent().getStringExtra("qq_avatar");
			logger.d("sns avatar: " + sns_avatar);
			sns_sync_id = getIntent().getStringExtra("qq_sync_id");
			logger.d("sns sync_id: " + sns_sync_id);
			iconImageView.setImageResource(R.drawable.ico_qq);
		}
        
        // sns_name is formatted into the hello_sns_user string as it arrived, including when it is
        // null.
        helloTextView.setText(getString(R.string.hello_sns_user, sns_name));
        
        // Runs once here for any avatar already available; later redraws come through update().
        updateUserImage();       
                
        // The same string template is filled with the network's display name, so only the argument
        // differs between branches.
        if(syncTarget.equalsIgnoreCase("weibo"))
        	needAuthorizationTextView.setText(getString(R.string.sns_need_authorization, getString(R.string.text_weibo)));
        else if(syncTarget.equalsIgnoreCase("facebook"))
        	needAuthorizationTextView.setText(getString(R.string.sns_need_authorization, getString(R.string.text_facebook)));
        else if(syncTarget.equalsIgnoreCase("qq"))
        	needAuthorizationTextView.setText(getString(R.string.sns_need_authorization, getString(R.string.text_qq_number)));
                
        //user click the [Yes][I am old] button
        oldTaldenixUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the profile exactly as received, under the same prefixed keys, with
				// this class's simple name as the caller.
				Intent intentGo2SignIn = new Intent(SnsSignInConfirmActivity.this, SignNewActivity.class);
				intentGo2SignIn.putExtra("caller", SnsSignInConfirmActivity.class.getSimpleName());
				intentGo2SignIn.putExtra("sync_target", syncTarget);
		        intentGo2SignIn.putExtra("is_known_user", false);
		        if (syncTarget.equalsIgnoreCase("facebook")) {
		        	intentGo2SignIn.putExtra("fb_name", sns_name);
		        	intentGo2SignIn.putExtra("fb_email", sns_email);
		        	intentGo2SignIn.putExtra("fb_location", sns_location);
		        	intentGo2SignIn.putExtra("fb_avatar", sns_avatar);
		        	intentGo2SignIn.putExtra("fb_uid", sns_uid);
		        	intentGo2SignIn.putExtra("fb_access_token", sns_access_token);
		        }
		        else if (syncTarget.equalsIgnoreCase("weibo")) {
		        	intentGo2SignIn.putExtra("wb_name", sns_name);
		        	intentGo2SignIn.putExtra("wb_email", sns_email);
		        	intentGo2SignIn.putExtra("wb_location", sns_location);
		        	intentGo2SignIn.putExtra("wb_avatar", sns_avatar);
		        	intentGo2SignIn.putExtra("wb_uid", sns_uid);
		        	intentGo2SignIn.putExtra("wb_access_token", sns_access_token);
		        }
		        else if (syncTarget.equalsIgnoreCase("qq")) {
		        	intentGo2SignIn.putExtra("qq_name", sns_name);
		        	intentGo2SignIn.putExtra("qq_avatar", sns_avatar);
		        	intentGo2SignIn.putExtra("qq_sync_id", sns_sync_id);
		        }
		        startActivity(intentGo2SignIn);
			}               
        });
        
        //user click the [No][I am new] button
        newTaldenixUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the sign-in listener key for key; only the target activity differs, so a
				// key added to one listener should be added to the other.
				Intent intentGo2SignUp = new Intent(SnsSignInConfirmActivity.this, SignUpNewActivity.class);
				intentGo2SignUp.putExtra("caller", SnsSignInConfirmActivity.class.getSimpleName());
				intentGo2SignUp.putExtra("sync_target", syncTarget);
		        intentGo2SignUp.putExtra("is_known_user", false);
		        if (syncTarget.equalsIgnoreCase("facebook")) {
		        	intentGo2SignUp.putExtra("fb_name", sns_name);
		        	intentGo2SignUp.putExtra("fb_email", sns_email);
		        	intentGo2SignUp.putExtra("fb_location", sns_location);
		        	intentGo2SignUp.putExtra("fb_avatar", sns_avatar);
		        	intentGo2SignUp.putExtra("fb_uid", sns_uid);
		        	intentGo2SignUp.putExtra("fb_access_token", sns_access_token);
		        }
		        else if (syncTarget.equalsIgnoreCase("weibo")) {
		        	intentGo2SignUp.putExtra("wb_name", sns_name);
		        	intentGo2SignUp.putExtra("wb_email", sns_email);
		        	intentGo2SignUp.putExtra("wb_location", sns_location);
		        	intentGo2SignUp.putExtra("wb_avatar", sns_avatar);
		        	intentGo2SignUp.putExtra("wb_uid", sns_uid);
		        	intentGo2SignUp.putExtra("wb_access_token", sns_access_token);
		        }
		        else if (syncTarget.equalsIgnoreCase("qq")) {
		        	intentGo2SignUp.putExtra("qq_name", sns_name);
		        	intentGo2SignUp.putExtra("qq_avatar", sns_avatar);
		        	intentGo2SignUp.putExtra("qq_sync_id", sns_sync_id);
		        }
		        startActivity(intentGo2SignUp);
			}
        });
	}
	
	/*
	 * back key returns to the sign-in screen
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed: it opens SignNewActivity and finishes this screen instead
		// of returning to the launcher of this activity; other keys return false without calling
		// the superclass handler.
		boolean consumed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			startActivity(new Intent(SnsSignInConfirmActivity.this, SignNewActivity.class));
			finish();
			consumed = true;
		}
		return consumed;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without deleteObserver the application-wide manager would keep a reference to, and keep
		// notifying, this destroyed activity.
		remoteResourceManager.deleteObserver(this);	
		unregisterReceiver(signOutReceiver);
	}
	
	private void updateUserImage() {
		// With no avatar key the view keeps the image from the layout; otherwise the key, the
		// manager and img_default_avatar are handed to ViewUtil.setCacheImage.
		if (!TextUtils.isEmpty(sns_avatar)) {
			ViewUtil.setCacheImage(remoteResourceManager, avatarImageView, sns_avatar,
					R.drawable.img_default_avatar, true);
		}
	}
	
	@Override
	public void update(Observable observable, final Object data) {
		// Notifications arrive on whatever thread calls notifyObservers, so the view update is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a notification whose data equals this user's avatar key triggers a redraw;
				// notifications for other resources are ignored.
				if (data.equals(sns_avatar)) {
					updateUserImage();
				}
			}
		});
	}
}
