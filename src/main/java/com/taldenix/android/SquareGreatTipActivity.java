/*
 * Gives SquareTipActivity the header, empty-list text and request path for the great tips listing.
 */
package com.taldenix.android;

@Deprecated
public class SquareGreatTipActivity extends SquareTipActivity {

	@Override
	protected int getHeaderTextResId() {
		return R.string.text_square_great_tips;
	}

	@Override
	protected int getNoResultTextResId() {
		return R.string.content_no_tipsnearby;
	}

	@Override
	protected String getAPIURI(){
		return "discover/great_tips.json";
	}
}
