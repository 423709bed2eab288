/*
 * A banner of ad images shown in a Gallery, hidden until the first image is added and hidden again
 * by its close button or by clear. Images are added through AddAdvImage, which builds one
 * ImageView per ad in m_ImageViewList and stores its id and name at the same index in infos. While
 * the view is attached to a window, a Runnable moves the selection every 6 seconds, back and forth
 * between the ends. It skips the move while PageTouchListener reports a finger down. A tap on a
 * page looks up the ItemInfo at that position and passes its id and name to the registered
 * AdvertiseClickListener.
 */
package com.evrelin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrelin.R;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseView extends LinearLayout implements AdapterView.OnItemClickListener{


	private Context mContext = null;
	private Gallery gallery;
	/**
	 * Image height in pixels; SetUpAdvertiseImageUI replaces it with a quarter of the screen
	 * width, so 100 stays only if the layout has no gallery.
	 */
	private int madviewheight=100;

	private PageTouchListener mpagetouchlistener = new PageTouchListener();


	private AdvertiseSubViewAdapter m_adaptor = null;

	private Handler handler = new Handler();
	/**
	 * Scroll direction for runable: 1 moves forward and -1 moves back; runable flips it at either
	 * end.
	 */
	private int direction =1;
	private View layoutroot=null;
	/**
	 * Only the close button sets this and nothing here resets it; AddAdvImage shows the banner
	 * again whenever images exist, so callers must check it themselves.
	 */
	public boolean m_userclosed=false;
	/**
	 * Kept parallel with infos: index i of each list describes the same ad, which is how
	 * onItemClick maps a Gallery position to its id and name.
	 */
	ArrayList<ImageView> m_ImageViewList = new ArrayList<ImageView>();
	List<ItemInfo> infos = new ArrayList<ItemInfo>();
	public AdvertiseView(Activity context ) {
		super(context);
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater =  LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.addvertiseview, null);
		this.addView(view); 

		// The layout must be added first so findViewById can find the gallery; this call creates
		// m_adaptor, which AddAdvImage and clear rely on.
		SetUpAdvertiseImageUI(context);
		layoutroot= findViewById(R.id.ll_root); 
		layoutroot.setVisibility(View.GONE);//默认隐藏自己，等到有广告图片时再显示
		Button closebt =  (Button) findViewById(R.id.bt_close); //关闭按钮
		closebt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutroot.setVisibility(View.GONE);//如果用户关闭了广告，就隐藏自己
				m_userclosed=true;
			}
		});


		gallery.setOnItemClickListener(this);
	}

	/**
	 * Returns the new image's position, for example 2 for the third image, or -1 for a null
	 * bitmap; the first successful add makes the banner visible.
	 */
	public int  AddAdvImage(Bitmap bmpimg ,long sid,String sname){
		if(bmpimg!=null)
		{
			int result=m_adaptor.AddAdvImage(bmpimg, sid,sname);
			if(m_adaptor.getCount()>0 )layoutroot.setVisibility(View.VISIBLE);
			return result;
		}
		return -1;
	}


	void SetUpAdvertiseImageUI(Activity context){
		// 根据屏幕宽度确定广告图片高度
		gallery =  (Gallery) findViewById(R.id.imggallery); 
		if(gallery!=null)
		{
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;

			// For example, a 1080-pixel-wide screen gives 270-pixel-high images, a 4:1 banner.
			madviewheight=(int) (screenW/4.0F);
			m_adaptor = new AdvertiseSubViewAdapter(context,madviewheight);
			// 为gallery指定图片源
			gallery.setAdapter(m_adaptor);

			// The listener only records whether a finger is down and returns false, so the Gallery
			// still handles scrolling and flinging itself.
			gallery.setOnTouchListener(mpagetouchlistener);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			gallery.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The matching removeCallbacks on detach stops the self-reposting runnable once the view
		// leaves the window.
		handler.postDelayed(runable, 6000);//6秒自动滚动一次
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runable);
		super.onDetachedFromWindow();
	}

	/**
	 * Runs every 6000 ms from the time the view enters a window and reposts itself, even while
	 * paused or empty, until the view leaves the window. It bounces rather than wraps: with 3
	 * pages, going forward from page 2 selects page 1 and flips direction to -1; going back from
	 * page 0 selects page 1 and flips to 1.
	 */
	private Runnable runable = new Runnable() {
		public void run() {
			if(mpagetouchlistener.intouchmode==false)//正处于手动滑动状态下 就不自动滚动了，免得跳来跳去
			{
				// The selected id equals the position, because the adapter's getItemId returns the
				// position.
				long currpage = gallery.getSelectedItemId();
				int totalpage = gallery.getCount();
				if (totalpage > 0) {
					long destpage = currpage;
					if (direction == 1) {
						destpage=currpage + 1;
						if (currpage >= totalpage - 1) {
							// With a single page, currpage 0 gives destpage -1, which the clamp
							// below pulls back to 0.
							destpage = totalpage - 1 - 1;
							direction = -1;
						}
					} else {
						destpage = currpage - 1;
						if (currpage <= 0) {
							direction = 1;
							destpage=1;
						}
					}
					if (destpage < 0)
						destpage = 0;
					if (destpage > totalpage - 1)
						destpage = totalpage - 1;
					gallery.setSelection((int) destpage,true);
				}
			}
			// Reposted on every run, including when paused or empty, so scrolling resumes as soon
			// as images arrive or the finger lifts.
			handler.postDelayed(this, 6000);
		}
	};

	public interface AdvertiseClickListener{
		public void OnClickAdvertise(long sid,String sname);
	}
	AdvertiseClickListener m_advclicklistener=null;
	public void SetAdvertiseClickListener(AdvertiseClickListener advclicklistener){
		m_advclicklistener=advclicklistener;
	}

	/**
	 * Resets the touch flag so auto-scrolling is not left paused after the images go; m_userclosed
	 * keeps its value.
	 */
	public void clear(){
		if(m_adaptor!=null)m_adaptor.Clear();
		if(mpagetouchlistener!=null)
			mpagetouchlistener.intouchmode=false;
		layoutroot.setVisibility(View.GONE);
	}
	/**
	 * Serves the prebuilt ImageViews instead of recycling convertView, and reports each item and
	 * its id as its position.
	 */
	public class AdvertiseSubViewAdapter extends BaseAdapter {
		private int mviewheight;
		private Context myContext;
		public AdvertiseSubViewAdapter(Context context,int h) {
			myContext = context;
			mviewheight=h;
		}

		@Override
		public int getCount() {
			// 获得图片数量
			return m_ImageViewList.size();
		}

		@Override
		public Object getItem(int position) {
			// 获得当前选项
			return (position);
		}

		@Override
		public long getItemId(int position) {
			// 获得当前选项的ID
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgview =null;

			// A position outside the list yields null rather than an exception.
			if(position >=0 && position <m_ImageViewList.size() )
			{
				imgview = m_ImageViewList.get(position);
			}
			return imgview;
		}
		
		//清除所有
		public void Clear(){
			m_ImageViewList.clear();
			infos.clear();
			this.notifyDataSetChanged();
		}
		
		public int AddAdvImage(Bitmap bitmap,long sid,String sname){
			int idx =-1;
			if(bitmap!=null)
			{
				// Every image is sized to full width by the computed height and stretched with
				// FIT_XY; a corner radius of 0 leaves its corners square.
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams( Gallery.LayoutParams.FILL_PARENT,mviewheight);
				ImageView imgview = new RoundCornerImageView(myContext);
				((RoundCornerImageView)imgview).cornerradius=0;
				imgview.setLayoutParams(layoutParams);
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				imgview.setImageBitmap(bitmap);
				m_ImageViewList.add(imgview);
				infos.add(new ItemInfo(sid, sname));
				this.notifyDataSetChanged();
				idx=m_ImageViewList.size()-1;
			}
			return idx;
		}

		/**
		 * Unlike the outer AddAdvImage, this overload and the resource-id one return nothing and
		 * leave the banner's visibility unchanged.
		 */
		public void AddAdvImage(Drawable drawable,long sid,String sname){
			if(drawable!=null)
			{
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams( Gallery.LayoutParams.FILL_PARENT,mviewheight);
				ImageView imgview = new RoundCornerImageView(myContext);
				((RoundCornerImageView)imgview).cornerradius=0;
				imgview.setLayoutParams(layoutParams);
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				imgview.setImageDrawable(drawable);
				m_ImageViewList.add(imgview);
				infos.add(new ItemInfo(sid, sname));
				this.notifyDataSetChanged();
			}
		}

		public void AddAdvImage(int resoucid,long sid,String sname){ //增加一张图片，使用该图片的资源ID
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams( Gallery.LayoutParams.FILL_PARENT,mviewheight);
			ImageView imgview = new RoundCornerImageView(myContext);
			((RoundCornerImageView)imgview).cornerradius=0;
			imgview.setLayoutParams(layoutParams);
			imgview.setScaleType(ImageView.ScaleType.FIT_XY);
			imgview.setImageResource(resoucid);
			m_ImageViewList.add(imgview);
			infos.add(new ItemInfo(sid, sname));
			this.notifyDataSetChanged();
		}



	}


	/**
	 * Static, so it keeps no reference to the banner; runable reads intouchmode to pause
	 * auto-scrolling.
	 */
	private static class PageTouchListener implements OnTouchListener {
		public boolean intouchmode=false; 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				intouchmode = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				intouchmode = false;
				break;
			default:
				break;
			}
			return false;
		}

	}


	/**
	 * Id and name of one ad, handed unchanged to OnClickAdvertise.
	 */
	public static class ItemInfo {
		public long sid;
		public String sname;
		public ItemInfo(long id,String name) {
			sid=id;sname=name;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		if(m_advclicklistener!=null)
		{
			int index =  position;
			// The bounds check guards against a click position that does not match an entry in
			// infos.
			if(index>=0 && index<infos.size() )
			{
				ItemInfo advinfo = infos.get(index);
				if(advinfo!=null)
				{
					m_advclicklistener.OnClickAdvertise(advinfo.sid,advinfo.sname);
				}
			}
		}

	}

}
