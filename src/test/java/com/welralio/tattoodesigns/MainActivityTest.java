package com.welralio.tattoodesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pixel.women.traditional.dress.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ImageView photo;

	@Before
	public void openEditor() throws Exception {
		File file = TestSupport.image(TestSupport.folder(), "photo.png", Color.RED, 60, 40);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("image_uri", file.getAbsolutePath());
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		photo = (ImageView) activity.findViewById(R.id.img_main_fg);
		TestSupport.waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void editorShowsGivenPhoto() {
		BitmapDrawable drawable = (BitmapDrawable) photo.getDrawable();
		assertNotNull(drawable);
		assertEquals(60, drawable.getBitmap().getWidth());
		assertEquals(Color.RED, drawable.getBitmap().getPixel(10, 10));
	}
}
