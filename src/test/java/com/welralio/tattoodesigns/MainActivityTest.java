/*
 * Robolectric tests of the photo editor. Before each test, one green "online.png" is served in
 * each of three lists, and a 60×40 photo, red on the left and blue on the right, is written.
 * MainActivity is then started with that photo's path. Tests drive gestures with synthetic
 * MotionEvents from touch() and check flips, crops and loads by reading pixels of the photo
 * drawable. They read StickerView's private inEdit by reflection. Screens started for a result are
 * built from the request intent, and their result is fed back with receiveResult.
 */
package com.welralio.tattoodesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.pixel.women.traditional.dress.photo.R;
import com.sun.net.httpserver.HttpServer;
import com.welralio.tattoodesigns.dialogs.EditorDialog;
import com.welralio.tattoodesigns.sticker.StickerView;
import com.welralio.tattoodesigns.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;
	private File photoFile;
	private MainActivity activity;
	private ImageView photo;

	@Before
	public void openEditor() throws Exception {
		File folder = TestSupport.folder();
		for (String list : new String[] { "tattoos", "stickers", "border" }) {
			TestSupport.image(new File(folder, list), "online.png", Color.GREEN, 20, 20);
		}
		server = TestSupport.serve(folder);
		// Left half red, right half blue.
		photoFile = new File(TestSupport.folder(), "photo.png");
		Bitmap halves = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		halves.eraseColor(Color.RED);
		// Columns 30 to 59 turn blue, so flips and crops can be checked by the colour at known
		// points.
		for (int x = 30; x < 60; x++)
			for (int y = 0; y < 40; y++)
				halves.setPixel(x, y, Color.BLUE);
		TestSupport.save(halves, photoFile);
		start();
	}

	private void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("image_uri", photoFile.getAbsolutePath());
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		photo = (ImageView) activity.findViewById(R.id.img_main_fg);
		// The photo loads asynchronously, so the wait covers that load.
		TestSupport.waitFor(() -> photo.getDrawable() != null);
	}

	@After
	public void stopServer() {
		// @Before always starts a server, so there is no null check here.
		server.stop(0);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private Bitmap photoBitmap() {
		return ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private ViewGroup stickers() {
		return (ViewGroup) view(R.id.mContentStickerView);
	}

	/** A touch event with a pointer at each x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		// Each x, y pair is one pointer. For example, (10,10,20,10) gives pointer 0 at (10,10) and
		// pointer 1 at (20,10). A trailing odd value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The times, meta and button state, device, edge flags, source and flags are all 0, and
		// the precision is 1.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * This is the action for a second pointer going down: pointer index 1 is placed into the
	 * pointer-index bits of ACTION_POINTER_DOWN.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void photoShowsAndMovesScalesAndTurns() {
		assertEquals(60, photoBitmap().getWidth());
		assertEquals(Color.RED, photoBitmap().getPixel(10, 10));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		// A drag from (10,10) to (30,40) must translate the photo by (20,30).
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 40));
		assertEquals(20f, photo.getTranslationX(), 0.01);
		assertEquals(30f, photo.getTranslationY(), 0.01);

		photo.setTranslationX(0);
		photo.setTranslationY(0);
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		photo.dispatchTouchEvent(touch(SECOND_DOWN, 10, 10, 20, 10));
		// The pointers start 10 apart and horizontal, and end 30 apart and vertical, so the scale
		// is 3 and the rotation 90°. Both pairs have their midpoint at (15,10), so the translation
		// stays 0.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, -5, 15, 25));
		assertEquals(3f, photo.getScaleX(), 0.01);
		assertEquals(90f, photo.getRotation(), 0.01);
		assertEquals(0f, photo.getTranslationX(), 0.01);
	}

	/** Opens a panel, checks its list holds the bundled and online items, and taps the first. */
	private void tapFirstOf(int button, int panel, int list) throws Exception {
		// The online lists were fetched on the first start; this start shows them.
		TestSupport.waitFor(() -> !AppUtils.getPreference(activity, "meta_data", "").isEmpty());
		start();
		view(button).performClick();
		assertEquals(View.VISIBLE, view(panel).getVisibility());
		final RecyclerView recycler = (RecyclerView) view(list);
		assertEquals(3, recycler.getAdapter().getItemCount());
		TestSupport.waitFor(() -> recycler.getChildCount() > 0);
		assertTrue(((String) recycler.getChildAt(0).getTag()).startsWith("assets://"));
		recycler.getChildAt(0).performClick();
	}

	@Test
	public void tattooThumbnailAddsSticker() throws Exception {
		tapFirstOf(R.id.lay_main_tatoos, R.id.layout_tatoos, R.id.list_tatoos);
		TestSupport.waitFor(() -> stickers().getChildCount() == 1);
	}

	@Test
	public void stickerThumbnailAddsSticker() throws Exception {
		tapFirstOf(R.id.lay_main_sticker, R.id.layout_sticker, R.id.list_sticker);
		TestSupport.waitFor(() -> stickers().getChildCount() == 1);
	}

	@Test
	public void outlineThumbnailSetsFrame() throws Exception {
		tapFirstOf(R.id.lay_main_outline, R.id.layout_outline, R.id.list_outline);
		TestSupport.waitFor(() -> view(R.id.frameMainLayout).getForeground() != null);
		// An outline sets the frame's foreground and adds no sticker.
		assertEquals(0, stickers().getChildCount());
	}

	@Test
	public void panelsShowOneAtATimeAndBackClosesThemThenAsksToSave() throws Exception {
		view(R.id.lay_main_tatoos).performClick();
		view(R.id.lay_main_outline).performClick();
		assertEquals(View.GONE, view(R.id.layout_tatoos).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_outline).getVisibility());
		view(R.id.img_close_outline).performClick();
		assertEquals(View.GONE, view(R.id.layout_outline).getVisibility());

		view(R.id.lay_main_sticker).performClick();
		// The first back only closes the open panel. The second one asks whether to save.
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.layout_sticker).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper carries out the work that the negative button posts before the
		// finish is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		File[] saved = new File(AppUtils.getStoragePath(activity, false)).listFiles();
		// listFiles gives null when the folder was never made, and either outcome means nothing
		// was saved.
		assertTrue(saved == null || saved.length == 0);
	}

	private static boolean inEdit(StickerView sticker) throws Exception {
		// The field is read by name, so renaming inEdit makes this throw NoSuchFieldException.
		Field field = StickerView.class.getDeclaredField("inEdit");
		field.setAccessible(true);
		return field.getBoolean(sticker);
	}

	@Test
	public void stickersAreSelectedMovedScaledAndDeleted() throws Exception {
		Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.BLACK);
		activity.addSticker(square);
		TestSupport.waitFor(() -> stickers().getChildAt(0).getWidth() > 0);
		StickerView first = (StickerView) stickers().getChildAt(0);
		assertTrue(inEdit(first));
		float cx = first.getWidth() / 2f, cy = first.getHeight() / 2f;
		// cx and cy are the centre of the sticker view, and half is a quarter of its shorter side.
		float half = Math.min(first.getWidth(), first.getHeight()) / 4f;
		// Drag the first sticker one half-size to the right and down.
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + half, cy + half));
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + half, cy + half));

		activity.addSticker(square);
		TestSupport.waitFor(() -> stickers().getChildAt(1).getWidth() > 0);
		StickerView second = (StickerView) stickers().getChildAt(1);
		assertTrue(inEdit(second));
		assertFalse(inEdit(first));
		// Only the first covers this point now; a touch there selects it.
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx + 1.5f * half, cy + 1.5f * half));
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 1.5f * half, cy + 1.5f * half));
		assertTrue(inEdit(first));
		assertFalse(inEdit(second));

		// Pinch the second to one and a half times its size; its delete control moves with its
		// corner, and a touch there removes it.
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 10, cy));
		stickers().dispatchTouchEvent(touch(SECOND_DOWN, cx - 10, cy, cx + 10, cy));
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 15, cy, cx + 15, cy));
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - 15, cy));
		assertTrue(inEdit(second));
		stickers().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 1.5f * half, cy - 1.5f * half));
		assertEquals(1, stickers().getChildCount());
		// The check uses identity, so the remaining child must be the first sticker itself.
		assertTrue(stickers().getChildAt(0) == first);
	}

	@Test
	public void textScreenReturnsTextAsSticker() throws Exception {
		view(R.id.lay_main_add_text).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextActivity.class.getName(), request.getComponent().getClassName());

		TextActivity empty = Robolectric.buildActivity(TextActivity.class, request).setup().get();
		empty.findViewById(R.id.btn_done).performClick();
		// Done with no text cancels. A fresh TextActivity built from the same request then returns
		// the typed text.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

		TextActivity text = Robolectric.buildActivity(TextActivity.class, request).setup().get();
		((EditText) text.findViewById(R.id.edit_text)).setText("Hello");
		text.findViewById(R.id.btn_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(text).getResultIntent());
		assertEquals(1, stickers().getChildCount());
	}

	@Test
	public void cropReplacesPhotoWithChosenArea() throws Exception {
		view(R.id.lay_main_crop).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(photoFile.getAbsolutePath(), request.getStringExtra("image_uri"));
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, request).setup().get();
		ViewGroup content = (ViewGroup) crop.findViewById(android.R.id.content);
		// The crop area and its confirm button are found by position in the root, so reordering
		// the layout breaks these lookups.
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		View area = root.getChildAt(0);
		TestSupport.waitFor(() -> area.getWidth() > 0);
		// Drag across the right half of the fitted photo.
		float scale = Math.min(area.getWidth() / 60f, area.getHeight() / 40f);
		float left = (area.getWidth() - 60 * scale) / 2, top = (area.getHeight() - 40 * scale) / 2;
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left + 30 * scale, top));
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, left + 60 * scale, top + 40 * scale));
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, left + 60 * scale, top + 40 * scale));
		root.getChildAt(1).performClick();
		Intent result = shadowOf(crop).getResultIntent();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		TestSupport.waitFor(() -> photoBitmap().getWidth() == 30);
		assertEquals(Color.BLUE, photoBitmap().getPixel(5, 20));
	}

	@Test
	public void flipMirrorsAndRotateTurnsPhoto() {
		view(R.id.lay_main_flip).performClick();
		// A horizontal mirror puts blue at the left and red at the right.
		assertEquals(Color.BLUE, photoBitmap().getPixel(5, 20));
		assertEquals(Color.RED, photoBitmap().getPixel(55, 20));
		view(R.id.lay_main_rotate_image).performClick();
		// Rotate sets the view's rotation rather than changing the bitmap.
		assertEquals(90f, photo.getRotation(), 0.01);
		Bitmap upsideDown = activity.flipBitmap(photoBitmap(), 1);
		// Mode 1 flips top to bottom, so the already mirrored blue left side shows at (5,0). Mode
		// 3 gives null.
		assertEquals(Color.BLUE, upsideDown.getPixel(5, 0));
		assertNull(activity.flipBitmap(photoBitmap(), 3));
	}

	@Test
	public void changePhotoAsksPermissionThenLoadsPickedPhoto() throws Exception {
		// Without the permission, the first click only requests it. After the grant, the second
		// click opens the picker.
		view(R.id.lay_main_change_image).performClick();
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		view(R.id.lay_main_change_image).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/no/such/photo.png"))));
		// A path that does not exist shows this toast and keeps the current photo.
		assertEquals("Picture not exist in memory card", ShadowToast.getTextOfLatestToast());

		File other = TestSupport.image(TestSupport.folder(), "other.png", Color.GREEN, 24, 24);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(other)));
		TestSupport.waitFor(() -> photoBitmap().getWidth() == 24);
	}

	@Test
	public void saveOpensShareScreenWhoseDoneClosesEditor() throws Exception {
		Bitmap square = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		activity.addSticker(square);
		view(R.id.imagesave).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		String saved = request.getStringExtra("image_uri");
		// Saving writes a non-empty PNG and opens the share screen for a result with its path.
		assertTrue(saved.endsWith(".png") && new File(saved).length() > 0);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, request).setup().get();
		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		share.findViewById(R.id.btn_done).performClick();
		assertTrue(share.isFinishing());
		// Passing the share screen's result code back makes the editor finish.
		shadowOf(activity).receiveResult(request, shadowOf(share).getResultCode(), null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensStorePageOrSaysOffline() {
		view(R.id.img_rate).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the rate button shows the toast and starts nothing.
		shadowOf(manager).setActiveNetworkInfo(null);
		view(R.id.img_rate).performClick();
		assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void editorDialogRecoloursStickerAndAddsIt() throws Exception {
		view(R.id.lay_main_tatoos).performClick();
		final RecyclerView tattoos = (RecyclerView) view(R.id.list_tatoos);
		TestSupport.waitFor(() -> tattoos.getChildCount() > 0);
		tattoos.getChildAt(0).performLongClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditorDialog);
		Dialog editor = ShadowDialog.getLatestDialog();
		editor.findViewById(R.id.btn_color).performClick();
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The picker is a platform AlertDialog, and child 1 of its view holds the swatches. The
		// first swatch gives the red that the assertions below expect.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
		swatches.getChildAt(0).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This runs the recolour that the confirm posts before done is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.btn_done).performClick();
		assertEquals(1, stickers().getChildCount());
		ImageView shown = (ImageView) editor.findViewById(R.id.img_editor);
		Bitmap recoloured = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(Color.RED, recoloured.getPixel(64, 64));
		// The recolour changes the colour but keeps the transparent pixels transparent.
		assertEquals(0, Color.alpha(recoloured.getPixel(1, 1)));
	}
}
