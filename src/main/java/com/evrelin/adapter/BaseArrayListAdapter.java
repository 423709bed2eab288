/*
 * Implements the count, item and id parts of BaseAdapter over one protected list that subclasses
 * fill and read, and keeps the activity it was given for them.
 */
package com.evrelin.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses only build the views in getView.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {
	
	protected Activity m_activity;
	
	//数据列表，子类在getView中按位置读取
	protected List<T> list = new ArrayList<T>();
	
	public BaseArrayListAdapter(Activity context)
	{
		m_activity = context;
	}
	
	@Override
	public int getCount()
	{
		return list != null ? list.size() : 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		// A position outside 0..size-1 throws IndexOutOfBoundsException from the list; there is no
		// check here.
		return list.get(position);
	}
	
	/** The position is used as the id. */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
