/*
 * Tests the info screen, which ranks offices on a grid and a Google map by distance from an
 * origin. That origin comes from the device location when GPS status is on, else from a signed-in
 * profile's countries, else from the first office. Each test goes through the main screen:
 * startApp grants the location permission, and openInfo clicks the info tile, builds the started
 * InfoActivity and waits for the grid adapter, which is filled in the background. grid reads the
 * office name from each cell, map reaches the GoogleMap inside the fragment, and assertCamera
 * compares the camera target to within 1e-6 degrees.
 */
package com.dorrito.main.activities;

import static com.dorrito.main.activities.ReactionGuideTest.answerYes;
import static com.dorrito.main.activities.ReactionGuideTest.next;
import static com.dorrito.main.activities.ReactionGuideTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * The office names as the server's data holds them; the expected orderings below are built
     * from these constants.
     */
    private static final String LONDON = "CRG Catalysts London", PHILADELPHIA = "CRG Catalysts Philadelphia",
            MUMBAI = "CRG Catalysts Mumbai";

    @Test
    public void officesRankedFromTheFirstOfficeOnGridAndMapThenATapSelectsOneToMail() throws Exception {
        MainActivity main = startApp();
        InfoActivity info = openInfo(main);
        // With GPS status not turned on, opening the screen asks the GPS question.
        assertEquals(Constants.GPSAlert, message(TestSupport.asked()));
        // The header shows the top-ranked office, with its name in the first field and its address
        // in the second.
        assertEquals(LONDON, text(info.getWindow().getDecorView(), R.id.textView_userlocation1));
        assertEquals("1 Example Street, London", text(info.getWindow().getDecorView(), R.id.textView_userlocation2));
        // With no location known, offices rank from the first office itself: London first, then
        // Philadelphia, then Mumbai.
        assertEquals("[" + LONDON + ", " + PHILADELPHIA + ", " + MUMBAI + "]", grid(info).toString());

        GoogleMap map = map(info);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Marker titles join the office name and country with a comma, and they follow the grid's
        // order.
        assertEquals("[CRG Catalysts London,United Kingdom, CRG Catalysts Philadelphia,United States, "
                + "CRG Catalysts Mumbai,India]", titles.toString());
        // The camera starts centred on the top-ranked office.
        assertCamera(map, 51.5074, -0.1278);
        Marker mumbai = map.getMarkers().get(2);
        // The marker listener is called directly, as a tap would call it, and the clicked marker's
        // info window must then carry that marker's title.
        map.getOnMarkerClickListener().onMarkerClick(mumbai);
        assertEquals("CRG Catalysts Mumbai,India", text(mumbai.getInfoWindow(), R.id.textView_mapTitle));

        GridView grid = info.findViewById(R.id.gridView_locations);
        // Selecting the third cell moves the camera to that office and makes it both the header
        // and the mail target.
        grid.performItemClick(null, 2, 0);
        assertCamera(map, 19.076, 72.8777);
        assertEquals(MUMBAI, text(info.getWindow().getDecorView(), R.id.textView_userlocation1));
        info.findViewById(R.id.button_email).performClick();
        Intent mail = next(info);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent is addressed only to the selected office's address.
        assertArrayEquals(new String[] {"india@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void deviceLocationIsTheOriginWhenTheTourAllowedIt() throws Exception {
        MainActivity main = startApp();
        // Turns the tour's GPS answer on, so the screen uses the device location and does not ask.
        CRGApplication.getInstance().getPrefs().setGPSStatus(true);
        Location delhi = new Location(LocationManager.GPS_PROVIDER);
        delhi.setLatitude(28.61);
        delhi.setLongitude(77.21);
        delhi.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known GPS fix in Delhi, from which Mumbai is nearest, then London, then
        // Philadelphia; the grid must show that order.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, delhi);
        // Clears the dialogs shown at startup, so the assertNull(asked()) below sees only what the
        // info screen shows.
        ShadowAlertDialog.reset();

        InfoActivity info = openInfo(main);
        assertEquals("[" + MUMBAI + ", " + LONDON + ", " + PHILADELPHIA + "]", grid(info).toString());
        assertCamera(map(info), 19.076, 72.8777);
        assertNull(TestSupport.asked());
    }

    @Test
    public void signedInUsersOriginIsTheFirstOfficeInTheProfilesCountryElseTheFirstOffice() throws Exception {
        String email = "info" + System.nanoTime() + "@example.com";
        // makeUser creates the user together with this profile, whose country and office country
        // are both United States.
        String userId = TestSupport.makeUser(email, "{\"firstName\":\"Ada\",\"email\":\"" + email
                + "\",\"country\":\"United States\",\"jmCountry\":\"United States\"}");
        try {
            ParseUser.logIn(email, "secret1");
            Utilities.putLoginStatus(CRGApplication.getInstance(), true);
            MainActivity main = startApp();
            ShadowAlertDialog.reset();
            assertEquals(PHILADELPHIA, grid(openInfo(main)).get(0)); // by the office country
            CRGApplication.getInstance().getPrefs().setGPSStatus(true); // but no location fix
            assertEquals(PHILADELPHIA, grid(openInfo(main)).get(0)); // by the profile's country
            assertNull(TestSupport.asked());

            // The profile is changed on the server so that the next open finds no office country
            // and a country that has no office, leaving the first office as the origin whether GPS
            // status is on or off.
            ParseObject profile = ParseUser.getCurrentUser().getParseObject(Constants.userProfile);
            profile.put("jmCountry", ""); // saved without an office country
            profile.put("country", "Atlantis");
            profile.save();
            assertEquals(LONDON, grid(openInfo(main)).get(0));
            CRGApplication.getInstance().getPrefs().setGPSStatus(false);
            assertEquals(LONDON, grid(openInfo(main)).get(0));
        } finally {
            ParseUser.logOut(); // before its session goes with it
            // Deletes the test user so the shared server keeps nothing from this run.
            TestSupport.rest("DELETE", "users/" + userId, null);
        }
    }

    @Test
    public void phoneCallsOneNumberListsSeveralAsksForThePermissionAndOfflineKeepsTheList() throws Exception {
        MainActivity main = startApp();
        InfoActivity info = openInfo(main);
        // Without CALL_PHONE, the button asks first, and answering yes sends the user to the app's
        // settings page to grant it.
        info.findViewById(R.id.button_phone).performClick();
        answerYes();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(info).getAction());

        // With the permission granted, the button lists the numbers when the selected office has
        // several and dials directly when it has one.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.button_phone).performClick(); // London has two numbers
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.listView_phoneContact);
        assertEquals(2, numbers.getAdapter().getCount());
        // Picking the second list entry calls that number with ACTION_CALL.
        numbers.performItemClick(null, 1, 0);
        Intent call = next(info);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+44 20 7946 0001", call.getData().toString());
        ((GridView) info.findViewById(R.id.gridView_locations)).performItemClick(null, 1, 0);
        info.findViewById(R.id.button_phone).performClick(); // Philadelphia has one
        assertEquals("tel:+1 215 555 0100", next(info).getData().toString());

        // Offline, the reopened screen still ranks and lists the offices, lets a cell be selected,
        // shows the offline message and places no markers.
        shadowOf((ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        info = openInfo(main);
        assertEquals(LONDON, grid(info).get(0));
        ((GridView) info.findViewById(R.id.gridView_locations)).performItemClick(null, 2, 0); // no map, still selected
        assertEquals(MUMBAI, text(info.getWindow().getDecorView(), R.id.textView_userlocation1));
        // The offline dialog need not be the latest one shown, so every dialog shown is searched.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && Constants.offlineMsg.equals(message((AlertDialog) dialog))));
        assertTrue(map(info).getMarkers().isEmpty());
    }

    @Test
    public void withoutTheLocationPermissionTheMapHasTheOfficesAndWithoutAMapTheListStays() throws Exception {
        MainActivity main = TestSupport.startApp(); // location permission not granted
        // Without the location permission, the map still shows all three offices and is centred on
        // the first.
        GoogleMap map = map(openInfo(main));
        assertEquals(3, map.getMarkers().size());
        assertCamera(map, 51.5074, -0.1278);

        main.findViewById(R.id.info_layout).performClick();
        // The screen is only created, so the map fragment can be removed before start and resume;
        // this shows the grid fills even with no map.
        ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class, next(main)).create();
        FragmentManager fragments = screen.get().getFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.userlocation_mapview)).commitNow();
        InfoActivity info = screen.start().resume().visible().get();
        GridView grid = info.findViewById(R.id.gridView_locations);
        // The same wait as in openInfo, since this screen was built by hand.
        TestSupport.waitFor("the offices", 20000, () -> grid.getAdapter() != null);
        assertEquals(LONDON, grid(info).get(0));
    }

    private static MainActivity startApp() throws Exception {
        MainActivity main = TestSupport.startApp();
        // answered yes to the main screen's request; the phone permission stays off until a test grants it
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return main;
    }

    private static InfoActivity openInfo(MainActivity main) throws Exception {
        main.findViewById(R.id.info_layout).performClick();
        // next(main) takes the intent the tile just started, so the activity is built with
        // whatever the main screen put in it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next(main)).setup().get();
        GridView grid = info.findViewById(R.id.gridView_locations);
        // The adapter is set only once the offices arrive, so a null adapter means they are still
        // loading.
        TestSupport.waitFor("the offices", 20000, () -> grid.getAdapter() != null);
        return info;
    }

    private static List<String> grid(InfoActivity info) {
        GridView grid = info.findViewById(R.id.gridView_locations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is rendered with a null convertView, so text reads a freshly built view
            // rather than one on screen.
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.textView_useraddress1));
        }
        return names;
    }

    private static GoogleMap map(InfoActivity info) {
        return ((MapFragment) info.getFragmentManager().findFragmentById(R.id.userlocation_mapview)).getMap();
    }

    private static void assertCamera(GoogleMap map, double latitude, double longitude) {
        LatLng target = map.getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
