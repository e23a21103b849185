/*
 * Base activity for the app's screens. checkPermission and requestPermission wrap the runtime
 * storage permission. refreshOnlineContent downloads the server's lists and stores the raw
 * response text in preferences. The remaining methods are hooks that subclasses and callers invoke
 * at notable moments. The shared handler posts to the thread that constructs the activity.
 */
package com.welralio.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welralio.tattoodesigns.api.UrlBuilder;
import com.welralio.tattoodesigns.utils.AppUtils;
import com.welralio.tattoodesigns.utils.Logger;

import cz.msebera.android.httpclient.Header;

/** What the app's screens share: storage permission, the online lists, and the moments that online services mark. */
public class BaseActivity extends AppCompatActivity {

	public Handler handler = new Handler();

	public Activity getActivity() {
		return this;
	}

	/**
	 * Starts a screen for a result while online; the online services that would mark this moment
	 * are not part of this build.
	 */
	public void launchForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** Marks the use of a tool, a moment for the online services that are not part of this build. */
	public void onToolAction() {
	}

	/** Starts the online services, which are not part of this build. */
	public void startOnlineServices() {
	}

	/**
	 * Only write access is checked; requestPermission asks for read and write together, and the
	 * answer arrives in onRequestPermissionsResult under the given requestCode.
	 */
	public boolean checkPermission() {
		return ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermission(int requestCode) {
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
	}

	/**
	 * Fetches the server's online lists of tattoos, stickers and borders and keeps them as the
	 * "meta_data" preference, which the editor reads on its next start.
	 */
	public void refreshOnlineContent() {
		AsyncHttpClient client = new AsyncHttpClient();
		AppUtils.configureClient(this, client);
		client.get(this, UrlBuilder.getMetaDataUrl(this), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty or missing body leaves the stored value as it was, so a bad response
				// never wipes the last good copy.
				if (responseBody != null && responseBody.length > 0) {
					AppUtils.putPreference(getActivity(), "meta_data", new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failure is only logged, and the previous meta_data value, if any, stays in
				// place for the editor.
				Logger.log("refreshOnlineContent", "error:" + error);
			}
		});
	}
}
