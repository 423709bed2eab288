/*
 * Mutable holder for passing a Bitmap by reference; starts null.
 */
package com.evrelin.util.image;

import android.graphics.Bitmap;

public class BitmapContainer {
	public Bitmap bitmap = null;
}
