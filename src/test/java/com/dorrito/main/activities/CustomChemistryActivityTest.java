/*
 * Exercises the custom chemistry request screen end to end against the live backend that
 * TestSupport.rest talks to. openFromMainScreen creates a user and profile on the server, signs
 * in, and reaches the screen through the main screen's tile; pickImage feeds picker results, and
 * send fills and submits the form. Requests that have not gone up sit in the local
 * CustomChemistryDatabaseHelper table, so waiting() counts what is still queued and
 * serverRequest() finds the row by its unique subject. The activity's static imageArray outlives
 * single picks, so its size is checked both before the send and after it.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.CustomChemistryDatabaseHelper;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CustomChemistryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix makes the subject unique for each run, so the subject where-clause in
     * serverRequest matches only this test's row on a shared server.
     */
    private final String subject = "Hydrogenation " + System.nanoTime();
    private CustomChemistryActivity activity;

    /** A signed-in user with a profile, as the login screen leaves them; the screen opened from the main screen's tile. */
    private void openFromMainScreen() throws Exception {
        String email = "chem" + System.nanoTime() + "@example.com";
        // The user is created straight through the REST API, and the profile row points at it with
        // a _User pointer, so the signed-in user already has a profile without passing through the
        // profile editor.
        String id = TestSupport.rest("POST", "users", "{\"username\":\"" + email + "\",\"password\":\"secret1\",\"email\":\""
                + email + "\",\"loginType\":\"Email\"}").getString("objectId");
        TestSupport.rest("POST", "classes/UserProfile", "{\"firstName\":\"Carla\",\"email\":\"" + email
                + "\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + id + "\"}}");
        ParseUser.logIn(email, "secret1");
        // These preference calls record what a successful sign-in leaves behind; they run before
        // MainActivity is built, so the main screen starts in that state.
        Utilities.putLoginStatus(context, true);
        Utilities.updateUserprofileStatus(context);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.custom_chemistry_layout).performClick();
        // Robolectric does not launch started activities, so the intent from the tile is captured
        // and the screen is built from it, keeping whatever extras the main screen put in.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomChemistryActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(CustomChemistryActivity.class, next).setup().get();
    }

    /** The image picker's answer, as the system hands it back, for a PNG the content resolver can open. */
    private void pickImage(String name, int color) {
        // A solid 40 by 30 bitmap, compressed losslessly, gives a small valid PNG; the colour only
        // tells the two picks apart.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // The supplier builds a new stream on every open, so the activity can read the same URI
        // more than once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        activity.findViewById(R.id.button_custom_add_image).performClick();
        // The add-image click starts the picker; receiveResult answers that exact intent with
        // RESULT_OK and the URI as data, which reaches the activity's result handling the way the
        // system would deliver it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void send(String subjectText) {
        ((EditText) activity.findViewById(R.id.edittext_custom_subject)).setText(subjectText);
        ((EditText) activity.findViewById(R.id.edittext_custom_description)).setText("Reduce a nitro group");
        activity.findViewById(R.id.button_custom_send).performClick();
    }

    private int waiting() {
        // A fresh helper is opened, read and closed on each call, so the count reflects the rows
        // committed at that moment.
        CustomChemistryDatabaseHelper table = new CustomChemistryDatabaseHelper(context);
        table.openDatabase();
        int count = table.readValues().size();
        table.closeDatabase();
        return count;
    }

    private JSONObject serverRequest() throws Exception {
        String where = URLEncoder.encode("{\"subject\":\"" + subject + "\"}", "UTF-8");
        // optJSONObject(0) gives null while no row matches, which the wait conditions read as not
        // uploaded yet.
        return TestSupport.rest("GET", "classes/CustomChemistry?where=" + where, null).getJSONArray("results").optJSONObject(0);
    }

    private static int fileSize(JSONObject file) throws Exception {
        // Downloads the stored file from the URL the server recorded, which shows that real bytes
        // were uploaded and not just a file entry.
        try (InputStream in = new URL(file.getString("url")).openStream()) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void aRequestWithTwoImagesGoesUpAndLeavesTheTable() throws Exception {
        openFromMainScreen();
        pickImage("1", Color.RED);
        pickImage("2", Color.BLUE);
        // Two picks must give two entries in the static list; the upload stores them as image1 and
        // image2 in pick order.
        assertEquals(2, CustomChemistryActivity.imageArray.size());
        send(subject);

        // Polls for up to 30 seconds until the local queue is empty and the server row exists;
        // checking only one of the two could pass while the upload is still midway.
        TestSupport.waitFor("the upload", 30000, () -> waiting() == 0 && serverRequest() != null);
        JSONObject request = serverRequest();
        assertEquals("Reduce a nitro group", request.getString("descriptionText"));
        assertEquals("Carla", request.getString("from_name"));
        assertEquals(ParseUser.getCurrentUser().getUsername(), request.getString("from_email"));
        for (int i = 1; i <= 2; i++) {
            JSONObject file = request.getJSONObject("image" + i);
            // endsWith is used because the stored file name carries a prefix ahead of ImageN.jpg.
            assertTrue(file.getString("name").endsWith("Image" + i + ".jpg"));
            assertTrue(fileSize(file) > 0);
        }
        // After a successful send the shared image list is empty, so later picks start from
        // nothing.
        assertEquals(0, CustomChemistryActivity.imageArray.size());
        assertEquals(activity.getString(R.string.custom_chemistry_sent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offlineTheRequestWaitsForTheNextConnectivityChange() throws Exception {
        openFromMainScreen();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the send is kept in the local table and not uploaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(subject);
        // Runs the pending main-looper tasks so the offline save and its dialog finish before the
        // count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, waiting());
        assertEquals(activity.getString(R.string.custom_chemistry_saved_offline),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The second broadcast arrives while the first upload may still be running; the check of
        // exactly one server row below shows the queued request is sent once, not once per
        // connectivity change.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // another change while it goes up
        TestSupport.waitFor("the upload", 30000, () -> waiting() == 0 && serverRequest() != null);
        assertEquals("Carla", serverRequest().getString("from_name"));
        // The wait above returns as soon as the first copy appears, so two more seconds give a
        // duplicate time to arrive before the rows are counted.
        Thread.sleep(2000); // time for a second copy to arrive, were one sent
        String where = URLEncoder.encode("{\"subject\":\"" + subject + "\"}", "UTF-8");
        assertEquals(1, TestSupport.rest("GET", "classes/CustomChemistry?where=" + where, null).getJSONArray("results").length());
    }

    @Test
    public void anEmptySubjectIsRefused() {
        // Built directly, with none of the sign-in setup, because a blank subject has to be
        // refused before anything is stored.
        activity = Robolectric.buildActivity(CustomChemistryActivity.class).setup().get();
        // A subject of only spaces must count as empty, so the check has to trim the text.
        send("  ");
        assertEquals(0, waiting());
        assertEquals(activity.getString(R.string.custom_chemistry_subject_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
