/*
 * Lets the user decorate a photo. The photo's path comes from the launching intent, and the
 * decoded picture is copied into a private file and shown in a touch-movable view inside a frame.
 * Toolbar buttons open one of three horizontal thumbnail panels for outlines, stickers and
 * tattoos. Each panel is filled from a bundled JSON asset and, when online, from a stored
 * "meta_data" preference. A chosen thumbnail is fetched through the shared ImageLoader and becomes
 * the frame's foreground, a StickerView, or input to an editor dialog that can open a colour
 * picker. Text, crop, picking and sharing run as separate activities whose results return through
 * onActivityResult, and the edited flag decides whether Back asks to save.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;
import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.adapters.ThumbnailAdapter;
import com.welralio.tattoodesigns.analytics.Analytics;
import com.welralio.tattoodesigns.colorpicker.ColorPickerBuilder;
import com.welralio.tattoodesigns.colorpicker.ColorPickerListener;
import com.welralio.tattoodesigns.colorwheel.ColorChangeListener;
import com.welralio.tattoodesigns.colorwheel.palette.ColorPalette;
import com.welralio.tattoodesigns.dialogs.AlertHelper;
import com.welralio.tattoodesigns.dialogs.EditorCallback;
import com.welralio.tattoodesigns.dialogs.EditorDialog;
import com.welralio.tattoodesigns.sticker.StickerView;
import com.welralio.tattoodesigns.utils.AppUtils;
import com.welralio.tattoodesigns.utils.BitmapLoader;
import com.welralio.tattoodesigns.utils.Constants;
import com.welralio.tattoodesigns.utils.DeviceUtils;
import com.welralio.tattoodesigns.utils.FileUtils;
import com.welralio.tattoodesigns.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getActivity, handler, launchForResult, onToolAction, refreshOnlineContent, startOnlineServices
 * and the permission helpers are inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Tag for Logger calls, taken from the runtime class so a subclass logs under its own name.
	 */
	private String logTag = getClass().getSimpleName();

	/**
	 * Rendered to a bitmap by SaveImageTask; its foreground drawable holds the chosen outline.
	 */
	private FrameLayout mainFrame;
	/**
	 * Shows the working photo: flip replaces its bitmap, rotate turns the view itself, and
	 * setMainBitmap attaches the multi-touch listener.
	 */
	private ImageView foregroundView;

	// Save views
	private ImageView saveView;

	// Frame Views
	private LinearLayout outlineButton;
	private ImageView closeOutlineView;
	private LinearLayout outlineLayout;

	// Add Text Views
	private LinearLayout addTextButton;

	// Tattoos Views
	private LinearLayout tattoosButton, tattoosLayout;
	private ImageView closeTattoosView;
	/**
	 * Tattoo thumbnails: a tap adds the image as a sticker, while a long press routes it through
	 * the editor first.
	 */
	private ThumbnailAdapter tattoosAdapter;

	// Sticker Views
	private LinearLayout stickerButton, stickerLayout;
	private ImageView closeStickerView;
	private ThumbnailAdapter stickersAdapter;

	// Other Views
	private LinearLayout changeImageButton;
	private LinearLayout cropButton;
	private LinearLayout flipButton;
	private LinearLayout rotateButton;

	// image loader
	ProgressView progressDialog;
	/**
	 * Must be set before initViews, because initViews hands it to every ThumbnailAdapter.
	 */
	ImageLoader imageLoader;
	/**
	 * Source photo path, taken first from the "image_uri" extra and later replaced by a picked
	 * file; CropActivity receives this path, not the internal copy.
	 */
	private String imagePath;
	/**
	 * Last bitmap passed to setMainBitmap; flip reads the view's drawable instead, so this field
	 * keeps the unflipped image.
	 */
	private Bitmap currentBitmap;
	/**
	 * Most recent editor dialog; the colour picker pushes its OK colour into it.
	 */
	EditorDialog editorDialog;

	// Alert Dialog
	private AlertHelper alertHelper = new AlertHelper();
	/**
	 * The save dialog currently shown, kept so that dismissAlert can close it before a new one is
	 * built.
	 */
	private AlertDialog alertDialog;

	/**
	 * init OnCreate(Bundle savedInstanceState)
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Fullscreen is requested before setContentView; a failure here is only logged and the
			// screen still opens.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			Logger.logError(getActivity(), "MainActivity Init", e);
		}

		setContentView(R.layout.activity_main);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Without an "image_uri" extra there is nothing to edit, so the activity closes and skips
		// all setup.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("image_uri")) {
			imagePath = getIntent().getExtras().getString("image_uri");
			Logger.log(logTag, "file_path::" + imagePath);
		} else {
			finish();
			return;
		}

		Analytics.trackScreen(getActivity(), "Dashboard");
		// Order matters: the loader must exist before initViews passes it to the adapters, and the
		// adapters must exist before the three load methods call setItems on them.
		initImageLoader();
		initViews();
		loadTattoos();
		loadBorders();
		loadStickers();
		// Online content is refreshed only if a network is present at start; later refreshes come
		// through retryRunnable.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			refreshOnlineContent();
			startOnlineServices();
		}
	}

	/**
	 * A failure here is only logged and leaves imageLoader null for every later use.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Wires each tool button and panel, hides the three panels, empties the sticker layer, then
	 * loads the starting photo.
	 */
	private void initViews() {

		// rate
		((ImageView) findViewById(R.id.img_rate))
				.setOnClickListener(rateClickListener);

		saveView = (ImageView) findViewById(R.id.imagesave);
		saveView.setOnClickListener(saveClickListener);

		// add text
		addTextButton = (LinearLayout) findViewById(R.id.lay_main_add_text);
		addTextButton.setOnClickListener(addTextClickListener);
		// Tattoos
		tattoosButton = (LinearLayout) findViewById(R.id.lay_main_tatoos);
		tattoosButton.setOnClickListener(tattoosClickListener);

		// close
		closeTattoosView = (ImageView) findViewById(R.id.img_close_tatoos);
		closeTattoosView.setOnClickListener(tattoosClickListener);

		// change image
		changeImageButton = (LinearLayout) findViewById(R.id.lay_main_change_image);
		changeImageButton.setOnClickListener(changeImageClickListener);

		// crop
		cropButton = (LinearLayout) findViewById(R.id.lay_main_crop);
		cropButton.setOnClickListener(cropClickListener);

		// flip
		flipButton = (LinearLayout) findViewById(R.id.lay_main_flip);
		flipButton.setOnClickListener(flipClickListener);

		// rotate
		rotateButton = (LinearLayout) findViewById(R.id.lay_main_rotate_image);
		rotateButton.setOnClickListener(rotateClickListener);

		// tatoos layout
		tattoosLayout = (LinearLayout) findViewById(R.id.layout_tatoos);
		tattoosLayout.setVisibility(View.GONE);

		// All three thumbnail lists scroll horizontally, and each thumbnail's view tag carries the
		// image URI that a tap reads.
		RecyclerView tattoos_recyclerView = (RecyclerView) findViewById(R.id.list_tatoos);
		tattoos_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		tattoosAdapter = new ThumbnailAdapter(getActivity(), imageLoader);
		tattoos_recyclerView.setAdapter(tattoosAdapter);
		// An empty or missing tag is ignored, so a tap never starts a load without a URI.
		tattoosAdapter.setOnItemClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				String sticker_path = (String) view.getTag();
				if (sticker_path == null || sticker_path.length() == 0)
					return;
				loadSticker(sticker_path, true);
			}
		});
		// A long press opens the tattoo in the editor dialog, to colour it before it is added.
		tattoosAdapter.setOnItemLongClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				loadSticker((String) view.getTag(), false);
			}
		});

		// sticker
		stickerButton = (LinearLayout) findViewById(R.id.lay_main_sticker);
		stickerButton.setOnClickListener(stickerClickListener);

		// close
		closeStickerView = (ImageView) findViewById(R.id.img_close_sticker);
		closeStickerView.setOnClickListener(stickerClickListener);

		// sticker layout
		stickerLayout = (LinearLayout) findViewById(R.id.layout_sticker);
		stickerLayout.setVisibility(View.GONE);
		RecyclerView sticker_recyclerView = (RecyclerView) findViewById(R.id.list_sticker);
		sticker_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		stickersAdapter = new ThumbnailAdapter(getActivity(), imageLoader);
		sticker_recyclerView.setAdapter(stickersAdapter);
		stickersAdapter.setOnItemClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				String sticker_path = (String) view.getTag();
				if (sticker_path == null || sticker_path.length() == 0)
					return;
				loadSticker(sticker_path, true);
			}
		});

		// outline
		outlineButton = (LinearLayout) findViewById(R.id.lay_main_outline);
		outlineButton.setOnClickListener(outlineClickListener);

		// close
		closeOutlineView = (ImageView) findViewById(R.id.img_close_outline);
		closeOutlineView.setOnClickListener(outlineClickListener);

		// outline layout
		outlineLayout = (LinearLayout) findViewById(R.id.layout_outline);
		outlineLayout.setVisibility(View.GONE);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_outline);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		outlineAdapter = new ThumbnailAdapter(getActivity(), imageLoader);
		recyclerView.setAdapter(outlineAdapter);
		// An outline pick replaces the frame's foreground instead of adding a sticker, so only one
		// outline shows at a time.
		outlineAdapter.setOnItemClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				String image_path = (String) view.getTag();
				if (image_path == null || image_path.length() == 0)
					return;
				loadImageFile(image_path);
			}
		});

		stickerContainer = (RelativeLayout) findViewById(R.id.mContentStickerView);
		// stickerViews mirrors the container's children, so both are cleared together.
		stickerContainer.removeAllViews();
		stickerViews.clear();

		mainFrame = (FrameLayout) findViewById(R.id.frameMainLayout);
		foregroundView = (ImageView) findViewById(R.id.img_main_fg);
		try {
			// The photo is copied into one fixed internal file; deleting it first keeps an older
			// copy from surviving if decoding fails.
			deleteInternalFile(foregroundFileName);
			Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imagePath);
			if (bitmap != null) {
				String savedImagePath = saveBitmap(bitmap, foregroundFileName);
				// The loader takes a URI, so the absolute internal path is prefixed as a file: URI
				// before loadPhotoFile decodes it asynchronously.
				savedImagePath = "file:///" + savedImagePath;
				loadPhotoFile(savedImagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener serves both the toolbar button and the panel's close icon, and tells them apart
	 * by view identity.
	 */
	View.OnClickListener outlineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == outlineButton) {

				// hideAllViews closes the other two panels before this one is shown, so at most
				// one panel is visible.
				onToolAction();
				deselectSticker();
				hideAllViews(outlineLayout);
				outlineLayout.setVisibility(View.VISIBLE);
			} else if (v == closeOutlineView) {

				if (outlineLayout.getVisibility() == View.VISIBLE)
					outlineLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Text is composed in TextActivity; its file path returns under request code 444 and becomes a
	 * sticker.
	 */
	View.OnClickListener addTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == addTextButton) {

				deselectSticker();
				hideAllViews(null);

				Intent mainIntent = new Intent(getActivity(), TextActivity.class);
				// Online launches go through launchForResult and offline ones through
				// startActivityForResult, both with the same request code.
				if (AppUtils.isNetworkAvailable(getActivity())) {
					launchForResult(getActivity(), mainIntent, 444);
				} else {
					startActivityForResult(mainIntent, 444);
				}
			}
		}
	};

	/**
	 * Exceptions from the permission check or the picker launch are only logged.
	 */
	View.OnClickListener changeImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				if (v == changeImageButton) {

					deselectSticker();
					hideAllViews(null);

					checkPermissionAndPick();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	/**
	 * CropActivity receives imagePath; its output returns under request code 393 as "cropp_path".
	 */
	View.OnClickListener cropClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == cropButton) {

				deselectSticker();
				hideAllViews(null);

				Intent mainIntent = new Intent(getActivity(), CropActivity.class);
				mainIntent.putExtra("image_uri", imagePath);
				if (AppUtils.isNetworkAvailable(getActivity())) {
					launchForResult(getActivity(), mainIntent, 393);
				} else {
					startActivityForResult(mainIntent, 393);
				}

			}
		}
	};

	View.OnClickListener flipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == flipButton) {
				onToolAction();
				deselectSticker();
				hideAllViews(null);

				// Assumes foregroundView already holds a BitmapDrawable, which setMainBitmap
				// supplies once the photo has loaded.
				Bitmap flipBitmap = ((BitmapDrawable) foregroundView
						.getDrawable()).getBitmap();
				// 2 mirrors horizontally
				flipBitmap = flipBitmap(flipBitmap, 2);

				// Only the view's image changes, not currentBitmap; a second tap mirrors the
				// view's bitmap again and restores the original orientation.
				foregroundView.setImageBitmap(flipBitmap);
			}
		}
	};

	View.OnClickListener rotateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == rotateButton) {
				onToolAction();
				deselectSticker();
				hideAllViews(null);

				// Turns the view, not its pixels, and the angle accumulates: taps give 90, 180,
				// 270, 360 and keep growing past 360.
				foregroundView.setRotation(foregroundView.getRotation() + 90f);
			}
		}
	};

	/**
	 * Mirrors the bitmap: 1 flips vertically, 2 flips horizontally, any other
	 * type returns null.
	 */
	public Bitmap flipBitmap(Bitmap source, int type) {
		// A scale of -1 on one axis mirrors the image across it; the other axis keeps a scale of
		// 1.
		Matrix matrix = new Matrix();
		if (type == 1) {

			matrix.preScale(1f, -1f);

		} else if (type == 2) {

			matrix.preScale(-1f, 1f);

		} else {
			return null;
		}

		// Builds a new bitmap of the same width and height from the whole source, with filtering
		// on.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Does nothing when no dialog is stored; otherwise it dismisses the dialog if shown, cancels
	 * it and drops the reference.
	 */
	private void dismissAlert() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception e) {
			Logger.logWarning(e);
		}
	}

	/**
	 * grantResults is not read; checkPermission is asked again and the picker opens only if it now
	 * passes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == Constants.PERMISSION_REQUEST_CODE) {
			if (checkPermission()) {
				startImagePicker();
			}
		}
	}

	/**
	 * Either opens the picker at once or requests permission, in which case
	 * onRequestPermissionsResult continues the flow.
	 */
	private void checkPermissionAndPick() {
		if (checkPermission()) {
			startImagePicker();
		} else {
			requestPermission(Constants.PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Reached from Back when edited is set: Save runs the same SaveImageTask as the save icon,
	 * while Discard finishes without saving.
	 */
	public void showSaveDialog() {
		try {
			dismissAlert();
			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
			builder.setTitle(R.string.save_changes);
			builder.setMessage(R.string.save_changes_msg);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard",
								getString(R.string.save));
						new SaveImageTask()
								.execute(mainFrame);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard",
								getString(R.string.discard));
						getActivity().finish();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
			// getButton returns buttons only after the dialog has been shown, so the colours are
			// applied after show().
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
					getResources().getColor(R.color.bg_theme_system));
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					getResources().getColor(R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Back closes an open panel first, checking outline, sticker and tattoos in that order; with
	 * all panels closed it asks to save unsaved edits or leaves with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (outlineLayout.getVisibility() == View.VISIBLE) {
			outlineLayout.setVisibility(View.GONE);
		} else if (stickerLayout.getVisibility() == View.VISIBLE) {
			stickerLayout.setVisibility(View.GONE);
		} else if (tattoosLayout.getVisibility() == View.VISIBLE) {
			tattoosLayout.setVisibility(View.GONE);
		} else if (edited) {
			deselectSticker();
			showSaveDialog();
		} else {
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	/**
	 * Tattoo URIs in order: the asset entries first, then any from meta data; duplicates are kept.
	 */
	private ArrayList<String> tattoosList = new ArrayList<String>();

	private void loadTattoos() {

		// The asset is a JSON array of strings parsed with Gson; an unreadable or empty asset
		// leaves the list to the online part.
		String response = readAsset("tattoos.json");
		if (response != null && response.length() > 0) {
			Logger.log(logTag, "loadTattoos response:" + response);
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> tattoosArrayList = new Gson()
					.fromJson(response, type);

			if (tattoosArrayList != null && !tattoosArrayList.isEmpty()) {
				Logger.log(logTag, "tattoosArrayList:" + tattoosArrayList.size());
				tattoosList.addAll(tattoosArrayList);
			}
		}
		// The stored "meta_data" is used only when online and non-empty; it is read once for the
		// test and again for use.
		if (AppUtils.isNetworkAvailable(getActivity())
				&& !AppUtils.getPreference(getActivity(), "meta_data", "")
				.equals("")) {
			String meta_data = AppUtils.getPreference(getActivity(),
					"meta_data", "");
			Logger.log(logTag,
					"meta_data:" + meta_data);
			try {
				JSONObject jsonObject = new JSONObject(meta_data);

				// The raw JSON must have a non-null "tattoos" value before the full Gson parse
				// into MetaDataCategory; only its tattoosDatas are appended.
				if (!jsonObject.isNull("tattoos")) {
					MetaDataCategory metaDataCategory = new Gson()
							.fromJson(meta_data, MetaDataCategory.class);

					if (metaDataCategory != null
							&& metaDataCategory.tattoosDatas != null
							&& !metaDataCategory.tattoosDatas.isEmpty()) {
						Logger.log(logTag, "tattoosArrayList:"
								+ metaDataCategory.tattoosDatas.size());
						tattoosList.addAll(metaDataCategory.tattoosDatas);
					}
				}

			} catch (JSONException e) {
				// Malformed meta data drops only the online entries; the asset entries already
				// collected still reach the adapter.
				e.printStackTrace();
			}
		}

		// Needs tattoosAdapter, which initViews creates.
		tattoosAdapter.setItems(tattoosList);
	}

	private ArrayList<String> stickersList = new ArrayList<String>();

	/**
	 * Same flow as loadTattoos, but with "stickers.json", the "stickers" key and stickersDatas.
	 */
	private void loadStickers() {

		String response = readAsset("stickers.json");
		if (response != null && response.length() > 0) {
			Logger.log(logTag, "loadstickers response:" + response);
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> stickersArrayList = new Gson()
					.fromJson(response, type);

			if (stickersArrayList != null && !stickersArrayList.isEmpty()) {
				Logger.log(logTag, "stickersArrayList:" + stickersArrayList.size());
				stickersList.addAll(stickersArrayList);
			}
		}if (AppUtils.isNetworkAvailable(getActivity())
				&& !AppUtils.getPreference(getActivity(), "meta_data", "")
				.equals("")) {
			String meta_data = AppUtils.getPreference(getActivity(),
					"meta_data", "");
			Logger.log(logTag,
					"meta_data:" + meta_data);
			try {
				JSONObject jsonObject = new JSONObject(meta_data);

				if (!jsonObject.isNull("stickers")) {
					MetaDataCategory metaDataCategory = new Gson()
							.fromJson(meta_data, MetaDataCategory.class);

					if (metaDataCategory != null
							&& metaDataCategory.stickersDatas != null
							&& !metaDataCategory.stickersDatas.isEmpty()) {
						Logger.log(logTag, "stickersArrayList:"
								+ metaDataCategory.stickersDatas.size());
						stickersList.addAll(metaDataCategory.stickersDatas);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		stickersAdapter.setItems(stickersList);
	}

	/**
	 * Outline URIs, built from "border.json" and the meta data key "border".
	 */
	private ArrayList<String> borderList = new ArrayList<String>();
	/**
	 * Created in initViews; its taps go to loadImageFile, not to loadSticker.
	 */
	private ThumbnailAdapter outlineAdapter;

	/**
	 * Same pattern as the other two loaders; its result feeds outlineAdapter.
	 */
	private void loadBorders() {

		String response = readAsset("border.json");
		if (response != null && response.length() > 0) {
			Logger.log(logTag, "loadBorder response:" + response);
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> borderArrayList = new Gson().fromJson(response,
					type);

			if (borderArrayList != null && !borderArrayList.isEmpty()) {
				Logger.log(logTag, "borderArrayList:" + borderArrayList.size());
				borderList.addAll(borderArrayList);
			}
		}
		if (AppUtils.isNetworkAvailable(getActivity())
				&& !AppUtils.getPreference(getActivity(), "meta_data", "")
				.equals("")) {
			String meta_data = AppUtils.getPreference(getActivity(),
					"meta_data", "");
			Logger.log(logTag,
					"meta_data:" + meta_data);
			try {
				JSONObject jsonObject = new JSONObject(meta_data);

				if (!jsonObject.isNull("border")) {
					MetaDataCategory metaDataCategory = new Gson()
							.fromJson(meta_data, MetaDataCategory.class);

					if (metaDataCategory != null
							&& metaDataCategory.bordersDatas != null
							&& !metaDataCategory.bordersDatas.isEmpty()) {
						Logger.log(logTag, "borderArrayList:"
								+ metaDataCategory.bordersDatas.size());
						borderList.addAll(metaDataCategory.bordersDatas);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		outlineAdapter.setItems(borderList);

	}

	/**
	 * Returns the asset's full text, or null on an IOException, which callers treat like an empty
	 * asset.
	 */
	public String readAsset(String asset) {
		String json = null;
		try {
			InputStream is = getActivity().getAssets()
					.open(asset);

			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * The button logs an event, hides the other panels and shows tattoos; the close icon only
	 * hides the tattoo panel.
	 */
	View.OnClickListener tattoosClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == tattoosButton) {
				Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard",
						"Emojo");
				onToolAction();
				deselectSticker();
				hideAllViews(tattoosLayout);
				tattoosLayout.setVisibility(View.VISIBLE);
			} else if (v == closeTattoosView) {

				if (tattoosLayout.getVisibility() == View.VISIBLE)
					tattoosLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Same toggle pattern for the sticker panel, without an analytics event.
	 */
	View.OnClickListener stickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == stickerButton) {

				onToolAction();
				deselectSticker();
				hideAllViews(stickerLayout);
				stickerLayout.setVisibility(View.VISIBLE);
			} else if (v == closeStickerView) {

				if (stickerLayout.getVisibility() == View.VISIBLE)
					stickerLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Rating needs a network: offline, the user sees a message and nothing is tracked or opened.
	 */
	View.OnClickListener rateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				deselectSticker();
				hideAllViews(null);

				if (!AppUtils.isNetworkAvailable(getActivity())) {
					alertHelper
							.showMessage(getActivity(),
									getString(R.string.connection_not_available));
					return;
				}
				Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard",
						getString(R.string.btn_rate_us));
				DeviceUtils.rateApp(getActivity());
			} catch (Exception e) {
				Logger.logWarning(e);
			}

		}
	};

	/**
	 * With null, every open panel is hidden; given a panel, only the other two are hidden and the
	 * caller shows the given one.
	 */
	public void hideAllViews(View view) {
		if (view != null) {
			if (view != outlineLayout
					&& outlineLayout.getVisibility() == View.VISIBLE) {
				outlineLayout.setVisibility(View.GONE);
			}
			if (view != stickerLayout
					&& stickerLayout.getVisibility() == View.VISIBLE) {
				stickerLayout.setVisibility(View.GONE);
			}
			if (view != tattoosLayout
					&& tattoosLayout.getVisibility() == View.VISIBLE) {
				tattoosLayout.setVisibility(View.GONE);
			}
		} else {
			if (outlineLayout.getVisibility() == View.VISIBLE) {
				outlineLayout.setVisibility(View.GONE);
			}
			if (stickerLayout.getVisibility() == View.VISIBLE) {
				stickerLayout.setVisibility(View.GONE);
			}
			if (tattoosLayout.getVisibility() == View.VISIBLE) {
				tattoosLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The loading view appears first, mainFrame is rendered and written on a worker thread, and
	 * the resulting path is handled on the UI thread.
	 */
	private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
		}

		@Override
		protected String doInBackground(FrameLayout... params) {
			// Only params[0] is used; both callers pass mainFrame.
			return saveLayoutToFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveComplete(result);
		}

		protected String saveLayoutToFile(FrameLayout... params) {
			String file = null;
			try {
				// Any exception while rendering or writing is logged and yields null, which
				// onSaveComplete treats as no result.
				Bitmap bmp = AppUtils.getBitmapFromView(params[0]);
				if (bmp != null) {
					file = AppUtils.saveImage(getActivity(), bmp,
							saveFileName, saveQuality, saveFormat);
				}
			} catch (Exception e) {
				Logger.logError(getActivity(), "SaveFilesTask",
						e);
			}
			return file;
		}

		protected void onSaveComplete(String savedImage) {
			// Calls AsyncTask's own onPostExecute, not this class's override, so it does not
			// recurse.
			super.onPostExecute(savedImage);
			try {

				setLoading(false);

				// edited is cleared even when no path comes back, so Back will not prompt again.
				edited = false;

				if (savedImage == null || savedImage.length() == 0)
					return;

				// A saved path opens ShareActivity under request code 666; an OK result from it
				// finishes this screen.
				Intent mainIntent = new Intent(getActivity(), ShareActivity.class);
				mainIntent.putExtra("image_uri", savedImage);
				mainIntent.putExtra("from_main", true);
				if (AppUtils.isNetworkAvailable(getActivity())) {
					launchForResult(getActivity(), mainIntent,
							666);
				} else {
					startActivityForResult(mainIntent, 666);
				}

			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT)
						.show();
				Logger.logException(e);
			}
		}
	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == saveView) {
				try {
					deselectSticker();
					hideAllViews(null);

					Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard",
							"Save");

					// The active sticker is taken out of edit mode before mainFrame is captured.
					new SaveImageTask().execute(mainFrame);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	};

	/**
	 * Passed with saveFormat and saveFileName to AppUtils.saveImage.
	 */
	private int saveQuality = 100;
	private String saveFormat = "png";
	/**
	 * Computed once per activity instance from whole seconds: 12345678 ms gives suffix 12345, so
	 * every save in one session reuses the same name.
	 */
	private String saveFileName = "Women Traditional Dress Photo_"
			+ (System.currentTimeMillis() / 1000);

	/**
	 * Parent of every StickerView; each sticker fills it and is centred.
	 */
	private RelativeLayout stickerContainer;
	/**
	 * The one sticker in edit mode; deselectSticker ends its edit mode but keeps the reference.
	 */
	private StickerView activeSticker;
	/**
	 * Kept in step with stickerContainer; onDelete removes a sticker from both.
	 */
	private ArrayList<View> stickerViews = new ArrayList<View>();

	/**
	 * A null bitmap is ignored; otherwise the work is marked edited and the new sticker becomes
	 * the active one.
	 */
	public void addSticker(Bitmap bitmap) {
		if (bitmap == null)
			return;
		try {
			edited = true;
			final StickerView sticker = new StickerView(this);
			sticker.setBitmap(bitmap);
			sticker.setOperationListener(new StickerView.StickerOperationListener() {
				@Override
				public void onDelete() {
					// The listener captured this sticker, so deleting removes exactly the view it
					// was built for.
					stickerViews.remove(sticker);
					stickerContainer.removeView(sticker);
				}

				@Override
				public void onEdit(StickerView view) {
					// activeSticker is non-null here because setActiveSticker ran when this
					// sticker was added; the old sticker leaves edit mode before the tapped one
					// enters it.
					activeSticker.setInEdit(false);
					activeSticker = view;
					edited = true;
					activeSticker.setInEdit(true);
				}
			});
			// Full-size params let each StickerView cover the whole container.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			stickerContainer.addView(sticker, params);
			stickerViews.add(sticker);
			setActiveSticker(sticker);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Keeps one sticker active: the previous one leaves edit mode before the new one enters it.
	 */
	private void setActiveSticker(StickerView stickerView) {
		try {
			if (activeSticker != null) {
				activeSticker.setInEdit(false);
			}
			activeSticker = stickerView;
			activeSticker.setInEdit(true);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * Leaves activeSticker set, so onEdit and setActiveSticker still find a previous sticker to
	 * switch off.
	 */
	public void deselectSticker() {
		if (activeSticker != null) {
			activeSticker.setInEdit(false);
		}
	}

	/**
	 * The editor's finished bitmap becomes a new sticker, and its colour request opens the picker.
	 */
	EditorCallback dialogListener = new EditorCallback() {

		@Override
		public void onResult(Bitmap resultbitmap) {
			addSticker(resultbitmap);
		}

		@Override
		public void onColorPick() {
			showColorPicker();

		}
	};
	/**
	 * Starting colour for the picker; each OK choice replaces it and is offered next time.
	 */
	private int selectedColor = 0x80FFA86F;

	/**
	 * When addSticker is true the loaded image goes straight onto the canvas; otherwise it opens
	 * in the editor. Every callback clears the loading view it showed.
	 */
	public void loadSticker(String sticker_path, final boolean addSticker) {
		Logger.log(logTag, "sticker_path:"
				+ sticker_path);
		imageLoader.loadImage(sticker_path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				setLoading(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
						  FailReason failReason) {
				setLoading(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				setLoading(false);
				// A null bitmap only ends the loading state; nothing is added.
				if (loadedImage != null) {
					Logger.log(logTag, " photoImg.getHeight():"
							+ loadedImage.getHeight());
					Logger.log(logTag, "photoImg.getWidth():"
							+ loadedImage.getWidth());

					if (addSticker) {
						addSticker(loadedImage);
					} else {
						showEditorDialog(loadedImage);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				setLoading(false);
			}
		});
	}

	/**
	 * Only OK changes anything: it stores the colour and forwards it to the editor dialog, while
	 * live selection and Cancel change nothing.
	 */
	private void showColorPicker() {
		try {
			ColorPickerBuilder.with(getActivity())
					.setTitle(R.string.choose_color)
					.initialColor(selectedColor)
					.wheelType(ColorPalette.FLOWER)
					.density(12).setOnColorSelectedListener(new ColorChangeListener() {
				@Override
				public void onColorSelected(int color) {

				}
			}).setPositiveButton(R.string.btn_ok, new ColorPickerListener() {
				@Override
				public void onClick(DialogInterface dialog, int selectedColor,
							  Integer[] allColors) {
					dialog.dismiss();
					MainActivity.this.selectedColor = selectedColor;
					if (editorDialog != null) {
						editorDialog.setColor(selectedColor);
					}
				}
			}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).build().show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call replaces editorDialog; the dialog cannot be cancelled, so it closes only through
	 * its own controls.
	 */
	public void showEditorDialog(Bitmap bm) {
		try {
			editorDialog = new EditorDialog(this, bm, dialogListener);
			editorDialog.setCancelable(false);
			editorDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadImageFile(String file_path) {
		Logger.log(logTag, "file_path:" + file_path);
		// Evicting the URI from both caches forces a fresh decode instead of a cached copy.
		MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
		imageLoader.loadImage(file_path,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.log(logTag, "onLoadingStarted");
						setLoading(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
								  FailReason failReason) {
						Logger.log(logTag, "onLoadingFailed");
						setLoading(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						Logger.log(logTag, "Image Loaded");
						setLoading(false);
						setForeground(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Logger.log(logTag, "onLoadingCancelled");
						setLoading(false);
					}
				});

	}

	/**
	 * A null bitmap is ignored, so a failed load keeps the previous outline.
	 */
	private void setForeground(Bitmap bitmap) {
		if (bitmap == null)
			return;
		try {
			BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
			// A FrameLayout draws its foreground over its child views, so the outline is layered
			// over the frame's contents.
			mainFrame.setForeground(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One ProgressView is created lazily and reused; hiding it before it exists does nothing.
	 */
	private void setLoading(boolean show) {
		try {
			if (show) {
				if (progressDialog == null)
					progressDialog = new ProgressView(getActivity());
				progressDialog.setColorRes(R.color.loader);
				progressDialog.run();
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Given to MultiTouchListener on the photo: a touch-down marks the work edited and takes any
	 * sticker out of edit mode.
	 */
	TouchCallback touchListener = new TouchCallback() {

		@Override
		public void onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				edited = true;
				deselectSticker();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

			}
		}
	};
	/**
	 * Removes its own pending posts, then refreshes online content only if the network is back; it
	 * is scheduled after request code 222 returns.
	 */
	Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(retryRunnable);
			if (AppUtils.isNetworkAvailable(getActivity())) {
				refreshOnlineContent();
			}
		}
	};
	/**
	 * The single internal file holding the current photo; each starting, picked or cropped photo
	 * overwrites it.
	 */
	public String foregroundFileName = "forground.png";
	/**
	 * Set by photo, sticker, text and touch changes, cleared by SaveImageTask, and read by
	 * onBackPressed.
	 */
	boolean edited = false;

	/**
	 * A null bitmap is ignored; a fresh multi-touch listener is attached each time a photo loads.
	 */
	private void setMainBitmap(final Bitmap bitmap) {
		if (bitmap == null)
			return;
		edited = true;
		this.currentBitmap = bitmap;
		foregroundView.setImageBitmap(currentBitmap);
		foregroundView.setOnTouchListener(new MultiTouchListener(
				touchListener));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Closes any loading view still open, such as the one startImagePicker shows before
		// leaving.
		setLoading(false);

		// 444: text, 292: picked image, 393: crop, 666: share
		if (requestCode == 444) {
			if (resultCode == Activity.RESULT_OK && intent != null
					&& intent.getExtras() != null
					&& intent.getExtras().containsKey("text_path")) {
				String text_path = intent.getStringExtra("text_path");
				if (text_path == null || text_path.length() == 0)
					return;
				try {

					// The text activity returns an image file; the decoded file becomes the
					// sticker, and a null decode adds nothing.
					Bitmap bm = BitmapFactory.decodeFile(text_path);
					if (bm != null) {
						Logger.log(logTag, "decodeFile getHeight is "
								+ bm.getHeight());
						Logger.log(logTag, "decodeFile getHeight is "
								+ bm.getWidth());
						edited = true;
						addSticker(bm);
					}
				} catch (Exception e) {
					Logger.logException(e);
				}

			}

		} else if (requestCode == 292) {
			if (resultCode == Activity.RESULT_OK) {
				Uri tmp_fileUri;
				if (intent != null && intent.getData() != null) {
					tmp_fileUri = intent.getData();
					Logger.log(logTag,
							"tmp_fileUri : " + tmp_fileUri.getPath());

					// FileUtils turns the returned content URI into a file path, and
					// loadPickedImage then checks that the file exists.
					String selectedImagePath = FileUtils.getPath(getActivity(), tmp_fileUri);
					if (selectedImagePath != null
							&& selectedImagePath.length() != 0) {
						Logger.log(logTag, "selectedImagePath : "
								+ selectedImagePath);
						selectedFile = new File(selectedImagePath);
						Logger.log(logTag, "fileUri : "
								+ selectedFile.getAbsolutePath());
					}
				}

				// Runs even without returned data; loadPickedImage shows its message when
				// selectedFile is null or missing.
				loadPickedImage();

			}
		} else if (requestCode == 393) {
			if (resultCode == Activity.RESULT_OK && intent != null
					&& intent.getExtras() != null
					&& intent.getExtras().containsKey("cropp_path")) {
				String cropp_path = intent.getStringExtra("cropp_path");
				if (cropp_path == null || cropp_path.length() == 0)
					return;
				Logger.log(logTag, "cropp_path::" + cropp_path);

				try {
					// The cropped output goes through the same copy-to-internal-file steps as the
					// starting photo.
					deleteInternalFile(foregroundFileName);
					Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), cropp_path);
					if (bitmap != null) {
						cropp_path = saveBitmap(bitmap, foregroundFileName);
						cropp_path = "file:///" + cropp_path;
						loadPhotoFile(cropp_path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		
		} else if (requestCode == 666) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		
		} else if (requestCode == 108) {
			onToolAction();
		} else if (requestCode == 222) {
			// Replaces any pending retry with one that runs a second later.
			handler.removeCallbacks(retryRunnable);
			handler.postDelayed(retryRunnable, 1000);
		}
	}

	/**
	 * The loading view shown here stays until onActivityResult closes it, including when the pick
	 * is cancelled.
	 */
	public void startImagePicker() {
		try {
			setLoading(true);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, 292);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The last file resolved from the picker, read by loadPickedImage.
	 */
	File selectedFile;

	public void loadPickedImage() {
		if (selectedFile == null || !selectedFile.exists()) {
			alertHelper.showMessage(getActivity(),
					getString(R.string.Picture_not_exist_in_memory_card));
			return;
		}
		// imagePath is updated so that later crops start from the picked picture.
		imagePath = selectedFile.getAbsolutePath();
		Logger.log(logTag, "file_path::" + imagePath);
		try {

			deleteInternalFile(foregroundFileName);
			Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(getActivity(), imagePath);
			if (bitmap != null) {
				String savedImagePath = saveBitmap(bitmap, foregroundFileName);
				savedImagePath = "file:///" + savedImagePath;
				loadPhotoFile(savedImagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a file URI through the ImageLoader and makes the result the main photo.
	 */
	private void loadPhotoFile(String photoPath) {
		Logger.log(logTag, "file_path:" + photoPath);
		// Every photo is written to the same internal file, so its URI stays the same; evicting it
		// from both caches keeps an earlier photo from being returned.
		MemoryCacheUtils.removeFromCache(photoPath, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(photoPath, imageLoader.getDiskCache());
		imageLoader.loadImage(photoPath,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.log(logTag, "onLoadingStarted");
						setLoading(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
								  FailReason failReason) {
						Logger.log(logTag, "onLoadingFailed");
						setLoading(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						Logger.log(logTag, "Image Loaded");
						setLoading(false);
						setMainBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Logger.log(logTag, "onLoadingCancelled");
						setLoading(false);
					}
				});

	}

	@Override
	public void onDestroy() {
		// Drops any pending retry so it cannot run after the activity is destroyed.
		handler.removeCallbacks(retryRunnable);
		super.onDestroy();
	}

	/**
	 * A missing file and a failed delete are both ignored.
	 */
	private void deleteInternalFile(String fileName) {
		try {
			File file = new File(getFilesDir(), fileName);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String saveBitmap(Bitmap imageBitmap, String fileName) {
		File file = new File(getFilesDir(), fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
			// stream.
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The media scan and the returned path happen even if writing threw an IOException.
		AppUtils.scanImageFile(getActivity(), file);

		Logger.log(logTag,
				"save_path:" + file.getAbsolutePath());
		return file.getAbsolutePath();
	}
}
