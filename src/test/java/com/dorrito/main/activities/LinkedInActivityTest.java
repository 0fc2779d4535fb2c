/*
 * Tests LinkedIn sign-in by playing both sides of it. The activity loads an authorization page in
 * its WebView; submitSignInPage posts that page's form over plain HTTP with fixed member details
 * and the test's email; and the Location of the 302 reply is handed to the WebView client as if
 * the browser had followed it. signIn then waits for the activity to start its next screen. A new
 * member must end up in a filled profile editor, and signing in again must reach the same user.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LinkedInActivityTest {
    /**
     * A unique email for each run ties both sign-ins to one member and keeps clear of users left
     * by earlier runs.
     */
    private final String email = "member" + System.nanoTime() + "@example.com";

    /** The browser's part: posts the stand-in page's form for the page the activity loaded; answers the redirect. */
    private static String submitSignInPage(String pageUrl, String email) throws Exception {
        Uri page = Uri.parse(pageUrl);
        // The form is posted to the page URL without its query string, and redirect_uri and state
        // are copied from that query so the redirect matches what the activity expects.
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl.substring(0, pageUrl.indexOf('?'))).openConnection();
        // Redirects are not followed, so the 302 code and its Location header can still be read.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        String form = "redirect_uri=" + URLEncoder.encode(page.getQueryParameter("redirect_uri"), "UTF-8")
                + "&state=" + URLEncoder.encode(page.getQueryParameter("state"), "UTF-8")
                + "&firstName=Ann&lastName=Lee&companyName=Acme&emailAddress=" + URLEncoder.encode(email, "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Signs in on the stand-in page; answers the screen that the activity opens next. */
    private Intent signIn() throws Exception {
        LinkedInActivity activity = Robolectric.buildActivity(LinkedInActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview_linkedin);
        String redirect = submitSignInPage(shadowOf(webView).getLastLoadedUrl(), email);
        // The client must take over the redirect URL by returning true, rather than letting the
        // WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; the activity finishes
        // sign-in off the main thread, so the test polls for up to 30 seconds.
        TestSupport.waitFor("the next screen", 30000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(ProfileEditActivity editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewMemberLandsInTheFilledProfileEditorAndSignsInAgainAsTheSameUser() throws Exception {
        Intent next = signIn();
        assertEquals(ProfileEditActivity.class.getName(), next.getComponent().getClassName());
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, next).setup().get();
        TestSupport.waitFor("the filled form", 20000, () -> text(editor, R.id.edittext_firstNamevalue).equals("Ann"));
        assertEquals("Lee", text(editor, R.id.edittext_lastNamevalue));
        assertEquals(email, text(editor, R.id.txtview_emailvalue));
        assertEquals("Acme", text(editor, R.id.companyTextValue));
        ParseUser user = ParseUser.getCurrentUser();
        // The server user must be marked with the LinkedIn login type, not the Email one used by
        // the join form.
        assertEquals("LinkedIn", user.getString("loginType"));

        ParseUser.logOut();
        // After logging out, a second sign-in with the same email must find the existing user
        // rather than make a new one.
        signIn();
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }
}
