/*
 * Stand-in for AndBase's AbFileHttpResponseListener, written from this app's calls (the update
 * download in MainFragmentActivity, HttpUtil.downFile): the answer is saved to a file named after
 * the last path segment of the url given to the constructor, in the app's download folder.
 */
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	private final String mUrl;

	public AbFileHttpResponseListener(String url) {
		mUrl = url;
	}

	/** The name of the file the answer is saved to. */
	String getFileName() {
		String name = mUrl == null ? "" : mUrl;
		int cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.length() == 0 ? "download" : name;
	}

	/** Called with the status and the saved file for a 2xx answer. */
	public abstract void onSuccess(int statusCode, File file);
}
