/*
 * Plain holder: imageData carries the page's images, and total_count carries the overall count as
 * text.
 */
package com.android.objects;

import java.util.ArrayList;

/** One page of the server's image list. */
public class Category {
	public boolean statuscode;
	public String total_count;
	public ArrayList<ImageData> imageData;
}
