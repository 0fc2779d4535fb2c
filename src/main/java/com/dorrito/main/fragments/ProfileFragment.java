/*
 * Shows the signed-in user's profile as a list of titled rows, with a footer that holds the app
 * version, a privacy-policy link and a logout button, and a separate button that opens the profile
 * editor. onCreateView wires up the views and starts displayProfileValues. That method fetches the
 * user's profile object in the background and, once it arrives, builds two parallel lists of
 * labels and values for ProfileAdapter. Logout is a chain of callbacks: the user confirms, a
 * progress dialog appears, the user's locally pinned Favourites are unpinned, and then
 * doUserLogout signs out, resets stored login state and restarts at the login screen. The progress
 * dialog pd is shared between the logout click and doUserLogout, which dismisses it.
 */
package com.dorrito.main.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.CRGLog;
import com.dorrito.main.R;
import com.dorrito.main.activities.LoginActivity;
import com.dorrito.main.activities.PrivacyPolicyActivity;
import com.dorrito.main.activities.ProfileEditActivity;
import com.dorrito.main.adapters.ProfileAdapter;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment {
    String TAG = "ProfileFragment";
    View view;
    Context context;
    ProgressDialog pd;
    ListView profileList;
    /**
     * profileValues and profileTitle are parallel: the value at each index belongs to the title at
     * the same index, so rows are always added to both together. Each fetch replaces both lists
     * rather than clearing them.
     */
    ArrayList<String> profileValues;
    ArrayList<String> profileTitle;
    CRGTextView tv_versionNumber;
    ProgressBar pg_profile;
    CRGButton logoutButton;
    CRGButton editButton;
    String linkedInAddress;
    String versionName;
    int versionCode;
    CRGTextView tvPrivacyPolicy;
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the caller attaches
        // the returned view.
        view = inflater.inflate(R.layout.fragment_profile, null);
        // The application context serves as the package context for the privacy intent, for
        // reading package info and for the adapter.
        context = getActivity().getApplicationContext();
        // The dialog is built from the activity (through Utilities.getDialogContext) rather than
        // from context, since a dialog needs an activity window.
        pd = new ProgressDialog(Utilities.getDialogContext(getActivity()));
        profileList = (ListView) view.findViewById(R.id.listView_profile);
        // The footer is its own layout. The logout button, version text and privacy link are
        // looked up in it, while the edit button and progress bar come from the main layout.
        View footerView = View.inflate(getActivity(), R.layout.fragment_profile_header, null);
        editButton = (CRGButton) view.findViewById(R.id.image_profile);
        logoutButton = (CRGButton) footerView.findViewById(R.id.button_logout);
        pg_profile = (ProgressBar) view.findViewById(R.id.progressbar_profile);
        tv_versionNumber = (CRGTextView) footerView.findViewById(R.id.textView_versionNumber);
        tvPrivacyPolicy = (CRGTextView) footerView.findViewById(R.id.textView_privacy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screenIntent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(screenIntent);

            }
        });
        // The footer is added as a non-selectable view before the fetch callback sets the adapter,
        // the order that older ListView versions require. A failure is only logged, and the footer
        // is then left off the list.
        try {
            profileList.addFooterView(footerView, null, false);
        } catch (Exception e1) {
            CRGLog.d("tea", e1.getLocalizedMessage());
        }
        try {
            // If the package is not found, versionName stays null and versionCode stays 0, so the
            // footer reads "Version : null (0)".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // This only starts the asynchronous fetch, so the version text below is set before any
        // rows appear.
        displayProfileValues();
        tv_versionNumber.setText("Version : " + versionName + " (" + versionCode + ")");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent mainIntent = new Intent(getActivity(), ProfileEditActivity.class);
                    startActivity(mainIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The confirmation dialog has no title. "Yes" runs the logout chain and "No" only
                // closes the dialog.
                Utilities.showDialogYesNo(Utilities.getDialogContext(getActivity()), null, "Are you sure you want to Logout?", "Yes", "No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ParseQuery<ParseObject> favouritesListQuery;
                                dialog.cancel();
                                try {
                                    pd.setMessage("Logging out...");
                                    // Back can cancel the progress dialog but a touch outside
                                    // cannot; cancelling it does not stop a logout that is already
                                    // under way.
                                    pd.setCancelable(true);
                                    pd.setCanceledOnTouchOutside(false);
                                    pd.show();
                                    // Only Favourites pinned in the local datastore for the
                                    // current user are matched; the server is not queried.
                                    favouritesListQuery = ParseQuery.getQuery("Favourites");
                                    favouritesListQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
                                    favouritesListQuery.fromLocalDatastore();
                                    favouritesListQuery.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(final List<ParseObject> favouritesObjects, ParseException exp) {
                                            // Unpin locally stored favourites before logging out
                                            if (exp == null) {
                                                if (favouritesObjects != null && favouritesObjects.size() > 0) {
                                                    // The unpin result is not checked, so doUserLogout
                                                    // runs whether unpinning succeeds or fails. A failed
                                                    // query also logs out, leaving the pins in place.
                                                    ParseObject.unpinAllInBackground(favouritesObjects, new DeleteCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            doUserLogout();
                                                        }
                                                    });
                                                } else {
                                                    doUserLogout();
                                                }
                                            } else {
                                                doUserLogout();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            }
        });
        return view;
    }

    /**
     * Signs the user out in the background. On success it resets the stored login status and
     * related preferences and opens LoginActivity; on failure it shows the error message in an OK
     * dialog and the user stays signed in.
     */
    private void doUserLogout() {
        ParseUser.getCurrentUser();
        ParseUser.logOutInBackground(new LogOutCallback() {
            public void done(ParseException exp) {
                // The dialog is dismissed first, so it closes whichever branch follows.
                pd.dismiss();
                if (exp == null) {
                    Utilities.putLoginStatus(getActivity(), false);
                    // The profile first-time flag is set back to true, the LinkedIn token is
                    // cleared, and the favourites date is set to the text "null", not to a null
                    // value.
                    CRGApplication.getInstance().getPrefs().setProfileFirstTimeStatus(true);
                    CRGApplication.getInstance().getPrefs().setLinkedInAccessToken(null);
                    CRGApplication.getInstance().getPrefs().setFavoriteUpdatedDate("null");
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    // The signed-in screens are closed, so back does not return to them.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                } else {
                    Utilities.showDialogYes(Utilities.getDialogContext(getActivity()), null, exp.getLocalizedMessage(),
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                }
            }
        });
    }

    /**
     * Apart from logging, does nothing when there is no current user or the user has no profile
     * pointer. Otherwise it fetches the profile if it is not yet loaded, and the callback adds one
     * row per non-empty field in a fixed order: first name, last name, phone, email, company,
     * country, address, LinkedIn. For example, a profile with only firstName and phoneNumber set
     * gives two rows, titled by R.string.firstNmae and R.string.phoneNo.
     */
    public void displayProfileValues() {
        ParseUser user = ParseUser.getCurrentUser();
        // This catch covers only code that runs before the fetch starts. The callback runs later,
        // outside this try, and catches only ParseException.
        try {
            if (user != null) {
                ParseObject userProfile = user.getParseObject(Constants.userProfile);
                if (userProfile != null) {
                    // The profile is fetched in the background, so the drawer never waits on the
                    // network; the list is filled in the callback.
                    userProfile.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject fetchProfile, ParseException fetchException) {
                    String areaCode, country, street, city;
                    // The callback may run after the fragment is detached, when getResources would
                    // throw, so it returns without touching the views.
                    if (!isAdded()) {
                        return;
                    }
                    profileTitle = new ArrayList<String>();
                    profileValues = new ArrayList<String>();
                    try {
                        // Rethrowing jumps to the catch below, so after a failed fetch no fields
                        // are read and both lists stay empty; an empty adapter is still set.
                        if (fetchException != null) {
                            throw fetchException;
                        }
                        areaCode = fetchProfile.getString("areaCode");
                        street = fetchProfile.getString("street");
                        city = fetchProfile.getString("city");
                        country = fetchProfile.getString("country");
                        // The area code is also cleared when it holds the text "null" in any case;
                        // for example, "NULL" becomes "".
                        if (areaCode == null || areaCode.equalsIgnoreCase("null")) {
                            areaCode = "";
                        }
                        // Missing address parts are left empty, not written as "null".
                        if (street == null) {
                            street = "";
                        }
                        if (city == null) {
                            city = "";
                        }
                        if (country == null) {
                            country = "";
                        }
                        if (fetchProfile.getString("firstName") != null && fetchProfile.getString("firstName").length() > 0) {
                            profileTitle.add(getResources().getString(R.string.firstNmae));
                            profileValues.add(userProfile.getString("firstName"));
                        }
                        if (fetchProfile.getString("lastName") != null && fetchProfile.getString("lastName").length() > 0) {
                            profileTitle.add(getResources().getString(R.string.lastName));
                            profileValues.add(userProfile.getString("lastName"));
                        }
                        if (fetchProfile.getString("phoneNumber") != null && fetchProfile.getString("phoneNumber").length() > 0) {
                            profileTitle.add(getResources().getString(R.string.phoneNo));
                            profileValues.add(userProfile.getString("phoneNumber"));
                        }
                        if (fetchProfile.getString("email") != null && fetchProfile.getString("email").length() > 0) {
                            profileTitle.add(getResources().getString(R.string.email));
                            profileValues.add(userProfile.getString("email"));
                        }

                        if (fetchProfile.getString("companyName") != null && !fetchProfile.getString("companyName").isEmpty()) {
                            profileTitle.add(getResources().getString(R.string.companyName));
                            profileValues.add(userProfile.getString("companyName"));
                        }
                        // The country test reads the fetched field rather than the copy normalised
                        // above, and the row is titled with R.string.jmCompany. Country also
                        // appears again inside the address row.
                        if (fetchProfile.getString("country") != null && !userProfile.getString("country").isEmpty()) {
                            profileTitle.add(getResources().getString(R.string.jmCompany));
                            profileValues.add(userProfile.getString("country"));
                        }
                        // Shown when any one of the four parts is non-empty; parts are joined one
                        // per line (by <br>, as ProfileAdapter reads values as HTML). For example, "1 Main St", "Leeds", "UK" and "LS1" give four
                        // lines. Because the parts were normalised to "", a missing one leaves an
                        // empty line.
                        if (street != null && !street.isEmpty() || city != null && !city.isEmpty() || country != null && !country.isEmpty() || areaCode != null && !areaCode.isEmpty()) {
                            String address = (street + "<br>" + city + "<br>" + country + "<br>" + areaCode);
                            CRGLog.d(TAG, "address" + address);
                            profileTitle.add(getResources().getString(R.string.address));
                            profileValues.add(address);
                        }
                        linkedInAddress = fetchProfile.getString("linkedInAddress");
                        if (linkedInAddress != null && !linkedInAddress.isEmpty()) {
                            profileTitle.add(getResources().getString(R.string.linkedAddress));
                            profileValues.add(linkedInAddress);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Reached even if the fetch failed, so the list may be partial or empty. When
                    // there is no user or no profile, the progress bar stays visible.
                    pg_profile.setVisibility(View.GONE);
                    // A new adapter is built on each fetch from the freshly created lists, pairing
                    // titles and values by index.
                    profileList.setAdapter(new ProfileAdapter(context, profileTitle, profileValues));
                    }
                    });
                } else {
                    CRGLog.d(TAG, "user profile is null");
                }
            } else {
                CRGLog.d(TAG, "user is null");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
    }
}
