/*
 * Has only a no-argument constructor, which holds no state and does nothing.
 */
package com.evrelin.util.image;

/**
 * Only created by the application (WhaleApplication); nothing else uses it yet.
 */
public class ImageDownloader {
	
	public ImageDownloader()
	{
	}
}
