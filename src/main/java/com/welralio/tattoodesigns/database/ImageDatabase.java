/*
 * SQLite store of image id and name in one table keyed by id. updateImage inserts or replaces a
 * row, so the same id twice keeps one row with the newer name. getImages reads all rows sorted by
 * id as a number. Each call opens the database and closes it again when done.
 */
package com.welralio.tattoodesigns.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;

import java.util.ArrayList;

/**
 * The images already seen, kept for the next start. The server numbers its images in list order
 * from 1, so the rows come back in that order.
 */
public class ImageDatabase extends SQLiteOpenHelper {

	public ImageDatabase(Context context) {
		super(context, "images.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE images (id TEXT PRIMARY KEY, name TEXT)");
	}

	/**
	 * Empty because the constructor passes version 1, so no upgrade runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<ImageData> getImages() {
		ArrayList<ImageData> images = new ArrayList<ImageData>();
		try (Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id, name FROM images ORDER BY CAST(id AS INTEGER)", null)) {
			while (cursor.moveToNext()) {
				ImageData data = new ImageData();
				data.id = cursor.getString(0);
				data.name = cursor.getString(1);
				images.add(data);
			}
		}
		close();
		return images;
	}

	public void updateImage(Context context, ImageData data) {
		ContentValues values = new ContentValues();
		values.put("id", data.id);
		values.put("name", data.name);
		getWritableDatabase().insertWithOnConflict("images", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}
}
