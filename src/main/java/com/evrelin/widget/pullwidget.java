/*
 * Implements a vertical container that stacks a header, a ListView and a footer, so that dragging
 * past the top or bottom of the list pulls a hidden indicator into view and releasing it far
 * enough asks a listener to refresh or load more. dispatchTouchEvent turns raw Y movement into
 * deltas and hands them to OnTouchDown or OnTouchUp, which either forward the event to the list or
 * shift the widget's own scroll offset. UpdateIndicatorState maps that offset to header and footer
 * states and arrow UI. On release, BounceBack starts a Scroller that computeScroll advances, and
 * touches are ignored until it ends. After OnRefresh or OnLoadMore, FinishLoading must be called,
 * because an IN_REFRESH state freezes all indicator changes.
 */
package com.evrelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.evrelin.R;

/**
 * 
 * 下拉刷新上拉更多ListView控件<br>
 * 默认为下拉刷新上拉更多都支持，可通过setUseHeader和setUseFooter控制支持状态<br>
 * 一般应用方式:<br>
 * 1.声明控件 <com.evrelin.widget.pullwidget android:id="@+id/home_pullwidget"
 * android:layout_width="fill_parent" android:layout_height="fill_parent"/><br>
 * 2.控件实例化 m_pullwidget = (pullwidget)findViewById(R.id.home_pullwidget);<br>
 * 3.设置监听器 m_pullwidget.SetPullListener(this);<br>
 * 4.设置listview内容适配器 m_pullwidget.getListView().setAdapter(myadapter);<br>
 * 5.处理刷新和更多事件，准备结束后调用FinishLoading<br>
 * 
 */
