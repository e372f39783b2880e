/*
 * Process start-up: prepares the shared image loader, then copies the saved server address into
 * Constant.HTTP_URL so every page built afterwards uses it.
 */
package com.alralio.yard;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时的初始化：配置图片加载器，并把用户在“服务器设置”里保存的服务器地址读回 Constant.HTTP_URL。
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		Constant.HTTP_URL = ServicesActivity.readServerUrl(this);
	}
}
