/*
 * Keeps the user's recent search queries for search suggestions, registered under AUTHORITY in
 * query-only mode by the constructor.
 */
package com.taldenix.android;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.taldenix.android.SearchSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
