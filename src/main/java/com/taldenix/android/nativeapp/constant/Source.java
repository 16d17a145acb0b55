package com.taldenix.android.nativeapp.constant;

import android.app.Activity;

/**
 * Where a screen was opened from. It travels as the "source_name" extra and is reported to
 * analytics under "Source" by its name.
 */
public enum Source {
	FEED("Feed"), STORY("Story"), PROFILE("Profile"), VENUE_LIST("Venue List"), PLACE_SEARCH("Place Search"), CHECK_IN_BUTTON(
			"Check-in Button"), NOTIFICATION_CENTER("Notification Center"), NOTIFICATION_PUSH("Notification Push"), OTHER(
			"Other");

	private String name;

	Source(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Gives the display name, so toString() and name() differ: VENUE_LIST prints as "Venue
		// List".
		return this.name;
	}

	/**
	 * The Source in the activity's "source_name" extra, or OTHER when the extra is missing or is
	 * not a Source (some screens pass a plain string there).
	 */
	public static Source getSource(Activity activity) {
		Object source = activity.getIntent().getSerializableExtra("source_name");
		// instanceof is false for null, so a missing extra also gives OTHER.
		return (source instanceof Source) ? (Source) source : OTHER;
	}
}
