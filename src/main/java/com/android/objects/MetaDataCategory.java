/*
 * Plain holder whose SerializedName annotations map the JSON keys tattoos, stickers and border
 * onto the three lists when Gson fills it.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The server's online lists of tattoo, sticker and border image URIs. */
public class MetaDataCategory {
	@SerializedName("tattoos")
	public ArrayList<String> tattoosDatas;
	@SerializedName("stickers")
	public ArrayList<String> stickersDatas;
	@SerializedName("border")
	public ArrayList<String> bordersDatas;
}
