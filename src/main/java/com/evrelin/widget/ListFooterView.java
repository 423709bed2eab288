/*
 * A list footer row that holds an inflated remark-entry layout and exposes its text field. It sets
 * list layout parameters on itself so it can be added to a ListView.
 */
package com.evrelin.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrelin.R;

public class ListFooterView extends LinearLayout{
	private Context mContext = null;
	private View mChildView = null;
	
	public ListFooterView(Context context) {
		super(context);
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		
		LayoutInflater inflater =  LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.confirm_remark_item, null);
		this.addView(view); 
		
		mChildView = view;
	}
	
	/**
	 * Each call searches the child view again; the cast requires that order_remark is an EditText.
	 */
	public EditText getRemarkView() {
		return (EditText)mChildView.findViewById(R.id.order_remark);
	}
}
