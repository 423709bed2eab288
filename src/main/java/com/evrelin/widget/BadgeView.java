/*
 * A TextView used as a badge, which inserts itself into the layout around another view when it is
 * created. The constructor styles the text and background, hides the badge and then places it. If
 * the target sits in a parent, a new FrameLayout takes the target's slot and stacks the target and
 * the badge, so the badge draws over the target's top-right corner. show and hide only change
 * visibility, with an optional fade on show.
 */
package com.evrelin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small text badge over the top-right corner of a target view: white text on a rounded
 * background, red unless set otherwise. It stays hidden until show().
 */
public class BadgeView extends TextView {
	
	private static final int DEFAULT_CORNER_DP = 8;
	private static final int DEFAULT_PADDING_DP = 5;
	private static final int ANIM_DURATION = 200; // in milliseconds
	
	private View m_target;
	
	/**
	 * If the target has a parent, the target is replaced there by a FrameLayout holding the target
	 * and the badge; a target without a parent that is itself a ViewGroup gets the badge added.
	 */
	public BadgeView(Context context, View target)
	{
		super(context);
		m_target = target;
		
		int padding = DipToPx(DEFAULT_PADDING_DP);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);
		
		if(m_target != null)
		{
			AttachToTarget(context, m_target);
		}
	}
	
	private void AttachToTarget(Context context, View target)
	{
		// The badge is added after the target, so it draws above it in the container's top-right
		// corner.
		FrameLayout.LayoutParams badgeparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		if(target.getParent() instanceof ViewGroup)
		{
			ViewGroup parent = (ViewGroup) target.getParent();
			// The index and layout params are read before removal, so the container lands in the
			// same slot with the same size.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetparams = target.getLayoutParams();
			// Removed first, because a view that still has a parent cannot be added to another
			// one.
			parent.removeView(target);
			
			FrameLayout container = new FrameLayout(context);
			// The container takes the target's place and size in the parent.
			if(targetparams != null)
			{
				parent.addView(container, index, targetparams);
			}
			else
			{
				parent.addView(container, index);
			}
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, badgeparams);
		}
		else if(target instanceof ViewGroup)
		{
			((ViewGroup) target).addView(this, badgeparams);
		}
	}
	
	/** Rounded background of the given color. */
	public void setBadgeBackgroundColor(int color)
	{
		float r = DipToPx(DEFAULT_CORNER_DP);
		// Eight values, an x and a y radius for each of the four corners; at density 2, 8 dp gives
		// a 16 px radius.
		float[] outerradii = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerradii, null, null));
		drawable.getPaint().setColor(color);
		setBackgroundDrawable(drawable);
	}
	
	/** Shows the badge, fading it in when animate is true. */
	public void show(boolean animate)
	{
		// A badge that is already visible is not faded in again, so repeated show calls do not
		// flicker.
		if(animate && getVisibility() != View.VISIBLE)
		{
			AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
			fadein.setDuration(ANIM_DURATION);
			startAnimation(fadein);
		}
		setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		// Stops any fade still running, so the badge disappears at once.
		clearAnimation();
		setVisibility(View.GONE);
	}
	
	private int DipToPx(int dip)
	{
		// The cast truncates: 5 dp at density 1.5 is 7.5 and becomes 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
