// Stands in for LocalImageHelper of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls.
package com.example.localalbum.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state between a screen and the album picker it starts: how many images the screen already
 * has (the picker offers only the rest), the images checked in the picker, and whether the picker
 * was left with them (result ok). Also reads the device's images from the MediaStore.
 */
public class LocalImageHelper {

	private static LocalImageHelper instance;

	/** Application context, to read the device's images with. */
	Context appContext;
	private int currentSize;
	private boolean resultOk;
	private final List<LocalFile> checkedItems = new ArrayList<LocalFile>();

	protected LocalImageHelper() {
	}

	/**
	 * Makes the shared helper if there is none and gives it the application context.
	 */
	public static void init(Context context) {
		getInstance().appContext = context.getApplicationContext();
	}

	public static LocalImageHelper getInstance() {
		if (instance == null) {
			instance = new LocalImageHelper();
		}
		return instance;
	}

	/** Sets how many images the calling screen already has. */
	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public boolean isResultOk() {
		return resultOk;
	}

	public void setResultOk(boolean resultOk) {
		this.resultOk = resultOk;
	}

	/** The images checked in the picker; the caller clears the list once it has taken them. */
	public List<LocalFile> getCheckedItems() {
		return checkedItems;
	}

	/**
	 * The images of the device, newest first (none when they can't be read, e.g. without the
	 * permission). Needs {@link #init(Context)} first.
	 */
	public List<LocalFile> queryImages() {
		List<LocalFile> files = new ArrayList<LocalFile>();
		Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION };
		Cursor cursor;
		try {
			cursor = appContext.getContentResolver().query(table, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (SecurityException e) {
			return files;
		}
		if (cursor == null) {
			return files;
		}
		try {
			while (cursor.moveToNext()) {
				String uri = ContentUris.withAppendedId(table, cursor.getLong(0)).toString();
				// The image loader scales the image down to the view, so the thumbnail is the image.
				files.add(new LocalFile(uri, uri, cursor.getInt(1)));
			}
		} finally {
			cursor.close();
		}
		return files;
	}

	/**
	 * An image of the device.
	 */
	public static class LocalFile {

		private final String originalUri;
		private final String thumbnailUri;
		private final int orientation;

		public LocalFile(String originalUri, String thumbnailUri, int orientation) {
			this.originalUri = originalUri;
			this.thumbnailUri = thumbnailUri;
			this.orientation = orientation;
		}

		public String getOriginalUri() {
			return originalUri;
		}

		public String getThumbnailUri() {
			return thumbnailUri;
		}

		/** Rotation of the image in degrees (0, 90, 180 or 270). */
		public int getOrientation() {
			return orientation;
		}
	}
}
