/*
 * Sets up the app-wide singleton and the shared ImageLoader when the process starts. onCreate
 * stores this instance in a static field and configures ImageLoader once, so image loads elsewhere
 * in the app depend on it having run first. getInstance hands out the stored instance, or throws
 * IllegalStateException if onCreate has not yet set it.
 */
package com.quabetia.pipcamera.stickers;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/***
 * Main class which extends application, used to initialize
 * ImageLoader and keep the application instance.
 */
public class ApplicationController extends Application {

	public static final String LOG_TAG = ApplicationController.class.getSimpleName();

	// Instance for storing application class
	private static ApplicationController applicationController =  null;

	@Override
	public void onCreate() {
		super.onCreate();
		// create instance
		applicationController = this;

		// Initializing imageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(1500000) // 1.5 Mb
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		// Initialize ImageLoader with configuration.

		ImageLoader.getInstance().init(config);

	}

	// To fetch application instance
	static public ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	/**
	 * A null field can only mean onCreate has not run yet in this process.
	 */
	private static void checkInstance() {
		if (applicationController == null)
			throw new IllegalStateException("Application not yet created !");
	}

}
