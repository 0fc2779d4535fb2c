/*
 * Shows a login screen with two panels, sign-in and join, that two tab buttons swap, and runs
 * email sign-in, sign-up and password reset through ParseUser's background calls. onCreate binds
 * the views and wires every listener. The sign-in button and the password field's Done key both
 * lead to doEmailLogin, and the join button and the confirm field's Done key both lead to
 * doSignUp. Each of these validates the fields, checks the network and shows the shared progress
 * dialog before the call; on success it marks the user logged in and passes that dialog to a
 * LoginSyncHelper, and on failure it dismisses it and shows a message. The static
 * Constants.isFromTour flag decides whether leaving this screen opens MainActivity.
 */
package com.dorrito.main.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.CRGLog;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGCustomTypeface;
import com.dorrito.main.helper.CRGEditText;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.LoginSyncHelper;
import com.dorrito.main.helper.Utilities;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;

public class LoginActivity extends BaseActivity{

	Context context;
    CRGEditText signInEmailText,signInPasswordText;
    CRGEditText joinEmailText,joinPasswordText,joinConfirmPassText;
    CRGButton signInButton,signInCancelButton, joinButton,joinCancelButton ,signInScreenButton,joinNowButton,signInShowButton,joinShowButton1,joinShowButton2;
    CRGButton linkedinButton;
    CRGTextView forgotTextView, tvPrivacyPolicy;
    RelativeLayout signInLayout, joinLayout;
    ProgressDialog loginProgrssDialog;
    /**
     * Visibility state for the sign-in password, join password and confirm password fields. Each
     * starts false, meaning masked, and flips on every press of its matching Show/Hide button.
     */
    boolean isPasswordShown = false,isJoinPwdShown = false,isConfirmPwdShown = false;
    String TAG = "LoginActivity";
    String[] keyValues = {"firstName", "lastName","phoneNumber","companyName","linkedInAddress","objectId","street","city","country","areaCode","email"};
    SharedPreferences preferences;
    LoginSyncHelper syncHelper;
    /**
     * accessToken is read once in onCreate from the application prefs, so the linkedin button
     * branches on its value at creation time, not at click time.
     */
    String accessToken,userID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        signInLayout = (RelativeLayout)findViewById(R.id.login_layout);
        joinLayout = (RelativeLayout)findViewById(R.id.join_layout);

        joinNowButton = (CRGButton)findViewById(R.id.button_join_now_screen);
        signInScreenButton = (CRGButton)findViewById(R.id.button_signin_screen);
        signInEmailText = (CRGEditText)findViewById(R.id.email);
        signInPasswordText = (CRGEditText)findViewById(R.id.password);
        signInShowButton=(CRGButton)findViewById(R.id.button_show);
        forgotTextView = (CRGTextView)findViewById(R.id.textView_forgot);
        signInButton = (CRGButton)findViewById(R.id.button_sign_in);
        signInCancelButton = (CRGButton)findViewById(R.id.button_cancel);
        linkedinButton = (CRGButton)findViewById(R.id.linkedinButton);

