/*
 * Provides static helpers shared by the tests. Its two wait loops alternate running the main
 * looper, checking a condition and sleeping, so callbacks posted from background threads land
 * between checks. launch and next follow the app from screen to screen through the
 * started-activity intents. rest and makeUser change the stub server's data directly, outside the
 * app, so tests can set up users and profiles before the app reads them.
 */
package com.dorrito.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorrito.main.activities.LoginActivity;
import com.dorrito.main.activities.MainActivity;
import com.dorrito.main.activities.ProfileEditActivity;
import com.dorrito.main.activities.SplashActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: waits for Parse's callbacks on the main looper, and reads or changes the
 * stub server's data through its REST API with the master key.
 */
public final class TestSupport {
    /**
     * rest() appends each path to this base, so paths carry no leading slash; for example, "users"
     * is sent to SERVER + "users".
     */
    public static final String SERVER = "http://127.0.0.1:1337/parse/";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        // The timeout counts wall-clock time. The condition is always checked at least once, even
        // with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // idle runs only tasks already due and does not move the looper's clock forward, so
            // delayed posts stay pending here.
            shadowOf(Looper.getMainLooper()).idle();
            // A null answer counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The sleep gives background threads, such as network calls, time to post their
            // results.
            Thread.sleep(25);
        }
    }

    /** Like waitFor, but the main looper's clock runs on with real time, so delayed posts and timers fire. */
    public static void runUntil(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round moves the looper's clock 25 ms and also sleeps 25 ms, so delayed posts
            // fire in step with the real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(25);
        }
    }

    /** Starts the app at its launcher screen with the tour already seen: it syncs and opens the main screen. */
    public static MainActivity startApp() throws Exception {
        // Set before the launcher runs so it skips the tour.
        CRGApplication.getInstance().getPrefs().setTourScreenShownStatus(true);
        // normal permissions, which a device grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Builds the main screen with the intent the launcher started it with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        shadowOf(main).clearNextStartedActivities(); // its permission request
        return main;
    }

    /** Starts the launcher as the device does, then next(). */
    public static Intent launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    /** Runs until the app starts an activity (answered) or asks a question (answered null: see asked()). */
    public static Intent next() throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        runUntil("the next screen or question", 60000, () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null || asked() != null);
        return next[0];
    }

    /** The question dialog on screen (a progress dialog is no question), or null. */
    public static AlertDialog asked() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog and is excluded here. Only the most recent
        // alert dialog is looked at.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Joins with a new e-mail on the login screen and, when asked, saves a profile in the editor it opens. */
    public static String signUp(boolean withProfile) throws Exception {
        // nanoTime makes the address new on every call, so repeated runs do not collide with users
        // already on the server.
        String email = "user" + System.nanoTime() + "@example.com";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opens the join form first so its fields can be filled.
        login.findViewById(R.id.button_join_now_screen).performClick();
        ((EditText) login.findViewById(R.id.email_join)).setText(email);
        ((EditText) login.findViewById(R.id.password_join)).setText("secret1");
        ((EditText) login.findViewById(R.id.password_confirm)).setText("secret1");
        login.findViewById(R.id.button_join_now).performClick();
        Intent[] next = new Intent[1];
        // The first activity the login screen starts is taken as the profile editor.
        waitFor("the profile editor", 20000, () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        if (withProfile) {
            ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, next[0]).setup().get();
            ((EditText) edit.findViewById(R.id.edittext_firstNamevalue)).setText("Ada");
            ((EditText) edit.findViewById(R.id.txtview_emailvalue)).setText(email);
            edit.findViewById(R.id.button_save).performClick();
            // The editor finishing is taken as the save having succeeded.
            waitFor("the saved profile", 20000, edit::isFinishing);
        }
        return email;
    }

    /** Whether the mail stand-in has written a mail that holds every one of the texts. */
    public static boolean mailed(String... texts) throws Exception {
        // listFiles gives null when the folder does not exist, which is treated as no mails.
        File[] mails = new File("/tmp/crg-mail").listFiles();
        for (File mail : mails == null ? new File[0] : mails) {
            String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
            // Every text must appear in the same mail; texts spread across several mails do not
            // match.
            if (Arrays.stream(texts).allMatch(text::contains)) {
                return true;
            }
        }
        return false;
    }

    /** A REST call with the master key; answers the JSON body. */
    public static JSONObject rest(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", CRGApplication.PARSE_APPLICATION_ID);
        connection.setRequestProperty("X-Parse-Master-Key", "CRGMasterKey");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above, the body is read from the error stream, so error JSON is
        // returned instead of getInputStream throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8192-byte chunks until read reports no more data.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // The body must be one JSON object; anything else throws.
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Makes an e-mail user (password "secret1") and, unless profile is null, its UserProfile with those fields; answers the user's id. */
    public static String makeUser(String email, String profile) throws Exception {
        // The e-mail is pasted into the JSON unescaped, so it must contain no quote or backslash.
        // The new user's objectId is read from the reply.
        String id = rest("POST", "users", "{\"username\":\"" + email + "\",\"password\":\"secret1\",\"email\":\""
                + email + "\",\"loginType\":\"Email\"}").getString("objectId");
        if (profile != null) {
            // The profile's fields are parsed, then given a user field holding a pointer to the
            // new user, so the profile belongs to that user.
            rest("POST", "classes/UserProfile", new JSONObject(profile).put("user", new JSONObject()
                    .put("__type", "Pointer").put("className", "_User").put("objectId", id)).toString());
        }
        return id;
    }
}
