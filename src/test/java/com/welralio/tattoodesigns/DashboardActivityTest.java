package com.welralio.tattoodesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.pixel.women.traditional.dress.photo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void launcherShowsFirstPageFromServer() throws Exception {
		server = TestSupport.serve(10);
		final DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		final ImageView image4 = (ImageView) activity.findViewById(R.id.image04);
		TestSupport.waitFor(() -> image4.getTag() != null && image4.getDrawable() != null
				&& image4.getDrawable().getIntrinsicWidth() > 1);
		assertEquals("img04.png", ((ImageData) image4.getTag()).name);
		assertEquals("1", ((TextView) activity.findViewById(R.id.txt_page)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.image01)).getTag());
	}
}
