package com.taldenix.android.autoupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.taldenix.android.nativeapp.commons.Logger;

import org.json.JSONObject;

/**
 * A version of the app: the installed one, sent with a version check, or the one the server
 * offers in the "version" object of its answer.
 */
public class AppCheckVersion {
	private final Logger logger = Logger.getInstance(getClass());
	private String packageName;
	private String versionCode;

	/**
	 * The installed app.
	 */
	public AppCheckVersion(Context context) {
		packageName = context.getPackageName();
		// Stays "0" when the package cannot be looked up, so any offered numeric code above 0 then
		// counts as newer.
		versionCode = "0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = String.valueOf(info.versionCode);
		} catch (NameNotFoundException e) {
			logger.e(e.getMessage(), e);
		}
	}

	/**
	 * The version the server offers; a missing "packageName" means this app.
	 */
	public AppCheckVersion(JSONObject versionJson) {
		// Absent gives null rather than an empty string; matches reads null as this app.
		packageName = versionJson.optString("packageName", null);
		versionCode = versionJson.optString("versionCode", "0");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * True when the offered version is for this app and newer than this one. A version code that
	 * is not a number matches nothing.
	 */
	public boolean matches(AppCheckVersion offered) {
		if (offered.packageName != null && !offered.packageName.equals(packageName)) {
			return false;
		}
		try {
			// Compared as numbers, so "10" beats "9" where a text compare would not. Surrounding
			// spaces are ignored.
			return Integer.parseInt(offered.versionCode.trim()) > Integer.parseInt(versionCode.trim());
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
