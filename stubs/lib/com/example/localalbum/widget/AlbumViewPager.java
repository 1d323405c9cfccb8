// Stands in for AlbumViewPager of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls.
package com.example.localalbum.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.localalbum.common.LocalImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * A pager of full-size images, one page each, that the user can zoom (see {@link MatrixImageView});
 * a single tap on a page is told to the listener. Its adapters show images of the device, images at
 * URLs, or both (the URLs first).
 */
public class AlbumViewPager extends ViewPager {

	private MatrixImageView.OnSingleTapListener mSingleTapListener;

	public AlbumViewPager(Context context) {
		super(context);
	}

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	/**
	 * Pages of images, each given by its URI or URL.
	 */
	private abstract class ImagePagerAdapter extends PagerAdapter {

		/** The URI or URL of the image at the position. */
		abstract String getUri(int position);

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MatrixImageView page = new MatrixImageView(container.getContext());
			page.setOnSingleTapListener(mSingleTapListener);
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader loader = ImageLoader.getInstance();
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(container.getContext().getApplicationContext()));
			}
			loader.displayImage(getUri(position), page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The lists change under the adapter (images deleted): rebuild every page.
			return POSITION_NONE;
		}
	}

	/**
	 * Images of the device.
	 */
	public class LocalViewPagerAdapter extends ImagePagerAdapter {

		private final List<LocalImageHelper.LocalFile> files;

		public LocalViewPagerAdapter(List<LocalImageHelper.LocalFile> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		String getUri(int position) {
			return files.get(position).getOriginalUri();
		}
	}

	/**
	 * Images at URLs.
	 */
	public class ViewPagerAdapter extends ImagePagerAdapter {

		private final List<String> urls;

		public ViewPagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		String getUri(int position) {
			return urls.get(position);
		}
	}

	/**
	 * Images at URLs, then images of the device.
	 */
	public class ViewPagersAdapter extends ImagePagerAdapter {

		private final List<String> urls;
		private final List<LocalImageHelper.LocalFile> files;

		public ViewPagersAdapter(List<String> urls, List<LocalImageHelper.LocalFile> files) {
			this.urls = urls;
			this.files = files;
		}

		@Override
		public int getCount() {
			return urls.size() + files.size();
		}

		@Override
		String getUri(int position) {
			if (position < urls.size()) {
				return urls.get(position);
			}
			return files.get(position - urls.size()).getOriginalUri();
		}
	}
}
