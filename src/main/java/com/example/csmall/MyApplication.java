/*
 * Application subclass that stores itself in static fields, so code without a Context can reach
 * one through getAppContext or getApplication. onCreate sets those fields first, then initialises
 * sharing, the image loader, the login manager and InitManager, so that later setup code sees them
 * set. Before onCreate runs, both getters return null. User reads and writes are passed to
 * LoginManager.
 */
package com.example.csmall;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	private static final String TAG = "MyApplication";
	private static Context sContext;
	private static Application sApplication;
	private LoginManager mLoginManager;

	public static Context getAppContext() {
		return sContext;
	}

	/**
	 * 全局的Application
	 */
	public static Application getApplication() {
		return sApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		sApplication = this;
		// Initialise the sharing SDK with this application's key before any share is attempted.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		initImageLoader(getApplicationContext());

		mLoginManager = LoginManager.getInstance(sContext);
		/**
		 * 程序启动时，调用该方法
		 */
		InitManager.initOnAppCreate();
		LogHelper.d("app onCreate end");
		LogHelper.d(TAG, "app onCreate end");
	}

	/**
	 * Configures the shared ImageLoader with three worker threads at lowered priority and a 2 MB
	 * weak-reference memory cache. In-memory images are decoded to at most 480x800, and the disk
	 * cache holds up to 100 files or 50 MB, named by MD5. init must run before ImageLoader is
	 * used.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(480, 800)
				.discCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024) // 这个值不要太大
				.diskCacheSize(50 * 1024 * 1024).writeDebugLogs() // Remove for
																	// release
																	// app
				.build();
		ImageLoader.getInstance().init(config);
	}


	/**
	 * 全局获取用户信息
	 */
	public User.data getUser_2() {
		// mLoginManager is set in onCreate, so this and setUser depend on onCreate having run.
		return mLoginManager.getCurrentUser();
	}
	
	public void setUser(User.data user) {
		mLoginManager.setUser(user);
	}
}
