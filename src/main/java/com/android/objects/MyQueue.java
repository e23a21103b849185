/*
 * Plain holder; both flags start false unless a caller sets them.
 */
package com.android.objects;

/** An image to download, and what to do with it once it is saved. */
public class MyQueue {
	public ImageData photo;
	public boolean setAsWallpaper;
	public boolean isShare;
}
