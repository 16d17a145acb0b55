/*
 * Ranking scopes, each mapped by getValue to the lowercase form of its name.
 */
package com.taldenix.android.nativeapp.constant;

public enum RankingType {
	FRIENDS("friends"), CITY("city"), ALL("all");

	private String value;

	RankingType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
