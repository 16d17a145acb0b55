/*
 * Reads its strings from the launching intent in onCreate, optionally counts the offer through
 * UpdateLogic, then waits for one of two buttons. Both buttons finish the activity, and "upgrade
 * now" first enqueues the download. The fields keep the intent values so that the click handler
 * can build the request later.
 */
package com.taldenix.android.autoupdate;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.Logger;

/**
 * Offers a newer version: "upgrade now" downloads it from "urlData" through DownloadManager, under
 * the name "notificationName" in the download notification; "later" closes. With "saveVersion"
 * the offer counts as an automatic offer of "versionCode".
 */
public class UpdateDialog extends Activity {
	private final Logger logger = Logger.getInstance(getClass());

	private String urlData;
	private String notificationName;
	private String versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);

		urlData = getIntent().getStringExtra("urlData");
		notificationName = getIntent().getStringExtra("notificationName");
		versionCode = getIntent().getStringExtra("versionCode");
		// The offer is counted each time onCreate runs with the flag, whichever button is pressed
		// afterwards. UpdateLogic compares this count with max_time before the next automatic
		// offer.
		if (getIntent().getBooleanExtra("saveVersion", false)) {
			UpdateLogic.saveOfferedVersion(this, versionCode);
		}

		((TextView) findViewById(R.id.update_content)).setText(getIntent().getStringExtra("detail"));

		findViewById(R.id.upgrade_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// doDownload runs before finish, while the activity is still the context for the
				// download service and the toast.
				doDownload();
				finish();
			}
		});
		findViewById(R.id.update_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void doDownload() {
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlData));
			request.setTitle(notificationName);
			request.setMimeType("application/vnd.android.package-archive");
			// The file is saved in the app's own external Downloads folder and named from the
			// package and the offered version. For example, versionCode "57" gives
			// com.taldenix.android_57.apk.
			request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, getPackageName() + "_"
					+ versionCode + ".apk");
			// The notification is shown while the file downloads and stays after it completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			Toast.makeText(this, R.string.download_start, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// A missing or non-http address is refused by DownloadManager.
			logger.e(e.getMessage(), e);
			Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show();
		}
	}
}
