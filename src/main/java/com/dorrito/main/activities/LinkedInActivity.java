/*
 * Runs LinkedIn's authorisation-code sign-in inside a WebView. onCreate loads the authorisation
 * page with a fresh random state, and the WebView client hands the redirect to onRedirect.
 * onRedirect checks the code and the state, then a worker thread exchanges the code through
 * requestToken and request, fetches the profile and logs in the Parse user. Back on the UI thread,
 * success goes to onSignedIn and any failure goes to showError, which clears the login flag and
 * returns to login.
 */
package com.dorrito.main.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.CRGLog;
import com.dorrito.main.R;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.LoginSyncHelper;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bolts.Task;

/**
 * LinkedIn sign-in: the sign-in service's authorisation page in a WebView. Its redirect to
 * REDIRECT_URI brings a code, which is exchanged for a token; the member's profile is fetched, the
 * Parse user signs in with the "linkedin" auth data, and LoginSyncHelper takes over. A failed step
 * shows the error and returns to the login screen. The service's address is the linkedin_base_url
 * setting.
 */
public class LinkedInActivity extends BaseActivity {

    public static final String REDIRECT_URI = "crg://linkedin-callback";
    public static final String CLIENT_ID = "CRGLinkedInClient";
    private static final String TAG = "LinkedInActivity";

    Context context;
    WebView webView;
    ProgressDialog progressDialog;
    String baseUrl;
    String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkedin);
        context = this;
        baseUrl = getString(R.string.linkedin_base_url);
        // A new random value for each screen; onRedirect rejects a redirect whose state differs,
        // so a code issued for another request is not accepted.
        state = UUID.randomUUID().toString();

        progressDialog = new ProgressDialog(Utilities.getDialogContext(this));
        progressDialog.setMessage(getString(R.string.linkedin_wait));
        // The dialog cannot be cancelled, so it stays up while the worker thread runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        webView = (WebView) findViewById(R.id.webview_linkedin);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the custom-scheme redirect itself;
                // every other URL loads normally.
                if (url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A redirect after the page's form post may reach here instead, as an unknown scheme.
                if (failingUrl != null && failingUrl.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(failingUrl));
                } else {
                    showError(description);
                }
            }
        });
        webView.loadUrl(Uri.parse(baseUrl + "authorization").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", state)
                .build().toString());
    }

    /** The redirect carries code and state, or error and error_description. */
    void onRedirect(Uri uri) {
        final String code = uri.getQueryParameter("code");
        // A missing code, or a state that differs from the one sent, counts as a failure. The
        // service's error_description is shown when present, otherwise its error value, otherwise
        // null, which showError prints as "null".
        if (code == null || !state.equals(uri.getQueryParameter("state"))) {
            String error = uri.getQueryParameter("error_description");
            showError(error != null ? error : uri.getQueryParameter("error"));
            return;
        }
        progressDialog.show();
        // The network and Parse calls block, so they run on a plain thread, and UI work comes back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String token = requestToken(code);
                    final JSONObject profile = new JSONObject(request("GET", baseUrl + "me", token, null));
                    Map<String, String> authData = new HashMap<>();
                    authData.put("id", profile.getString("id"));
                    authData.put("access_token", token);
                    // The login runs as a task that this thread waits on, so its fault can be
                    // rethrown into the same catch as the HTTP errors.
                    Task<ParseUser> login = ParseUser.logInWithInBackground("linkedin", authData);
                    login.waitForCompletion();
                    if (login.isFaulted()) {
                        throw login.getError();
                    }
                    ParseUser user = login.getResult();
                    // The extra field is saved with a blocking save, and a failure here also lands
                    // in the catch below.
                    user.put("loginType", "LinkedIn");
                    user.save();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSignedIn(token, profile);
                        }
                    });
                } catch (final Exception e) {
                    // Every failure ends in this one error path: a non-200 response, a missing
                    // JSON field, a failed Parse call or an interrupted wait.
                    CRGLog.e(TAG, "sign-in failed " + e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            showError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /** Stores the token and the profile fields that the profile editor reads, then hands on. */
    void onSignedIn(String token, JSONObject profile) {
        CRGApplication.getInstance().getPrefs().setLinkedInAccessToken(token);
        SharedPreferences.Editor editor = getSharedPreferences(Constants.user_info, MODE_PRIVATE).edit();
        // Two keys differ from the profile's field names: phoneNumber is stored as "phone-numbers"
        // and mainAddress as "main-Address". optString gives an empty string for a missing field.
        editor.putString("firstName", profile.optString("firstName"));
        editor.putString("lastName", profile.optString("lastName"));
        editor.putString("emailAddress", profile.optString("emailAddress"));
        editor.putString("phone-numbers", profile.optString("phoneNumber"));
        editor.putString("companyName", profile.optString("companyName"));
        editor.putString("main-Address", profile.optString("mainAddress"));
        // commit writes synchronously, so the fields are on disk before the next step runs.
        editor.commit();
        Utilities.putLoginStatus(context, true);
        Utilities.updateUserprofileStatus(context);
        // The progress dialog, still showing from onRedirect, is passed on here instead of being
        // dismissed.
        new LoginSyncHelper(context, this, progressDialog, "LinkedInActivity").getFavorites(true);
    }

    private String requestToken(String code) throws IOException, org.json.JSONException {
        // A form-encoded authorization_code grant; each value is URL-encoded, so a code containing
        // reserved characters such as & arrives intact.
        String body = "grant_type=authorization_code"
                + "&code=" + URLEncoder.encode(code, "UTF-8")
                + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
                + "&client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8");
        // Only the access_token field of the JSON reply is used; a reply without it throws
        // JSONException.
        return new JSONObject(request("POST", baseUrl + "accessToken", null, body)).getString("access_token");
    }

    /** One HTTP call; a status other than 200 is an error carrying the response text. */
    private static String request(String method, String url, String token, String formBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (formBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(formBody.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // For an error status the body comes from the error stream, which can be null; in that
            // case the text stays empty.
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            String text = bytes.toString("UTF-8");
            // The message carries the method, URL, status and body, e.g. "POST …accessToken: 400
            // {…}", and showError later displays it.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + ": " + status + " " + text);
            }
            return text;
        } finally {
            // The disconnect runs on success and on every exception.
            connection.disconnect();
        }
    }

    void showError(String message) {
        // The login flag is cleared before the dialog, so an aborted sign-in never leaves the app
        // marked as signed in.
        Utilities.putLoginStatus(context, false);
        Utilities.showDialogYes(Utilities.getDialogContext(this), getString(R.string.linkedin_title),
                getString(R.string.linkedin_error, String.valueOf(message)), "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK opens the login screen and closes this one, so a retry always starts
                        // with a new state value.
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    }
                });
    }
}
