/*
 * Shows one badge fetched from the server and lets its owner redeem a coupon from it. onCreate
 * reads the intent extras, may mark a notification read on a background thread, tracks a display
 * event and starts UpdateBadgeTask, whose onPostExecute hands the loaded badgeShow to setBadge.
 * setBadge sets the texts and posts line-count measurements that return through handler messages 2
 * (title) and 1 (description); message 1 picks setShortBadge or setLongBadge by description
 * length. Redemption runs through UpdateUseBadgeTask and then setBadge again, while badge and bar
 * code images arrive later through the RemoteResourceManager observer callback, update.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.BadgeOrigin;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes the application's shared RemoteResourceManager from onCreate until onDestroy, so update
 * is called as cached images finish loading.
 */
public class BadgeShowActivity extends Activity implements Observer {

	private final Logger logger = Logger.getInstance(getClass());

	private RemoteResourceManager remoteResourceManager;

	/**
	 * Stays null until UpdateBadgeTask succeeds; update checks for null because image callbacks
	 * can arrive before the badge is loaded.
	 */
	private BadgeOrigin badgeShow;
	private ExitReceiver signOutReceiver;
	/**
	 * Held so that doUpdateBadge and doUpdate start a new task only when ActivityUtil.checkTask
	 * reports false for the one already stored.
	 */
	private AsyncTask<Void, Void, Void> updateBadgeTask;
	private AsyncTask<Void, Void, Void> updateUseBadgeTask;

	private String uid;
	private String badgeId;

	private TextView titleText;
	private TextView descriptionText;
	private TextView couponNumText;
	private TextView tipsForHelp;
	private ImageView badgeImage;
	private ImageView barCodeImage;
	private ImageView x_back;
	private boolean isUserBadge;
	private Button useBadge_short;
	private Button useBadge_long;
	private Button useBadgeYes_long;
	private Button useBadgeYes_short;
	private Button useBadgeCancel_long;
	private Button useBadgeCancel_short;
	private Button badgeUsed_short;
	private Button badgeUsed_long;
	private View dialod_buttons_layout;
	private String n_id;
	private Source source;

