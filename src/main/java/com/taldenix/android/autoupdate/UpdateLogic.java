package com.taldenix.android.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;

import java.util.Locale;

/**
 * The version check. A check asked for by the user tells the UI listener the newer version, or null
 * when there is none. The automatic check runs after as many app starts as the server's last
 * answer asked for ("nexttime"), and offers a newer version through UpdateDialog at most
 * "max_times" times per version.
 */
public class UpdateLogic {
	private final Logger logger = Logger.getInstance(getClass());

	/** The version check, on the API host, which APIAgent.host may point elsewhere. */
	private static final String CHECK_VERSION_URL = "http://api.citybeacon.example/app/check_version";

	private static final String PREFERENCE_AUTOUPDATE = "autoupdate";
	private static final String KEY_LOGIN_TIMES = "login_times";
	private static final String KEY_NEXT_TIME = "next_time";
	private static final String KEY_UID = "uid";
	private static final String KEY_OFFERED_VERSION = "offered_version";
	private static final String KEY_OFFERED_TIMES = "offered_times";

	public interface UpdateUI {
		/**
		 * @param result
		 *            the newer version, or null when there is none
		 * @param saveVersion
		 *            whether showing it counts as an automatic offer of that version
		 */
		void reFresh(CheckVersionResult result, boolean saveVersion);
	}

	private UpdateUI updateUI;

	private AsyncTask<Void, Void, CheckVersionResult> checkTask;

	public void setUpdateUiListener(UpdateUI updateUI) {
		this.updateUI = updateUI;
	}

	/**
	 * Counts an app start, and checks automatically once the starts reach the count the last check
	 * asked for.
	 */
	public void calculateLoginTimes(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AUTOUPDATE, Context.MODE_PRIVATE);
		int loginTimes = sp.getInt(KEY_LOGIN_TIMES, 0) + 1;
		// With no stored next_time (0) every start checks. With nexttime 3, the third start after
		// a checking one runs the next check.
		if (loginTimes >= sp.getInt(KEY_NEXT_TIME, 0)) {
			// Reset even when the check fails; the stored next_time then stays as the last
			// successful answer set it.
			loginTimes = 0;
			checkUpdate(context, false);
		}
		sp.edit().putInt(KEY_LOGIN_TIMES, loginTimes).commit();
	}

	/**
	 * @param manual
	 *            true when the user asked for the check
	 */
	public void checkUpdate(final Context context, final boolean manual) {
		// While checkTaskWithoutCancel holds for the last task, no new check starts, even a manual
		// one, and this call brings no reFresh.
		if (ActivityUtil.checkTaskWithoutCancel(checkTask)) {
			return;
		}
		checkTask = new AsyncTask<Void, Void, CheckVersionResult>() {
			@Override
			protected CheckVersionResult doInBackground(Void... params) {
				CheckVersionResult result = null;
				try {
					SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AUTOUPDATE, Context.MODE_PRIVATE);
					AppCheckVersion appCheckVersion = new AppCheckVersion(context);
					String json = ActivityUtil.getAgent(context).getCheckUpdate(PrefUtil.getAuthorization(context),
							APIAgent.host(CHECK_VERSION_URL),
							appCheckVersion, manual ? "manual" : "auto", sp.getString(KEY_UID, null),
							Locale.getDefault().toString());
					// A failure anywhere in this block leaves the stored uid and next_time
					// unchanged. The result is still returned if only the saving failed.
					result = JsonUtil.getCheckVersionResult(json, appCheckVersion);
					SharedPreferences.Editor editor = sp.edit();
					// An empty uid never overwrites the one already stored.
					if (!TextUtils.isEmpty(result.getUid())) {
						editor.putString(KEY_UID, result.getUid());
					}
					// A nextTime of 0 makes the very next start check again.
					editor.putInt(KEY_NEXT_TIME, result.getNextTime());
					editor.commit();
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(CheckVersionResult result) {
				// A failed check and one with no newer version both reach the listener as null.
				CheckVersionResult newer = (result != null && result.isMacth()) ? result : null;
				if (manual) {
					if (updateUI != null) {
						// false: an offer shown on request is not counted against max_times.
						updateUI.reFresh(newer, false);
					}
				} else if (newer != null
						&& (newer.getMax_time() <= 0 || getOfferedTimes(context, newer.getVersionCode()) < newer
								.getMax_time())) {
					// Reached only within the limit. A max_time of 0 or less sets none; with 3,
					// the fourth automatic offer of one version is skipped.
					if (updateUI != null) {
						updateUI.reFresh(newer, true);
					} else {
						Intent intent = new Intent(context, UpdateDialog.class);
						// Needed because context may not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("urlData", newer.getData());
						intent.putExtra("notificationName", newer.getApp_name());
						intent.putExtra("detail", newer.getDetail());
						intent.putExtra("versionCode", newer.getVersionCode());
						intent.putExtra("saveVersion", true);
						context.startActivity(intent);
					}
				}
			}
		}.execute();
	}

	/**
	 * How many times the version has been offered automatically.
	 */
	static int getOfferedTimes(Context context, String versionCode) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_AUTOUPDATE, Context.MODE_PRIVATE);
		// Only one version's count is kept; any other version code reads as 0 offers.
		return TextUtils.equals(versionCode, sp.getString(KEY_OFFERED_VERSION, null)) ? sp.getInt(
				KEY_OFFERED_TIMES, 0) : 0;
	}

	/**
	 * Counts one more automatic offer of the version.
	 */
	static void saveOfferedVersion(Context context, String versionCode) {
		// A new version replaces the stored one, so its count starts again at 1.
		int times = getOfferedTimes(context, versionCode) + 1;
		context.getSharedPreferences(PREFERENCE_AUTOUPDATE, Context.MODE_PRIVATE).edit()
				.putString(KEY_OFFERED_VERSION, versionCode).putInt(KEY_OFFERED_TIMES, times).commit();
	}
}
