/*
 * An ImageView that clips its drawing to a rounded rectangle; cornerradius is read again on every
 * draw.
 */
package com.evrelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView whose drawing is clipped to a rounded rectangle of cornerradius pixels; 0 draws as a
 * plain ImageView.
 */
public class RoundCornerImageView extends ImageView {
	
	/** Corner radius in pixels. */
	public float cornerradius = 0;
	
	private final Path m_clippath = new Path();
	private final RectF m_cliprect = new RectF();
	
	public RoundCornerImageView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(cornerradius <= 0)
		{
			super.onDraw(canvas);
			return;
		}
		// Rebuilt from the current size on each draw, so a resize is handled, while the path and
		// rect objects are reused.
		m_cliprect.set(0, 0, getWidth(), getHeight());
		m_clippath.reset();
		m_clippath.addRoundRect(m_cliprect, cornerradius, cornerradius, Path.Direction.CW);
		// save and restoreToCount keep the clip from affecting anything drawn after this view.
		int savecount = canvas.save();
		canvas.clipPath(m_clippath);
		super.onDraw(canvas);
		canvas.restoreToCount(savecount);
	}
}
