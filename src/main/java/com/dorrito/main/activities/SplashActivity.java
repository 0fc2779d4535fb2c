/*
 * Runs app startup from a splash screen. It resets the image caches and the last sync date when
 * the stored version name is empty or below 3.3, then opens the bundled database through DBHelper.
 * With a network it calls a cloud function whose answer either forces an update, offers an update
 * with a throttled remind-later, or lets startup continue. Continuing means
 * callThreadForSplahScreen: after a short delay it chooses between a product sync through
 * ParserHelper, a sync prompt, the tour screen and MainActivity. That choice depends on the age of
 * the last sync, network status and the tour flag in the app preferences.
 */
package com.dorrito.main.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.CRGLog;
import com.dorrito.main.R;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.DBHelper;
import com.dorrito.main.helper.ParserHelper;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.IOException;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Seconds;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for the splash screen of our app.
 * Responsible to check for app updates, initiate the product sync and execute
 * the auto sync based on the time since the last sync
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before the startup decision in callThreadForSplahScreen runs.
	 */
	int SPLASH_TIME_OUT = 1000;
	Context context;
	ProgressDialog progressDialogBox, dialog;
	String TAG = "SplashActivity";
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SplashActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		context = this;

		// This one non-cancelable dialog is handed to every ParserHelper created below, for the
		// sync's progress display.
		progressDialogBox = new ProgressDialog(
				Utilities.getDialogContext(SplashActivity.this));
		progressDialogBox.setCancelable(false);
		progressDialogBox.setCanceledOnTouchOutside(false);

		// Clear the product data and force a refresh for versions before 3.3
		String versionName = CRGApplication.getInstance().getPrefs()
				.getVersionName();
		// The empty check short-circuits, so parseFloat only sees a non-empty name. Example: a
		// stored "3.2" parses to 3.2, which is below 3.3, so the reset runs once and stores "3.3";
		// on later launches 3.3 is not below 3.3 and it is skipped.
		if (TextUtils.isEmpty(versionName) || Float.parseFloat(versionName) < Float.parseFloat("3.3")) {
			CRGApplication.getInstance().getPrefs().setVersionName("3.3");
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			// A null last sync date makes checkDateDifference return true and, with a network,
			// leads straight to a sync without the prompt.
			CRGApplication.getInstance().getPrefs().setLastSyncDate(null);
		}

		// A failed database open is only logged; startup continues.
		try {
			DBHelper mDatabaseHelper = new DBHelper(this);
			mDatabaseHelper.openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Without a network the update check is skipped and startup continues directly.
		if (Utilities.getNetworkStatus(context)) {
			HashMap<String, String> appVersioningParams = new HashMap<String, String>();
			// The server decides on the update policy from the app version, the device type and
			// the Android SDK level sent here.
			appVersioningParams.put("appVersion", "3.3");
			appVersioningParams.put("deviceType", "mobile");
			appVersioningParams.put("osVersion",
					String.valueOf(Build.VERSION.SDK_INT));

			ParseCloud.callFunctionInBackground(
					"AppVersionUpdateCheckForAndroid", appVersioningParams,
					new FunctionCallback<Object>() {

						@Override
						public void done(Object result, ParseException exception) {
							// A failed cloud call continues startup; a JSON answer missing any of
							// the four keys throws JSONException, which is only logged, and no
							// navigation is started from this callback.
							if (exception == null) {
								JSONObject appVersioningObject;
								try {
									appVersioningObject = new JSONObject(result
											.toString());
									if (appVersioningObject != null) {
										String title = appVersioningObject
												.getString("title");
										String message = appVersioningObject
												.getString("message");
										String actionType = appVersioningObject
												.getString("actionType");
										final int frequencyTime = appVersioningObject
												.getInt("frequency");

										// The forced dialog's only button opens the store listing
										// and never calls callThreadForSplahScreen, so startup
										// does not continue past it.
										if (actionType
												.equalsIgnoreCase("force")) {
											// Code for Force Alert to Update
											Utilities
													.showDialogYes(
															context,
															title,
															message,
															getResources()
																	.getString(
																			R.string.update),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	dialog.dismiss();
																	showPlayStoreUrl();
																}
															});
										} else if (actionType
												.equalsIgnoreCase("update")) {
											// UPDATE action type with remind me later
											String appVersioningCurrent = CRGApplication
													.getInstance().getPrefs()
													.getAppVersioningCurrentTime();
											// Frequency and time come from the answer in force
											// when the user last chose remind-later, not from the
											// answer just received.
											int savedFrequency = CRGApplication
													.getInstance().getPrefs()
													.getAppVersioningFrequency();

											// The dialog is skipped while the seconds since the
											// last remind-later are at most the saved frequency.
											// Example: frequency 86400 and a reminder 3600 seconds
											// ago gives 3600 <= 86400, so startup continues
											// without asking.
											if (appVersioningCurrent != null
													&& Seconds
															.secondsBetween(
																	new DateTime(
																			appVersioningCurrent),
																	DateTime.now())
															.getSeconds() <= savedFrequency) {
												callThreadForSplahScreen();
											} else {
												Utilities
														.showDialogYesNo(
																context,
																title,
																message,
																getResources()
																		.getString(
																				R.string.update),
																getResources()
																		.getString(
																				R.string.remind_me_later),
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// The update button only opens the store listing;
																		// startup is not continued.
																		dialog.dismiss();
																		showPlayStoreUrl();
																	}
																},
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		// Remind-later stores the current time and this
																		// answer's frequency, which start the throttle
																		// window checked above, then continues startup.
																		CRGApplication
																				.getInstance()
																				.getPrefs()
																				.setAppVersioningCurrentTime(
																						DateTime.now()
																								.toString());
																		CRGApplication
																				.getInstance()
																				.getPrefs()
																				.setAppVersioningFrequency(
																						frequencyTime);
																		callThreadForSplahScreen();
																	}
																});
											}
										} else {
											// Any action type other than force or update continues
											// startup without a dialog.
											callThreadForSplahScreen();
										}
									}
								} catch (JSONException jsonException) {
									CRGLog.d(TAG,
											"Exception in generating App Versioning parseObject"
													+ jsonException
															.getLocalizedMessage());
								}
							} else {
								callThreadForSplahScreen();
							}
						}
					});

		} else {
			callThreadForSplahScreen();
		}

	}

	/**
	 * This method is to navigate to store
	 */
	private void showPlayStoreUrl() {
		// The market URI is tried first; if no installed app handles it, ActivityNotFoundException
		// falls back to the store's web page for the same package.
		final String appPackageName = "com.dorrito.main";
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	/**
	 * This method will call the thread for splash screen to sync
	 */
	private void callThreadForSplahScreen() {
		// Decision after the delay: a sync less than 72 hours old goes straight to MainActivity;
		// otherwise, with a network, an unseen tour or a missing sync date starts a sync and any
		// other case shows the sync prompt. Without a network the tour screen opens if it was
		// never shown, else MainActivity.
		new Handler().postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */
			@Override
			public void run() {
				// This method will be executed once the timer is over
				if (checkDateDifference()) {
					// Check whether network is there or not
					if (Utilities.getNetworkStatus(context)) {
						System.out.println("Started sync");
						CRGLog.d(
								TAG,
								"tour boolean"
										+ CRGApplication.getInstance()
												.getPrefs()
												.getTourScreenShownStatus());
						// CHECK ALERT IF TOUR SCREEN IS NEVER DISPLAYED
						if (!CRGApplication.getInstance().getPrefs()
								.getTourScreenShownStatus()) {
							// NETWORK IS PRESENT POP UP WILL BE AVOIDED AT THE
							// FIRST
							ParserHelper syncHelper = new ParserHelper(context,
									SplashActivity.this, progressDialogBox,
									"SplashActivity");
							// On first use, before the tour has been shown, the sync starts
							// without asking.
							syncHelper.getProductValues(true);
						} else {
							String savedDate = CRGApplication.getInstance()
									.getPrefs().getLastSyncDate();
							// A null date here means no sync was ever saved, or the version check
							// reset it, so the sync starts without the prompt.
							if (savedDate == null) {
								ParserHelper syncHelper = new ParserHelper(
										context, SplashActivity.this,
										progressDialogBox, "SplashActivity");
								syncHelper.getProductValues(true);
							} else {
								// NETWORK PRESENT SHOW ALERT
								showSyncAlert();
							}
						}
					} else {
						// NETWORK NOT PRESENT TO SYNC
						if (!CRGApplication.getInstance().getPrefs()
								.getTourScreenShownStatus()) {
							// show tour screen
							Intent screenIntent = new Intent(SplashActivity.this, TourActivity.class);
							// Offline with the tour never shown, the tour screen opens and no sync
							// is attempted.
							startActivity(screenIntent);
							SplashActivity.this.finish();
						} else {
							Intent i = new Intent(SplashActivity.this,
									MainActivity.class);
							startActivity(i);
							// close this activity
							SplashActivity.this.finish();
						}
					}
				} else {
					// A sync less than 72 hours old skips both the network check and the tour
					// check.
					Intent i = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(i);
					// close this activity
					SplashActivity.this.finish();
				}

			}
		}, SPLASH_TIME_OUT);
	}

	/**
	 * This method is to check the date difference for the auto sync call
	 * 
	 * @return true if no sync was saved or the last one is 72 hours or more old
	 */
	private boolean checkDateDifference() {
		// Whole hours are counted, truncated: a sync 71 hours 59 minutes old gives 71, below 72,
		// so no sync is due; at 72 hours it is. A missing date always makes a sync due.
		String savedDate = CRGApplication.getInstance().getPrefs()
				.getLastSyncDate();
		boolean eligibleForCall = true;
		if (savedDate != null) {
			DateTime lastSyncDate = new DateTime(savedDate);
			DateTime dateNow = DateTime.now();
			// Split the date to hours
			int diff = Hours.hoursBetween(lastSyncDate, dateNow).getHours();
			if (diff < 72) {
				eligibleForCall = false;
			}
		}
		return eligibleForCall;
	}

	/**
	 * This will show yes and no option for getting sync popup
	 */
	private void showSyncAlert() {
		// OK starts the sync; Cancel saves now as the last sync date, which keeps
		// checkDateDifference false for the next 72 hours, so the prompt is not shown again before
		// then.
		Utilities.showDialogYesNo(SplashActivity.this, null,
				Constants.syncalertMsg, Constants.okText, Constants.cancelText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ParserHelper syncHelper = new ParserHelper(context,
								SplashActivity.this, progressDialogBox,
								"SplashActivity");
						syncHelper.getProductValues(true);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Saving the Sync Date
						CRGApplication
								.getInstance()
								.getPrefs()
								.setLastSyncDate(
										DateTime.now().toString());
						// Opened only after the cancel choice has saved the sync date.
						Intent i = new Intent(SplashActivity.this,
								MainActivity.class);
						startActivity(i);
						// close this activity
						SplashActivity.this.finish();
					}
				});
	}
}
