/*
 * Exercises ProfileEditActivity for a user signed in through Parse, with and without an existing
 * profile. signIn leaves the state the login screen and the catalogue sync would leave: a server
 * user, pinned ContactInfo rows, and login, profile and first-time flags in the app's preferences.
 * open builds the editor and waits for its country spinner; saving is judged by the editor
 * finishing and by REST queries for the user's UserProfile rows. Offline and invalid-email saves
 * must show a dialog and leave the editor open.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
    /**
     * nanoTime makes the address differ for each test instance, so server users from earlier runs
     * do not clash.
     */
    private final String email = "profile" + System.nanoTime() + "@example.com";
    private ProfileEditActivity activity;

    /** Signs in as the login screen leaves things, with the offices pinned as the catalogue sync leaves them. */
    private void signIn(String profile) throws Exception {
        // A null profile makes a user without a profile; a JSON string becomes the user's profile.
        TestSupport.makeUser(email, profile);
        ParseUser.logIn(email, "secret1");
        // Pins the server's ContactInfo rows locally, as the editor reads the offices from the
        // local datastore.
        ParseObject.pinAll(ParseQuery.getQuery("ContactInfo").find());
        Utilities.putLoginStatus(RuntimeEnvironment.getApplication(), true);
        Utilities.updateUserprofileStatus(RuntimeEnvironment.getApplication());
        // The first-time flag starts true only when a profile already exists.
        CRGApplication.getInstance().getPrefs().setProfileFirstTimeStatus(profile != null);
    }

    private Spinner open() throws Exception {
        activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner_jm_company);
        // The spinner's adapter is filled later, so the wait covers loading the countries.
        TestSupport.waitFor("the countries", 20000, () -> spinner.getAdapter() != null);
        return spinner;
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void saveAndWaitForClose() throws Exception {
        activity.findViewById(R.id.button_save).performClick();
        // Finishing is the only sign of a successful save the test uses, so the wait is long
        // enough for the server round trip.
        TestSupport.waitFor("the editor to close", 30000, () -> activity.isFinishing());
    }

    private JSONArray serverProfiles() throws Exception {
        // Matches UserProfile rows whose user pointer is the current user, so the count shows
        // whether a save created or updated a row.
        String where = URLEncoder.encode("{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}", "UTF-8");
        return TestSupport.rest("GET", "classes/UserProfile?where=" + where, null).getJSONArray("results");
    }

    @Test
    public void firstProfileIsSavedLinkedToTheUserPinnedAndTheEditorCloses() throws Exception {
        signIn(null);
        Spinner spinner = open();
        List<Object> countries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            countries.add(spinner.getAdapter().getItem(i));
        }
        // Position 0 is a placeholder, so selection 2 picks India.
        assertEquals(Arrays.asList("Please Select Country", "Germany", "India", "United Kingdom", "United States"), countries);
        assertEquals(email, field(R.id.txtview_emailvalue).getText().toString());

        field(R.id.edittext_firstNamevalue).setText("Ann");
        spinner.setSelection(2);
        saveAndWaitForClose();

        JSONObject profile = serverProfiles().getJSONObject(0);
        assertEquals("Ann", profile.getString("firstName"));
        assertEquals("India", profile.getString("jmCountry"));
        JSONObject user = TestSupport.rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        // The user's userProfile pointer must point at the row just saved.
        assertEquals(profile.getString("objectId"), user.getJSONObject("userProfile").getString("objectId"));
        assertEquals(1, ParseQuery.getQuery("UserProfile").fromLocalDatastore()
                .whereEqualTo("user", ParseUser.getCurrentUser()).count());
        // Both status flags must be set after the first save.
        assertTrue(Utilities.getProfileStatus(activity));
        assertTrue(CRGApplication.getInstance().getPrefs().getProfileFirstTimeStatus());
    }

    @Test
    public void firstProfileSavedAfterTheTourOpensTheMainScreen() throws Exception {
        // isFromTour is static, so the test sets it directly and checks that saving clears it.
        Constants.isFromTour = true;
        signIn(null);
        open();
        saveAndWaitForClose();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Constants.isFromTour);
    }

    @Test
    public void editFillsFromTheProfileAndUpdatesItsRow() throws Exception {
        signIn("{\"firstName\":\"Ann\",\"email\":\"" + email + "\",\"country\":\"India\",\"jmCountry\":\"Germany\"}");
        Spinner spinner = open();
        assertEquals("Ann", field(R.id.edittext_firstNamevalue).getText().toString());
        assertEquals("India", field(R.id.edittext_countryValue).getText().toString());
        // jmCountry is shown in the spinner, while country fills a plain text field.
        assertEquals("Germany", spinner.getSelectedItem());
        // The cancel button shows only when a profile already exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_cancel).getVisibility());

        field(R.id.edittext_phonenoValue).setText("555 0100");
        saveAndWaitForClose();
        JSONArray profiles = serverProfiles();
        // An edit updates the existing row instead of adding a second one.
        assertEquals(1, profiles.length());
        assertEquals("555 0100", profiles.getJSONObject(0).getString("phoneNumber"));
        assertEquals("Germany", profiles.getJSONObject(0).getString("jmCountry"));

        open();
        // With a profile saved, back leaves the editor.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveRefusesABadEmailAndNoNetworkAndTheFirstProfileCannotBeLeft() throws Exception {
        signIn(null);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());
        activity.onBackPressed();
        // A first profile cannot be left with back.
        assertFalse(activity.isFinishing());

        field(R.id.txtview_emailvalue).setText("not-an-email");
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(Constants.invalidEmail, shadowOf(TestSupport.asked()).getMessage().toString());
        // The dialog is dismissed before the offline save shows its own.
        TestSupport.asked().dismiss();

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        field(R.id.txtview_emailvalue).setText(email);
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(Constants.offlineMsg, shadowOf(TestSupport.asked()).getMessage().toString());
        // The offline save must leave the server without any profile for this user.
        assertEquals(0, serverProfiles().length());
        assertFalse(activity.isFinishing());
    }
}
