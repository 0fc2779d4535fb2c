/*
 * Signs in a user made with a full profile, starts MainActivity and opens the profile drawer, then
 * reads the drawer's list adapter directly. All rows but the last are label=value pairs, and the
 * last is a footer with the version, privacy and logout views. The main and list fields are set
 * again each time openDrawer runs, so a test that changes the profile calls it again to see the
 * change. The tests check the shown values, navigation, a profile that is still being fetched, and
 * what logout clears.
 */
package com.dorrito.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.activities.LoginActivity;
import com.dorrito.main.activities.MainActivity;
import com.dorrito.main.activities.PrivacyPolicyActivity;
import com.dorrito.main.activities.ProfileEditActivity;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * nanoTime keeps each instance's sign-in address distinct on the shared backend.
     */
    private final String email = "drawer" + System.nanoTime() + "@example.com";
    private MainActivity main;
    private ListView list;

    /** Signed in with a profile, as the login screen leaves things; then the profile button opens the right drawer. */
    @Before
    public void openTheDrawer() throws Exception {
        // Creates the user together with a profile that has every field the drawer shows.
        TestSupport.makeUser(email, "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phoneNumber\":\"555 0100\",\"email\":\"" + email
                + "\",\"companyName\":\"Acme\",\"country\":\"India\",\"street\":\"1 Main St\",\"city\":\"Pune\",\"areaCode\":\"411001\","
                + "\"linkedInAddress\":\"in/ann\"}");
        ParseUser.logIn(email, "secret1");
        // Sets the login and profile flags the way the login screen does, before MainActivity
        // starts.
        Utilities.putLoginStatus(RuntimeEnvironment.getApplication(), true);
        Utilities.updateUserprofileStatus(RuntimeEnvironment.getApplication());
        openDrawer();
    }

    private void openDrawer() throws Exception {
        // A new activity each time, so the drawer reads the profile as it is at that moment.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_btn_profile).performClick();
        // The condition also stores the found ListView into the list field. It is true once the
        // view exists and has an adapter.
        TestSupport.waitFor("the profile", 20000, () -> (list = main.findViewById(R.id.listView_profile)) != null && list.getAdapter() != null);
        // Empties the started-activity queue, so later getNextStartedActivity calls see only what
        // the test itself starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
    }

    private View footer() {
        // The footer is the adapter's last position, built here with no convertView.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private List<String> rows() {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Stops one short of the count to leave out the footer row.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textView_label)).getText() + "="
                    + ((TextView) row.findViewById(R.id.textView_value)).getText());
        }
        return rows;
    }

    @Test
    public void drawerShowsTheProfileAndVersionAndOpensTheEditorAndPrivacyPage() throws Exception {
        // Address joins street, city, country and area code, one per line, in that order.
        assertEquals(Arrays.asList("First Name=Ann", "Last Name=Lee", "Phone Number=555 0100", "Email=" + email, "Company=Acme",
                "Country=India", "Address=1 Main St\nPune\nIndia\n411001", "LinkedIn Profile=in/ann"), rows());
        assertEquals("Version : 3.3 (33)", ((TextView) footer().findViewById(R.id.textView_versionNumber)).getText().toString());

        // The profile image opens the editor.
        main.findViewById(R.id.image_profile).performClick();
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        footer().findViewById(R.id.textView_privacy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingAddressPartsAreLeftEmpty() throws Exception {
        ParseObject profile = ParseUser.getCurrentUser().getParseObject("userProfile");
        // Both fields are removed from the cached profile object only, so the reopened drawer
        // reads it without them.
        profile.remove("street");
        profile.remove("country");
        openDrawer();
        // With street and country gone their lines stay empty, so "1 Main St\nPune\nIndia\n411001"
        // becomes "\nPune\n\n411001".
        assertTrue(rows().toString(), rows().contains("Address=\nPune\n\n411001"));
    }

    @Test
    public void aProfileNotYetLoadedIsFetchedWhileTheScreenGoesOn() throws Exception {
        // A second profile holding only a first name, made on the server and deleted again in
        // finally.
        String other = TestSupport.rest("POST", "classes/UserProfile", "{\"firstName\":\"Bea\"}").getString("objectId");
        try {
            // A pointer created without data stands for a profile that has not been fetched yet.
            ParseUser.getCurrentUser().put("userProfile", ParseObject.createWithoutData("UserProfile", other));
            ListAdapter shown = list.getAdapter();
            ((ProfileFragment) main.getFragmentManager().findFragmentById(R.id.profileView)).displayProfileValues();
            // Right after the call the old adapter is still in place, so the screen is not held up
            // by the fetch.
            assertSame(shown, list.getAdapter());
            // A new adapter is set once the fetch completes.
            TestSupport.waitFor("the fetched profile", 20000, () -> list.getAdapter() != shown);
            assertEquals(Arrays.asList("First Name=Bea"), rows());
        } finally {
            TestSupport.rest("DELETE", "classes/UserProfile/" + other, null);
        }
    }

    @Test
    public void logoutAfterYesUnpinsTheFavouritesLogsOutAndOpensLogin() throws Exception {
        ParseUser user = ParseUser.getCurrentUser();
        ParseObject favourite = new ParseObject("Favourites");
        favourite.put("user", user);
        // A pinned favourite of this user, which logout must remove from the local datastore.
        favourite.pin();
        // Values that logout must clear from the preferences.
        CRGApplication.getInstance().getPrefs().setLinkedInAccessToken("token");
        CRGApplication.getInstance().getPrefs().setFavoriteUpdatedDate(new Date().toString());

        footer().findViewById(R.id.button_logout).performClick();
        // The positive button of the logout dialog confirms it.
        TestSupport.asked().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the login screen", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The intent clears the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0); // back does not lead into the app
        assertNull(ParseUser.getCurrentUser());
        assertFalse(Utilities.getLoginStatus(main));
        assertNull(CRGApplication.getInstance().getPrefs().getLinkedInAccessToken());
        // the next sign-in fetches all of the user's favourites again
        assertEquals("null", CRGApplication.getInstance().getPrefs().getFavoriteUpdatedDate());
        assertEquals(0, ParseQuery.getQuery("Favourites").fromLocalDatastore().whereEqualTo("user", user).count());
    }
}
