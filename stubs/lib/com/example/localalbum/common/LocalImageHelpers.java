// Stands in for LocalImageHelpers of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls.
package com.example.localalbum.common;

import android.content.Context;

/**
 * A second, separate helper of the same kind as {@link LocalImageHelper}, for a second set of images
 * on the same screen (its LocalFile is LocalImageHelper.LocalFile).
 */
public class LocalImageHelpers extends LocalImageHelper {

	private static LocalImageHelpers instance;

	protected LocalImageHelpers() {
	}

	/**
	 * Makes the shared helper if there is none and gives it the application context.
	 */
	public static void inits(Context context) {
		getInstance().appContext = context.getApplicationContext();
	}

	public static LocalImageHelpers getInstance() {
		if (instance == null) {
			instance = new LocalImageHelpers();
		}
		return instance;
	}
}
