/*
 * Stand-in for AndBase's AbNetworkImageView, written from this app's calls: an ImageView that
 * shows the picture at a url through an AbImageDownloader (setImageUrl). The app's RoundImageView
 * extends it.
 */
package com.ab.view.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;

public class AbNetworkImageView extends ImageView {

	public AbNetworkImageView(Context context) {
		super(context);
	}

	public AbNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads url into this view with downloader (its no-image picture for a null or empty url). */
	public void setImageUrl(String url, AbImageDownloader downloader) {
		downloader.display(this, url);
	}
}
