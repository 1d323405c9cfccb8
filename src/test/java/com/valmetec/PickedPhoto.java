package com.valmetec;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The device's pictures as the MediaStore serves them to the app's pickers: one picture, set by the test. */
public class PickedPhoto extends ContentProvider {
	/** The picture's file, its _ID and its MIME type. */
	public static String path;
	public static long id;
	public static String type;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path
					: MediaStore.Images.Media._ID.equals(projection[i]) ? id : 0;
		}
		c.addRow(row);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
