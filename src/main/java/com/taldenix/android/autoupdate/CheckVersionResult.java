package com.taldenix.android.autoupdate;

/**
 * The answer to a version check: when to check next and, if the server offers a version, that
 * version and whether it is newer than the installed one ("macth").
 */
public class CheckVersionResult {
	/**
	 * UpdateLogic stores this and sends it back with the next check; an empty one leaves the
	 * stored value.
	 */
	private String uid;
	/** app starts before the next automatic check */
	private int nextTime;
	private int interval;
	/** how many times an automatic check may offer one version; 0 sets no limit */
	private int max_time;

	private String action;
	/** where the offered version is downloaded from */
	private String data;
	private String app_name;
	private String importance;
	private String time_build;
	private String detail;
	/**
	 * The offered version's code; automatic offers are counted per this value, compared as text.
	 */
	private String versionCode;
	/**
	 * UpdateLogic treats a result without this flag as no newer version.
	 */
	private boolean macth;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getNextTime() {
		return nextTime;
	}

	public void setNextTime(int nextTime) {
		this.nextTime = nextTime;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getMax_time() {
		return max_time;
	}

	public void setMax_time(int max_time) {
		this.max_time = max_time;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public void setTime_build(String time_build) {
		this.time_build = time_build;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isMacth() {
		return macth;
	}

	public void setMacth(boolean macth) {
		this.macth = macth;
	}
}
