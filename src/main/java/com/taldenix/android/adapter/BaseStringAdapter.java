package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenix.android.R;

/**
 * Adapter for a pull-down menu of plain strings: each row of the pull-down menu layout shows one
 * string.
 */
public class BaseStringAdapter extends BaseListAdapter<String> {

	private LayoutInflater layoutInflater;

	public BaseStringAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept as it is; only its text is set again below.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_pull_down_menu, null);
		}
		// The row layout must contain tv_str.
		TextView tv = (TextView) convertView.findViewById(R.id.tv_str);
		tv.setText(list.get(position));
		return convertView;
	}

}
