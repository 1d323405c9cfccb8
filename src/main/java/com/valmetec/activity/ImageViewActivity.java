/*
 * Shows one image in a zoomable view, choosing its source from the "url" string extra. Callers
 * open it through showImage, which starts it for a result. onCreate measures the screen, sizes the
 * downloader to it, then loads a remote URL, a drawable resource id or a file path.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.valmetec.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

/*
 * 图片加载的显示
 */
public class ImageViewActivity extends AbActivity {

	private AbImageDownloader mAbImageDownloader = null;

	public static final int ACTIVITY_REQUEST_CODE = 0x43;
	
	private ImageViewTouch mImage;
	
    private long startTime = 0;
    private long endTime = 0;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		
		String imagePath = getIntent().getStringExtra("url");
		
		WindowManager mWindowManager = this.getWindowManager();
		Point p = new Point();
		// Display.getSize exists from API 13 on, so older devices read width and height
		// separately; either branch fills p with the screen size in pixels.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
			Display display = mWindowManager.getDefaultDisplay();
			display.getSize(p);
		}else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2){
			p.x = mWindowManager.getDefaultDisplay().getWidth();	
			p.y = mWindowManager.getDefaultDisplay().getHeight();	
		}
		
		// Images are requested at full screen size, so a 1080x1920 screen gives 1080 and 1920,
		// used by both the downloader and the file decode below.
		int roundWidth = 1*p.x;
		int roundHeight = 1*p.y;
		
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		mAbImageDownloader.setWidth(roundWidth);
		mAbImageDownloader.setHeight(roundHeight);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		
		//1.根据URL
		mImage = (ImageViewTouch) this.findViewById(R.id.image);
		mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		mImage.setClickable(true); 
		mImage.setLongClickable(true); 
		if(imagePath.indexOf("http://") !=-1 || imagePath.indexOf("https://") !=-1){
			//设置远程加载
			mAbImageDownloader.setType(1);
			mAbImageDownloader.display(mImage,imagePath);
		//2.本地加载
		}else if(imagePath.indexOf("/") ==-1){
			try{
			int id = Integer.parseInt(imagePath);
			mImage.setImageDrawable(this.getResources().getDrawable(id));
			}catch (Exception e) {
				mImage.setImageResource(R.drawable.image_error);
			}
			
		//本地文件
		}else{
			// Any other string is read as a file path; a null bitmap shows the no-image drawable.
			Bitmap mBitmap = AbFileUtil.getBitmapFromSD(new File(imagePath),1,roundWidth, roundHeight);
			if(mBitmap != null)
				mImage.setImageBitmap(mBitmap);
			else{
				mImage.setImageResource(R.drawable.image_no);
			}
		}
		
	}

	/**
	 * The result returns to the caller's onActivityResult tagged with ACTIVITY_REQUEST_CODE.
	 */
	public static void showImage(Activity context, String url) {
		Intent intent = new Intent(context, ImageViewActivity.class);
		intent.putExtra("url", url);
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

}
