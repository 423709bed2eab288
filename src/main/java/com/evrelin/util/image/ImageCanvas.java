/*
 * Construction takes a Context, keeps nothing and has no other effect.
 */
package com.evrelin.util.image;

import android.content.Context;

/**
 * Only created by the application (WhaleApplication); nothing else uses it yet.
 */
public class ImageCanvas {
	
	public ImageCanvas(Context context)
	{
	}
}
