/*
 * Shows the badges carried in the feed_back extra one at a time and lets the user redeem a usable
 * badge through a background API call. onCreate and doConfirm load the badge at the current index,
 * start its image loads through the shared RemoteResourceManager and call setBadge. setBadge posts
 * runnables that measure the laid-out line counts and send messages 1 and 2 to the handler, which
 * then picks the short or long layout and adjusts the title margin. The activity observes the
 * resource manager so that a cached image is redrawn once its URI finishes loading. onDestroy
 * unregisters both that observer and the exit receiver that onCreate registers.
 */
package com.taldenix.android;

import android.app.Activity;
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
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.Badge;
import com.taldenix.android.nativeapp.model.FeedBack;

import java.util.Observable;
import java.util.Observer;

public class GotTaldenixBadgeActivity extends Activity implements Observer {

	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Registered once in onCreate and unregistered in onDestroy, so the two calls must stay
	 * paired.
	 */
	private ExitReceiver signOutReceiver;

	private RemoteResourceManager remoteResourceManager;
	private Source source;

	private Badge badge;
	/**
	 * These two fields hold the exact keys that update() compares against incoming notifications,
	 * so they must always match the URL passed to setCacheImage, including any appended size
	 * parameter.
	 */
	private String badgeUri = null;
	private String barCodeUri = null;
	/**
	 * Position in feedback.getBadges(). It starts at 0, only doConfirm increments it, and it
	 * equals the list size once every badge has been shown.
	 */
	private int index = 0;

	private ImageView badgeImage;
	private ImageView barCodeImage;
	private TextView titleText;
	private TextView descriptionText;
	private TextView couponNumText;
	private FeedBack feedback;
	private TextView tipsForHelp;
	private Button useBadge_short;
	private Button useBadge_long;
	private Button useBadgeYes_short;
	private Button useBadgeCancel_short;
	private Button useBadgeYes_long;
	private Button useBadgeCancel_long;
	private Button badgeUsed_long;
	private Button badgeUsed_short;
	private View dialod_buttons_layout;

	/**
	 * Kept so that doUseBadge can pass it to ActivityUtil.checkTask and start a new redemption
	 * only when that returns false.
	 */
	private AsyncTask<Void, Void, Void> updateUseBadgeTask;

	/**
	 * These counts are reset to 0 before each measurement and read by the handler after the posted
	 * runnable stores the real value.
	 */
	protected int descriptionLineCount;
	protected int titleLineCount;

	private ImageView x_back;

	private boolean isFromFeed;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		source = Source.getSource(this);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			this.registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		remoteResourceManager = ((TaldeNixApplication) this.getApplication()).getRemoteResourceManager();
		remoteResourceManager.addObserver(this);
		// The caller must supply the feed_back extra, because getBadges() is dereferenced below
		// without a null check.
		feedback = (FeedBack) getIntent().getSerializableExtra("feed_back");
		isFromFeed = getIntent().getBooleanExtra("pop_taldenix_badge", false);
		setContentView(R.layout.badge_show);
		// Set before any badge is shown, so the caller gets RESULT_OK whether or not a badge is
		// redeemed.
		setResult(RESULT_OK);

		badgeImage = (ImageView) findViewById(R.id.image_badge);
		barCodeImage = (ImageView) findViewById(R.id.image_barCode);
		x_back = (ImageView) findViewById(R.id.x_back);
		x_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doConfirm();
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

