/*
 * Displays the picture at the image_uri path, decoded at full size, with share and done buttons;
 * share passes the same path and the default text to DeviceUtils.shareImage.
 */
package com.welralio.tattoodesigns;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.utils.DeviceUtils;

/**
 * Shows the saved picture ("image_uri") with a share control; done ends with RESULT_OK, which
 * closes the editor that started it.
 */
public class ShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Final so that both listeners below can capture it.
		final String path = getIntent().getStringExtra("image_uri");
		((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapFactory.decodeFile(path));
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtils.shareImage(getActivity(), path, getString(R.string.default_share_text));
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only done reports RESULT_OK; leaving with back gives the default cancelled
				// result, so the editor stays open.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
