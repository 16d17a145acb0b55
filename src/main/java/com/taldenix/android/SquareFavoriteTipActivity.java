/*
 * Gives SquareTipActivity the header, empty-list text and request path for the favorite tips
 * listing.
 */
package com.taldenix.android;

@Deprecated
public class SquareFavoriteTipActivity extends SquareTipActivity {

	@Override
	protected int getHeaderTextResId() {
		return R.string.text_square_favorite_tips;
	}

	@Override
	protected int getNoResultTextResId() {
		return R.string.content_no_tipfavorite;
	}

	@Override
	protected String getAPIURI(){
		return "discover/favorite_tips.json";
	}
	
}