public class pullwidget extends LinearLayout implements
		AbsListView.OnScrollListener{
	/**
	 * Callbacks fired on release: OnRefresh when the header is armed, OnLoadMore when the footer
	 * is armed; the receiver ends the load with FinishLoading.
	 */
	public static interface PullWidgetListener{
		public void OnRefresh();
		public void OnLoadMore();
	}
	 
	/**
	 * REACH_END is only ever set on the footer, by setReachEnd.
	 */
	enum IndicatorState{
		PULL_TO_REFRESH,
		RELEASE_TO_REFRESH,
		IN_REFRESH,
		REACH_END
	};
	
	/**
	 * Views looked up by id inside an inflated header or footer layout, so both layouts need these
	 * ids, plus that indicator's current state.
	 */
	class IndicatorInformation
	{		
  		public IndicatorInformation(View indicatorview)
		{
  			m_imgarrow = (ImageView)indicatorview.findViewById(R.id.pullwidget_arrow);
  			m_hinttextview = (TextView)indicatorview.findViewById(R.id.pullwidget_hint_textview);
  			m_timetextview = (TextView)indicatorview.findViewById(R.id.pullwidget_time);
  			m_progressbar = (ProgressBar)indicatorview.findViewById(R.id.pullwidget_progressbar);
		}
		ImageView m_imgarrow;
		TextView m_hinttextview;
		TextView m_timetextview;
		ProgressBar m_progressbar;
		pullwidget.IndicatorState m_State = IndicatorState.PULL_TO_REFRESH;
		/**
		 * Dead zone in pixels past the edge before the state flips to release; between the two
		 * thresholds the previous state is kept so the arrow does not flicker.
		 */
		float m_transferbuff = 4.0f;
	};
	
	private ListView m_listview;
	
	private LinearLayout m_headerview;
	private LinearLayout m_footerview;
	private IndicatorInformation m_headerinfo;
	private IndicatorInformation m_footerinfo;
	private int m_headerviewheight;
	private int m_footerviewheight;
	private RotateAnimation m_flipAnimation;
	private RotateAnimation m_reverseFlipAnimation;
	private Scroller m_Scroller;
	private PullWidgetListener m_pulllistener;
	/**
	 * -1 means no touch has been seen yet.
	 */
	private float m_last_touch_ypos = -1.0f;
	/**
	 * With the base length of 250, a bounce takes 1.6 ms per pixel travelled.
	 */
	private int ANIMDURATION = 400;
	private int m_bouncebaselen = 250;
	private boolean m_listreachtop= false;
	private boolean m_listreachbottom = false;
	/**
	 * Set by BounceBack and cleared by computeScroll when the Scroller ends; while true every
	 * touch is swallowed.
	 */
	private boolean m_inbounce = false;
	/**
	 * Pixels moved in each direction since the last ACTION_DOWN, used to let small jitter pass to
	 * the list.
	 */
	private int m_accupdistafterdown = 0;
	private int m_accdowndistafterdown = 0;
	/**
	 * Drag resistance: an 18-pixel finger move shifts the offset by 10 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Widget's own vertical scroll: header height is rest, 0 shows the whole header, negative is
	 * overpull, header plus footer height shows the whole footer.
	 */
	private int m_scrolloffset;
	private boolean m_useheader;
	private boolean m_usefooter;
	
	
	public pullwidget(Context context) {
		super(context);
		m_useheader = true;
		m_usefooter = true;		
		initView(context);
	}
 
	public pullwidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_useheader = true;
		m_usefooter = true;		
		initView(context);
	}
  

	final int ROTATE_ARROW_ANIMATION_DURATION = 300;
	void initView(Context context)
	{
 		m_headerview = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.pullwidgetheader, null);
 		// Zero specs mean unspecified, so the measured height is the layout's natural height;
 		// onLayout uses it and ignores the 0 height in the params.
 		m_headerview.measure(0,0);
		m_headerviewheight = m_headerview.getMeasuredHeight();
		LinearLayout.LayoutParams lpheader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		addView(m_headerview, lpheader); 

		m_listview = new ListView(context);
		m_listview.setId(R.id.lv);
		LinearLayout.LayoutParams lplist = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		addView(m_listview, lplist);  
		m_listview.setOnScrollListener(this);
		m_listview.setVerticalFadingEdgeEnabled(false);
		m_listview.setCacheColorHint(0);
		m_listview.setDivider(getResources().getDrawable(R.drawable.divider));

		m_footerview = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.pullwidgetfooter, null);
 		m_footerview.measure(0,0);
		m_footerviewheight = m_footerview.getMeasuredHeight();
		LinearLayout.LayoutParams lpfooter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		addView(m_footerview, lpfooter);		
		
		m_Scroller = new Scroller(context, new DecelerateInterpolator());

		// Shared by the header and footer arrows: the flip turns to -180 for release, the reverse
		// turns back to 0; fill-after keeps the end angle.
		m_flipAnimation = new RotateAnimation(0, -180,
				   RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				   RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		m_flipAnimation.setInterpolator(new LinearInterpolator());
		m_flipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
		m_flipAnimation.setFillAfter(true);
		
		m_reverseFlipAnimation = new RotateAnimation(-180, 0,
																		RotateAnimation.RELATIVE_TO_SELF, 0.5f,
																		RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		m_reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		m_reverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
		m_reverseFlipAnimation.setFillAfter(true);
		
		m_headerinfo = new IndicatorInformation(m_headerview);
		m_footerinfo = new IndicatorInformation(m_footerview);
		
		// Starts scrolled by the header height so the header sits just above the visible area.
		m_scrolloffset = m_headerviewheight;
	}
	
	public ListView getListView()
	{
		return m_listview;
	}
	
	public boolean onTouchEvent(MotionEvent event) {		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{		
		int headerheight = m_headerviewheight;
		// The list takes the widget's full height, so header and footer lie outside the visible
		// area until the offset moves.
		int listheight = b - t;
		int footerheight = m_footerviewheight;
 		m_headerview.layout(0, 0, r - l, headerheight);
 		m_listview.layout(0, headerheight, r - l, headerheight+listheight);
 		m_footerview.layout(0, headerheight+listheight, r - l, headerheight+listheight+footerheight);
		
		// Reapplies the offset after every layout so a relayout keeps the current pull position.
		scrollTo(0, m_scrolloffset);
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		if (m_inbounce)
			return true;  
		// Seeds the last position so the first delta of a stream is 0.
		if (m_last_touch_ypos == -1.0f)
			m_last_touch_ypos = ev.getRawY();
		int action = ev.getAction();		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				m_last_touch_ypos = ev.getRawY();
				m_accupdistafterdown = 0;
				m_accdowndistafterdown = 0;
				// The down is still forwarded so the list can track taps and its own scrolling.
				super.dispatchTouchEvent(ev);
				break;				
			case MotionEvent.ACTION_UP:
				// A release during an active load starts nothing, so the listener is not called
				// twice.
				if (m_headerinfo.m_State != IndicatorState.IN_REFRESH && m_footerinfo.m_State != IndicatorState.IN_REFRESH)
				{
					// The header is checked first, so one release fires at most one callback; a
					// disabled header or footer can arm but never fires.
					if (m_headerinfo.m_State == IndicatorState.RELEASE_TO_REFRESH && m_useheader)
					{
						m_headerinfo.m_State = IndicatorState.IN_REFRESH;
						m_headerinfo.m_hinttextview.setText(R.string.pullwidget_header_hint_loading);
						m_headerinfo.m_imgarrow.clearAnimation();
						m_headerinfo.m_imgarrow.setVisibility(View.INVISIBLE);
						m_headerinfo.m_progressbar.setVisibility(View.VISIBLE);
						if (m_pulllistener != null)
						{
							m_pulllistener.OnRefresh();
						}
						
					}
					else if (m_footerinfo.m_State == IndicatorState.RELEASE_TO_REFRESH && m_usefooter)
					{
						{
							m_footerinfo.m_State = IndicatorState.IN_REFRESH;
							m_footerinfo.m_hinttextview.setText(R.string.pullwidget_footer_hint_loading);
							m_footerinfo.m_imgarrow.clearAnimation();
							m_footerinfo.m_imgarrow.setVisibility(View.INVISIBLE);
							m_footerinfo.m_progressbar.setVisibility(View.VISIBLE);
								
							if (m_pulllistener != null)
							{
								m_pulllistener.OnLoadMore();
							}
							
						}
					}
				}
				
				// Runs after the state change so an IN_REFRESH target holds the indicator open;
				// otherwise the offset returns to rest.
				BounceBack();
				super.dispatchTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
					
				float deltay;
				// Positive when the finger moves down the screen: from 300 to 310 gives 10,
				// handled by OnTouchDown.
				deltay = ev.getRawY() -m_last_touch_ypos;
				m_last_touch_ypos = ev.getRawY();
				if (deltay > 0)
					OnTouchDown(deltay, ev);
				else
					OnTouchUp(deltay, ev);
					
				break;
			case MotionEvent.ACTION_CANCEL:
				// A taken-away gesture starts no refresh, but the widget still returns to rest.
				BounceBack();
				super.dispatchTouchEvent(ev);
				break;
			default:   
				super.dispatchTouchEvent(ev);
				break;
			} 
		// Always consumed so the rest of the gesture keeps coming here.
		return true;
	}  
	public boolean onInterceptTouchEvent (MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}
	
	void OnTouchUp(float deltay, MotionEvent ev)
	{
		// Until more than 8 pixels have built up since the down, moves go to the list, so a
		// slightly shaky tap still reaches an item.
		if (m_accupdistafterdown <= 8)
		{
			m_accupdistafterdown += (int)Math.abs(deltay);
			super.dispatchTouchEvent(ev);
		}
		else
		{ 
			int currscrolly = m_scrolloffset;
			boolean move = false;
			int boundoffset;
			// While the header is loading, the upward drag may only close it down to 0, leaving it
			// shown.
			if (m_headerinfo.m_State == IndicatorState.IN_REFRESH)
				boundoffset = 0;
			else
				boundoffset = m_headerviewheight;

			// A revealed header is retracted first: with header 60, offset 20 and delta -36, the
			// offset becomes 40; the clamp stops one move from crossing into the footer.
			if (currscrolly < boundoffset)
			{
				currscrolly -= (int)(deltay/OFFSET_RADIO);
				move = true;
				if (currscrolly > boundoffset)
					currscrolly = boundoffset;
			}
			else
			{
				// At the bound, the footer can only be pulled once the list reports it is at its
				// bottom; otherwise the list scrolls.
				if (m_listreachbottom)
				{
					currscrolly -= (int)(deltay/OFFSET_RADIO);
					move = true;
				}
			}
			
			if (move)
			{
				if (m_scrolloffset != currscrolly)
				{
					m_scrolloffset = currscrolly;
					scrollTo(0, m_scrolloffset);;
				}
			}
			else
			{
				super.dispatchTouchEvent(ev);
				return;
			}
			UpdateIndicatorState();
			
			// Once the widget itself moved, the list gets a cancel so it drops its own scroll
			// tracking for this gesture.
			MotionEvent motionevent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0); 
			m_listview.onTouchEvent(motionevent);
		}
	}
	
	void OnTouchDown(float deltay, MotionEvent ev)
	{
		if (m_accdowndistafterdown <= 8)
		{
			m_accdowndistafterdown += (int)Math.abs(deltay);
			super.dispatchTouchEvent(ev);
		}
		else
		{
			int currscrolly = m_scrolloffset;
			boolean move = false;
			int boundoffset;

			// While the footer is loading, the downward drag may only close it down to header plus
			// footer height, leaving it shown.
			if (m_footerinfo.m_State == IndicatorState.IN_REFRESH)
				boundoffset = m_headerviewheight + m_footerviewheight;
			else
				boundoffset = m_headerviewheight;
			
			// Mirror of OnTouchUp: a revealed footer is pushed back before the header can be
			// pulled, clamped at the bound.
			if (currscrolly > boundoffset)
			{
				currscrolly -= (int)(deltay/OFFSET_RADIO);
				move = true;
				if (currscrolly < boundoffset)
					currscrolly = boundoffset;
			}
			else
			{
				if (m_listreachtop)
				{
					currscrolly -= (int)(deltay/OFFSET_RADIO);
					move = true;
				}
			}
	
			if (move)
			{
				if (m_scrolloffset != currscrolly)
				{
					m_scrolloffset = currscrolly;
					scrollTo(0, m_scrolloffset);;
				}
			}
			else
			{
				super.dispatchTouchEvent(ev);
				return;
			}
			UpdateIndicatorState();
			
			MotionEvent motionevent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0); 
			m_listview.onTouchEvent(motionevent);
		}
	}
	void UpdateIndicatorState()
	{		
		// Nothing moves between states while either indicator is loading; FinishLoading or
		// ResetState clears that.
		if (m_headerinfo.m_State == IndicatorState.IN_REFRESH || m_footerinfo.m_State == IndicatorState.IN_REFRESH)
			return;
		
		IndicatorState deststate;
		int scrolly = m_scrolloffset;		
		deststate = m_headerinfo.m_State;
		// With header 60: offset 10 gives pull, -2 keeps the previous state, -5 gives release.
		if (scrolly <= m_headerviewheight)//show the header
		{
			if (scrolly >= 0)
				deststate = IndicatorState.PULL_TO_REFRESH;
			else if (scrolly <= -m_headerinfo.m_transferbuff)
				deststate = IndicatorState.RELEASE_TO_REFRESH;
			UpdateHeaderUI(m_headerinfo.m_State, deststate);
		}
		m_headerinfo.m_State = deststate;
		
		// Expects an adapter on the list; when it holds no items besides header and footer views,
		// the footer state is left unchanged.
		int listcount = m_listview.getAdapter().getCount() ;
		int headercount = m_listview.getHeaderViewsCount() ;
		int footercount = m_listview.getFooterViewsCount() ;
		if (listcount-(headercount+footercount)<=0)
			return;
		
		deststate = m_footerinfo.m_State;
		// A footer in REACH_END is never rearmed by dragging.
		if (scrolly >= m_headerviewheight && deststate != IndicatorState.REACH_END) //show the footer
		{
			int pullbound = m_headerviewheight + m_footerviewheight;
			// With header 60 and footer 50 the bound is 110: offset 110 gives pull, 112 keeps the
			// previous state, 114 gives release.
			if (scrolly <= pullbound)
				deststate = IndicatorState.PULL_TO_REFRESH;
			else if (scrolly >= pullbound + m_footerinfo.m_transferbuff)
				deststate = IndicatorState.RELEASE_TO_REFRESH;
			UpdateFooterUI(m_footerinfo.m_State, deststate);
		}
		m_footerinfo.m_State = deststate;
	}
	
	void UpdateHeaderUI(IndicatorState oldstate, IndicatorState newstate)
	{
		// Only pull and release transitions touch the views; loading views are set by the release
		// handler and LaunchRefresh.
		if (oldstate == newstate || newstate == IndicatorState.IN_REFRESH || oldstate == IndicatorState.IN_REFRESH)
			return;

		m_headerinfo.m_imgarrow.setVisibility(View.VISIBLE);
		m_headerinfo.m_progressbar.setVisibility(View.INVISIBLE);
		// Clearing first lets the new rotation start cleanly from its own start angle.
		m_headerinfo.m_imgarrow.clearAnimation();
		switch(newstate)
		{
			case PULL_TO_REFRESH:
				m_headerinfo.m_imgarrow.startAnimation(m_reverseFlipAnimation);	
				m_headerinfo.m_hinttextview.setText(R.string.pullwidget_header_hint_normal);
				break;
			case RELEASE_TO_REFRESH:
				m_headerinfo.m_imgarrow.startAnimation(m_flipAnimation);
				m_headerinfo.m_hinttextview.setText(R.string.pullwidget_header_hint_ready);
				break;						
		}
	}
	
	void UpdateFooterUI(IndicatorState oldstate, IndicatorState newstate)
	{
		// Same rules as the header, applied to the footer views and hint texts.
		if (oldstate == newstate || newstate == IndicatorState.IN_REFRESH || oldstate == IndicatorState.IN_REFRESH)
			return;
		
		m_footerinfo.m_imgarrow.setVisibility(View.VISIBLE);
		m_footerinfo.m_progressbar.setVisibility(View.INVISIBLE);
		m_footerinfo.m_imgarrow.clearAnimation();
		switch(newstate)
		{
			case PULL_TO_REFRESH:
				m_footerinfo.m_imgarrow.startAnimation(m_reverseFlipAnimation);	
				m_footerinfo.m_hinttextview.setText(R.string.pullwidget_footer_hint_normal);
				break;
			case RELEASE_TO_REFRESH:
				m_footerinfo.m_imgarrow.startAnimation(m_flipAnimation);
				m_footerinfo.m_hinttextview.setText(R.string.pullwidget_footer_hint_ready);
				break;						
		}
	}
	
	void BounceBack()
	{
		int startscroll = m_scrolloffset;
		int destscroll;
		int distance;
		int animduration;
		
		// Rest hides both indicators; a loading indicator is held fully open instead.
		destscroll = m_headerviewheight;
		if (m_headerinfo.m_State == IndicatorState.IN_REFRESH)
			destscroll = 0;	
		else if (m_footerinfo.m_State == IndicatorState.IN_REFRESH)
			destscroll = m_headerviewheight + m_footerviewheight;

		distance = destscroll - startscroll;
		// Duration scales with distance: moving from -40 back to a rest of 60 is 100 pixels,
		// giving 160 ms; zero distance gives zero duration.
		animduration = Math.abs((int) ((float) distance * ANIMDURATION / m_bouncebaselen));
		m_Scroller.startScroll(0, startscroll, 0, distance, animduration);
		postInvalidate();
		m_inbounce = true;
	}
	  
	public void computeScroll() {
		super.computeScroll();
		// Returns false once the scroll is over, which clears m_inbounce and lets touches through
		// again.
		if (m_Scroller.computeScrollOffset())
		{
			m_scrolloffset = m_Scroller.getCurrY();
			scrollTo(0, m_scrolloffset);
			postInvalidate();
		}
		else
			m_inbounce = false;
	}
	 
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		m_listreachtop = false;
		m_listreachbottom = false;
		// An empty list counts as both top and bottom, so either indicator can be pulled.
		if (totalItemCount == 0) {
			m_listreachtop = true;
			m_listreachbottom = true;
			return;
		}
		if (firstVisibleItem <= 0) {
			View firstitem = m_listview.getChildAt(0);
			if (firstitem != null)
				m_listreachtop = firstitem.getTop() >= 0;
		}

		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// Child indexes count visible rows only, so this is the last visible row.
			View lastitem = m_listview.getChildAt(visibleItemCount - 1);
			if (lastitem != null) {
				int bottom = lastitem.getBottom();
				int listheight = m_listview.getHeight();
				if (bottom <= listheight)
					m_listreachbottom = true;
			}
		}
	}
	  
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	void ResetState()
	{
		// Also clears REACH_END, so setReachEnd has to be called after FinishLoading to stick.
		m_headerinfo.m_State = IndicatorState.PULL_TO_REFRESH;
		m_headerinfo.m_hinttextview.setText(R.string.pullwidget_header_hint_normal);
		m_headerinfo.m_imgarrow.clearAnimation();
		m_headerinfo.m_imgarrow.setVisibility(View.VISIBLE);
		m_headerinfo.m_progressbar.setVisibility(View.INVISIBLE);
		
		m_footerinfo.m_State = IndicatorState.PULL_TO_REFRESH;
		m_footerinfo.m_hinttextview.setText(R.string.pullwidget_footer_hint_normal);
		m_footerinfo.m_imgarrow.clearAnimation();
		m_footerinfo.m_imgarrow.setVisibility(View.VISIBLE);
		m_footerinfo.m_progressbar.setVisibility(View.INVISIBLE);		
	}
	
	/**
	 * Starts a refresh without a gesture: the header is shown even when disabled, the offset
	 * animates to 0, then OnRefresh fires.
	 */
	public void LaunchRefresh()
	{
		ResetState();
		m_headerinfo.m_State = IndicatorState.IN_REFRESH;
		m_headerinfo.m_hinttextview.setText(R.string.pullwidget_header_hint_loading);
		m_headerinfo.m_imgarrow.setVisibility(View.INVISIBLE);
		m_headerinfo.m_progressbar.setVisibility(View.VISIBLE);
		if (!m_useheader)
			m_headerview.setVisibility(View.VISIBLE);
		BounceBack();
		
		if (m_pulllistener != null)
			m_pulllistener.OnRefresh();
	}
	/**
	 * Returns both indicators to pull, animates back to rest and hides any disabled indicator that
	 * LaunchRefresh showed.
	 */
	public void FinishLoading()
	{
		ResetState();
		BounceBack();
		if (!m_useheader)
			m_headerview.setVisibility(View.INVISIBLE);		
		if (!m_usefooter)
			m_footerview.setVisibility(View.INVISIBLE);		
	}
	/**
	 * Marks the footer as exhausted; UpdateIndicatorState then leaves it alone until ResetState.
	 */
	public void setReachEnd()
	{
		m_footerinfo.m_State = IndicatorState.REACH_END;
		m_footerinfo.m_imgarrow.setVisibility(View.INVISIBLE);
		m_footerinfo.m_hinttextview.setText(R.string.pullwidget_footer_reach_end);	
	}
	
	public void SetPullListener(PullWidgetListener pulllistener)
	{
		m_pulllistener = pulllistener;
	}
	
	/**
	 * Changes only visibility and whether a release fires; a hidden header can still be dragged
	 * into view as blank space.
	 */
	public void setUseHeader(boolean useheader)
	{
		m_useheader = useheader;
		if (m_useheader)
			m_headerview.setVisibility(View.VISIBLE);
		else
			m_headerview.setVisibility(View.INVISIBLE);
	}
	public void setUseFooter(boolean usefooter) 
	{
		m_usefooter = usefooter;
		if (m_usefooter)
			m_footerview.setVisibility(View.VISIBLE);
		else
			m_footerview.setVisibility(View.INVISIBLE);
	}
}
