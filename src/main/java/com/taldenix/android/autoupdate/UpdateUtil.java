package com.taldenix.android.autoupdate;

import android.os.Build;

public class UpdateUtil {

	/**
	 * The update is downloaded through DownloadManager, which the platform has from API 9.
	 */
	public static boolean HasDownLoadManagerApi() {
		// Below API 9, UpdateDialog's download would find no DownloadManager.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
