/*
 * Runs the push connection. While the user is signed in and notifications are on, a
 * ConnectionThread binds a push token and then keeps fetching push messages, turning each into a
 * status-bar notification or a NOTIFICATION_CHECK broadcast. Callers use actionStart and
 * actionStop, whose intents onStart routes to the synchronized start and stop methods. The thread
 * writes the signed-in account into the shared account field. start reads that field and replaces
 * a live thread only when the account has changed or a rebind is asked for. A message carrying a
 * post id fetches that post to build the intent that opens CommentActivity when the notification
 * is tapped.
 */
package com.taldenix.android.nativeapp.action;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.taldenix.android.CommentActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.AESUtils;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NotificationUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.PushNotifcationData;
import com.taldenix.android.nativeapp.model.StatusesShow;

import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * The service to keep the push connection.
 * 
 */
public class NotificationKeepService extends Service {
    private final Logger logger = Logger.getInstance(getClass());
    private ConnectionThread mConnection;
	/**
	 * Only chooses which log line start and stop write; it does not gate creating or tearing down
	 * the thread.
	 */
	private boolean hasRegisterConnectivityChanged;
	/**
	 * Written by ConnectionThread.run and read by start on another thread to tell whether the
	 * running thread serves the current account.
	 */
	private String account = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service is only used in started form.
		return null;
	}

	/**
	 * needRebind true makes start replace a live thread even when the account is unchanged.
	 */
	public static void actionStart(Context ctx, boolean needRebind) {
		Intent i = new Intent(ctx, NotificationKeepService.class);
		i.setAction("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_START");
		i.putExtra("need_rebind", needRebind);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, NotificationKeepService.class);
		i.setAction("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_STOP");
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		logger.d("destory the keep service");
		stop();
	}

	public void onStart(Intent intent, int startId) {
	    if (intent != null) {
	    	logger.d("Service started with intent= " + intent.getAction());
    		super.onStart(intent, startId);
    		// A stop intent ends both the worker thread and the service itself.
    		if (intent.getAction().equals("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_STOP")) {
    			stop();
    		    stopSelf();
    		} else if (intent.getAction().equals("com.taldenix.android.intent.action.NOTIFICATION_KEEPALIVE_START")) {
    		    start(intent.getBooleanExtra("need_rebind", false));
    		}
	    } else {
	    	// With no intent, the decision falls back to stored preferences: resume without a
	    	// rebind when signed in with notifications on, otherwise shut down.
	    	if (PrefUtil.getAuthorization(this) != null && PrefUtil.isNotificationIsOn(this)) {
	    		start(false);
	    	} else {
	    		stop();
	    		stopSelf();
	    	}
	    }
	}

	private synchronized void start(boolean needRebind) {
		if (hasRegisterConnectivityChanged) {
			logger.w("Attempt to start connection that is already active");
		} else {
			hasRegisterConnectivityChanged = true;
			logger.d("Connecting...");
		}
		
		// When signed out nothing is started, though the flag above was still set.
		if (PrefUtil.getAuthorization(this) != null) {
			// Example: the first start creates a thread; a later start for the same account with
			// needRebind false does nothing; after an account switch or with needRebind true the
			// old thread is aborted and a fresh one started.
			if (mConnection == null || !mConnection.isAlive()) {
				mConnection = new ConnectionThread(
						(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
				logger.d("new a ConnectionThread which is a daemon thread? "
						+ mConnection.isDaemon());
				mConnection.start();
			} else if (!PrefUtil.getAuthorization(this).getAccount()
					.equals(account) || needRebind) {
				// abort sets the flag the loop checks, and interrupt breaks a pending sleep or
				// interruptible wait so the old thread notices sooner.
				mConnection.abort();
				mConnection.interrupt();
				mConnection = new ConnectionThread(
						(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
				logger.d("new a ConnectionThread which is a daemon thread? "
						+ mConnection.isDaemon());
				mConnection.start();
			}
		}
	}

	private synchronized void stop() {
		if (hasRegisterConnectivityChanged) {
			hasRegisterConnectivityChanged = false;
		} else {
			logger.w("Attempt to stop connection not active.");
		}

		if (mConnection != null && mConnection.isAlive()) {
			mConnection.abort();
			mConnection.interrupt();
			// Dropping the reference lets the next start build a fresh thread instead of testing
			// the dead one.
			mConnection = null;
		}
	}

	private class ConnectionThread extends Thread {
		/**
		 * Volatile so that abort, called from the service's thread, is seen by the loop on this
		 * thread.
		 */
		private volatile boolean mAbort = false;
		private ConnectivityManager connectivityManager;

		public ConnectionThread(ConnectivityManager connectivityManager) {
			this.connectivityManager = connectivityManager;
		}

		private boolean isNetworkAvailable() {
			NetworkInfo aNet = connectivityManager.getActiveNetworkInfo();
			// No active network counts as unavailable.
			return (aNet == null ? false : aNet.isConnected());
		}

		public void run() {
			account = PrefUtil.getAuthorization(NotificationKeepService.this)
					.getAccount();
			if (account != null) {
				logger.d("start a new keep thread");
				APIAgent agent = ActivityUtil
						.getAgent(NotificationKeepService.this);

				// The token is the MD5 of the account followed by the unique device id, and the
				// four flags send 1 or 0 for the private-message, request, reply and
				// attention-friend preferences. A failed bind is only logged and polling still
				// goes ahead.
				try {
					agent.doBindPushToken(PrefUtil
							.getAuthorization(NotificationKeepService.this),
							AESUtils
									.getMD5(PrefUtil
											.getAuthorization(NotificationKeepService.this)
											.getAccount()
											+ AESUtils.getUniqueUdidDevice(NotificationKeepService.this)),
							PrefUtil.isNotificationUnreadPmIsOn(NotificationKeepService.this) ? 1
									: 0,
							PrefUtil.isNotificationRequestIsOn(NotificationKeepService.this) ? 1
									: 0,
							PrefUtil.isNotificationReplyIsOn(NotificationKeepService.this) ? 1
									: 0,
							PrefUtil.isNotificationAttentionFriendIsOn(NotificationKeepService.this) ? 1
									: 0);

					logger.d("rebind token");
				} catch (Exception e) {
					logger.d("fail to bind");
					logger.e(e.getMessage(), e);
				}
				
				// Connectivity is read once here, so a drop during the loop does not end it;
				// connectivity broadcasts handled by NotificationReceiver start or stop the
				// service instead.
				boolean isNetworkAvail = isNetworkAvailable();
				
				logger.d("mAbort == " + mAbort);
				logger.d("isNetworkAvailable == " + isNetworkAvail);
				
				// Besides abort and network, the loop ends as soon as notifications are switched
				// off or the user signs out or switches account.
				while (!mAbort
						&& isNetworkAvail
						&& PrefUtil
								.isNotificationIsOn(NotificationKeepService.this)
						&& PrefUtil
								.getAuthorization(NotificationKeepService.this) != null
						&& account
								.equals(PrefUtil
										.getAuthorization(NotificationKeepService.this)
										.getAccount())) {
					
					try {
						String result = agent.doGetPushNotification(PrefUtil
								.getAuthorization(NotificationKeepService.this),
								AESUtils
										.getMD5(PrefUtil
												.getAuthorization(NotificationKeepService.this)
												.getAccount()
												+ AESUtils.getUniqueUdidDevice(NotificationKeepService.this)));

						logger.d(result);

						// An empty result is skipped and the next request follows at once.
						if (!TextUtils.isEmpty(result)) {
							PushNotifcationData pnData = JsonUtil
									.toPushNotifcationData(result);

							// Rechecked after the request returns, because the user may have
							// signed out or switched accounts while it was pending.
							if (PrefUtil
									.getAuthorization(NotificationKeepService.this) != null
									&& account
											.equals(PrefUtil
													.getAuthorization(NotificationKeepService.this)
													.getAccount())) {
								
								// A message without a post id only triggers a NOTIFICATION_CHECK
								// broadcast, which NotificationReceiver turns into a
								// NotificationCheckService start.
								if (TextUtils.isEmpty(pnData.getPid())) {
									sendBroadcast(new Intent(
											"com.taldenix.android.intent.action.NOTIFICATION_CHECK"));
								} else {
									doNotifyAttentionFriendsNotifications(
											NotificationKeepService.this,
											pnData);
								}
							}
						}
					} catch (InterruptedException e) {
						// An interrupt from start or stop ends the loop.
						mAbort = true;
						logger.d("thread interrupted");
					} catch (SocketTimeoutException ste) {
						// A timeout retries right away, without the pause used for other errors.
						logger.e("Time out:" + ste);
					} catch (Exception e) {
						// An unauthorized response ends the loop; any other error is logged and
						// followed by a one-minute pause before the next attempt.
						if (ResponseMessage.getErrorResponseMessage(e)
								.getResponse().getCode() == Response.HTTP_UNAUTHORIZED
								.getCode()) {
							mAbort = true;
						}
						logger.e(e.getMessage(), e);
						try {
							 // wait for 60 seconds
							Thread.sleep(1000 * 60);
						} catch (InterruptedException ie) {
							mAbort = true;
							logger.d("thread interrupted");
						}
					}
				}

				logger.d("exit push loop");
				logger.d("mAbort == " + mAbort);
				logger.d("isNetworkAvailable == " + isNetworkAvail );
			}
		}

		public void abort() {
			logger.d("Connection aborting.");
			// Only sets the flag; the loop sees it at its next condition check, so callers also
			// interrupt the thread.
			mAbort = true;
		}
	}

	/**
	 * Builds an auto-cancelling notification, adding sound and vibration per preferences, and
	 * posts it only when a tap intent for the post could be built.
	 */
	private void doNotifyAttentionFriendsNotifications(Context context,
			PushNotifcationData pnData) {
		String taldenix = context.getString(R.string.app_name);
		String notifications = context
				.getString(R.string.text_notifications);

		Notification n = new Notification(R.drawable.ic_stat_comment,
				taldenix + " " + notifications, System.currentTimeMillis());

		n.flags |= Notification.FLAG_AUTO_CANCEL;

		if (PrefUtil.isNotificationChimeIsOn(context)) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}

		if (PrefUtil.isNotificationVibrateIsOn(context)) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}

		String notificationContent = pnData.getText();
		Intent intent = getAttentionFriendsNotificationActionIntent(context, pnData.getPid());
		// When the post lookup failed the intent is null and no notification is posted at all.
		if (intent != null) {
			// Request code 0 is shared, but each post's intent has its own action, so each post
			// gets its own PendingIntent.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (!TextUtils.isEmpty(notificationContent)) {
				// The text is split on the full-width colon: "Alice：liked your post" gives title
				// "Alice" and text "liked your post"; with no colon, or more than one, the first
				// piece is the title and the text is empty. Empty text leaves only the ticker
				// line.
				String[] splited = notificationContent.split("\uff1a");
				if (splited != null) {
					if (splited.length == 2) {
						n = Notification.Builder.recoverBuilder(context, n).setContentTitle(splited[0]).setContentText(splited[1]).setContentIntent(pi).build();
					} else {
						n = Notification.Builder.recoverBuilder(context, n).setContentTitle(splited[0]).setContentText("").setContentIntent(pi).build();
					}
				}
			}

			// A random id offset by 2000 gives each post its own notification rather than
			// replacing the previous one.
			NotificationUtil.notify(context, n, new Random().nextInt() + 2000);
		}

	}
	
	/**
	 * Fetches the post through doStatusesShowNew, passing the version string its parser expects.
	 * Any failure is logged and yields null.
	 */
	private Intent getAttentionFriendsNotificationActionIntent(Context context, String postId) {
		Intent intent = null;
		try {
			APIAgent agent = ActivityUtil.getAgent(context);
			final String  result = agent.doStatusesShowNew(PrefUtil.getAuthorization(context), postId, "20121017");
			logger.d(result);
			StatusesShow so = JsonUtil.toStatusesShowApiver20121017(result);
			intent = new Intent(context, CommentActivity.class);
			// Putting the post id into the action keeps intents for different posts from matching
			// one another.
			intent.setAction("com.taldenix.android" + postId);
			intent.putExtra("common_event", new CommonEvent(so));
			
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		}
		
		return intent;
	}
}
