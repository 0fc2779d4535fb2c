/*
 * Fetches the signed-in user's favourites from Parse and stores them in the local datastore, then
 * sends the user to the right screen after login. getFavorites reads the last favourite sync date
 * from preferences and queries only rows changed after it. Once that query, and any pinning, has
 * finished, it calls getUserProfileValues. That method picks the next screen from the profile
 * status, the static tour flag and the caller's name, and then finishes the current activity.
 */
package com.dorrito.main.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.CRGLog;
import com.dorrito.main.activities.MainActivity;
import com.dorrito.main.activities.ProfileEditActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginSyncHelper {

    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    String callerActName;
    SharedPreferences.Editor editor;
    /**
     * Lower bound of the favourites query. It is set again on each getFavorites call from the
     * stored preference or from defaultDate.
     */
    Date sharedPrefDate = null;
    Date parseFavouriteDate = null;
    Date parseProfileDate = null, parseHistoryDate = null;
    ArrayList<ParseObject> favoriteObject = new ArrayList<>();
    /**
     * Cutoff used when no favourite sync date is stored. It goes through the same
     * Utilities.convertStringToDate call as the stored value.
     */
    private static final String defaultDate = "Wed Jan 21 00:00:00 GMT+05:30 2015";
    String TAG = LoginSyncHelper.class.getSimpleName();

    public LoginSyncHelper(Context context, Activity activity, ProgressDialog progressDialog, String callerActName) {
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.callerActName = callerActName;
        parseFavouriteDate = Utilities.convertStringToDate(defaultDate);
        parseProfileDate = Utilities.convertStringToDate(defaultDate);
        parseHistoryDate = Utilities.convertStringToDate(defaultDate);
    }

    /**
     * Every outcome of the query ends in getUserProfileValues: rows returned, no rows, or a query
     * error. The outcome of the pin itself is not checked.
     */
    public void getFavorites(final boolean updateNext) {
        try {
            String currentDateValue = CRGApplication.getInstance().getPrefs().getFavoriteUpdatedDate();
            String dateInString = defaultDate;
            // The stored value is compared with the text "null", not with a null reference. A null
            // reference would throw inside this try, and the empty catch would then end the call
            // with no navigation.
            if (!currentDateValue.equals("null"))
                dateInString = currentDateValue;

            sharedPrefDate = Utilities.convertStringToDate(dateInString);
            CRGLog.d(TAG, "shared pref date" + sharedPrefDate);
            ParseQuery<ParseObject> favouriteQuery = ParseQuery.getQuery("Favourites");
            // Only favourites whose updatedAt is later than the cutoff are fetched, newest first,
            // and only those of the current Parse user.
            favouriteQuery.whereGreaterThan("updatedAt", sharedPrefDate);
            favouriteQuery.orderByDescending("updatedAt");
            favouriteQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
            favouriteQuery.findInBackground(new FindCallback<ParseObject>() {
                public void done(final List<ParseObject> favouriteList, ParseException exp) {
                    if (exp == null) {
                        if (favouriteList != null && favouriteList.size() > 0) {
                            // Navigation waits until the pin has finished, and it runs whether or
                            // not the pin reported an error.
                            ParseObject.pinAllInBackground(favouriteList,
                                    new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            getUserProfileValues();
                                        }
                                    });
                        } else {
                            getUserProfileValues();
                        }

                    } else {
                        getUserProfileValues();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public void getUserProfileValues() {
        // The dialog is closed here because every branch below finishes the activity that owns it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (Utilities.getProfileStatus(context)) {
            CRGApplication.getInstance().getPrefs().setProfileFirstTimeStatus(true);
            // The static tour flag is cleared before use, so only one login after the tour opens
            // MainActivity. CLEAR_TOP removes activities stacked above an existing MainActivity.
            if (Constants.isFromTour) {
                Constants.isFromTour = false;
                Intent screenIntent = new Intent(activity, MainActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(screenIntent);
                activity.finish();
            } else {
                activity.finish();
            }
        } else {
            CRGApplication.getInstance().getPrefs().setProfileFirstTimeStatus(false);
            Intent screenIntent = new Intent(activity, ProfileEditActivity.class);
            // The caller's name is matched without regard to case. Only that caller gets the
            // fromLinkedIn extra on the profile edit screen.
            if (callerActName.equalsIgnoreCase("LinkedInActivity")) {
                screenIntent.putExtra("fromLinkedIn", true);
            }
            activity.startActivity(screenIntent);
            activity.finish();
        }
    }

}
