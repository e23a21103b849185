/*
 * Builds temporary folders of solid-colour PNG images, starts a local HTTP image server on one of
 * them, and writes that server's address into the app's default shared preferences under
 * "server_url" so the app under test loads from it. A test calls serve before the app reads that
 * preference, then uses waitFor to run posted main-thread work until background loading shows its
 * result.
 */
package com.welralio.tattoodesigns;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ImageServer;

/** Starts the server stand-in on a folder of made images and points the app at it. */
class TestSupport {

	static File folder() throws Exception {
		return Files.createTempDirectory("images").toFile();
	}

	/** A PNG of one colour, width x height. */
	static File image(File folder, String name, int color, int width, int height) throws Exception {
		// Creating the folder first lets a caller write into a sub-folder that does not exist yet.
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		save(bitmap, file);
		return file;
	}

	static void save(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A new folder of count images, img01.png..., image i red 20 * i. */
	static File images(int count) throws Exception {
		File folder = folder();
		for (int i = 1; i <= count; i++) {
			// %02d keeps name order the same as number order up to 99 images, e.g. i = 3 gives
			// img03.png with red 60.
			image(folder, String.format("img%02d.png", i), Color.rgb(20 * i, 100, 200), 40, 30);
		}
		return folder;
	}

	static HttpServer serve(int count) throws Exception {
		return serve(images(count));
	}

	static HttpServer serve(File folder) throws Exception {
		// Each test has its own storage folders, while FileProvider keeps the roots it first saw.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Port 0 lets the system choose a free port, which is read back from the server's address
		// below.
		HttpServer server = ImageServer.start(folder, 0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", "http://localhost:" + server.getAddress().getPort()).commit();
		return server;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// Each round moves Robolectric's main-looper clock 50 ms ahead, running tasks that are
			// due, while the real sleep below gives other threads time to post them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
