/*
 * Maps category icon image URLs to single-character strings. The single constant JPICON holds a
 * map that generateCateIconMap fills once, when the enum class initializes. findInTypeface returns
 * the string for an exact URL match. Otherwise it returns the string stored for the
 * categories/none.gif URL, so any unknown URL gets the same fallback.
 */
package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public enum TypefaceUtil {
	/**
	 * generateCateIconMap runs while this constant is built, so every lookup shares one map.
	 */
	JPICON(generateCateIconMap());

	/**
	 * Example: an unlisted URL, or null (HashMap.get returns null), falls through to the none.gif
	 * entry, "H".
	 */
	public String findInTypeface(String url) {
		String result = map.get(url);

		// isEmpty covers both a missing key and an empty stored value.
		if (TextUtils.isEmpty(result)) {
			result = map.get("http://static.taldenix.com/static/img/categories/categories/none.gif");
		}

		return result;
	}

	/**
	 * Assigned only in the constructor; no method here writes to the map afterwards.
	 */
	private Map<String, String> map;

	TypefaceUtil(Map<String, String> map) {
		this.map = map;
	}

	/**
	 * Keys are full URLs, so a lookup must match scheme, host and path exactly. A URL differing in
	 * any character, such as https or a query string, gets the fallback.
	 */
	private final static Map<String, String> generateCateIconMap() {
		Map<String, String> map = new HashMap<String, String>();
		// Entries are grouped by the category folder in the path; the order of puts does not
		// affect lookups.
		map.put("http://static.taldenix.com/static/img/categories/travel/train.gif", "!");
		map.put("http://static.taldenix.com/static/img/categories/travel/subway.gif", "\"");
		map.put("http://static.taldenix.com/static/img/categories/travel/bus.gif", "#");
		map.put("http://static.taldenix.com/static/img/categories/travel/hotel.gif", "$");
		map.put("http://static.taldenix.com/static/img/categories/travel/airport.gif", "%");
		map.put("http://static.taldenix.com/static/img/categories/shops/store.gif", "&");
		map.put("http://static.taldenix.com/static/img/categories/shops/mall.gif", "'");
		map.put("http://static.taldenix.com/static/img/categories/shops/makeup.gif", "(");
		map.put("http://static.taldenix.com/static/img/categories/shops/jewelry.gif", ")");
		map.put("http://static.taldenix.com/static/img/categories/shops/dress.gif", "*");
		map.put("http://static.taldenix.com/static/img/categories/shops/default.gif", "+");
		map.put("http://static.taldenix.com/static/img/categories/shops/bookstore.gif", ",");
		map.put("http://static.taldenix.com/static/img/categories/public/stadium.gif", "-");
		map.put("http://static.taldenix.com/static/img/categories/public/park.gif", ".");
		map.put("http://static.taldenix.com/static/img/categories/public/museum.gif", "0");
		map.put("http://static.taldenix.com/static/img/categories/public/outdoor.gif", "/");
		map.put("http://static.taldenix.com/static/img/categories/public/library.gif", "1");
		map.put("http://static.taldenix.com/static/img/categories/public/concert.gif", "2");
		map.put("http://static.taldenix.com/static/img/categories/outdoor/default.gif", "3");
		map.put("http://static.taldenix.com/static/img/categories/food/western.gif", "4");
		map.put("http://static.taldenix.com/static/img/categories/food/snack.gif", "5");
		map.put("http://static.taldenix.com/static/img/categories/food/seafood.gif", "6");
		map.put("http://static.taldenix.com/static/img/categories/food/japanese.gif", "7");
		map.put("http://static.taldenix.com/static/img/categories/food/hotpot.gif", "8");
		map.put("http://static.taldenix.com/static/img/categories/food/fastfood.gif", "9");
		map.put("http://static.taldenix.com/static/img/categories/food/default.gif", ",");
		map.put("http://static.taldenix.com/static/img/categories/food/chinese.gif", ";");
		map.put("http://static.taldenix.com/static/img/categories/food/cake.gif", "<");
		map.put("http://static.taldenix.com/static/img/categories/food/cafe.gif", "=");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/pedicure.gif", ">");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/karaoke.gif", "?");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/finess.gif", "@");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/default.gif", "A");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/cinema.gif", "B");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/billiards.gif", "C");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/bath.gif", "D");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/bar.gif", "E");
		map.put("http://static.taldenix.com/static/img/categories/education/university.gif", "F");
		map.put("http://static.taldenix.com/static/img/categories/education/default.gif", "G");
		// This entry is the fallback target in findInTypeface; without it, unmatched URLs would
		// return null.
		map.put("http://static.taldenix.com/static/img/categories/categories/none.gif", "H");
		map.put("http://static.taldenix.com/static/img/categories/building/postoffice.gif", "I");
		map.put("http://static.taldenix.com/static/img/categories/building/office.gif", "J");
		map.put("http://static.taldenix.com/static/img/categories/building/house.gif", "K");
		map.put("http://static.taldenix.com/static/img/categories/building/hospital.gif", "L");
		map.put("http://static.taldenix.com/static/img/categories/building/default.gif", "M");
		map.put("http://static.taldenix.com/static/img/categories/travel/default.gif", "N");
		map.put("http://static.taldenix.com/static/img/categories/shops/shoes.gif", "O");
		map.put("http://static.taldenix.com/static/img/categories/public/default.gif", "P");
		map.put("http://static.taldenix.com/static/img/categories/entertainment/boardgame.gif", "Q");
		return map;
	}
}