	/**
	 * Both counts are reset to 0 before each measurement and filled in by runnables posted to the
	 * text views, which run after layout.
	 */
	private int titleLineCount;
	private int descriptionLineCount;
	/**
	 * Receives the posted measurement results: what 1 arrives after the description is measured,
	 * what 2 after the title is measured.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A description of 6 lines selects the long layout; 5 lines or fewer selects the
				// short one. The chosen variant's used button is hidden first and shown again by
				// the setter if the coupon count is 0.
				if (descriptionLineCount > 5) {
					badgeUsed_long.setVisibility(View.GONE);
					setLongBadge(badgeShow);
				} else {
					badgeUsed_short.setVisibility(View.GONE);
					setShortBadge(badgeShow);
				}
				break;
			case 2:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText
						.getLayoutParams();
				// Only titles that wrap onto more than one line get a 16dp top margin; a
				// single-line title keeps its current margin.
				if (titleLineCount > 1) {
					layoutParams.setMargins(layoutParams.leftMargin,
							ViewUtil.dipToPx(BadgeShowActivity.this, 16),
							layoutParams.rightMargin, layoutParams.bottomMargin);
					titleText.setLayoutParams(layoutParams);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration happens once per instance and is undone in onDestroy.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			this.registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}
		remoteResourceManager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();
		remoteResourceManager.addObserver(this);

		// Set ContentView
		setContentView(R.layout.badge_show);

		// Get Views
		badgeImage = (ImageView) findViewById(R.id.image_badge);
		barCodeImage = (ImageView) findViewById(R.id.image_barCode);
		x_back = (ImageView) findViewById(R.id.x_back);
		// Closing returns RESULT_OK with the notification id, the same result as the back key and
		// both cancel buttons.
		x_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id_notifications", n_id);
				BadgeShowActivity.this.setResult(Activity.RESULT_OK, intent);
				BadgeShowActivity.this.finish();
			}
		});
		titleText = (TextView) findViewById(R.id.text_badge);
		descriptionText = (TextView) findViewById(R.id.text_description);
		couponNumText = (TextView) findViewById(R.id.text_coupon_num);
		tipsForHelp = (TextView) findViewById(R.id.tips_for_shop_assistant);
		useBadge_short = (Button) findViewById(R.id.badge_show_use);
		useBadge_long = (Button) findViewById(R.id.badge_show_use_long);
		useBadgeYes_long = (Button) findViewById(R.id.badge_show_use_yes);
		useBadgeYes_short = (Button) findViewById(R.id.badge_show_use_yes_short);
		useBadgeCancel_long = (Button) findViewById(R.id.badge_show_use_cancel);
		useBadgeCancel_short = (Button) findViewById(R.id.badge_show_use_cancel_short);
		badgeUsed_short = (Button) findViewById(R.id.badge_show_cant_use_short);
		badgeUsed_long = (Button) findViewById(R.id.badge_show_cant_use_long);
		dialod_buttons_layout = findViewById(R.id.dialod_buttons_layout);
		source = Source.getSource(this);
		// Get Extras
		n_id = this.getIntent().getStringExtra("id_notifications");
		uid = this.getIntent().getStringExtra("uid");
		isUserBadge = this.getIntent().getBooleanExtra(
				"isuserbadge", false);
		badgeId = this.getIntent().getStringExtra("badge_id");
		// mark as read
		boolean shouldTrackRead = getIntent().getBooleanExtra("notification_mark_read", false) ;
		if ( shouldTrackRead ) {
			doMarkNotificationRead(getIntent().getIntExtra("id", 0)) ;
		}
		//Badge Displayed
		MixPanelEvent event = new MixPanelEvent("Badge Displayed") ;
		event.put("Badge ID" , badgeId) ;
		event.put("Source", source) ;
		event.track(this, true) ;
		// Loading starts only after every view has been looked up, because onPostExecute writes
		// into them.
		doUpdateBadge();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate; without deleteObserver the manager would keep
		// calling update on a destroyed activity.
		remoteResourceManager.deleteObserver(this);
		this.unregisterReceiver(signOutReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		// Only the loading dialog is built here; other ids fall back to the platform default.
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The back key finishes with the same result as the close icon; every other key keeps
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) { 
			Intent intent = new Intent();
			intent.putExtra("id_notifications", n_id);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	} 

	@Override
	public void update(Observable observable, final Object data) {
		// The callback touches views, so the work is moved onto the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (badgeShow != null) {
					// data is the key of the resource that finished loading. The big image key is
					// the badge image with ".png" replaced by "l.png", e.g. "badge.png" becomes
					// "badgel.png"; replace changes every occurrence of ".png", matching
					// updateBigBadgeImage.
					if (badgeImage != null
							&& data.equals(badgeShow.getImg()
									.replace(".png", "l.png"))) {
						updateBigBadgeImage();
					} else if (barCodeImage != null
							&& data.equals(badgeShow.getBarCode())) {
						updateBarCodeImage();
					}
				}
			}
		});
	}

	/**
	 * Runs on a plain thread with no result returned to the screen; the response and any exception
	 * are only logged.
	 */
	private void doMarkNotificationRead(final int id) {
		new Thread() {
			@Override
			public void run() {
				try {
					APIAgent agent = ActivityUtil.getAgent(BadgeShowActivity.this);
					String responseString = agent.doNotificationDel(PrefUtil.getAuthorization(BadgeShowActivity.this),
							String.valueOf(id), null );
					logger.d( responseString );
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
			}
		}.start();
	}
	
	/**
	 * Applies a successful redemption locally: the count drops by one (e.g. 3 to 2), and every
	 * use, confirm, cancel and tip view is hidden while the used buttons are shown. setBadge runs
	 * right after and hides the used buttons again, so with a count still above 0 the use button
	 * comes back showing the new count; with 0 the used button stays.
	 */
	private void updateBadgeStatus() {

		badgeShow.setCouponNum(badgeShow.getCouponNum() - 1);
		couponNumText.setVisibility(View.GONE);
		useBadge_short.setVisibility(View.GONE);
		useBadge_long.setVisibility(View.GONE);
		useBadgeYes_long.setVisibility(View.GONE);
		useBadgeCancel_short.setVisibility(View.GONE);
		useBadgeYes_short.setVisibility(View.GONE);
		useBadgeCancel_long.setVisibility(View.GONE);
		badgeUsed_long.setVisibility(View.VISIBLE);
		badgeUsed_short.setVisibility(View.VISIBLE);
		tipsForHelp.setVisibility(View.GONE);

	}

	/**
	 * Does nothing when the image is null or empty; otherwise loads the large variant with a
	 * loading placeholder.
	 */
	private void updateBigBadgeImage() {
		if (!TextUtils.isEmpty(badgeShow.getImg())) {
			ViewUtil.setCacheImage(remoteResourceManager, badgeImage,
					badgeShow.getImg().replace(".png", "l.png"),
					R.drawable.img_loading_badge_large, true);
		}
	}

	private void doUpdateBadge() {

		if (!ActivityUtil.checkTask(updateBadgeTask)) {
			updateBadgeTask = new UpdateBadgeTask().execute();
		}
	}

	private void doUpdate() {

		if (!ActivityUtil.checkTask(updateUseBadgeTask)) {
			updateUseBadgeTask = new UpdateUseBadgeTask().execute();
		}
	}

	/**
	 * Both used buttons are hidden and both counts zeroed before measuring, so the handler always
	 * sees fresh counts. The title and description are measured by separate posts, giving separate
	 * messages 2 and 1.
	 */
	private void setBadge(BadgeOrigin badge) {

		titleText.setText(badge.getName());
		titleLineCount = 0;
		titleText.post(new Runnable() {
			@Override
			public void run() {
				titleLineCount = titleText.getLineCount();
				handler.sendEmptyMessage(2);
			}
		});

		descriptionText.setText(badge.getDescription());
		badgeUsed_short.setVisibility(View.GONE);
		badgeUsed_long.setVisibility(View.GONE);
		descriptionLineCount = 0;
		descriptionText.post(new Runnable() {
			@Override
			public void run() {
				descriptionLineCount = descriptionText.getLineCount();
				handler.sendEmptyMessage(1);
			}
		});

	}

	
	/**
	 * Centers the title. Only coupon types 1 and 3 can be redeemed, and only when uid equals the
	 * signed-in user's id and isUserBadge is true; then a count of 0 shows the used button, and
	 * any other count shows the use button, tips and the remaining count. All other cases add a
	 * 33.2dp bottom margin under the description.
	 */
	private void setShortBadge(BadgeOrigin badge) {
		RelativeLayout.LayoutParams tmpParam1 = (RelativeLayout.LayoutParams) titleText
				.getLayoutParams();
		tmpParam1.setMargins(0, tmpParam1.topMargin, 0, tmpParam1.bottomMargin);
		tmpParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		tmpParam1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		titleText.setLayoutParams(tmpParam1);
		if (badge.getCouponType() == 1 || badge.getCouponType() == 3) {
			if (uid.equals(PrefUtil.getUserId(BadgeShowActivity.this))
					&& isUserBadge) {
				if (badge.getCouponNum() == 0) {
					badgeUsed_short.setVisibility(View.VISIBLE);
				} else {
					useBadge_short.setVisibility(View.VISIBLE);
					tipsForHelp.setVisibility(View.VISIBLE);
					couponNumText.setVisibility(View.VISIBLE);

					couponNumText.setText(getString(
							R.string.text_use_badge_can_use,
							badge.getCouponNum()));
				}
			} else {
				LinearLayout.LayoutParams tmpParam2 = (LinearLayout.LayoutParams) descriptionText
						.getLayoutParams();
				tmpParam2.setMargins(tmpParam2.leftMargin, tmpParam2.topMargin,
						tmpParam2.rightMargin,
						ViewUtil.dipToPx(BadgeShowActivity.this, 33.2f));
				descriptionText.setLayoutParams(tmpParam2);
			}
		} else {
			useBadge_short.setVisibility(View.GONE);
			couponNumText.setVisibility(View.GONE);
			LinearLayout.LayoutParams tmpParam2 = (LinearLayout.LayoutParams) descriptionText
					.getLayoutParams();
			tmpParam2.setMargins(tmpParam2.leftMargin, tmpParam2.topMargin,
					tmpParam2.rightMargin,
					ViewUtil.dipToPx(BadgeShowActivity.this, 33.2f));
			descriptionText.setLayoutParams(tmpParam2);
		}

		// Redemption takes two taps: use reveals confirm and cancel, confirm starts doUpdate, and
		// cancel finishes the activity with the notification id. These listeners are set again
		// each time this method runs, replacing earlier ones.
		useBadge_short.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				useBadge_short.setVisibility(View.GONE);
				useBadgeYes_short.setVisibility(View.VISIBLE);
				useBadgeCancel_short.setVisibility(View.VISIBLE);
			}
		});
		useBadgeYes_short.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doUpdate();
			}
		});
		useBadgeCancel_short.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("id_notifications", n_id);
				BadgeShowActivity.this.setResult(Activity.RESULT_OK, intent);
				BadgeShowActivity.this.finish();
			}
		});

		// Images load only for user badges. Type 3 hides the big image. A null bar code hides its
		// view, while an empty one leaves the view visible and updateBarCodeImage loads nothing.
		if (isUserBadge) {
			// Update big badge photo
			if (badge.getCouponType() != 3) {
				updateBigBadgeImage();
			} else {
				badgeImage.setVisibility(View.GONE);
			}
			// Be sure that bar code not null
			if (badge.getBarCode() != null) {
				updateBarCodeImage();
			} else {
				barCodeImage.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Uses the same eligibility rules as setShortBadge but adjusts layout differently: the title
	 * is centered only when the badge cannot be redeemed here, and the description gets a 33.4dp
	 * bottom margin in that case.
	 */
	private void setLongBadge(BadgeOrigin badge) {
		if (badge.getCouponType() == 1 || badge.getCouponType() == 3) {
			if (uid.equals(PrefUtil.getUserId(BadgeShowActivity.this))
					&& isUserBadge) {
				if (badge.getCouponNum() == 0) {
					badgeUsed_long.setVisibility(View.VISIBLE);
					// The title is placed left of the used button. This narrows it and can change
					// its wrapping, so it is measured again and message 2 re-runs the top-margin
					// rule.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText
							.getLayoutParams();
					layoutParams.addRule(RelativeLayout.LEFT_OF,
							R.id.badge_show_cant_use_long);
					titleText.setLayoutParams(layoutParams);
					titleLineCount = 0;
					titleText.post(new Runnable() {
						@Override
						public void run() {
							titleLineCount = titleText.getLineCount();
							handler.sendEmptyMessage(2);
						}
					});
					// Bottom padding keeps the description clear of the used button; the
					// redeemable branch below resets it to 0.
					descriptionText.setPadding(0, 0, 0,
							ViewUtil.dipToPx(BadgeShowActivity.this, 33.2f));
				} else {
					useBadge_long.setVisibility(View.VISIBLE);
					tipsForHelp.setVisibility(View.VISIBLE);
					couponNumText.setVisibility(View.VISIBLE);
					descriptionText.setPadding(0, 0, 0, 0);
					couponNumText.setText(getString(
							R.string.text_use_badge_can_use,
							badge.getCouponNum()));
				}
			} else {
				RelativeLayout.LayoutParams tmpParam1 = (RelativeLayout.LayoutParams) titleText
						.getLayoutParams();
				tmpParam1.setMargins(0, tmpParam1.topMargin, 0,
						tmpParam1.bottomMargin);
				tmpParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				tmpParam1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				titleText.setLayoutParams(tmpParam1);
				LinearLayout.LayoutParams tmpParam2 = (LinearLayout.LayoutParams) descriptionText
						.getLayoutParams();
				tmpParam2.setMargins(tmpParam2.leftMargin, tmpParam2.topMargin,
						tmpParam2.rightMargin,
						ViewUtil.dipToPx(BadgeShowActivity.this, 33.4f));
				descriptionText.setLayoutParams(tmpParam2);
			}
		} else {
			useBadge_long.setVisibility(View.GONE);
			couponNumText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams tmpParam1 = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			tmpParam1.setMargins(0, tmpParam1.topMargin, 0,
					tmpParam1.bottomMargin);
			tmpParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			tmpParam1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			titleText.setLayoutParams(tmpParam1);
			LinearLayout.LayoutParams tmpParam2 = (LinearLayout.LayoutParams) descriptionText
					.getLayoutParams();
			tmpParam2.setMargins(tmpParam2.leftMargin, tmpParam2.topMargin,
					tmpParam2.rightMargin,
					ViewUtil.dipToPx(BadgeShowActivity.this, 33.4f));
			descriptionText.setLayoutParams(tmpParam2);
		}

		// The long variant's confirm and cancel buttons sit inside dialod_buttons_layout, so that
		// container is made visible along with them.
		useBadge_long.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				useBadge_long.setVisibility(View.GONE);
				dialod_buttons_layout.setVisibility(View.VISIBLE);
				useBadgeYes_long.setVisibility(View.VISIBLE);
				useBadgeCancel_long.setVisibility(View.VISIBLE);
			}
		});
		useBadgeYes_long.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doUpdate();
			}
		});
		useBadgeCancel_long.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("id_notifications", n_id);
				BadgeShowActivity.this.setResult(Activity.RESULT_OK, intent);
				BadgeShowActivity.this.finish();
			}
		});

		if (isUserBadge) {
			// Update big badge photo
			if (badge.getCouponType() != 3) {
				updateBigBadgeImage();
			} else {
				badgeImage.setVisibility(View.GONE);
			}
			// Be sure that bar code not null
			if (badge.getBarCode() != null) {
				updateBarCodeImage();
			} else {
				barCodeImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The bar code key already carries the size parameter added in UpdateBadgeTask, so it matches
	 * the key that update compares against.
	 */
	private void updateBarCodeImage() {

		if (!TextUtils.isEmpty(badgeShow.getBarCode())) {
			ViewUtil.setCacheImage(remoteResourceManager, barCodeImage,
					badgeShow.getBarCode(), 0, true);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loading dialog is removed before state is saved so it is not recreated on restore
		// while no task is attached.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Redeems one coupon: it shows the loading dialog, calls doBadgesUseCoupon and tracks a usage
	 * event only when JsonUtil.toNeedAnalytics accepts the response. Any call that does not throw
	 * counts as success, whatever the response text.
	 */
	private class UpdateUseBadgeTask extends AsyncTask<Void, Void, Void> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... objects) {

			try {
				APIAgent agent = ActivityUtil.getAgent(BadgeShowActivity.this);

				String response = agent.doBadgesUseCoupon(
						PrefUtil.getAuthorization(BadgeShowActivity.this),
						badgeId);
				if ( JsonUtil.toNeedAnalytics(response)) {
					MixPanelEvent event = new MixPanelEvent("Badge Used\0") ;
					event.put("Badge ID" , badgeId) ;
					event.put("Source", source.toString()) ; 
					event.track(getBaseContext(), true) ;
				} 
				logger.d(response);
				this.response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				this.response = ResponseMessage.getErrorResponseMessage(e);

				logger.e(e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void object) {

			// Success updates the count and rebuilds the layout; failure goes to
			// ActivityUtil.handleResponse. The loading dialog is removed in both cases.
			if (response.isSuccess()) {
				updateBadgeStatus();
				setBadge(badgeShow);
			} else {
				ActivityUtil.handleResponse(BadgeShowActivity.this, response);
			}

			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Loads the badge for uid and badgeId behind the loading dialog; success passes it to setBadge
	 * and failure to ActivityUtil.handleResponse.
	 */
	private class UpdateBadgeTask extends AsyncTask<Void, Void, Void> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected Void doInBackground(Void... objects) {

			try {
				APIAgent agent = ActivityUtil.getAgent(BadgeShowActivity.this);

				String responseString = agent.doBagdeShow(PrefUtil
						.getAuthorization(BadgeShowActivity.this), uid, badgeId);
				logger.d(responseString);
				// badgeShow is assigned on the background thread and only read on the UI thread in
				// onPostExecute, which runs after this method returns.
				badgeShow = JsonUtil.toBadge(responseString);
				logger.d("BarCode:" + badgeShow.getBarCode());
				// A non-empty bar code URL gets the large badge dimension in pixels appended, e.g.
				// "X" becomes "X&size=200" when the dimension resolves to 200 px; a null or empty
				// one is left as is.
				if (!TextUtils.isEmpty(badgeShow.getBarCode()))
					badgeShow
							.setBarCode(badgeShow.getBarCode()
									+ "&size="
									+ ViewUtil
											.dipResourceToPx(
													BadgeShowActivity.this,
													R.dimen.badge_image_large_length));
				this.response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {

				this.response = ResponseMessage.getErrorResponseMessage(e);

				logger.e(e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void object) {

			if (response.isSuccess()) {
				setBadge(badgeShow);
			} else {
				ActivityUtil.handleResponse(BadgeShowActivity.this, response);
			}

			removeDialog(DialogId.LOADING);
		}
	}

}
