/*
 * Starts the app's shared services once per process. onCreate publishes the instance for
 * getInstance, builds the preferences and copies the seeded local store. It then initialises Parse
 * with its local datastore and the image loader with caching default options. Screens reach the
 * preferences, image options and asset image list through the static instance, so they rely on
 * onCreate having run first.
 */
package com.dorrito.main;

import android.app.Application;

import com.dorrito.main.helper.CRGPreferences;
import com.dorrito.main.helper.DBHelper;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The application: sets up Parse (with its local datastore) against the server named by the
 * parse_server_url setting, and the image loader; holds the preferences and shared lookups.
 */
public class CRGApplication extends Application {
	private static final String TAG = "CRGApplication";
	public static final String PARSE_APPLICATION_ID = "CRGAppId";
	public static final String PARSE_CLIENT_KEY = "CRGClientKey";

	private static CRGApplication instance;
	private CRGPreferences prefs;
	private DisplayImageOptions defaultImageOptions;
	private ArrayList<String> imageFileName;

	public static CRGApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the steps below so that code they run, and every later screen, can already
		// reach the app through getInstance.
		instance = this;
		prefs = new CRGPreferences(this);
		// The seeded local store must be in place before Parse first opens its own.
		try {
			new DBHelper(this).openDataBase();
		} catch (IOException e) {
			// A failed copy is only logged, and start-up continues with Parse and the image
			// loader.
			CRGLog.e(TAG, "Could not copy the seed store: " + e.getMessage());
		}
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(PARSE_APPLICATION_ID)
				.clientKey(PARSE_CLIENT_KEY)
				.server(getString(R.string.parse_server_url))
				.enableLocalDataStore()
				.build());
		// Memory and disk caching become the default for every display call that passes no options
		// of its own.
		defaultImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultImageOptions)
				.build());
	}

	public CRGPreferences getPrefs() {
		return prefs;
	}

	public DisplayImageOptions getDefaultImageOptions() {
		return defaultImageOptions;
	}

	/** The names of the images bundled in the app's assets. */
	public ArrayList<String> getImageFileName() {
		// The asset scan runs on first use and its list is reused after that; a null result would
		// be scanned again on the next call.
		if (imageFileName == null) {
			imageFileName = Utilities.checkFileInAssets(this);
		}
		return imageFileName;
	}

	/** Analytics is not part of this build: the event is logged. */
	public void trackEvent(String category, String action, String label) {
		CRGLog.d(TAG, "event " + category + " / " + action + " / " + label);
	}
}