        joinEmailText = (CRGEditText)findViewById(R.id.email_join);
        joinPasswordText = (CRGEditText)findViewById(R.id.password_join);
        joinConfirmPassText = (CRGEditText)findViewById(R.id.password_confirm);
        joinShowButton1 = (CRGButton)findViewById(R.id.button_show1);
        joinShowButton2 = (CRGButton)findViewById(R.id.button_show2);
        joinButton = (CRGButton)findViewById(R.id.button_join_now);
        joinCancelButton =(CRGButton)findViewById(R.id.button_cancel_join);
        preferences = context.getSharedPreferences(Constants.user_info, MODE_PRIVATE);
        accessToken = CRGApplication.getInstance().getPrefs().getLinkedInAccessToken();
        // One progress dialog is built here and reused by both doEmailLogin and doSignUp, each
        // setting its own message. It cannot be cancelled by back or an outside touch while a
        // background call runs, and on success it is handed to LoginSyncHelper still showing.
        loginProgrssDialog = new ProgressDialog(Utilities.getDialogContext(LoginActivity.this));
        loginProgrssDialog.setCancelable(false);
        loginProgrssDialog.setCanceledOnTouchOutside(false);
        tvPrivacyPolicy = (CRGTextView) findViewById(R.id.textView_privacy);
        tvPrivacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screenIntent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(screenIntent);
            }
        });
        // Tab switching: the chosen tab gets the login_bg_selected colour and the other gets
        // login_bg, and only the chosen tab's layout stays visible, because the other is set to
        // GONE.
        joinNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                joinNowButton.setBackgroundColor(getResources().getColor(R.color.login_bg_selected));
                signInScreenButton.setBackgroundColor(getResources().getColor(R.color.login_bg));
                joinLayout.setVisibility(View.VISIBLE);
                signInLayout.setVisibility(View.GONE);
            }
        });
        signInScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinNowButton.setBackgroundColor(getResources().getColor(R.color.login_bg));
                signInScreenButton.setBackgroundColor(getResources().getColor(R.color.login_bg_selected));
                signInLayout.setVisibility(View.VISIBLE);
                joinLayout.setVisibility(View.GONE);
            }
        });
        // Tapping the email field clears any old validation errors on both sign-in fields, so
        // stale messages from a failed attempt do not linger while the user edits.
        signInEmailText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signInEmailText.setError(null);
                signInPasswordText.setError(null);
                signInEmailText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        });
        // The keyboard's Done action on the password field submits like the sign-in button.
        // Returning false marks the action as not consumed, so the editor's default handling still
        // runs.
        signInPasswordText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doEmailLogin();
                }
                return false;
            }
        });
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doEmailLogin();
            }
        });
        // When the screen was reached from the tour, the flag is cleared so later exits behave
        // normally, and MainActivity is started with CLEAR_TOP, which drops any activities above
        // an existing MainActivity in the task. Otherwise the screen just finishes and returns to
        // whatever opened it.
        signInCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isFromTour) {
                    Constants.isFromTour = false;
                    Intent screenIntent = new Intent(context, MainActivity.class);
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(screenIntent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        // With no saved token, LinkedInActivity opens only when the network check passes, and this
        // screen then closes; offline, a dialog is shown and the user stays here. With a saved
        // token the login step is skipped and MainActivity opens directly.
        linkedinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (accessToken == null) {
                    if(CheckNetworkAvailability.checkNow(context)) {
                        Intent intent = new Intent(context, LinkedInActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), Constants.noInternetText, Constants.offlineLogin, Constants.okText, listener);

                    }
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // HideReturnsTransformationMethod shows the password as plain text, and
        // PasswordTransformationMethod masks it again. The button label always names the action
        // the next press will take.
        signInShowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPasswordShown) {
                    isPasswordShown = true;
                    signInShowButton.setText("Hide");
                   signInPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    isPasswordShown = false;
                    signInShowButton.setText("Show");
                    signInPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
            }
        });

        forgotTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showForgotDialog();
            }
        });
        joinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                doSignUp();
            }
        });
        joinCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.isFromTour) {
                    Constants.isFromTour = false;
                    Intent screenIntent = new Intent(context, MainActivity.class);
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(screenIntent);
                    finish();
                } else {
                    finish();
                }
            }
        });

        // Any touch on the join email field clears errors on all three join fields. Returning
        // false lets the touch continue to the field, so focus and cursor placement still work as
        // usual.
        joinEmailText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                joinEmailText.setError(null);
                joinPasswordText.setError(null);
                joinConfirmPassText.setError(null);
                return false;
            }


        });

        joinConfirmPassText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSignUp();
                }
                return false;
            }
        });
        // Same toggle as on the sign-in panel. After swapping the transformation, setSelection
        // puts the cursor at the end of the current text, for example at position 6 for a
        // six-character password.
        joinShowButton1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(!isJoinPwdShown) {
                    isJoinPwdShown = true;
                    joinShowButton1.setText("Hide");
                    joinPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    joinPasswordText.setSelection(joinPasswordText.getText().length());

                } else {
                    isJoinPwdShown = false;
                    joinShowButton1.setText("Show");
                    joinPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    joinPasswordText.setSelection(joinPasswordText.getText().length());
                }
            }
        });
        joinShowButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isConfirmPwdShown) {
                    isConfirmPwdShown = true;
                    joinShowButton2.setText("Hide");
                    joinConfirmPassText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    joinConfirmPassText.setSelection(joinConfirmPassText.getText().length());

                } else {
                    isConfirmPwdShown = false;
                    joinShowButton2.setText("Show");
                    joinConfirmPassText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    joinConfirmPassText.setSelection(joinConfirmPassText.getText().length());
                }
            }
        });


    }
    /**
     * Wraps the whole string in one CRGCustomTypeface span, from 0 to content.length().
     * SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge would not take the font.
     * The dialog title and buttons in showForgotDialog use it.
     */
    private SpannableString setCustomFont(String content)
    {
        SpannableString stringWithFont = new SpannableString(content);
        CRGCustomTypeface jmsansRegular = new CRGCustomTypeface(LoginActivity.this, context.getString(R.string.jmsans_regular));
        stringWithFont.setSpan (jmsansRegular, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringWithFont;
    }
    /**
     * Builds a prompt from the comment_popup layout, which holds one input field for the email.
     * The dialog can only be closed with its buttons. OK closes it, validates the address and,
     * only when the address is valid, asks ParseUser to send a reset email. A separate message
     * dialog then reports success, a Parse error or an invalid address.
     */
    protected void showForgotDialog() {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.comment_popup, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Utilities.getDialogContext(LoginActivity.this));

        // set comment_popup layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(setCustomFont(Constants.mailTitle));
        final CRGEditText userInput = (CRGEditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(setCustomFont(Constants.okText),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // request a password reset for the entered email
                                dialog.cancel();
                                // The text is read after cancel() because userInput still holds a
                                // reference to the inflated view, so closing the dialog first does
                                // not lose the typed address.
                                String email = userInput.getText().toString();
                                if(Utilities.isEmailValid(email))
                                {
                                        // The result arrives asynchronously in done(). A null
                                        // exception means the reset request was accepted, and any
                                        // exception leads to the generic Constants.parseError
                                        // message rather than the exception's own text.
                                        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), Constants.successText, Constants.resetPasswordSuccess, Constants.okText, listener);
                                                } else {
                                                    Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), Constants.infoText, Constants.parseError, Constants.okText, listener);
                                                }
                                            }
                                        });

                                   
                                }

                        else {
                                    Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), Constants.emailTitle, Constants.invalidEmail, Constants.okText, listener);


                                }
                            }
                        })
                .setNegativeButton(setCustomFont("Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }
    /**
     * Validates the join form, then registers a new ParseUser. All three checks run one after
     * another without stopping early, so every field with a problem shows its error at once. For
     * example, an empty email with mismatched passwords flags both fields. Email format and
     * network are checked only after all three checks pass.
     */
    protected void doSignUp() {
        dismissKeyboard(joinButton);
        String userName = joinEmailText.getText().toString();
        String password = joinPasswordText.getText().toString();

        String confirmPassword = joinConfirmPassText.getText().toString();

        // check parameters & sign up
        boolean isUser = false, isPassword = false, isPasswordMatch = false;
        // Reads the field again rather than using password; both come from the same text, so the
        // result is the same.
        if(TextUtils.isEmpty(joinPasswordText.getText().toString())){

            joinPasswordText.setError(Constants.passwordRequired);
        } else {
            isPassword = true;
            joinPasswordText.setError(null);
        }
        if (TextUtils.isEmpty(userName)) {


            joinEmailText.setError(Constants.userRequired);
        } else {
            isUser = true;
            joinEmailText.setError(null);
        }

        // An empty password with an empty confirmation counts as a match here, but isPassword is
        // still false, so sign-up does not proceed.
        if (!confirmPassword.equals(password)) {
            joinConfirmPassText.setError(Constants.passwordMatch);
        }else{
            isPasswordMatch = true;
        }

        if (isUser && isPassword && isPasswordMatch) {
            if (Utilities.isEmailValid(userName)) {

                if(CheckNetworkAvailability.checkNow(context))
			   {
                    // The dialog is shown just before the background call, and its title is
                    // cleared in case earlier text was set.
                    loginProgrssDialog.setMessage("Registering...");
                    loginProgrssDialog.setTitle(null);
                    loginProgrssDialog.show();
                    ParseUser newUser = new ParseUser();
                    // The typed email serves as both the username and the email address. The extra
                    // loginType field records which login route created the account.
                    newUser.setUsername(userName);
                    newUser.setPassword(password);
                    newUser.setEmail(userName);
                    newUser.put("loginType", "Email");
                    newUser.signUpInBackground(new SignUpCallback() {
                        public void done(ParseException e) {
                            // On success the dialog is not dismissed here; it goes to
                            // LoginSyncHelper together with this activity, which goes on to fetch
                            // favorites. On failure the login status is stored as false and
                            // Parse's localized message is shown.
                            if (e == null) {
                                Utilities.putLoginStatus(context, true);
                                Utilities.updateUserprofileStatus(context);
                                syncHelper = new LoginSyncHelper(context, LoginActivity.this, loginProgrssDialog,"LoginActivity");
                                syncHelper.getFavorites(true);
                            } else {


                                CRGLog.d(TAG, "exception n login" + e.getMessage());

                                loginProgrssDialog.dismiss();
                                Utilities.putLoginStatus(context, false);
                                Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), "Error", e.getLocalizedMessage(), "OK",listener);

                            }
                        }
                    });
                }
                else
                {
                    Utilities.showDialogYes(Utilities.getDialogContext(this), Constants.noInternetText,Constants.offlineLogin, Constants.okText, listener);
                }
            }else{
                Utilities.showDialogYes(Utilities.getDialogContext(this), Constants.emailTitle, Constants.invalidEmail, Constants.okText, listener);
            }



        }
    }

    /**
     * Validates the sign-in fields and logs in with ParseUser. Both empty checks run
     * independently, so both fields can show errors together. Email format is checked next, then
     * the network, and only then is the progress dialog shown and the login started.
     */
    protected void doEmailLogin() {

        dismissKeyboard(signInButton);

        String userName = signInEmailText.getText().toString();
        String password = signInPasswordText.getText().toString();

        // Validate the log in data
        boolean isUser = false, isPassword = false;
        if (TextUtils.isEmpty(userName)) {

            signInEmailText.setError(Constants.userRequired);
        } else {
            isUser = true;
            signInEmailText.setError(null);
        }
        if (TextUtils.isEmpty(password)) {
            isPassword = false;
            signInPasswordText.setError(Constants.passwordRequired);
        } else {
            isPassword = true;
            signInPasswordText.setError(null);
        }
        // If the username and password pair are valid
        if (isUser && isPassword) {
            if (Utilities.isEmailValid(userName)) {
                if(CheckNetworkAvailability.checkNow(context))
                {
                    loginProgrssDialog.setMessage("Logging in...");
                    loginProgrssDialog.setTitle(null);
                    loginProgrssDialog.show();

                    ParseUser.logInInBackground(userName, password, new LogInCallback() {
                        public void done(ParseUser user, ParseException e) {
                            // Success requires both a returned user and no exception; any other
                            // combination goes to the failure branch.
                            if (user != null && e == null) {
                                Utilities.putLoginStatus(context, true);
                                Utilities.updateUserprofileStatus(context);

                                syncHelper = new LoginSyncHelper(context, LoginActivity.this, loginProgrssDialog,"LoginActivity");
                                syncHelper.getFavorites(true);
                            } else {
                                // The dialog is dismissed and the stored login status reset before
                                // the failure message, so the user can try again at once.
                                loginProgrssDialog.dismiss();
                                Utilities.putLoginStatus(context, false);
                                // Only OBJECT_NOT_FOUND gets its own message, NoSignUp, shown with
                                // a null title. CONNECTION_FAILED and every other code share the
                                // same sorry message, and the two named cases also write a debug
                                // log line.
                                switch(e.getCode())
                                {
                                    case ParseException.CONNECTION_FAILED: CRGLog.d("Testing", "Internet connection was not found. Please see your connection settings.");
                                        Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), Constants.sorryText, Constants.linkeinLoginMsg, "OK", listener);
                                        break;
                                    case ParseException.OBJECT_NOT_FOUND: CRGLog.d("Testing", "Sorry, those credentials were invalid.");
                                        Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), null, Constants.NoSignUp, "OK", listener);
                                        break;
                                    default:Utilities.showDialogYes(Utilities.getDialogContext(LoginActivity.this), Constants.sorryText, Constants.linkeinLoginMsg, "OK", listener);
                                        break;
                                }

                            }
                        }
                    });
                }
                 else
                {
                    Utilities.showDialogYes(Utilities.getDialogContext(this), Constants.noInternetText,Constants.offlineLogin, Constants.okText, listener);
                }
            }else{
                Utilities.showDialogYes(Utilities.getDialogContext(this), Constants.emailTitle, Constants.invalidEmail, Constants.okText, listener);
            }
        }


    }
    /**
     * Shared OK handler for every message dialog in this class. It only closes the dialog, so the
     * user stays on the current panel with their input intact.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };


    /**
     * super.onBackPressed runs first and by default finishes this activity. When the screen was
     * reached from the tour, the flag is then cleared and MainActivity is started with CLEAR_TOP,
     * as in the two cancel buttons.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Constants.isFromTour) {
            Constants.isFromTour = false;
            Intent screenIntent = new Intent(context, MainActivity.class);
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(screenIntent);
            finish();
        }
    }
}
