package com.evrelin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evrelin.R;

/**
 * ImageView whose drawing is clipped to a rounded rectangle of cornerradius pixels; 0 draws as a
 * plain ImageView.
 */
public class RoundCornerImageView extends ImageView {
	
	/** Corner radius in pixels, read from the cornersize attribute when built from XML. */
	public float cornerradius = 0;
	
	private final Path m_clippath = new Path();
	private final RectF m_cliprect = new RectF();
	
	public RoundCornerImageView(Context context)
	{
		super(context);
	}
	
	public RoundCornerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
		TypedValue value = a.peekValue(R.styleable.RoundCornerImageView_cornersize);
		if(value != null)
		{
			// A dimension ("6dp") is converted to pixels; a plain number is taken as pixels.
			if(value.type == TypedValue.TYPE_DIMENSION)
			{
				cornerradius = a.getDimension(R.styleable.RoundCornerImageView_cornersize, 0);
			}
			else
			{
				cornerradius = a.getFloat(R.styleable.RoundCornerImageView_cornersize, 0);
			}
		}
		a.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(cornerradius <= 0)
		{
			super.onDraw(canvas);
			return;
		}
		m_cliprect.set(0, 0, getWidth(), getHeight());
		m_clippath.reset();
		m_clippath.addRoundRect(m_cliprect, cornerradius, cornerradius, Path.Direction.CW);
		int savecount = canvas.save();
		canvas.clipPath(m_clippath);
		super.onDraw(canvas);
		canvas.restoreToCount(savecount);
	}
}