		// With an empty badge list this branch is skipped, and the check below sees size 0 ==
		// index 0 and leaves immediately.
		if (index < feedback.getBadges().size()) {
			badge = (Badge) feedback.getBadges().get(index);
			badgeUri = badge.getImgLarge();
			barCodeUri = badge.getBarCode();
			trackMixPanel(badge.getId());
			updateBadgeImage();
			// The size is appended only after updateBadgeImage and before updateBarCodeImage. For
			// example, a barcode URL ending in "?id=7" becomes "?id=7&size=N", where N is the
			// pixel value of badge_image_large_length.
			barCodeUri = TextUtils.isEmpty(barCodeUri) ? null : barCodeUri + "&size="
					+ ViewUtil.dipResourceToPx(this, R.dimen.badge_image_large_length);
			updateBarCodeImage();

			setBadge(badge);
		}
		// Reached once every badge has been shown. Coming from the feed, this starts
		// FeedActivityNew again with the same flag instead of finishing; FeedActivityNew is
		// singleTask, so that clears this activity off the back stack.
		if (feedback.getBadges().size() == index) {
			if (!isFromFeed) {
				finish();
			} else {
				Intent intent = new Intent(getBaseContext(), FeedActivityNew.class);
				intent.putExtra("pop_taldenix_badge", true);
				startActivity(intent);
			}
		}

	}

	/**
	 * This only fills in the text and queues measurements. The short or long layout is chosen
	 * later in handleMessage, because getLineCount returns 0 until the TextView has been laid out,
	 * and the posted runnables read it after that pass.
	 */
	private void setBadge(final Badge badge) {
		if (!TextUtils.isEmpty(badge.getTitle())) {
			titleText.setText(badge.getTitle());
			titleLineCount = 0;
			titleText.post(new Runnable() {

				@Override
				public void run() {
					titleLineCount = titleText.getLineCount();
					handler.sendEmptyMessage(2);
				}
			});
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(badge.getMessage())) {
			descriptionText.setText(badge.getMessage());
			descriptionLineCount = 0;

			titleText.post(new Runnable() {
				@Override
				public void run() {
					descriptionLineCount = descriptionText.getLineCount();
					handler.sendEmptyMessage(1);
				}
			});
			descriptionText.setVisibility(View.VISIBLE);
		} else {
			descriptionText.setVisibility(View.GONE);
		}

		// Both "used" buttons start hidden so that the layout pass in the handler decides which
		// one, if any, becomes visible.
		badgeUsed_long.setVisibility(View.GONE);
		badgeUsed_short.setVisibility(View.GONE);
	}

	/**
	 * This is the layout for descriptions of at most five lines. It centres the title horizontally
	 * by clearing ALIGN_PARENT_LEFT and its side margins.
	 */
	private void setShortBadge(final Badge badge) {
		RelativeLayout.LayoutParams tmpParam1 = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		tmpParam1.setMargins(0, tmpParam1.topMargin, 0, tmpParam1.bottomMargin);
		tmpParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		tmpParam1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		titleText.setLayoutParams(tmpParam1);
		// For a badge that cannot be used, the use button and the count are hidden, and the
		// description gets a 33.4dp bottom margin in their place.
		if (!badge.isCanUse()) {
			useBadge_short.setVisibility(View.GONE);
			couponNumText.setVisibility(View.GONE);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) descriptionText.getLayoutParams();
			layout.setMargins(layout.leftMargin, layout.topMargin, layout.rightMargin, ViewUtil.dipToPx(this, 33.4f));
			descriptionText.setLayoutParams(layout);
		} else {
			// When no uses are left, only the used button shows. Otherwise the use button, the
			// tips and a count formatted with the remaining number appear.
			if (badge.getNumLeftToUse() == 0) {
				badgeUsed_short.setVisibility(View.VISIBLE);
			} else {
				useBadge_short.setVisibility(View.VISIBLE);
				tipsForHelp.setVisibility(View.VISIBLE);
				couponNumText.setVisibility(View.VISIBLE);
				couponNumText.setText(getString(R.string.text_use_badge_can_use, badge.getNumLeftToUse()));
			}
			// Redemption takes two taps: the first swaps the use button for yes and cancel, then
			// yes runs doUseBadge and cancel finishes the activity.
			useBadge_short.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					useBadge_short.setVisibility(View.GONE);
					useBadgeYes_short.setVisibility(View.VISIBLE);
					useBadgeCancel_short.setVisibility(View.VISIBLE);
				}
			});
			useBadgeYes_short.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doUseBadge();
				}
			});
			useBadgeCancel_short.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			// The visibility test here is on the raw badge barcode, but updateBarCodeImage itself
			// checks barCodeUri, the sized copy.
			if (badge.getBarCode() != null) {
				updateBarCodeImage();
			} else {
				barCodeImage.setVisibility(View.GONE);
			}
		}
	}

	private void doUseBadge() {
		if (!ActivityUtil.checkTask(updateUseBadgeTask)) {
			updateUseBadgeTask = new UpdateUseBadgeTask().execute();
		}
	}

	/**
	 * This is the layout for descriptions longer than five lines, with the use and used buttons
	 * beside the title and the confirm buttons in dialod_buttons_layout.
	 */
	private void setLongBadge(final Badge badge) {
		if (!badge.isCanUse()) {
			useBadge_long.setVisibility(View.GONE);
			couponNumText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams tmpParam1 = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			tmpParam1.setMargins(0, tmpParam1.topMargin, 0, tmpParam1.bottomMargin);
			tmpParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			tmpParam1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			titleText.setLayoutParams(tmpParam1);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) descriptionText.getLayoutParams();
			layout.setMargins(layout.leftMargin, layout.topMargin, layout.rightMargin, ViewUtil.dipToPx(this, 33.4f));
			descriptionText.setLayoutParams(layout);
		} else if (badge.getNumLeftToUse() == 0) {
			badgeUsed_long.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.badge_show_cant_use_long);
			titleText.setLayoutParams(layoutParams);
			titleLineCount = 0;
			titleText.post(new Runnable() {

				@Override
				public void run() {
					titleLineCount = titleText.getLineCount();
					handler.sendEmptyMessage(2);
				}
			});
			descriptionText.setPadding(0, 0, 0, ViewUtil.dipToPx(this, 33.2f));
		} else {

			useBadge_long.setVisibility(View.VISIBLE);
			tipsForHelp.setVisibility(View.VISIBLE);
			couponNumText.setVisibility(View.VISIBLE);
			descriptionText.setPadding(0, 0, 0, 0);
			couponNumText.setText(getString(R.string.text_use_badge_can_use, badge.getNumLeftToUse()));
		}
		// These listeners are attached in all three branches. A visible button only reaches them
		// in the usable case.
		useBadge_long.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				useBadge_long.setVisibility(View.GONE);
				dialod_buttons_layout.setVisibility(View.VISIBLE);
				useBadgeYes_long.setVisibility(View.VISIBLE);
				useBadgeCancel_long.setVisibility(View.VISIBLE);
			}
		});
		useBadgeYes_long.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doUseBadge();
			}
		});
		useBadgeCancel_long.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		if (badge.getBarCode() != null) {
			updateBarCodeImage();
		} else {
			barCodeImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The task shows the loading dialog, calls the coupon endpoint off the UI thread, then updates
	 * the views and removes the dialog in onPostExecute on the UI thread.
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
				APIAgent agent = ActivityUtil.getAgent(GotTaldenixBadgeActivity.this);
				String str = agent.doBadgesUseCoupon(PrefUtil.getAuthorization(GotTaldenixBadgeActivity.this),
						badge.getId());
				// A "Badge Used" analytics event is sent only when JsonUtil.toNeedAnalytics
				// reports that the server response asks for it.
				if (JsonUtil.toNeedAnalytics(str)) {
					MixPanelEvent event = new MixPanelEvent("Badge Used");
					event.put("Badge ID", badge.getId());
					event.put("Source", source.toString());
					event.track(getBaseContext(), true);
				}
				logger.d(str);
				// Every path assigns response, either success after the call returns or an error
				// wrapping the exception, so onPostExecute can read it without a null check.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success the local count is decremented and setBadge runs again. That remeasures
			// the text and sends the handler back through setShortBadge or setLongBadge with the
			// new count, for example 1 left becomes 0 and the used layout.
			if (response.isSuccess()) {
				updateBadgeStatus();
				setBadge(badge);
			} else {
				ActivityUtil.handleResponse(GotTaldenixBadgeActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}

	}

	// update badge value witch means the badge has been used
	public void updateBadgeStatus() {
		// Only the in-memory Badge changes, for example from 3 to 2. The server-side count comes
		// from the API call that preceded this.
		badge.setNumLeftToUse(badge.getNumLeftToUse() - 1);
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

		badgeUsed_long.setVisibility(View.GONE);
		badgeUsed_short.setVisibility(View.GONE);

	}

	// get badge
	private void doConfirm() {
		// The index is advanced before the bounds check. With two badges, the first call moves 0
		// to 1 and shows the second badge. The next call moves 1 to 2, which equals the size, so
		// the activity finishes or returns to the feed.
		index++;
		if (index < feedback.getBadges().size()) {
			badge = (Badge) feedback.getBadges().get(index);
			if (!TextUtils.isEmpty(badge.getTitle())) {
				titleText.setText(badge.getTitle());
				titleLineCount = 0;
				titleText.post(new Runnable() {
					@Override
					public void run() {
						titleLineCount = titleText.getLineCount();
						handler.sendEmptyMessage(2);
					}
				});
				titleText.setVisibility(View.VISIBLE);
			} else {
				titleText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(badge.getMessage())) {
				descriptionText.setText(badge.getMessage());
				descriptionText.setVisibility(View.VISIBLE);
				descriptionLineCount = 0;
				descriptionText.post(new Runnable() {
					@Override
					public void run() {
						descriptionLineCount = descriptionText.getLineCount();
						handler.sendEmptyMessage(1);
					}
				});
			} else {
				descriptionText.setVisibility(View.GONE);
			}
			badgeUri = badge.getImgLarge();
			barCodeUri = badge.getBarCode();
			trackMixPanel(badge.getId());
			updateBadgeImage();
			// The same size suffix as in onCreate is applied, so update() matches the URL that the
			// cache reports.
			barCodeUri = TextUtils.isEmpty(barCodeUri) ? null : barCodeUri + "&size="
					+ ViewUtil.dipResourceToPx(this, R.dimen.badge_image_large_length);
			updateBarCodeImage();
			setBadge(badge);
		}
		if (feedback.getBadges().size() == index) {
			if (!isFromFeed) {
				finish();
			} else {
				Intent intent = new Intent(getBaseContext(), FeedActivityNew.class);
				intent.putExtra("pop_taldenix_badge", true);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer and receiver are released here. Otherwise the shared manager and the system
		// would keep referencing this destroyed activity.
		remoteResourceManager.deleteObserver(this);
		unregisterReceiver(signOutReceiver);
	}

	private void updateBadgeImage() {
		ViewUtil.setCacheImage(remoteResourceManager, badgeImage, badgeUri, R.drawable.img_loading_badge_large, true);
	}

	private void trackMixPanel(String badgeID) {
		MixPanelEvent mixPanelEvent = new MixPanelEvent("Badge Displayed");
		mixPanelEvent.put("Badge ID", badgeID);
		mixPanelEvent.put("Source", source);
		mixPanelEvent.track(this, true);
	}

	private void updateBarCodeImage() {
		if (TextUtils.isEmpty(barCodeUri)) {
			barCodeImage.setVisibility(View.GONE);
		} else {
			barCodeImage.setVisibility(View.VISIBLE);
			ViewUtil.setCacheImage(remoteResourceManager, barCodeImage, barCodeUri, 0, true);
		}
	}

	@Override
	public void update(Observable observable, final Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data.equals(badgeUri)) {
					updateBadgeImage();
				} else if (data.equals(barCodeUri)) {
					updateBarCodeImage();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back advances to the next badge through doConfirm instead of closing at once. Returning
		// true consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			doConfirm();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Message 1 means the description has been measured and drives the short or long layout
	 * choice. Message 2 means the title has been measured and only adjusts its top margin.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A description of six or more lines takes the long layout, and five or fewer
				// takes the short one.
				if (descriptionLineCount > 5) {
					badgeUsed_long.setVisibility(View.GONE);
					setLongBadge(badge);
				} else {
					badgeUsed_short.setVisibility(View.GONE);
					setShortBadge(badge);
				}
				break;
			case 2:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
				// A title wrapped onto two or more lines gets a 16dp top margin. A single-line
				// title keeps its current margin unchanged.
				if (titleLineCount > 1) {
					layoutParams.setMargins(layoutParams.leftMargin, ViewUtil.dipToPx(GotTaldenixBadgeActivity.this,
							16.f), layoutParams.rightMargin, layoutParams.bottomMargin);
					titleText.setLayoutParams(layoutParams);
				}
				break;
			}

		}
	};

}
