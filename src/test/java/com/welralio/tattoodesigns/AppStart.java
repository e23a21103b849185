/*
 * Builds the dashboard with setup(), which runs create, start and resume, and waits until its
 * first grid slot has a loaded image. It then builds the editor from an intent carrying a photo
 * path and waits for the photo to show. screenshot renders each window's decor view into a PNG and
 * prints where the PNG went.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.pixel.women.traditional.dress.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host, against the server stand-in already running at
 * the app's server_url: the launcher, then the editor with the photo of -Dphoto. A screenshot of
 * each screen is saved under target/screens/. Left out of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		final ImageView first = (ImageView) launcher.findViewById(R.id.image01);
		// Loading runs asynchronously. Without this wait the capture would show the grid before
		// its first image has data attached and has been drawn.
		TestSupport.waitFor(() -> first.getTag() != null && first.getDrawable() != null
				&& first.getDrawable().getIntrinsicWidth() > 1);
		screenshot(launcher, "launcher.png");

		// The default path is relative, so it only resolves when the test runs from the module
		// folder.
		String photo = System.getProperty("photo", "src/main/assets/tattoos/tattoo1.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("image_uri", new File(photo).getAbsolutePath());
		MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final ImageView shown = (ImageView) editor.findViewById(R.id.img_main_fg);
		TestSupport.waitFor(() -> shown.getDrawable() != null);
		screenshot(editor, "editor.png");
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// setup() has laid the window out with the qualifiers above, 360×640 dp at xhdpi, which is
		// 720×1280 px. A zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name);
		// This makes the folder relative to the working directory before the stream opens it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
