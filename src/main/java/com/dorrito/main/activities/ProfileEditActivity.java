/*
 * Lets the signed-in user edit their UserProfile record and save it through Parse. onCreate reads
 * active ContactInfo rows from the local datastore into the jm country spinner. Only after that
 * list is built does it call getValuesToPopulate, which fills the form from stored preferences,
 * the login type or the linked profile object. Save copies every field into the String members,
 * checks the network and the email, then finds or creates the UserProfile and saves it. After a
 * successful save, updatingProfile re-reads the user, pins the profile locally, sets status flags
 * and closes the screen. The String members are shared between the click handler and the
 * asynchronous callbacks that run after it returns.
 */
package com.dorrito.main.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGEditText;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity extends BaseActivity {
	/**
	 * Set inside the save callback to either the user's existing UserProfile or a newly created
	 * one, then filled and saved there.
	 */
	ParseObject userProfile;

	CRGButton saveButton, cancelButton;
	CRGEditText edtFirstname, edtLastName, edtPhoneNo, edtEmail, edtCompany,
			edtStreet, edtCity, edtCountry, edtAreacode, edtLinkedInAddress;
	TableRow linkedinAddressRow;

	/**
	 * Form values captured when Save is tapped and read later by the asynchronous find callback.
	 * jmCountryName is empty when the placeholder or nothing is selected.
	 */
	String firstName, lastName, phoneNo, email, companyName, street, city,
			country, areaCode, linkedInAddress,jmCountryName;

	/**
	 * Shown while saving. dismissProgressBar hides it after a failed save or once
	 * updatingProfile's profile query returns.
	 */
	ProgressDialog pd;

	SharedPreferences preferences;

	/**
	 * When the intent carries any extras, getValuesToPopulate takes the preference-based branch
	 * instead of reading the saved profile.
	 */
	Bundle extras;

	Context context;
	Spinner jmSpinner;
	ArrayAdapter<String> jmAdapter;
	/**
	 * Index 0 always holds the placeholder once loaded, so positions in this list match spinner
	 * positions used by setSelection.
	 */
	ArrayList<String> jmCountryList= new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_editprofile);
		context = getApplicationContext();

		// The dialog is built from this activity via Utilities.getDialogContext. The application
		// context stored above is used only for network checks and status writes.
		pd = new ProgressDialog(Utilities.getDialogContext(this));

		edtFirstname = (CRGEditText) findViewById(R.id.edittext_firstNamevalue);
		edtLastName = (CRGEditText) findViewById(R.id.edittext_lastNamevalue);
		edtPhoneNo = (CRGEditText) findViewById(R.id.edittext_phonenoValue);
		edtEmail = (CRGEditText) findViewById(R.id.txtview_emailvalue);
		edtCompany = (CRGEditText) findViewById(R.id.companyTextValue);
		edtLinkedInAddress = (CRGEditText) findViewById(R.id.edittext_linkedinaddressvalue);
		edtStreet = (CRGEditText) findViewById(R.id.edittext_streetValue);
		edtCity = (CRGEditText) findViewById(R.id.edittext_cityValue);
		edtCountry = (CRGEditText) findViewById(R.id.edittext_countryValue);
		edtAreacode = (CRGEditText) findViewById(R.id.edittext_pincodeValue);
		saveButton = (CRGButton) findViewById(R.id.button_save);
		cancelButton = (CRGButton) findViewById(R.id.button_cancel);
		linkedinAddressRow = (TableRow) findViewById(R.id.tableRow6);
		// The address row starts hidden and is shown only when a non-empty address is loaded. Save
		// reads the address field only while this row is visible.
		linkedinAddressRow.setVisibility(View.GONE);
		
		jmSpinner = (Spinner)findViewById(R.id.spinner_jm_company);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		preferences = getSharedPreferences(Constants.user_info,
				Context.MODE_PRIVATE);

		extras = getIntent().getExtras();

		// Cancel, and Back in onBackPressed, are available only once the first-time profile status
		// is set. Until then the user can leave only by saving.
		boolean profileUpdatedValidated = CRGApplication.getInstance().getPrefs().getProfileFirstTimeStatus();

		if (profileUpdatedValidated) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		
		// The spinner list comes from local-datastore ContactInfo rows whose status equals
		// Constants.statusState, sorted by companyCountry, so no network call is made here.
		ParseQuery<ParseObject> contactInfoQuery = ParseQuery.getQuery("ContactInfo");
		contactInfoQuery.fromLocalDatastore();
		contactInfoQuery.orderByAscending("companyCountry");
		contactInfoQuery.whereEqualTo(Constants.status, Constants.statusState);

		contactInfoQuery.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> companyList, ParseException exp) {
				// On an error or a null result no adapter is set and getValuesToPopulate is never
				// called, so the form stays blank.
				if (exp == null && companyList != null) {
					if (companyList.size() > 0) {
						for (int i = 0; i < companyList.size(); i++) {
							jmCountryList.add(companyList.get(i).getString(
									"companyCountry"));
						}
					}
					// The placeholder is inserted at index 0 after the loop, even when no rows
					// came back. For example, three countries become a four-item list with the
					// countries at positions 1 to 3.
					jmCountryList.add(0, "Please Select Country");
					jmAdapter = new ArrayAdapter<String>(ProfileEditActivity.this, R.layout.layout_jm_spinner, jmCountryList);

					jmSpinner.setAdapter(jmAdapter);
					
					// Populating runs here rather than directly in onCreate because the saved
					// jmCountry is matched by index in jmCountryList, which is filled only in this
					// callback.
					getValuesToPopulate();
				}
			}

		});

		
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {

					dismissKeyboard(saveButton);

					if (CheckNetworkAvailability.checkNow(context)) {

						firstName = edtFirstname.getText().toString();
						lastName = edtLastName.getText().toString();
						phoneNo = edtPhoneNo.getText().toString();
						email = edtEmail.getText().toString();
						companyName = edtCompany.getText().toString();
						// The address is kept only if the row is visible and the text is
						// non-empty. Otherwise an empty string is stored, which overwrites any
						// earlier value on save.
						if (linkedinAddressRow.getVisibility() == View.VISIBLE
								&& !edtLinkedInAddress.getText().toString()
										.isEmpty()) {
							linkedInAddress = edtLinkedInAddress.getText()
									.toString();
						} else {
							linkedInAddress = "";
						}
						street = edtStreet.getText().toString();
						city = edtCity.getText().toString();
						country = edtCountry.getText().toString();
						areaCode = edtAreacode.getText().toString();
						// The placeholder selection is saved as an empty jmCountry, not as the
						// placeholder text.
						if (jmSpinner.getSelectedItem()!= null && !jmSpinner.getSelectedItem().equals("Please Select Country")) {
							jmCountryName = (jmSpinner.getSelectedItem()).toString();
						} else {
							jmCountryName = "";
						}

						// The email must pass Utilities.isEmailValid and also be non-empty. Either
						// failure shows a dialog whose OK button returns focus to the email field.
						if (Utilities.isEmailValid(email)) {
							if (!email.isEmpty()) {
								pd.setMessage("Saving...");
								// Back can cancel the dialog but a touch outside cannot.
								// Cancelling only hides it; the requests already started keep
								// running.
								pd.setCancelable(true);
								pd.setCanceledOnTouchOutside(false);
								pd.show();

								ParseQuery<ParseObject> profileQuery = ParseQuery
										.getQuery("UserProfile");
								// Only the first matching UserProfile for the current user is
								// reused. If none exists, a new one is created, so each save
								// writes a single record.
								profileQuery.whereEqualTo("user",
										ParseUser.getCurrentUser());

								profileQuery
										.findInBackground(new FindCallback<ParseObject>() {
											public void done(
													List<ParseObject> profileList,
													ParseException exp) {
												if (exp == null
														&& profileList != null) {
													if (profileList.size() > 0) {
														userProfile = profileList
																.get(0);
													} else {
														userProfile = new ParseObject(
																"UserProfile");
													}

													userProfile.put(
															"firstName",
															firstName);
													userProfile.put("lastName",
															lastName);
													userProfile
															.put("phoneNumber",
																	phoneNo);
													userProfile.put("email",
															email);
													userProfile.put(
															"companyName",
															companyName);
													userProfile.put("street",
															street);
													userProfile.put("city",
															city);
													userProfile.put("country",
															country);
													userProfile.put("areaCode",
															areaCode);
													// The user pointer is written on every save, so a
													// newly created profile is found by this same query
													// on the next save.
													userProfile.put("user",
															ParseUser
																	.getCurrentUser());
													userProfile.put(
															"linkedInAddress",
															linkedInAddress);
													userProfile.put("jmCountry", jmCountryName);
													
													

													userProfile
															.saveInBackground(new SaveCallback() {
																@Override
																public void done(
																		ParseException exp) {

																	// On success, updatingProfile finishes the flow. On
																	// failure, the progress dialog is hidden,
																	// showErrorDialog records login and profile status
																	// (it shows no dialog itself), and then the error
																	// dialog appears.
																	if (exp == null) {
																		updatingProfile();
																	} else {
																		dismissProgressBar();
																		showErrorDialog();

																		Utilities
																				.showDialogYes(
																						Utilities
																								.getDialogContext(ProfileEditActivity.this),
																						"Error",
																						Constants.parseError,
																						"OK",
																						listener);
																	}

																}
															});
												}
											}
										});
							} else {
								Utilities.showDialogYes(Utilities
										.getDialogContext(ProfileEditActivity.this),
										"Empty Field",
										"Please fill in the email field",
										Constants.okText,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												edtEmail.requestFocus();
											}
										});
							}
						} else {
							Utilities.showDialogYes(
									Utilities.getDialogContext(ProfileEditActivity.this),
									Constants.emailTitle, Constants.invalidEmail,
									Constants.okText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											edtEmail.requestFocus();
										}
									});
						}
					} else {
						// When offline, nothing is read or sent; only an informational dialog is
						// shown.
						Utilities.showDialogYes(Utilities
								.getDialogContext(ProfileEditActivity.this),
								Constants.noInternetText, Constants.offlineMsg,
								Constants.okText, listener);
					}

				} catch (Exception e) {
					// Only exceptions thrown synchronously in this handler land here. The
					// callbacks run later, outside this try.
					e.printStackTrace();
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Dismiss-only listener shared by the offline, save-error and update-error dialogs.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Picks a source for the form. With extras present, it fills from preferences only when
	 * fromLinkedIn is true. Without extras and with isProfileUpdated set, it fetches the linked
	 * profile. Otherwise it goes by loginType: "Email" puts the username in the email field,
	 * "LinkedIn" fills from preferences, and any other value clears the email. The loginType
	 * comparisons ignore case.
	 */
	protected void getValuesToPopulate() {
		try {
			ParseUser parseUser = ParseUser.getCurrentUser();

			if (extras != null) {
				try {
					// getBoolean returns false when the key is missing, so extras without it leave
					// every field blank.
					boolean fromLinkedIn = getIntent().getExtras().getBoolean(
							"fromLinkedIn");
					getIntent().getExtras().getString(
							"fromLogin");

					if (fromLinkedIn) {
						edtFirstname.setText(preferences.getString(
								"firstName", ""));
						// Placing the selection at the text length puts the cursor at the end of
						// the first name.
						edtFirstname.setSelection(edtFirstname.getText()
								.length());

						edtLastName.setText(preferences.getString(
								"lastName", ""));
						// Preference keys differ from the UserProfile keys: for example
						// "phone-numbers" and "emailAddress" here, against "phoneNumber" and
						// "email" on save.
						edtPhoneNo.setText(preferences.getString(
								"phone-numbers", ""));
						edtEmail.setText(preferences.getString(
						"emailAddress", ""));
						edtCompany.setText(preferences.getString(
								"companyName", ""));
						if (!preferences.getString("main-Address", "")
								.equalsIgnoreCase("")) {
							linkedinAddressRow.setVisibility(View.VISIBLE);
							edtLinkedInAddress.setText(preferences.getString(
									"main-Address", ""));
						}
						// The preference source supplies no postal address, so these fields are
						// cleared.
						edtStreet.setText("");
						edtCity.setText("");
						edtCountry.setText("");
						edtAreacode.setText("");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// The profile is fetched in the background, so the screen never waits on the
				// network; once it is loaded the fetchIfNeeded calls below return its data at once.
				final Boolean isProfileUpdated =CRGApplication.getInstance().getPrefs().getIsProfileUpdatedStatus();
				if (isProfileUpdated) {
					// The userProfile pointer on the current user names the profile object; the
					// background fetch loads its fields before the form is filled.
					final ParseObject userObject = parseUser.getParseObject(Constants.userProfile);
					userObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
					@Override
					public void done(ParseObject profile, ParseException fetchException) {
					// If the fetch fails, the form stays blank and the error is only logged.
					if (fetchException != null) {
						fetchException.printStackTrace();
						return;
					}
					try {
					
					edtFirstname
					.setText(userObject.fetchIfNeeded().getString(
									"firstName"));
					edtFirstname.setSelection(edtFirstname
							.getText().length());
					edtLastName
							.setText(userObject.fetchIfNeeded().getString(
									"lastName"));
					edtPhoneNo
							.setText(userObject.fetchIfNeeded().getString(
									"phoneNumber"));
					edtEmail.setText(userObject.fetchIfNeeded().getString(
							"email"));
					edtCompany
							.setText(userObject.fetchIfNeeded().getString(
									"companyName"));
					edtStreet.setText(userObject.fetchIfNeeded().getString(
							"street"));
					edtCity.setText(userObject.fetchIfNeeded().getString(
							"city"));
					edtCountry
							.setText(userObject.fetchIfNeeded().getString(
									"country"));
					edtAreacode.setText(userObject.fetchIfNeeded().getString("areaCode"));

					// This address comes from the user object itself, not from the profile object
					// that save writes to.
					String linkedInAddress = parseUser.fetchIfNeeded()
							.getString("linkedInAddress");
					if (linkedInAddress != null
							&& !linkedInAddress.equalsIgnoreCase("")) {
						linkedinAddressRow.setVisibility(View.VISIBLE);
						edtLinkedInAddress.setText(linkedInAddress);
					}
					
					// The spinner is set only when the profile has a non-empty jmCountry (the
					// spinner's saved value). It is looked up in the list built from ContactInfo.
					if (!userObject.fetchIfNeeded().getString("jmCountry").isEmpty()) {

						// indexOf searches the list that includes the placeholder, so the result
						// is also the spinner position. For example, a value stored at list index
						// 2 selects the second country.
						jmSpinner.setSelection(jmCountryList.indexOf(userObject.getString("jmCountry")));
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					});

				} else {

					// loginType is read from the cached current user, with no fetch.
					String loginType = parseUser.getString("loginType");

					if (loginType.equalsIgnoreCase("Email")) {
						edtEmail.setText(parseUser.getString("username"));
					} else if (loginType.equalsIgnoreCase("LinkedIn")) {
						edtFirstname.setText(preferences.getString(
								"firstName", ""));
						edtFirstname.setSelection(edtFirstname.getText()
								.length());

						edtLastName.setText(preferences.getString(
								"lastName", ""));
						edtPhoneNo.setText(preferences.getString(
								"phone-numbers", ""));
						edtEmail.setText(preferences.getString(
								"emailAddress", ""));
						edtCompany.setText(preferences.getString(
								"companyName", ""));
						if (!preferences.getString("main-Address", "")
								.equalsIgnoreCase("")) {
							linkedinAddressRow.setVisibility(View.VISIBLE);
							edtLinkedInAddress.setText(preferences.getString(
									"main-Address", ""));
						}
						edtStreet.setText("");
						edtCity.setText("");
						edtCountry.setText("");
						edtAreacode.setText("");
					} else {
						// Login types other than Email and LinkedIn start with a blank email
						// field.
						edtEmail.setText("");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only after a failed save. It marks the login status true, and sets the profile status
	 * to true if the current user holds a userProfile pointer or false if it is null.
	 */
	public void showErrorDialog() {
		Utilities.putLoginStatus(context, true);
		ParseUser user = ParseUser.getCurrentUser();
		ParseObject profileLater =user.getParseObject(Constants.userProfile);
		
		if(profileLater != null)
		{
			Utilities.putProfileStatus(context, true);
		}
		else
		{
			Utilities.putProfileStatus(context, false);
		}
	}
	
	@Override
	public void onBackPressed() {

		boolean profileUpdatedValidated = CRGApplication.getInstance().getPrefs().getProfileFirstTimeStatus();
		
		if (profileUpdatedValidated) {
			super.onBackPressed();
		} else {
			cancelButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs after a successful save. It fetches the current user by objectId to see whether its
	 * userProfile pointer is set. Only if it is, it queries that user's UserProfile rows, pins
	 * them locally, sets the status flags and finishes.
	 */
	private void updatingProfile() {
		
		System.out.println("profile updated in local is called");
		
		final ParseQuery<ParseObject> profileQuery = ParseQuery
				.getQuery("UserProfile");
		profileQuery.whereEqualTo("user", ParseUser.getCurrentUser());
		// The query uses the current user's class name and objectId, so the pointer check reads
		// the copy returned by the query rather than the cached user.
		final ParseQuery<ParseObject> userQuery = ParseQuery
				.getQuery(ParseUser.getCurrentUser().getClassName());
		userQuery.getInBackground(ParseUser.getCurrentUser()
				.getObjectId().toString(),
				new GetCallback<ParseObject>() {
					public void done(ParseObject userObject,
							ParseException exp) {
						if (exp == null && userObject != null) {
							
							boolean isProfileUpdated = false;
							
							ParseObject profileUpdatedPointer = userObject.getParseObject(Constants.userProfile);

							if(profileUpdatedPointer != null)
							{
								isProfileUpdated = true;
							}
							else
							{
								isProfileUpdated = false;
							}
							
							if (isProfileUpdated) {
								profileQuery
								.findInBackground(new FindCallback<ParseObject>() {
									public void done(
											java.util.List<ParseObject> profileList,
											ParseException exp) {
										
										// The progress dialog is hidden as soon as the query
										// returns, before either the success or the error path.
										dismissProgressBar();

										if (exp == null
												&& profileList != null) {
											try {
												if (profileList.size() > 0) {
													// pinAll runs synchronously inside the callback. If
													// it throws a ParseException, the flags are not set
													// and the screen stays open.
													ParseObject.pinAll(profileList);
													
													System.out.println("profiler updated in local");
													
													Utilities
													.putProfileStatus(context,true);
													Utilities
													.putLoginStatus(context,true);
													
													// Setting this status is what later makes Cancel and
													// Back usable on this screen.
													CRGApplication.getInstance().getPrefs().setProfileFirstTimeStatus(true);
													
													// After the tour nothing else is open: the main screen comes next.
													if (Constants.isFromTour) {
														Constants.isFromTour = false;
														startActivity(new Intent(ProfileEditActivity.this, MainActivity.class));
													}
													// The screen finishes only when at least one profile
													// row came back. An empty list leaves it open with
													// no message.
													ProfileEditActivity.this.finish();
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}
										} else {
											System.out.println("Profile values not found");
											
											Utilities.showDialogYes(Utilities.getDialogContext(ProfileEditActivity.this), "Error", Constants.errorUpdating, "OK", listener);
										}
									}
								});
							}
						} else {
							System.out.println("Error in profile get :"+exp.getMessage());
							
							Utilities.showDialogYes(Utilities.getDialogContext(ProfileEditActivity.this), "Error", Constants.errorUpdating, "OK", listener);
						}
					}
				});
	}

	/**
	 * Dismisses only a dialog that exists, is showing and belongs to an activity that is not
	 * finishing; otherwise it does nothing.
	 */
	private void dismissProgressBar() {
		if (!isFinishing()) {
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		}
	}
}
