package com.ixvara.report.base;

import java.util.List;

import android.widget.BaseAdapter;

/**
 * An adapter over a list: subclasses write getView and read their rows from list.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected List<T> list;

	public MyBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
