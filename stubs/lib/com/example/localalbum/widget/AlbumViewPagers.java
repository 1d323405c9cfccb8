// Stands in for AlbumViewPagers of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls.
package com.example.localalbum.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A second pager of the same kind as {@link AlbumViewPager} (with the same adapters), for a second
 * set of images on the same screen.
 */
public class AlbumViewPagers extends AlbumViewPager {

	public AlbumViewPagers(Context context) {
		super(context);
	}

	public AlbumViewPagers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
