/*
 * Turns an image Uri returned by a picker into a file path. getPath branches on the kind of Uri:
 * external-storage document Uris are rebuilt from the document id, media document ids are looked
 * up in the image store by _ID, other content Uris are queried directly, and file or scheme-less
 * Uris give their own path. getDataColumn runs the single-column query and closes any cursor it
 * opened.
 */
package com.valmetec.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由相册返回的Uri得到图片文件的路径
 */
public class GalleryImageFileUtils {

	/**
	 * 支持file://、content://（媒体库）以及文档选择器返回的Uri；找不到路径时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// split[0] exists even when there is no colon, so only split[1] needs the length check
			// below.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// 外部存储文档："primary:DCIM/xx.jpg"
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())
					&& split.length > 1) {
				// 媒体文档："image:123"
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			// Documents from other providers, and non-primary storage volumes, give null.
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 查询媒体库中文件路径一列
	 */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
			// An empty result, a null cursor or a missing column all leave path null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index > -1) {
					path = cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// Query failures are logged and turned into a null path rather than thrown.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
