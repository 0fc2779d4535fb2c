/*
 * Runs the app start through TestSupport.launch against the shared backend and checks what the
 * catalogue sync stores locally. The tests edit server rows over REST and move the stored
 * watermarks in the preferences first. launch returns the intent that was started, or null when
 * the start shows a dialog first. After the dialog's positive button, next returns the activity
 * that was started. Every test puts back or deletes in finally the server rows it changed, because
 * the backend is shared between runs.
 */
package com.dorrito.main.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.TestSupport;
import com.dorrito.main.activities.MainActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The catalogue sync as the start runs it: watermarks, and the signed-in chain. */
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {
    /**
     * App-wide preferences holding the tour flag, the sync watermarks and the login state read by
     * the start.
     */
    private final CRGPreferences prefs = CRGApplication.getInstance().getPrefs();

    @Test
    public void aSecondSyncFetchesOnlyTheRowChangedSinceTheFirst() throws Exception {
        String row = "classes/ContactInfo/ciTokyo0001";
        // The current address, kept so that finally can put it back.
        String address = TestSupport.rest("GET", row, null).getString("address");
        try {
            TestSupport.rest("PUT", row, "{\"address\":\"first change\"}");
            // With the tour marked as shown, the first start syncs and goes straight to
            // MainActivity.
            prefs.setTourScreenShownStatus(true);
            assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
            // Emptying the local contacts means the only rows stored afterwards are those fetched
            // by the next sync.
            ParseObject.unpinAll(localContacts());

            TestSupport.rest("PUT", row, "{\"address\":\"second change\"}");
            // Setting the last sync 73 hours back makes the next start ask before syncing, so
            // launch returns null and a dialog waits.
            prefs.setLastSyncDate(DateTime.now().minusHours(73).toString());
            assertNull(TestSupport.launch());
            TestSupport.asked().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
            List<ParseObject> fetched = localContacts();
            // Only the row changed since the first sync comes back.
            assertEquals(1, fetched.size());
            assertEquals("second change", fetched.get(0).getString("address"));
            // The sync stamped its date: the next start goes to main without asking.
            assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
        } finally {
            TestSupport.rest("PUT", row, new JSONObject().put("address", address).toString());
        }
    }

    @Test
    public void moreChangedRowsThanTheServerSendsAtOnceAreAllFetchedByTheNextSync() throws Exception {
        List<String> ids = new ArrayList<>();
        try {
            for (int i = 0; i < 101; i++) { // one more than a page of the server's answer
                // Each row is made Inactive; their ids are kept for the count and for cleanup.
                ids.add(TestSupport.rest("POST", "classes/DashBoard", "{\"status\":\"Inactive\"}").getString("objectId"));
                Thread.sleep(20); // fewer rows a second than a page: the stored dates keep whole seconds
            }
            prefs.setTourScreenShownStatus(true);
            assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
            prefs.setLastSyncDate(DateTime.now().minusHours(73).toString());
            // As in the previous test, the old watermark makes the start ask first.
            assertNull(TestSupport.launch());
            TestSupport.asked().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
            // All 101 rows are stored locally, so the sync went on past the first page.
            assertEquals(101, ParseQuery.getQuery("DashBoard").fromLocalDatastore().whereContainedIn("objectId", ids).count());
        } finally {
            for (String id : ids) {
                TestSupport.rest("DELETE", "classes/DashBoard/" + id, null);
            }
        }
    }

    @Test
    public void aDeviceInGermanSyncsAtItsFirstStart() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale becomes German for this test and is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            prefs.setTourScreenShownStatus(true);
            assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
            // The first start stores a last-sync date even with the German locale.
            assertNotNull(prefs.getLastSyncDate());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void signedInTheSyncGoesOnToFavouritesAndProfileAndEndsOnMain() throws Exception {
        String email = "sync" + System.nanoTime() + "@example.com";
        // The user, a favourite product and a profile are made directly on the server, each
        // pointing to the user by a _User pointer.
        JSONObject user = TestSupport.rest("POST", "users",
                "{\"username\":\"" + email + "\",\"email\":\"" + email + "\",\"password\":\"secret12\"}");
        String id = user.getString("objectId");
        String pointer = "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + id + "\"}";
        String favourite = TestSupport.rest("POST", "classes/Favourites", "{\"user\":" + pointer
                + ",\"product\":{\"__type\":\"Pointer\",\"className\":\"Products\",\"objectId\":\"prPdC5TypeA\"}}")
                .getString("objectId");
        String profile = TestSupport.rest("POST", "classes/UserProfile", "{\"user\":" + pointer + "}")
                .getString("objectId");
        try {
            // Signs in with the new session token and marks the app as logged in, so the start
            // goes on from the catalogue to favourites and profile.
            ParseUser.become(user.getString("sessionToken"));
            prefs.setLoggedInStatus(true);
            prefs.setTourScreenShownStatus(true);
            assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
            // The favourite made on the server is now in the local datastore.
            assertEquals(favourite, ParseQuery.getQuery("Favourites").fromLocalDatastore().getFirst().getObjectId());
            // The favourite watermark no longer reads as "null".
            assertNotEquals("null", prefs.getFavoriteUpdatedDate());
            assertTrue(prefs.getIsProfileUpdatedStatus());
            // The fallback timer is off: nothing else opens later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            // After four minutes of main-looper time no further activity has been started.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Signs out first, then deletes the favourite, the profile and finally the user they
            // point to.
            ParseUser.logOut();
            TestSupport.rest("DELETE", "classes/Favourites/" + favourite, null);
            TestSupport.rest("DELETE", "classes/UserProfile/" + profile, null);
            TestSupport.rest("DELETE", "users/" + id, null);
        }
    }

    private static List<ParseObject> localContacts() throws Exception {
        // Every ContactInfo row in the local datastore.
        return ParseQuery.getQuery("ContactInfo").fromLocalDatastore().find();
    }
}
