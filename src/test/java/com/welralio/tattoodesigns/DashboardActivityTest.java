/*
 * Robolectric tests of the dashboard: grid paging, the full-size viewer, and download, share and
 * wallpaper. Each test serves n images from a local HttpServer through TestSupport and launches
 * DashboardActivity. It then polls with TestSupport.waitFor, because images arrive asynchronously.
 * An image is identified by its red channel through shown(). Within one test, a later launch sees
 * the database rows and preferences that an earlier launch saved. stopServer shuts the server
 * after every test.
 */
package com.welralio.tattoodesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.pixel.women.traditional.dress.photo.R;
import com.sun.net.httpserver.HttpServer;
import com.welralio.tattoodesigns.dashboard.DashboardFragment;
import com.welralio.tattoodesigns.dashboard.ImageDetailsFragment;
import com.welralio.tattoodesigns.database.ImageDatabase;
import com.welralio.tattoodesigns.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardActivityTest.ShadowScanner.class)
public class DashboardActivityTest {

	/** The device's media scanner, which Robolectric's shadow never answers: it answers at once. */
	@Implements(MediaScannerConnection.class)
	public static class ShadowScanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] types,
				MediaScannerConnection.OnScanCompletedListener listener) {
			// The listener is called at once with the first path only, so code waiting for the
			// scan carries on within the same call. Further paths are ignored, and a null listener
			// gets nothing.
			if (listener != null)
				listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
		}
	}

	private HttpServer server;
	private DashboardActivity activity;

	@After
	public void stopServer() {
		// The null check is needed because some tests never start a server, and one clears the
		// field after stopping its server.
		if (server != null)
			server.stop(0);
	}

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String page() {
		return ((TextView) view(R.id.txt_page)).getText().toString();
	}

	/** The number of the served image that the view shows (its red is 20 times the number). */
	private static int shown(ImageView view) {
		// Returns 0 when there is no drawable, the drawable is not a bitmap, or its bitmap is
		// missing, so polling keeps waiting instead of throwing. For example, image 3 is drawn
		// with red 60, and 60/20 gives 3. The read at (1,1) needs a bitmap of at least 2×2.
		if (!(view.getDrawable() instanceof BitmapDrawable)
				|| ((BitmapDrawable) view.getDrawable()).getBitmap() == null)
			return 0;
		return Color.red(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1)) / 20;
	}

	private DashboardActivity launch() throws Exception {
		// The latest activity is kept so that view() looks up views in the most recent launch.
		activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		return activity;
	}

	/** Waits for the grid to show the page whose first image is served image number first. */
	private void waitForPage(final int first) throws Exception {
		TestSupport.waitFor(() -> shown((ImageView) view(R.id.image01)) == first);
	}

	private void click(int id, int thenFirst) throws Exception {
		view(id).performClick();
		waitForPage(thenFirst);
	}

	@Test
	public void firstPageShowsFourImagesAndNextStartComesFromDatabase() throws Exception {
		server = TestSupport.serve(10);
		launch();
		// The grid and the database fill asynchronously, so the wait covers all three conditions
		// before any assertion.
		TestSupport.waitFor(() -> shown((ImageView) view(R.id.image01)) > 0
				&& shown((ImageView) view(R.id.image04)) == 4
				&& new ImageDatabase(app()).getImages().size() == 4);
		assertEquals(1, shown((ImageView) view(R.id.image01)));
		assertEquals("1", page());
		assertEquals(View.VISIBLE, view(R.id.txt_page).getVisibility());
		assertEquals(10, AppUtils.getInt(app(), "TOTAL_COUNT", 0));

		// The server is stopped before the second launch, so the tags can only come from the rows
		// saved by the first launch.
		server.stop(0);
		server = null;
		launch();
		assertEquals("img01.png", ((ImageData) view(R.id.image01).getTag()).name);
		assertEquals("img04.png", ((ImageData) view(R.id.image04).getTag()).name);
	}

	@Test
	public void editPhotoStartsEditorWithPickedPhoto() throws Exception {
		server = TestSupport.serve(1);
		launch();
		view(R.id.btn_edit_photo).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = TestSupport.image(TestSupport.folder(), "photo.png", Color.RED, 8, 8);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image_uri"));
	}

	@Test
	public void databaseKeepsTheServerOrder() {
		ImageDatabase db = new ImageDatabase(app());
		// The ids are written out of order. Reading back as 1, 2, 10 shows numeric order, because
		// string order would put "10" before "2".
		for (String id : new String[] { "10", "2", "1" }) {
			ImageData data = new ImageData();
			data.id = id;
			data.name = "img" + id;
			db.updateImage(app(), data);
		}
		assertEquals("1", db.getImages().get(0).id);
		assertEquals("2", db.getImages().get(1).id);
		assertEquals("10", db.getImages().get(2).id);
	}

	@Test
	public void nextAndPreviousStopAtLastAndFirstPage() throws Exception {
		// With ten images and four per page, the pages start at images 1, 5 and 9. Page 3 holds
		// only 9 and 10, so the third slot has no data.
		server = TestSupport.serve(10);
		launch();
		waitForPage(1);
		click(R.id.frm_next, 5);
		assertEquals("2", page());
		click(R.id.frm_next, 9);
		assertEquals("3", page());
		assertEquals(null, view(R.id.image03).getTag());
		// Next on the last page keeps image 9 and page "3". Previous on the first page keeps image
		// 1.
		click(R.id.frm_next, 9);
		assertEquals("3", page());
		click(R.id.frm_previous, 5);
		click(R.id.frm_previous, 1);
		click(R.id.frm_previous, 1);
		assertEquals("1", page());
	}

	@Test
	public void nextStopsAtLastFullPage() throws Exception {
		// Eight images fill exactly two pages. Next on page 2 stays there and shows no toast.
		server = TestSupport.serve(8);
		launch();
		waitForPage(1);
		click(R.id.frm_next, 5);
		click(R.id.frm_next, 5);
		assertEquals("2", page());
		assertTrue(ShadowToast.shownToastCount() == 0);
	}

	@Test
	public void nextAsksOnlyForWhatTheSavedRowsLack() throws Exception {
		// An earlier start saw images 1 to 6 of 10.
		for (int i = 1; i <= 6; i++)
			new ImageDatabase(app()).updateImage(app(), served(i));
		AppUtils.putInt(app(), "TOTAL_COUNT", 10);
		server = TestSupport.serve(10);
		launch();
		waitForPage(1);
		click(R.id.frm_next, 5);
		TestSupport.waitFor(() -> shown((ImageView) view(R.id.image03)) > 0
				&& shown((ImageView) view(R.id.image04)) > 0);
		assertEquals(7, shown((ImageView) view(R.id.image03)));
		assertEquals(8, shown((ImageView) view(R.id.image04)));
	}

	@Test
	public void emptyPageShowsNoImagesFoundAndKeepsPage() throws Exception {
		// The folder is served directly so that files can be removed while the activity runs.
		File folder = TestSupport.images(8);
		server = TestSupport.serve(folder);
		launch();
		waitForPage(1);
		// The server's second page goes away.
		for (int i = 5; i <= 8; i++)
			new File(folder, "img0" + i + ".png").delete();
		view(R.id.frm_next).performClick();
		TestSupport.waitFor(() -> "No images found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", page());
		// The page index went back to the first page, so next asks for the second again.
		for (int i = 5; i <= 8; i++)
			TestSupport.image(folder, "img0" + i + ".png", Color.rgb(20 * i, 100, 200), 40, 30);
		click(R.id.frm_next, 5);
		assertEquals("2", page());
	}

	@Test
	public void serverWithoutImagesShowsNoServiceNotice() throws Exception {
		// This server has no images at all.
		server = TestSupport.serve(0);
		launch();
		TestSupport.waitFor(() -> view(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
		assertEquals("No service available", ((TextView) view(R.id.imgNoMedia)).getText().toString());
	}

	@Test
	public void offlineShowsConnectionAlert() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, isNetworkAvailable is false, and the alert appears during
		// the launch without any server.
		shadowOf(manager).setActiveNetworkInfo(null);
		launch();
		assertEquals("Internet connection not available",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Launches with ten images, taps the given slot, waits until the full view shows an image, and
	 * returns the fragment then in the container.
	 */
	private ImageDetailsFragment openImage(int slot) throws Exception {
		server = TestSupport.serve(10);
		launch();
		waitForPage(1);
		view(slot).performClick();
		TestSupport.waitFor(() -> view(R.id.imgFullPhoto) != null
				&& shown((ImageView) view(R.id.imgFullPhoto)) > 0);
		return (ImageDetailsFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.container);
	}

	private int fullView() {
		return shown((ImageView) view(R.id.imgFullPhoto));
	}

	@Test
	public void tapOpensFullViewAndBackReturnsToGrid() throws Exception {
		ImageDetailsFragment details = openImage(R.id.image03);
		assertEquals(3, fullView());
		// Slot three of the first page gives start "2", one less than the image number. Both
		// arguments are strings.
		assertEquals("2", details.getArguments().getString("start"));
		assertEquals("10", details.getArguments().getString("total"));
		activity.onBackPressed();
		waitForPage(1);
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(R.id.container) instanceof DashboardFragment);
	}

	@Test
	public void fullViewGoesToLastImageAndBackToFirst() throws Exception {
		openImage(R.id.image04);
		// Next moves one image at a time past the grid's page boundaries, from 5 through 10. At 10
		// a further next stays put, and previous walks back and stops at 1.
		for (int i = 5; i <= 10; i++) {
			view(R.id.frm_next).performClick();
			final int expected = i;
			TestSupport.waitFor(() -> fullView() == expected);
		}
		view(R.id.frm_next).performClick();
		TestSupport.waitFor(() -> fullView() == 10);
		for (int i = 9; i >= 1; i--) {
			view(R.id.frm_previous).performClick();
			final int expected = i;
			TestSupport.waitFor(() -> fullView() == expected);
		}
		view(R.id.frm_previous).performClick();
		assertEquals(1, fullView());
	}

	/** The server's image number, as the list and the database hold it. */
	private static ImageData served(int number) {
		ImageData data = new ImageData();
		data.id = "" + number;
		data.name = String.format("img%02d.png", number);
		return data;
	}

	private File downloaded(int number) {
		return new File(AppUtils.getImagePath(app(), served(number)));
	}

	private int icon() {
		// Reads the red of the download icon at (24,24). Comparing the value before and after
		// shows which icon is displayed.
		return Color.red(((BitmapDrawable) ((ImageView) view(R.id.imgDownload)).getDrawable())
				.getBitmap().getPixel(24, 24));
	}

	@Test
	public void downloadSavesTheImageThenDeletesIt() throws Exception {
		openImage(R.id.image02);
		// Without the permission, the first click only requests it and downloads nothing. The
		// write permission sits at index 1 of the requested array.
		view(R.id.frmDownload).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
		assertFalse(downloaded(2).exists());

		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		view(R.id.frmDownload).performClick();
		TestSupport.waitFor(() -> "Downloaded successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(downloaded(2).exists());
		assertEquals(198, icon());

		// On an image that is already downloaded, a click deletes the file, and the icon changes
		// back.
		view(R.id.frmDownload).performClick();
		assertFalse(downloaded(2).exists());
		assertEquals(46, icon());
	}

	private Intent chosen() throws Exception {
		// The chooser starts after the asynchronous download. peek waits without using up the
		// intent, and get then takes it.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareDownloadsTheImageAndOffersIt() throws Exception {
		openImage(R.id.image01);
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		view(R.id.frmShare).performClick();
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(downloaded(1).exists());
		// The stream Uri ends with the getImagePath name, "_1_img01.png.jpg" for image 1.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("img01.png.jpg"));
	}

	@Test
	public void wallpaperDownloadsTheImageAndOffersIt() throws Exception {
		openImage(R.id.image01);
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		view(R.id.frmSetAsWallpaper).performClick();
		Intent attach = chosen();
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// Wallpaper passes a plain file Uri of the downloaded file, not a FileProvider content
		// Uri.
		assertEquals(Uri.fromFile(downloaded(1)), attach.getData());
	}
}
