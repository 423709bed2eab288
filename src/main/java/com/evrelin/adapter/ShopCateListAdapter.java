/*
 * A list adapter that shows each ShopCateVO as a plain TextView holding its category name, and
 * keeps the item's id and name in a holder attached to the view as its tag.
 */
package com.evrelin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelin.entity.ShopCateVO;

public class ShopCateListAdapter extends BaseArrayListAdapter<ShopCateVO>{

	private Activity context=null;
	
	public ShopCateListAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval=convertView;
		ShopCateViewHolder holder=null;		
		ShopCateVO cate=list.get(position);
		// A new TextView and holder are created only when there is no recycled view; a recycled
		// view must have come from this adapter, because its tag is cast straight to
		// ShopCateViewHolder.
		if(convertView==null){			
			retval=new TextView(context);
			holder = new ShopCateViewHolder();
			retval.setTag(holder);			
		}else{
			holder=(ShopCateViewHolder)retval.getTag();
		}
		((TextView)retval).setText(cate.cateName);
		
		// The holder is refreshed on every call, so a recycled view never keeps the id of the item
		// it showed before.
		holder.id=cate.id;
		holder.cateName=cate.cateName;
		
		
		return retval;
	}

	class ShopCateViewHolder{
		Long id;
		String cateName;
	}
	
}
