/*
 * Lays adapter items out two per table row, reusing existing rows and their cells as convert views
 * before adding rows for the remaining items, and rebuilds on every adapter change. Clicks go
 * through a wrapper listener that reports the item index as both position and id.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.taldenix.android.adapter.BaseListAdapter;

public class AdaptableTableView extends TableLayout {

	private BaseListAdapter<?> adapter;
	private MOnItemClickListener listener = new MOnItemClickListener();
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reLayout();
		}

		@Override
		public void onInvalidated() {
			reLayout();
		}
	};

	public AdaptableTableView(Context context) {
		super(context);
	}

	public AdaptableTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listener.mListener = onItemClickListener;
	}

	public void setAdapter(BaseListAdapter<?> adpater) {
		adapter = adpater;
		adpater.registerDataSetObserver(observer);
	}

	public void reLayout() {
		if (adapter != null) {
			int count = 0;
			TableRow row = null;
			// i advances only when a row is kept, and count is the next item index; with 3 items
			// and 3 rows, row 0 takes items 0 and 1, row 1 takes item 2 and drops its second cell,
			// and row 2 is removed.
			for (int i = 0; i < getChildCount();) {
				row = (TableRow) getChildAt(i);
				if (count >= adapter.getCount()) {
					// removing shifts the following rows down, so the index stays
					removeView(row);
					continue;
				}
				for (int k = 0; k < 2; k++) {
					View convertView = row.getChildAt(k);
					if (count < adapter.getCount()) {
						View view = getView(count, convertView);
						// A reused cell is not added again; only new views are inserted, at column
						// count % 2.
						if (convertView == null) {
							rowAddView(row, view, count);
						}
						count++;
					} else {
						if (convertView != null) {
							row.removeView(convertView);
						}
					}
				}
				i++;
			}

			// Each kept row consumes two items unless the items run out, so count is even whenever
			// this loop runs and its first pass always creates a row.
			for (; count < adapter.getCount(); count++) {
				if (count % 2 == 0) {
					row = new TableRow(getContext());
					TableLayout.LayoutParams lp = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
							1.0f);
					row.setLayoutParams(lp);
					// A weight sum of 2 with each cell weighted 1 gives every cell half the row
					// width, even when the last row holds a single item.
					row.setWeightSum(2);
					addView(row);
				}
				View view = getView(count, null);
				rowAddView(row, view, count);
			}
		}
	}

	private void rowAddView(TableRow row, View view, int count) {
		TableRow.LayoutParams lp = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		row.addView(view, (count % 2), lp);
	}

	private View getView(final int count, View convertView) {
		View view = adapter.getView(count, convertView, this);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClick(null, v, count, count);
			}
		});

		return view;
	}

	private class MOnItemClickListener implements AdapterView.OnItemClickListener {

		private AdapterView.OnItemClickListener mListener;

		public MOnItemClickListener() {}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mListener != null) {
				mListener.onItemClick(parent, view, position, id);
			}
		}

	}
}
