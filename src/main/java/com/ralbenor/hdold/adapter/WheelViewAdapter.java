/*
 * Lets a wheel view get its item count and item views, an empty item view and data-set change
 * observers from any data source.
 */
package com.ralbenor.hdold.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	 int getItemsCount();   
	 
	 View getItem(int index, View convertView, ViewGroup parent);   

	 View getEmptyItem(View convertView, ViewGroup parent);
	 
	 void registerDataSetObserver(DataSetObserver observer);   
	 
	 void unregisterDataSetObserver(DataSetObserver observer);
}
