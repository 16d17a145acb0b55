/*
 * Keeps a LocationUpdater registered for about time milliseconds by sleeping off the UI thread,
 * then unregisters it on the UI thread. An interrupt only ends the wait early; unregistering still
 * happens.
 */
package com.taldenix.android.nativeapp.action.task;

import android.os.AsyncTask;

import com.taldenix.android.nativeapp.commons.LocationUpdater;

public class TryUpdateLocationTask extends AsyncTask<Void, Void, Void> {

	private LocationUpdater updater;
	private long time;

	public TryUpdateLocationTask(LocationUpdater updater, long time) {
		this.updater = updater;
		this.time = time;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		updater.unregister();
		// The reference is dropped after unregistering, so this task no longer holds the updater.
		updater = null;
	}

}
