/*
 * Builds server URLs by appending fixed paths to getServerUrl, which the server_url preference can
 * override. Image names are URI-encoded, so spaces and slashes stay within one path segment.
 * getImageListParams carries the paging window as start and limit.
 */
package com.welralio.tattoodesigns.api;

import android.content.Context;
import android.net.Uri;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.utils.AppUtils;

/**
 * The image server's addresses. The server is the "server_url" setting, by default the string
 * resource of that name.
 */
public class UrlBuilder {

	public static String getServerUrl(Context context) {
		return AppUtils.getPreference(context, "server_url", context.getString(R.string.server_url));
	}

	public static String getImageListUrl(Context context) {
		return getServerUrl(context) + "/images";
	}

	public static RequestParams getImageListParams(Context context, String start, String limit) {
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("limit", limit);
		return params;
	}

	/** The image for a screen of size pixels; the size goes to the server as a hint. */
	public static String getImageUrl(Context context, ImageData data, int size) {
		// The size goes on as a query, for example ?size=720.
		return getFullImageUrl(context, data) + "?size=" + size;
	}

	public static String getFullImageUrl(Context context, ImageData data) {
		// Uri.encode escapes a slash too, so the name a/b becomes a%2Fb.
		return getServerUrl(context) + "/image/" + Uri.encode(data.name);
	}

	/** The online lists of tattoos, stickers and borders. */
	public static String getMetaDataUrl(Context context) {
		return getServerUrl(context) + "/meta";
	}
}
