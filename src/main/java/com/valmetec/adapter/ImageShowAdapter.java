/*
 * Shows image addresses as equal-sized, center-cropped ImageViews in a horizontal list. One
 * AbImageDownloader loads every cell. It is set to the given size and to the no-image, error and
 * loading drawables, so all cells share these settings.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;

import java.util.ArrayList;

/**
 * 横向列表中按地址显示的图片，每张图片大小相同
 */
public class ImageShowAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mImagePaths;
	private int mWidth, mHeight;
	private AbImageDownloader mAbImageDownloader;

	public ImageShowAdapter(Context context, ArrayList<String> imagePaths, int width, int height) {
		mContext = context;
		// The caller's list is kept as the same object, so addItems also appends to it.
		mImagePaths = imagePaths;
		mWidth = width;
		mHeight = height;
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(width);
		mAbImageDownloader.setHeight(height);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
	}

	/**
	 * 添加图片地址并刷新
	 */
	public void addItems(String[] imagePaths) {
		// Addresses are appended in array order, and one refresh follows for all of them.
		for (String path : imagePaths) {
			mImagePaths.add(path);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mImagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can only be an ImageView created below, so the cast holds; a recycled view
		// keeps its size and scale type and only gets a new address.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		mAbImageDownloader.display(imageView, mImagePaths.get(position));
		return imageView;
	}
}
