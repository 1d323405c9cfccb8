/*
 * Loads bitmaps for ImageViews whose tag holds the image URL, using memory, then disk, then
 * network. download returns a cached bitmap at once when memory or disk has it. Otherwise it
 * starts a background fetch on a five-thread pool and returns null. The fetched bitmap is posted
 * back through a Handler to the listener, then saved to disk and to the memory cache.
 * getCacheBitmap is the shared lookup, and it promotes disk hits into memory.
 */
package com.valmetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.valmetec.http.HttpUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoader {

	private LruCache lruCache;
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private FileUtil fileUtil;
	private final static int LOAD_SUCCESS = 1;

	public interface IImageLoaderListener {

		void onImageLoad(ImageView icon ,Bitmap bitmap);
	}

	public ImageDownLoader(Context context) {

		// 使用最大可用内存的1/8作为内存缓存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
		lruCache = new LruCache<String,Bitmap>(cacheSize){

			@Override
			protected int sizeOf(String key, Bitmap value) {

				// Size is counted in bytes, so the limit above is a byte budget: with 64 MB max
				// memory the cache holds 8 MB, and a 100x100 ARGB_8888 bitmap (400 row bytes x 100
				// rows) costs 40,000.
				return value.getRowBytes() * value.getHeight();

			}
		};
		fileUtil = new FileUtil(context);
	}

	public Bitmap download(final ImageView imageView,final IImageLoaderListener imageloaderListener) {
		
		// The view's tag must be the URL string; a non-String tag throws ClassCastException, and a
		// null tag skips loading and returns null.
		final String url = (String) imageView.getTag();
		if(url != null){
			// A hit returns right away and the listener is not called, so callers must handle the
			// return value themselves.
			Bitmap bitmap = getCacheBitmap(url);
			if(bitmap != null)
				return bitmap;
			
			// The Handler binds to the calling thread's Looper, so download must be called from a
			// thread that has one, normally the UI thread, where the listener then runs.
			final Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					
					imageloaderListener.onImageLoad(imageView ,(Bitmap)msg.obj);
				};
			};
			
			executorService.submit(new Runnable() {
				
				@Override
				public void run() {
					
					// The network fetch runs on the pool; a null result sends no message, so the
					// listener is never told about a failure.
					Bitmap bitmap = HttpUtil.loadImage(url);
					if(bitmap != null){
						Message msg = Message.obtain();
						msg.obj = bitmap;
						msg.what = LOAD_SUCCESS;
						// The listener is notified before the disk save and memory put, so a
						// lookup made from inside the callback can still miss.
						handler.sendMessage(msg);
						
						try {
							// A disk write failure is only printed; the bitmap is still placed in
							// the memory cache below.
							fileUtil.saveBitmap(url, bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						lruCache.put(url, bitmap);
					}
				}
			});
			
		}
		// Returned on a miss or a null tag; a fetched image arrives only through the listener.
		return null;
	}

	public Bitmap getCacheBitmap(String url) {

		Bitmap bitmap = null;
		bitmap = (Bitmap) lruCache.get(url);
		if(bitmap == null){
			// Disk is used only when the file exists and is non-empty, and the loaded bitmap is
			// then put into memory so the next lookup skips the disk.
			if(fileUtil.isFileExites(url) && fileUtil.getFileSize(url) > 0){
				bitmap = fileUtil.getBitmap(url);
				lruCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

}
