/*
 * Renders each sort option of VenueAlbumTabActivity as a pull-down menu row that shows the
 * option's text, with a check image visible only on the selected option.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.VenueAlbumTabActivity;

public class BaseSortAdapter extends BaseListAdapter<VenueAlbumTabActivity.SortMode>{
	
	private LayoutInflater layoutInflater;
	public BaseSortAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a new view is inflated only when there is none to reuse, and every
		// field below must be set again on each call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_pull_down_menu, null);
		}
		VenueAlbumTabActivity.SortMode mSortMode = list.get(position);
		TextView tv = (TextView)convertView.findViewById(R.id.tv_str);
		tv.setText(mSortMode.getTipStr());
		ImageView imgView = (ImageView)convertView.findViewById(R.id.image_sort_select);
		// Both branches set the visibility, so a recycled row that showed the mark for a selected
		// option loses it when it is bound to an unselected one.
		if(mSortMode.isSelect())
			imgView.setVisibility(View.VISIBLE);
		else
			imgView.setVisibility(View.GONE);
		return convertView;
	}
	
}
