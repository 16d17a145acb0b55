package com.taldenix.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: keeps the items in a list and answers count, item and id from it.
 * The list methods only change the items; callers call notifyDataSetChanged themselves.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> list;

	public BaseListAdapter(Context context) {
		list = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	public boolean add(T t) {
		return list.add(t);
	}

	/**
	 * The parameter hides the field; this.list is the adapter's own.
	 */
	public boolean addAll(List<? extends T> list) {
		return this.list.addAll(list);
	}

	public T set(int position, T t) {
		return list.set(position, t);
	}

	public T remove(int position) {
		return list.remove(position);
	}

	public void clear() {
		list.clear();
	}
}
