/*
 * Process-wide state for the browsing screens: the image list and total count live here so they
 * outlast any one screen. onCreate sets the image loader's defaults once, caching in memory and on
 * disk.
 */
package com.welralio.tattoodesigns;

import android.app.Application;

import com.android.objects.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/** Holds the image list and its total for the browser's screens, and sets up the image loader. */
public class MyApplication extends Application {

	private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
	/**
	 * Zero until setTotalCount is called.
	 */
	private int totalCount;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}

	/** Keeps a copy, so a caller may clear its own list and refill it from getImageList. */
	public void setImageList(ArrayList<ImageData> list) {
		imageList = new ArrayList<ImageData>(list);
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show for every screen.
	 */
	public ArrayList<ImageData> getImageList() {
		return imageList;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
