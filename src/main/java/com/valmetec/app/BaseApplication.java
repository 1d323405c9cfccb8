package com.valmetec.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valmetec.util.HttpRequestWrap;

/**
 * 应用入口：初始化全局使用的图片框架（Fresco 供 SimpleDraweeView，ImageLoader 供相册与图片浏览）和 RequestTools 的网络请求。
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		HttpRequestWrap.init(this);
	}
}
