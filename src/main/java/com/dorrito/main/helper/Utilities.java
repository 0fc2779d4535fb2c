/*
 * Static helpers shared across screens: alert dialogs whose title and button text carry a custom
 * typeface span, screen metrics, email validation, connectivity checks and a mail chooser. Login
 * and profile flags go through the application's preference wrapper. The last sync date is kept as
 * a Date.toString()-style string in a private shared preferences file; updateSyncDate writes it
 * and proceedSyncNow reads it back to decide whether three days have passed. addFavoriteObject
 * refills the static favourite collections in Constants asynchronously, so readers see them empty
 * until its callback runs.
 */
package com.dorrito.main.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.CRGLog;
import com.dorrito.main.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {
	private static final String TAG="BBUtilities";

	/**
	 * Only the title and button text get the jmsans_regular span; the message stays plain text,
	 * and a null title leaves the dialog without one.
	 */
	public static void showDialogYes(Context con, String title,
									 String message, String buttonText, DialogInterface.OnClickListener yes) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
		if (title != null) {
			alertDialogBuilder.setTitle(setCustomFont(con, title,
					con.getString(R.string.jmsans_regular)));
		}
		SpannableString buttonMessage = setCustomFont(con, buttonText,
				con.getString(R.string.jmsans_regular));

		// With cancelable false, back press and outside touches do nothing, so the dialog closes
		// only through its button.
		alertDialogBuilder.setMessage(message).setCancelable(false);
		alertDialogBuilder.setPositiveButton(buttonMessage, yes);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();


	}

	/**
	 * Returns the parent activity when this one is embedded in another, otherwise the activity
	 * itself.
	 */
	public static Context getDialogContext(Activity act) {
		Context context = act.getParent() != null ? act.getParent() : act;
		return context;
	}

	/**
	 * The span covers the whole text, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text later
	 * inserted at either end outside the span.
	 */
	private static SpannableString setCustomFont(Context context,
												 String text, String customFont) {
		SpannableString stringWithFont = new SpannableString(text);
		stringWithFont.setSpan(new CRGCustomTypeface(context,
						customFont), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return stringWithFont;
	}


	/**
	 * Width in pixels of the default display as reported through this activity's window manager.
	 */
	public static int getDevicewidth(Activity act){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		return  width;
	}


	public static int getDeviceHeight(Activity act){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		return  height;
	}


	/**
	 * Both button labels and the title share the custom font; as in showDialogYes, the dialog can
	 * only be left through a button.
	 */
	public static void showDialogYesNo(Context con, String title,
									   String message, String butoonTextPos, String butoonTextNeg,
									   DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
		if (title != null) {
			alertDialogBuilder.setTitle(setCustomFont(con, title, con.getString(R.string.jmsans_regular)));
		}
		SpannableString buttonNoMessage = setCustomFont(con, butoonTextNeg, con.getString(R.string.jmsans_regular));
		SpannableString buttonYesMessage = setCustomFont(con, butoonTextPos, con.getString(R.string.jmsans_regular));

		alertDialogBuilder.setMessage(message).setCancelable(false);
		alertDialogBuilder.setNegativeButton(buttonNoMessage,no);
		alertDialogBuilder.setPositiveButton(buttonYesMessage, yes);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}


	/**
	 * Unlike the other dialogs, title and button text are plain strings with no font span, and the
	 * title is set even when null.
	 */
	public static void showDialogError(Context con, String title,
									   String message, String butoonText, DialogInterface.OnClickListener yes) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message).setCancelable(false);
		alertDialogBuilder.setPositiveButton(butoonText, yes);
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Login and profile flags live in the preferences object held by the application instance, not
	 * in the given context.
	 */
	public static void putLoginStatus(Context context, boolean value){
		CRGApplication.getInstance().getPrefs().setLoggedInStatus(value);
	}

	public static void putProfileStatus(Context context, boolean value){
		CRGApplication.getInstance().getPrefs().setIsProfileUpdatedStatus(value);
	}

	public static boolean getLoginStatus(Context context){
		return CRGApplication.getInstance().getPrefs().getLoggedInStatus();
	}

	public static boolean getProfileStatus(Context context){
		return CRGApplication.getInstance().getPrefs().getIsProfileUpdatedStatus();
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(email.length() > 0){
			if (matcher.matches()) {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Divides pixel counts by physical dpi on each axis to get inches, then takes the diagonal. A
	 * 1080x1920 screen at 400 dpi gives 2.7 by 4.8 inches, about 5.51 diagonal, so it counts as a
	 * phone. Any throwable yields false.
	 */
	public static boolean isTablet(Context context) {
		boolean isTablet = false;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        double size = Math.sqrt(Math.pow(screenWidth, 2) +Math.pow(screenHeight, 2));

	        if (size >= 6) {
	            return true;
	        } else {
	            return false;
	        }
		} catch (Throwable t) {
			Log.d("MainActivity", "Failed to compute screen size", t);
			return isTablet;
		}

	}

	/**
	 * Both static collections are cleared before the asynchronous query starts, so until done runs
	 * they stay empty.
	 */
	public static void addFavoriteObject() {
		try {
			Constants.favoriteObjectId.clear();
			Constants.productObject.clear();

			// Reads only the local datastore for the current user's favourites, including the
			// product and reaction pointers so getParseObject returns the linked objects.
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Favourites");
			query.fromLocalDatastore();
			query.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
			query.include(Constants.favProduct);
			query.include(Constants.favReaction);
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> favouriteList, ParseException e) {
					// On an error or a null list the collections are left cleared.
					if (favouriteList != null && e == null) {
						if (favouriteList.size() > 0) {
							for (ParseObject favourite : favouriteList) {
								ParseObject product = favourite.getParseObject(Constants.favProduct);
								ParseObject reaction = favourite.getParseObject(Constants.favReaction);
								// One list holds both product and reaction ids, each kept once by
								// the contains check; only products also go into productObject,
								// keyed by object id.
								if ((product != null) && (!Constants.favoriteObjectId.contains(product.getObjectId()))) {
									Constants.favoriteObjectId.add(product.getObjectId());
									Constants.productObject.put(product.getObjectId(), product);
								}

								if ((reaction != null) && (!Constants.favoriteObjectId.contains(reaction.getObjectId()))) {
									Constants.favoriteObjectId.add(reaction.getObjectId());
								}
							}
						}
					}
					System.out.println("all favorite ids"
							+ Constants.favoriteObjectId.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("SimpleDateFormat")
	public static Date convertStringToDate(String date) {
		// A null input throws inside parse and is caught by the outer Throwable handler, so it
		// also yields null.
		Date date1 = null;
		try {
			// Day and month names are parsed in English, the form Date.toString() writes them in;
			// text that does not match yields null, not an exception.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);

			try {
				date1 = formatter.parse(date);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		} catch (Throwable t) {
			Log.d("MainActivity", "Failed to convert string to date", t);
		}
		return date1;
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean proceedSyncNow(Context context) {
		boolean proceed = false;
		try {
			SharedPreferences sharedPreference = context
					.getSharedPreferences(Constants.LOGIN_PREFRENCE,
							Context.MODE_PRIVATE);
			String dateInString = sharedPreference.getString(
					Constants.lastSysncDate, "null");
			// The literal "null" is the default for a missing key; substituting a fixed past date
			// means a first run compares against an old date.
			if (dateInString.equals("null")) {
				dateInString = "Thu Jan 01 00:00:00 GMT+05:30 2015";
			}
			System.out.println("database Date is modified : " + dateInString);

			Date latestDate = convertStringToDate(dateInString);

			// Now is formatted in the default locale and reparsed in English; when the names don't
			// match, parsing yields null and the current instant from the GMT calendar is used
			// instead.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy");
			Date date = new Date();
			String currentDateandTime = dateFormat.format(date);
			Date systemDate = convertStringToDate(currentDateandTime);
			if (systemDate == null) {
				Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				systemDate = localCalendar.getTime();
			}
			System.out.println("system date is" + systemDate);

			if ((systemDate != null) && (latestDate != null)) {
				if (systemDate.after(latestDate)) {
					long different = systemDate.getTime() - latestDate.getTime();
					long secondsInMilli = 1000;
					long minutesInMilli = secondsInMilli * 60;
					long hoursInMilli = minutesInMilli * 60;
					long daysInMilli = hoursInMilli * 24;

					// For a gap of 3 days 5 hours, elapsedDays is 3 and elapsedHours 5, so the
					// sync proceeds; 2 days 23 hours gives 2 and 23 and does not.
					long elapsedDays = different / daysInMilli;
					different = different % daysInMilli;
					long elapsedHours = different / hoursInMilli;
					System.out.println("Hours: " + elapsedHours);
					System.out.println("Days: " + elapsedDays);
					if (elapsedHours >= 72 || elapsedDays >= 3) {
						proceed = true;
					}
				} else {
					// A stored date equal to or later than now also allows a sync.
					proceed = true;
				}

			} else
				proceed = false;
		} catch (Exception e) {

		}
		return proceed;
	}

	@SuppressLint("CommitPrefEdits")
	public static void updateSyncDate(Context context, String date) {
		try {
			if ((date == null) || (date.equalsIgnoreCase("null"))
					|| (date.equalsIgnoreCase(""))) {
				Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				date = localCalendar.getTime().toString();
				System.out.println("Date: " + date);
			}
			SharedPreferences sharedPreference = context
					.getSharedPreferences(Constants.LOGIN_PREFRENCE,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreference.edit();
			System.out.println("database updated date :" + date);
			editor.putString(Constants.lastSysncDate, date);
			// commit writes synchronously, so a proceedSyncNow called right after sees the new
			// date.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when an active network exists and reports itself connected; any exception gives
	 * false.
	 */
	public static boolean getNetworkStatus(Context con) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Sets the profile flag from whether the current user has a userProfile object; if there is no
	 * current user, the exception is swallowed and the flag stays as it was.
	 */
	public static void updateUserprofileStatus(
							   Context context
	) {
		try {
			ParseUser currentUser = ParseUser.getCurrentUser();
			ParseObject profileUpdated = currentUser.getParseObject(Constants.userProfile);
			if (profileUpdated != null) {
				putProfileStatus(context, true);
			} else {
				putProfileStatus(context, false);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * show() runs first so setContentView then replaces the dialog's own layout with
	 * progress_dialog, on a transparent window background. If the window cannot be attached,
	 * BadTokenException is logged and the unshown dialog is still returned.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		try {
			dialog.show();
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.progress_dialog);
		} catch (WindowManager.BadTokenException exception) {
			CRGLog.d(TAG,"Caught Exception"+exception.getMessage());
		}
		return dialog;
	}

	/**
	 * Builds a plain-text send intent with one recipient, a subject and the HTML body converted to
	 * styled text, then opens a chooser; ActivityNotFoundException reaches the caller.
	 */
	public static void mailSupport(Context context, String toMailId, String subject, String messageContent) throws ActivityNotFoundException {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] {toMailId});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(
				Intent.EXTRA_TEXT,
				Html.fromHtml(messageContent));
		context.startActivity(Intent
				.createChooser(intent,
						"Send mail..."));

	}

	/**
	 * Gathers bare file names from four asset folders into one flat list, without folder prefixes,
	 * so a name present in two folders appears twice; a folder whose listing throws IOException is
	 * logged and skipped.
	 */
	public static ArrayList<String> checkFileInAssets(Context context){
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> tableNames = new ArrayList<String > ();
		tableNames.add("ProductType");
		tableNames.add("CategoryImages");
		tableNames.add("ReactionImages/Android Mobile");
		tableNames.add("ReactionImages/Android Tablet");

		for (String tableName : tableNames) {
			AssetManager am = context.getAssets();
			try {
				String [] list = am.list(tableName); //get files by table name
				fileNames.addAll(Arrays.asList(list));

			} catch (IOException e) {
				CRGLog.d(TAG,e.getLocalizedMessage());
			}
		}

		return fileNames;
	}

	/**
	 * True only for a non-empty string whose parsed date is strictly after a fixed cutoff date.
	 */
	public static boolean getRowIsUpdatedOrNot(String updatedDate) {
		boolean updated = false;
		if((null != updatedDate) && (updatedDate.length() > 0)) {

			String dateStrtoCheck = "Thu Jan 12 11:30:00 GMT+05:30 2017";
			Date appLaunchDate = Utilities.convertStringToDate(dateStrtoCheck);
			Date currentRowDate = Utilities.convertStringToDate(updatedDate);
			// an unparseable date counts as not updated
			if (currentRowDate != null && currentRowDate.after(appLaunchDate)){
				CRGLog.d(TAG,"Row is updated");
				updated = true;
			}
		}

		return updated;
	}

}
