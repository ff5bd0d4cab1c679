/*
 * Base list adapter that splits row creation from binding. The framework's getView inflates a row
 * only when no recycled view is given, attaches a fresh ViewHolder to it, and forwards to the
 * subclass's four-argument getView with that holder. Because the holder caches child lookups per
 * row view, each child id is searched once per row rather than on every bind.
 */
package com.ralbenor.hdold.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Inflates itemLayoutRes() for new rows and keeps a ViewHolder in each row's tag.
 */
public abstract class ABaseAdapter extends BaseAdapter {

	protected Context context;

	public ABaseAdapter(Context context) {
		this.context = context;
	}

	public abstract int itemLayoutRes();

	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the list's layout params
			// without adding it to the list here.
			convertView = LayoutInflater.from(context).inflate(itemLayoutRes(), parent, false);
			convertView.setTag(new ViewHolder());
		}
		return getView(position, convertView, parent, (ViewHolder) convertView.getTag());
	}

	public static class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();

		/**
		 * Finds the child once, then answers it from the cache.
		 */
		public View obtainView(View convertView, int id) {
			View view = views.get(id);
			if (view == null) {
				view = convertView.findViewById(id);
				// A child that is not found is stored as null, so the next call searches for it
				// again.
				views.put(id, view);
			}
			return view;
		}
	}
}
