/*
 * Wraps two SharedPreferences files behind typed getters and setters, so callers never handle keys
 * directly. Every setter uses commit, so a value is on disk when the setter returns, at the cost
 * of a synchronous write on the calling thread. Defaults differ by group, so callers must compare
 * against the matching one. The Constants watermarks default to the text "null" and booleans to
 * false. The sync, token, version and versioning-time strings default to real null, and the
 * versioning frequency to 0.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: login and profile state, sync watermarks and dates, tour answers.
 * The per-class watermarks sit in the Constants.LOGIN_PREFRENCE file under the Constants keys and
 * read back as "null" when unset; the tour flag is "isFirstTime" in "TourInfo".
 */
public class CRGPreferences {
	private static final String LOGGED_IN = "loggedInStatus";
	private static final String PROFILE_UPDATED = "isProfileUpdatedStatus";
	private static final String PROFILE_FIRST_TIME = "profileFirstTimeStatus";
	private static final String LAST_SYNC_DATE = "lastSyncDate";
	private static final String LINKEDIN_TOKEN = "linkedInAccessToken";
	private static final String VERSION_NAME = "versionName";
	private static final String APP_VERSIONING_TIME = "appVersioningCurrentTime";
	private static final String APP_VERSIONING_FREQUENCY = "appVersioningFrequency";
	private static final String GPS_STATUS = "GPSStatus";
	private static final String NOTIFICATION_STATUS = "notificationStatus";

	private final SharedPreferences prefs;
	/**
	 * Second file, read and written only by the tour methods.
	 */
	private final SharedPreferences tourPrefs;

	public CRGPreferences(Context context) {
		prefs = context.getSharedPreferences(Constants.LOGIN_PREFRENCE, Context.MODE_PRIVATE);
		tourPrefs = context.getSharedPreferences("TourInfo", Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		// An unset watermark returns the four-letter string "null", not null, so
		// value.equals("null") detects a first sync without a null check.
		return prefs.getString(key, "null");
	}

	private void putString(String key, String value) {
		// commit blocks until the write finishes; its boolean result is not read.
		prefs.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getProductUpdatedDate() { return getString(Constants.productUpdatedDate); }
	public void setProductUpdatedDate(String date) { putString(Constants.productUpdatedDate, date); }
	/**
	 * Reads the key written by setReactionUpdatedDate; the method names differ but the key is the
	 * same.
	 */
	public String getReactiobUpdatedDate() { return getString(Constants.reactionUpdatedDate); }
	public void setReactionUpdatedDate(String date) { putString(Constants.reactionUpdatedDate, date); }
	public String getDashBoardUpdatedDate() { return getString(Constants.dashBoardUpdatedDate); }
	public void setDashBoardUpdatedDate(String date) { putString(Constants.dashBoardUpdatedDate, date); }
	public String getContactUpdatedDate() { return getString(Constants.contactUpdatedDate); }
	public void setContactUpdatedDate(String date) { putString(Constants.contactUpdatedDate, date); }
	public String getProductTypeUpdatedDate() { return getString(Constants.productTypeUpdatedDate); }
	public void setProductTypeUpdatedDate(String date) { putString(Constants.productTypeUpdatedDate, date); }
	public String getFavoriteUpdatedDate() { return getString(Constants.favoriteUpdatedDate); }
	public void setFavoriteUpdatedDate(String date) { putString(Constants.favoriteUpdatedDate, date); }
	public String getProfileUpdatedDate() { return getString(Constants.profileUpdatedDate); }
	public void setProfileUpdatedDate(String date) { putString(Constants.profileUpdatedDate, date); }

	public boolean getTourScreenShownStatus() {
		// Returns false both when the tour was never recorded and when it was stored as false.
		return tourPrefs.getBoolean("isFirstTime", false);
	}

	public void setTourScreenShownStatus(boolean shown) {
		tourPrefs.edit().putBoolean("isFirstTime", shown).commit();
	}

	public boolean getLoggedInStatus() { return prefs.getBoolean(LOGGED_IN, false); }
	public void setLoggedInStatus(boolean value) { putBoolean(LOGGED_IN, value); }

	/**
	 * setIsProfileUpdatedStatus and setProfileUpdatedStatus write the same key, so either one
	 * changes what this getter returns.
	 */
	public boolean getIsProfileUpdatedStatus() { return prefs.getBoolean(PROFILE_UPDATED, false); }
	public void setIsProfileUpdatedStatus(boolean value) { putBoolean(PROFILE_UPDATED, value); }
	public void setProfileUpdatedStatus(boolean value) { putBoolean(PROFILE_UPDATED, value); }

	public boolean getProfileFirstTimeStatus() { return prefs.getBoolean(PROFILE_FIRST_TIME, false); }
	public void setProfileFirstTimeStatus(boolean value) { putBoolean(PROFILE_FIRST_TIME, value); }

	public boolean getGPSStatus() { return prefs.getBoolean(GPS_STATUS, false); }
	public void setGPSStatus(boolean value) { putBoolean(GPS_STATUS, value); }
	/**
	 * Stored under NOTIFICATION_STATUS in the same file as the login flags.
	 */
	public void setNoticationStatus(boolean value) { putBoolean(NOTIFICATION_STATUS, value); }

	/** Null when the app never synced. */
	public String getLastSyncDate() { return prefs.getString(LAST_SYNC_DATE, null); }
	/**
	 * The date is stored as given; its format is up to the caller and is never parsed here.
	 */
	public void setLastSyncDate(String date) { putString(LAST_SYNC_DATE, date); }

	/** Null when no LinkedIn token is stored. */
	public String getLinkedInAccessToken() { return prefs.getString(LINKEDIN_TOKEN, null); }
	public void setLinkedInAccessToken(String token) { putString(LINKEDIN_TOKEN, token); }

	/**
	 * Returns null until a version name has been stored.
	 */
	public String getVersionName() { return prefs.getString(VERSION_NAME, null); }
	public void setVersionName(String versionName) { putString(VERSION_NAME, versionName); }

	public String getAppVersioningCurrentTime() { return prefs.getString(APP_VERSIONING_TIME, null); }
	public void setAppVersioningCurrentTime(String time) { putString(APP_VERSIONING_TIME, time); }
	/**
	 * Returns 0 when no frequency has ever been stored.
	 */
	public int getAppVersioningFrequency() { return prefs.getInt(APP_VERSIONING_FREQUENCY, 0); }
	public void setAppVersioningFrequency(int frequency) {
		// Written directly because the shared helpers cover only strings and booleans.
		prefs.edit().putInt(APP_VERSIONING_FREQUENCY, frequency).commit();
	}
}
