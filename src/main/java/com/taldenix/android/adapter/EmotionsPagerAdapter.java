/*
 * Adds a page's view to the pager when it is needed and removes it when dropped; the views come
 * from the caller's list, which this class never changes.
 */
package com.taldenix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the given views of the sticker window, one view per page.
 */
public class EmotionsPagerAdapter extends PagerAdapter {
	private List<View> views;

	public EmotionsPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		// The view itself is the page key, which isViewFromObject compares by identity.
		return views.get(position);
	}
}
