/*
 * Gives screens three shared helpers: hiding the soft keyboard, a yes/no dialog that opens this
 * app's system settings page to re-enable a permission, and a best-effort last known location.
 * Nothing is stored between calls; each method reads the system services it needs when it is
 * called.
 */
package com.dorrito.main.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorrito.main.R;
import com.dorrito.main.helper.Utilities;

/**
 * Base of most screens: hides the keyboard, sends the user to the app's settings when a
 * permission is off, and gives the device's last known location.
 */
public class BaseActivity extends Activity {

    /**
     * Hides the soft keyboard shown for the window that holds the given view.
     */
    public void dismissKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either a missing input service or a null view makes this call a no-op.
        if (inputManager != null && view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Tells the user that the named permission is off and offers to open the app's settings
     * screen, where it can be turned on.
     */
    public void showPermissionEnableAlertDialog(String permissionName) {
        Utilities.showDialogYesNo(Utilities.getDialogContext(this), getString(R.string.permission_disabled_title),
                getString(R.string.permission_disabled_message, permissionName),
                getString(R.string.permission_settings), getString(R.string.permission_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package URI built from this app's own name makes the settings screen
                        // open on this app's details page, where its permissions can be switched
                        // on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The newest last known location of the enabled providers, or null without the location
     * permission or without a fix.
     */
    public Location getLocation() {
        // Without the fine location permission the method returns null and never asks the location
        // service.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and any of them may have no cached fix; the latest
        // timestamp wins, e.g. a network fix at time 5000 beats a GPS fix at 3000. No new fix is
        // requested, so the result can be old or null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
