/*
 * Hosts the image grid and the detail fragments in R.id.container, and passes a picked photo on to
 * MainActivity. The edit button sends an ACTION_GET_CONTENT request for any image type. The answer
 * is resolved to a file path with FileUtils.getPath and passed on as image_uri. openImage swaps in
 * the detail fragment with the start, the total and the category JSON, and puts it on the back
 * stack.
 */
package com.welralio.tattoodesigns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.dashboard.DashboardFragment;
import com.welralio.tattoodesigns.dashboard.ImageDetailsFragment;
import com.welralio.tattoodesigns.utils.FileUtils;

/**
 * The launcher: the grid of the server's images, the full view of one of them, and the start of
 * the editor with a picked photo.
 */
public class DashboardActivity extends BaseActivity {

	/**
	 * Request code that ties the picker's answer to onActivityResult; answers with any other code
	 * are ignored there.
	 */
	private static final int PICK_PHOTO = 291;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		// After a recreate the fragment manager restores the current fragment itself, so adding
		// one again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new DashboardFragment()).commit();
		}
		findViewById(R.id.btn_edit_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			String path = FileUtils.getPath(this, data.getData());
			// A content URI that cannot be resolved to a path is dropped without notice.
			if (path != null) {
				startActivity(new Intent(this, MainActivity.class).putExtra("image_uri", path));
			}
		}
	}

	/** Shows one image full screen; back returns to the grid. */
	public void openImage(String start, String total, String categoryJson) {
		Bundle arguments = new Bundle();
		arguments.putString("start", start);
		arguments.putString("total", total);
		arguments.putString("Category", categoryJson);
		ImageDetailsFragment fragment = new ImageDetailsFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
				.addToBackStack(null).commit();
	}

	/** The next four moments are marks for the online services, which are not part of this build. */
	public void onPageChanged() {
	}

	public void onPageLoaded() {
	}

	public void onImageNavigated() {
	}

	public void onImageUpdated() {
	}
}
