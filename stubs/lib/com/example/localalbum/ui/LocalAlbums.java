// Stands in for the LocalAlbums screen of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls.
package com.example.localalbum.ui;

import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.common.LocalImageHelpers;
import com.valmetec.data.Constant;

/**
 * The picker of {@link LocalAlbum} for the second set of images: it hands them to
 * {@link LocalImageHelpers}, reads the count in the extra "caseDataNumber" and stores the new count
 * in {@link Constant#caseDataPicture}.
 */
public class LocalAlbums extends LocalAlbum {

	@Override
	protected LocalImageHelper helper() {
		LocalImageHelpers.inits(this);
		return LocalImageHelpers.getInstance();
	}

	@Override
	protected String countExtra() {
		return "caseDataNumber";
	}

	@Override
	protected void storeCount(int count) {
		Constant.caseDataPicture = count;
	}
}
