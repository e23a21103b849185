/*
 * Plain holder of an image's id and name; ImageDatabase stores both and sorts by id as a number.
 */
package com.android.objects;

/** One image of the server's list; its URLs are built from the name. */
public class ImageData {
	public String id;
	public String name;
}
