/*
 * Base adapter for WheelView text items. getItem and getEmptyItem both go through one helper,
 * which inflates itemResource when no view is passed and sets the text of the itemTextResource
 * child to getItemText(index), or to an empty string for blank slots. Subclasses supply only the
 * item count and the text.
 */
package com.ralbenor.hdold.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items inflated from itemResource, with getItemText(index) put into the item text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected int itemResource;
	protected int itemTextResource;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/**
	 * Applies only to items built after the change.
	 */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemTextResource() {
		return itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return textItem(convertView, parent, getItemText(index));
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// WheelView asks for these for slots that fall before the first item or after the last
		// one.
		return textItem(convertView, parent, "");
	}

	private View textItem(View convertView, ViewGroup parent, CharSequence text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		((TextView) convertView.findViewById(itemTextResource)).setText(text);
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
