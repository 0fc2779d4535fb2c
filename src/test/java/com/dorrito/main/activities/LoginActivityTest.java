/*
 * Tests the login screen's join, sign-in, forgotten-password and show-password flows against the
 * live backend. openLogin gives each test a fresh LoginActivity, and each test has its own unique
 * email. type, click and error drive fields and read their inline errors, and dialogMessage reads
 * whatever dialog TestSupport.asked returns. waitForNextActivity polls because the network calls
 * finish off the main thread, and serverUser checks the outcome by querying users by username.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final String email = "login" + System.nanoTime() + "@example.com";
    private LoginActivity activity;

    @Before
    public void openLogin() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into "null", so the equality check fails with a
        // readable message rather than a NullPointerException.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private String dialogMessage() {
        AlertDialog dialog = TestSupport.asked();
        // Gives null when no dialog is showing, which the wait conditions below read as not
        // answered yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private Intent waitForNextActivity() throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, and the first non-null
        // started activity ends the wait.
        TestSupport.waitFor("the next screen", 20000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private JSONObject serverUser(String name) throws Exception {
        String where = URLEncoder.encode("{\"username\":\"" + name + "\"}", "UTF-8");
        // optJSONObject gives null when no user matches, which the join test uses to show that
        // nothing was created.
        return TestSupport.rest("GET", "users?where=" + where, null).getJSONArray("results").optJSONObject(0);
    }

    private void signIn(String password) {
        type(R.id.email, email);
        type(R.id.password, password);
        click(R.id.button_sign_in);
    }

    @Test
    public void joinCreatesTheEmailUserAndOpensTheProfileEditor() throws Exception {
        // Switches to the join form first, because its fields are separate from the sign-in ones.
        click(R.id.button_join_now_screen);
        type(R.id.email_join, email);
        type(R.id.password_join, "secret1");
        type(R.id.password_confirm, "secret1");
        click(R.id.button_join_now);

        Intent next = waitForNextActivity();
        assertEquals(ProfileEditActivity.class.getName(), next.getComponent().getClassName());
        JSONObject user = serverUser(email);
        assertEquals("Email", user.getString("loginType"));
        assertEquals(email, user.getString("email"));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        // Joining leaves the signed-in flag set and the profile-first-time flag cleared in the
        // app's preferences.
        assertTrue(CRGApplication.getInstance().getPrefs().getLoggedInStatus());
        assertFalse(CRGApplication.getInstance().getPrefs().getProfileFirstTimeStatus());
    }

    @Test
    public void signInFromTheTourWithAProfileOpensTheMainScreen() throws Exception {
        // A server user with an empty profile, so that this sign-in counts as having a profile.
        TestSupport.makeUser(email, "{}");
        // Coming from the tour, a successful sign-in opens the main screen, finishes the login
        // screen and resets this flag.
        Constants.isFromTour = true;
        signIn("secret1");

        Intent next = waitForNextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(CRGApplication.getInstance().getPrefs().getIsProfileUpdatedStatus());
        assertFalse(Constants.isFromTour);
    }

    @Test
    public void forgottenPasswordMailsTheResetLink() throws Exception {
        TestSupport.makeUser(email, null);
        click(R.id.textView_forgot);
        AlertDialog prompt = TestSupport.asked();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(email);
        // The positive button submits the email typed into the prompt.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor("the success dialog", 20000, () -> Constants.resetPasswordSuccess.equals(dialogMessage()));
        // The mail check looks for a message to this address that contains the reset path; it may
        // arrive after the dialog, hence the separate wait.
        TestSupport.waitFor("the reset mail", 10000, () -> TestSupport.mailed("To: " + email, "request_password_reset"));
    }

    @Test
    public void joinRefusesEmptyMismatchedBadAndTakenEmails() throws Exception {
        click(R.id.button_join_now_screen);
        // With both fields empty, the errors appear inline on the fields and not in a dialog.
        click(R.id.button_join_now);
        assertEquals(Constants.userRequired, error(R.id.email_join));
        assertEquals(Constants.passwordRequired, error(R.id.password_join));

        type(R.id.email_join, email);
        type(R.id.password_join, "secret1");
        type(R.id.password_confirm, "secret2");
        click(R.id.button_join_now);
        assertEquals(Constants.passwordMatch, error(R.id.password_confirm));

        // A malformed email is refused locally with a dialog, and nothing reaches the server, as
        // the null from serverUser shows.
        type(R.id.email_join, "not-an-email");
        type(R.id.password_confirm, "secret1");
        click(R.id.button_join_now);
        assertEquals(Constants.invalidEmail, dialogMessage());
        // Dismissed so that the next dialogMessage reads the server's answer and not this dialog.
        TestSupport.asked().dismiss();
        assertNull(serverUser(email));

        // The email now exists on the server, so the server's refusal is shown and no screen
        // opens.
        TestSupport.makeUser(email, null);
        type(R.id.email_join, email);
        click(R.id.button_join_now);
        TestSupport.waitFor("the server's message", 20000, () -> String.valueOf(dialogMessage()).contains("already exists"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInRefusesEmptyBadWrongAndOfflineAttempts() throws Exception {
        click(R.id.button_sign_in);
        assertEquals(Constants.userRequired, error(R.id.email));
        assertEquals(Constants.passwordRequired, error(R.id.password));

        type(R.id.email, "not-an-email");
        type(R.id.password, "secret1");
        click(R.id.button_sign_in);
        assertEquals(Constants.invalidEmail, dialogMessage());

        TestSupport.makeUser(email, null);
        signIn("wrong-password");
        // A wrong password for an existing user shows the NoSignUp message and leaves the login
        // status false.
        TestSupport.waitFor("the no sign-up message", 20000, () -> Constants.NoSignUp.equals(dialogMessage()));
        TestSupport.asked().dismiss();
        assertFalse(CRGApplication.getInstance().getPrefs().getLoggedInStatus());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, sign-in is refused at once with the offline message, and no next screen starts.
        shadowOf(manager).setActiveNetworkInfo(null);
        signIn("secret1");
        assertEquals(Constants.offlineLogin, dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showSwitchesThePasswordBetweenHiddenAndShown() {
        TextView password = activity.findViewById(R.id.password);
        click(R.id.button_show);
        // HideReturnsTransformationMethod shows the text and the button label flips to Hide; a
        // second click brings back PasswordTransformationMethod.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals("Hide", ((TextView) activity.findViewById(R.id.button_show)).getText().toString());
        click(R.id.button_show);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
