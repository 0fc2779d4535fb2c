/*
 * Uploads locally saved custom chemistry rows to Parse whenever a connectivity broadcast arrives
 * and the user is logged in with a profile. The chain runs from initiateCustomDBSync to
 * saveValuesFromLocal, which sends one row through saveValuesInParse. saveValuesInParse uploads
 * the row's images one by one through saveImageInFile before saveCustomChemistObj saves the
 * object, deletes the row and calls back to upload the next one. The static dbHelper is both the
 * open database and the marker of a run in progress. Every path that ends a run goes through
 * closeDatabase, which clears it.
 */
package com.dorrito.main.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class NetworkChangeListener extends BroadcastReceiver {


    /**
     * Shared by all receiver instances and callbacks. It is non-null only while a run is in
     * progress.
     */
    private static CustomChemistryDatabaseHelper dbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        initiateCustomDBSync(context);
    }

    /**
     * Being static, this can also start a run without a broadcast. It does nothing while offline
     * or while a run is under way.
     */
    public static void initiateCustomDBSync(Context context) {
        boolean isConnected = Utilities.getNetworkStatus(context);
        if (isConnected) {
            // A run under way reads the table again after each row, so it takes new rows too.
            if (dbHelper != null) {
                return;
            }
            dbHelper = new CustomChemistryDatabaseHelper(context);
            dbHelper.openDatabase();
            // Without a login or a profile, the database that was just opened is closed again, so
            // that a later broadcast can retry.
            if (Utilities.getLoginStatus(context) && Utilities.getProfileStatus(context)) {
                saveValuesFromLocal(context);
            } else {
                closeDatabase();
            }
        } else {
            Log.d("NetworkChangeListener","No network connection available");
        }
    }


    /**
     * Uploads one local row at a time. After each success the table is read again and the method
     * recurses, so rows go up in order until it is empty. The database is closed when the run ends.
     */
    private static void saveValuesFromLocal(final Context context) {
        ArrayList<CustomChemistry> valueList = dbHelper.readValues();
        if (valueList.size() > 0) {
            // Only the first row returned by readValues is sent in each step.
            saveValuesInParse(dbHelper, valueList.get(0), new cloudCodeSuccess() {
                @Override
                public void onSuccess() {
                    // Network and login are checked again before the next row, because the upload
                    // took time. If either check fails, the run ends and the remaining rows wait
                    // for a later broadcast.
                    boolean isConnected = CheckNetworkAvailability.checkNow(context);
                    if (isConnected) {
                        if (Utilities.getLoginStatus(context) && Utilities.getProfileStatus(context)) {
                            saveValuesFromLocal(context);
                            return;
                        }
                    }
                    closeDatabase();
                }

                @Override
                public void onFailure() {
                    // The row stays in the table for the next run.
                    closeDatabase();
                }
            });
        } else {
            closeDatabase();
        }
    }

    /** Ends a run: the database is closed and the next connectivity change may start another. */
    private static void closeDatabase() {
        dbHelper.closeDatabase();
        dbHelper = null;
    }


    /**
     * If fetching the profile throws a ParseException, it is printed and from_name is left unset,
     * but the upload still goes on.
     */
    private static void saveValuesInParse(final CustomChemistryDatabaseHelper dbHelper, final CustomChemistry value, final cloudCodeSuccess cloudCodeSuccess) {
        final ParseObject customChemistryObject = new ParseObject("CustomChemistry");
        try {
            customChemistryObject.put("from_name", ParseUser.getCurrentUser().getParseObject(Constants.userProfile).fetchIfNeeded().getString("firstName"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        customChemistryObject.put("from_email", ParseUser.getCurrentUser().getParseObject(Constants.userProfile).getString("email"));
        customChemistryObject.put("subject", value.getName());
        customChemistryObject.put("descriptionText", value.getDescription());
        System.out.println("aa image array" + value.getImage());
        // A row with images uploads them first. A row with none saves the object at once.
        if (value.getImage() != null && value.getImage().size() > 0) {
            saveImageInFile(customChemistryObject, 0, value.getId(), value.getImage(), cloudCodeSuccess);
        } else {
            saveCustomChemistObj(customChemistryObject, cloudCodeSuccess, value.getId());
        }
    }

    /**
     * i is the zero-based index and pos the one-based suffix. For 3 images, i=0 saves Image1.jpg
     * as image1, i=1 saves image2 and i=2 saves image3. At i=2, size-1 is 2, which is not greater
     * than i, so the object is saved next.
     */
    private static void saveImageInFile(final ParseObject customChemistryObject, final int i, final int id, final ArrayList<byte[]> imageArray, final cloudCodeSuccess cloudCodeSuccess) {
        final int pos = i + 1;
        final ParseFile file = new ParseFile("Image" + pos + ".jpg", imageArray.get(i));
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    System.out.println("aa file saved");
                    customChemistryObject.put("image" + pos, file);
                    if (imageArray.size() - 1 > i) {
                        saveImageInFile(customChemistryObject, pos, id, imageArray, cloudCodeSuccess);
                    } else {
                        saveCustomChemistObj(customChemistryObject, cloudCodeSuccess, id);
                    }

                } else {
                    // After a failed file save the row stays in the local table.
                    System.out.println("aa file not saved");
                    cloudCodeSuccess.onFailure();
                }
            }
        });

    }

    /**
     * The local row is deleted only after the server confirms the save, using the static dbHelper.
     * If the save fails, the row is kept for another try.
     */
    private static void saveCustomChemistObj(ParseObject customChemistryObject, final cloudCodeSuccess cloudCodeSuccess, final int id) {
        customChemistryObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException exception) {
                if (exception == null) {
                    dbHelper.deleteValues(id);
                    cloudCodeSuccess.onSuccess();
                } else {
                    cloudCodeSuccess.onFailure();
                }
            }
        });
    }


    /**
     * Result of uploading one row. onSuccess continues the run and onFailure ends it.
     */
    private interface cloudCodeSuccess {
        void onSuccess();

        void onFailure();
    }

}
