/*
 * Renders each adapter item as one cell of this row and re-renders whenever the adapter reports a
 * change; reLayout builds and indexes the cells, and their clicks reach whatever listener
 * setOnItemClickListener last gave.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableRow;

import com.taldenix.android.adapter.BaseListAdapter;

/**
 * Shows one child per adapter item, reusing the child at the same index as the convert view;
 * surplus children are removed when the count shrinks.
 */
public class AdaptableTableRow extends TableRow {

	private BaseListAdapter<?> adapter;
	/**
	 * Click handlers call this wrapper, not the caller's listener, so a listener set or replaced
	 * later applies to cells already built, and clicks with no listener set are ignored.
	 */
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

	public AdaptableTableRow(Context context) {
		super(context);
	}

	public AdaptableTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listener.mListener = onItemClickListener;
	}

	public void setAdapter(BaseListAdapter<?> adpater) {
		adapter = adpater;
		// Nothing is drawn here; the row fills only once the adapter notifies its observers or
		// reLayout is called directly.
		adpater.registerDataSetObserver(observer);
	}

	public void reLayout() {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				getView(i, getChildAt(i));
			}
			// Every index below the item count now has a child, so this only trims extras: 5
			// children and 3 items removes 2 starting at index 3, and equal counts remove none.
			removeViews(adapter.getCount(), getChildCount() - adapter.getCount());
		}
	}

	private void getView(final int count, View convertView) {

		View view = adapter.getView(count, convertView, this);
		// When a child already sat at this index, the adapter's result is not inserted; only views
		// built from a null convert view are added to the row.
		if (convertView == null) {
			addView(view, count);
		}


		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClick(null, v, count, count);
			}
		});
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
