package com.taldenix.android.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Takes other apps' requests (UPDATE_FEED, UPDATE_FRIEND_LIST, SHOUT_STATUS) and runs the matching
 * TaldenixTask job off the main thread; each job answers with its *_RESULT broadcast. Like the
 * results, a request keeps its value (the friend list's offset, the shout's text) under its action.
 */
public class TaldenixTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The job runs on the AsyncTask executor, so onReceive returns at once on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Any other action starts a task that does nothing.
				if ("com.taldenix.android.intent.action.UPDATE_FEED".equals(action)) {
					new TaldenixTask().doUpdateFeedList(context);
				} else if ("com.taldenix.android.intent.action.UPDATE_FRIEND_LIST".equals(action)) {
					// The offset is the int extra stored under the action itself, and 0 when
					// absent.
					new TaldenixTask().doUpdateFriendList(context, intent.getIntExtra(action, 0));
				} else if ("com.taldenix.android.intent.action.SHOUT_STATUS".equals(action)) {
					// The text is stored under the action too, and is null when absent.
					new TaldenixTask().doShout(context, intent.getStringExtra(action));
				}
				return null;
			}
		}.execute();
	}
}
