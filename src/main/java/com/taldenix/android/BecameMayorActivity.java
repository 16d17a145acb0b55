/*
 * Shows the signed-in user's avatar on a screen without a title bar. UpdateUserTask fetches the
 * user by the stored user id and records the avatar key. The image is then loaded through the
 * application's shared RemoteResourceManager, and this activity observes that manager, redrawing
 * when a notification carries the same key. The confirm button and the back key both report
 * RESULT_OK and finish. The observer and the exit receiver are added in onCreate and removed in
 * onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.User;

import java.util.Observable;
import java.util.Observer;

public class BecameMayorActivity extends Activity implements Observer {
	private final Logger logger = Logger.getInstance(getClass());
	
	private RemoteResourceManager remoteResourceManager;
	
	private ImageView avatarImage;
	private Button confirmButton;
	
	private AsyncTask<Void, Void, User> updateUserTask;
	
	/**
	 * Null until the user loads, so cache notifications that arrive earlier do not match it and do
	 * not trigger a redraw.
	 */
	private String avatar = null;
	
	private ExitReceiver signOutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView is called later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (signOutReceiver == null) {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }
		remoteResourceManager = ((TaldeNixApplication)getApplication()).getRemoteResourceManager();
		// Registering as an observer lets update() redraw the avatar once the cache has the image.
		remoteResourceManager.addObserver(this);
		
		setContentView(R.layout.became_mayor);

		avatarImage = (ImageView) findViewById(R.id.image_badge);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
		        finish();
			}
		});
		
		doUpdateUser();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		remoteResourceManager.deleteObserver(this);
		unregisterReceiver(signOutReceiver);
	}

	@Override
	public void update(Observable observable, final Object data) {
		// The Observable notifies on whichever thread calls notifyObservers, so the view work is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data.equals(avatar)) {
					updateAvatarImage();
				}
			}
		});
	}
	
	private void doUpdateUser() {
		if (!ActivityUtil.checkTask(updateUserTask)) {
			updateUserTask = new UpdateUserTask().execute();
		}
	}
	
	private void updateAvatarImage() {
		// Skips loading when the user has no avatar; bg_mayor_load is the drawable passed for the
		// image.
		if (!TextUtils.isEmpty(avatar)) {
			ViewUtil.setCacheImage(remoteResourceManager, avatarImage, avatar, R.drawable.bg_mayor_load, true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back reports the same RESULT_OK as the confirm button, so the caller cannot tell
			// which one closed the screen.
			setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private class UpdateUserTask extends AsyncTask<Void, Void, User> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected User doInBackground(Void... params) {
			User result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(BecameMayorActivity.this);
				// The user id comes from stored preferences, not from the intent, so this always
				// shows the signed-in user.
				String json = agent.doUsersShow(PrefUtil.getAuthorization(BecameMayorActivity.this), PrefUtil.getUserId(BecameMayorActivity.this), 3, 0);
				logger.d(json);
				result = JsonUtil.toUser(json);
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception ex) {
				response = ResponseMessage.getErrorResponseMessage(ex);
				logger.e(ex.getMessage(), ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(User result) {
			if (response.isSuccess()) {
				// The key is stored before the first draw, so a later cache notification for the
				// same key redraws the image once it is available.
				avatar = result.getAvatar();
				updateAvatarImage();
			} else {
				ActivityUtil.handleResponse(BecameMayorActivity.this, response);
			}
		}
	}
}
