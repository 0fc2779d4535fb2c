/*
 * Copies changed rows from several Parse classes into the local datastore, one class after
 * another, and then replaces the calling activity with the next screen. Each stage reads a
 * per-class watermark string from the app preferences, fetches rows whose updatedAt is strictly
 * later, pins them, and saves the newest row's updatedAt as the new watermark. The stages form a
 * callback chain: Products, Reactions, DashBoard, ContactInfo, ProductsType, then Favourites and
 * UserProfile for a logged-in user or startNextActivity otherwise. Stages share sharedPrefDate,
 * continueNextTable and the dialog, so they must run one at a time. A 180-second timer opens the
 * next screen if the chain stalls.
 */
package com.dorrito.main.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.activities.MainActivity;
import com.dorrito.main.activities.TourActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class ParserHelper {
	/**
	 * Set from updateNext by getProductValues and getReactionValues and cleared just before the
	 * next stage is called, so one finished stage advances the chain at most once; later stages
	 * use their own updateNext parameter instead.
	 */
	boolean continueNextTable = false;
	/**
	 * Watermark of the stage now running. Each stage overwrites it before querying and its pin
	 * callback compares the newest row against it, which is why stages must not overlap on one
	 * instance.
	 */
	Date sharedPrefDate = null;
	/**
	 * Newest updatedAt seen per class in this run; all start at the same fixed date set in the
	 * constructor and are replaced from the last row of each sorted result.
	 */
	Date parseProductDate = null;
	Date parseReactionDate = null;
	Date parseCatagoryDate = null;
	Date parseContactDate = null;
	Date parseProductTypeDate = null;
	Date parseDashBoardDate = null;
	Date parseFavouriteDate = null;
	Date parseHistoryDate = null;
	Date parseProfileDate = null;
	Context context;
	Activity activity;
	Date currentDate;
	/**
	 * Shown by getProductValues and dismissed only when the screen changes: in the profile
	 * callback, startNextActivity or the timer's onFinish.
	 */
	ProgressDialog progressDialog;
	ParseQuery<ParseObject> productQuery;
	String callerActName;
	/**
	 * Keeps the context used for the login check and the activity that is replaced when syncing
	 * ends; every per-class date field starts from one fixed parsed date.
	 */
	public ParserHelper(Context context, Activity activity,
			ProgressDialog progressDialog, String callerActName) {
		this.context = context;
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.callerActName = callerActName;
		parseProductDate = Utilities
				.convertStringToDate("Wed Jan 21 00:00:00 GMT+05:30 2015");
		parseReactionDate = parseProductDate;
		parseCatagoryDate = parseProductDate;
		parseContactDate = parseProductDate;
		parseProductTypeDate = parseProductDate;
		parseDashBoardDate = parseProductDate;
		parseFavouriteDate = parseProductDate;
		parseHistoryDate = parseProductDate;
		parseProfileDate = parseProductDate;
	}

	/**
	 * Fallback navigation timer, created by StartTimer_event and cancelled by getUserProfileValues
	 * and startNextActivity once the chain reaches its end.
	 */
	CountDownTimer timerObject_event;

	/**
	 * Entry point of the chain: starts the fallback timer, shows the dialog and queries Products
	 * changed after the stored watermark. With updateNext false only Products is synced, and the
	 * dialog stays up until the timer fires.
	 */
	@SuppressLint({ "SimpleDateFormat", "CommitPrefEdits" })
	public void getProductValues(
			final boolean updateNext) {
		// StartTimer_event cancels any earlier timer first, so calling this again restarts the
		// fallback countdown, which is 180 seconds.
		StartTimer_event(5 * 60, true);
		this.continueNextTable = updateNext;
		progressDialog.setTitle(null);
		progressDialog.setMessage("Syncing");
		progressDialog.show();

		String lastUpdatedDate = CRGApplication.getInstance().getPrefs()
				.getProductUpdatedDate();
		String dateInString = Constants.productSeedDBDate;
		// The literal text "null" marks an unset watermark; the seed constant is then used as the
		// lower bound.
		if (!lastUpdatedDate.equals("null")) {
			dateInString = lastUpdatedDate;
		}
		System.out.println("Product Date is modified : " + dateInString);
		// Stored watermarks are Date.toString() text, so this conversion has to accept that format
		// as well as the seed constant's.
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);

		productQuery = ParseQuery.getQuery("Products");
		// Strict greater-than: a row whose updatedAt equals the watermark is not fetched again.
		productQuery.whereGreaterThan("updatedAt", sharedPrefDate);

		// Oldest first, so the last element holds the watermark to store; when more rows
		// changed than the limit, the next sync goes on from there.
		productQuery.orderByAscending("updatedAt");
		productQuery.setLimit(1000);
		productQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(final List<ParseObject> productList, ParseException exp) {
				// On a query error nothing more runs here; the chain stops and only the fallback
				// timer leaves the screen.
				if (exp == null) {
					if (productList != null && productList.size() > 0) {
						ParseObject.pinAllInBackground(productList,
								new SaveCallback() {

									@Override
									public void done(ParseException pinException) {
										// The last element is the newest row because of the
										// ascending sort. Example: rows at 10:01, 10:05 and 10:09
										// give 10:09, and the next sync asks only for rows after
										// 10:09.
										parseProductDate = productList.get(productList.size() - 1).getUpdatedAt();
										if (parseProductDate != null && pinException == null) {
											// Keeps the watermark from moving backwards;
											// sharedPrefDate still holds the product value here
											// because the reaction stage only starts further down.
											if (parseProductDate
													.after(sharedPrefDate)) {
												System.out
														.println("Product updated date :"
																+ parseProductDate
																		.toString());
												CRGApplication
														.getInstance()
														.getPrefs()
														.setProductUpdatedDate(
																parseProductDate
																		.toString());

											} else {
												System.out
														.println("date is not updated:");
											}
										}
										// Runs whether or not pinning succeeded; a failed pin keeps the old
										// watermark, so the rows are fetched again next time.
										if (continueNextTable) {
											continueNextTable = false;
											getReactionValues(true);
										}
									}
								});
					} else {
						// An empty result still advances to reactions and leaves the stored
						// watermark as it was.
						if (continueNextTable) {
							continueNextTable = false;
							getReactionValues(true);
						}
					}
				}

			}
		});

	}

	/**
	 * Syncs Reactions the same way as products, with the same row cap. Unlike products it also
	 * advances on a query error, so a failing Reactions fetch does not stop the chain.
	 */
	public void getReactionValues(final boolean updateNext) {
		this.continueNextTable = updateNext;
		final ParseQuery<ParseObject> reactionsQuery = ParseQuery
				.getQuery("Reactions");
		String currentDateValue = CRGApplication.getInstance().getPrefs()
				.getReactiobUpdatedDate();
		String dateInString = Constants.reactionSeedDBDate;
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;
		}
		System.out.println("Reaction Date is modified : " + dateInString);
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		reactionsQuery.whereGreaterThan("updatedAt", sharedPrefDate);
		reactionsQuery.orderByAscending("updatedAt");
		// Example: with 2500 changed rows, three syncs are needed, fetching 1000, 1000 and then
		// 500, each starting after the previous batch's last date.
		reactionsQuery.setLimit(1000);
		reactionsQuery
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(final List<ParseObject> reactionList,
							ParseException exp) {
						if (exp == null) {
							if (reactionList != null && reactionList.size() > 0) {
								// Read before pinning, so the callback uses the newest (last) row's date
								// even after the list is saved.
								parseReactionDate = reactionList
										.get(reactionList.size() - 1)
										.getUpdatedAt();
                                ParseObject.pinAllInBackground(reactionList,
                                        new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                // A pin failure keeps the old watermark, but the
                                                // chain still advances to the dashboard below.
                                                if (parseReactionDate != null && e == null) {
                                                    if (parseReactionDate
                                                            .after(sharedPrefDate)) {
                                                        System.out
                                                                .println("Reaction updated date :"
                                                                        + parseReactionDate
                                                                        .toString());
                                                        CRGApplication
                                                                .getInstance()
                                                                .getPrefs()
                                                                .setReactionUpdatedDate(
                                                                        parseReactionDate
                                                                                .toString());
                                                    } else {
                                                        System.out
                                                                .println("date is not updated:");
                                                    }
                                                }
                                                System.out
                                                        .println("Reaction values saved");
                                                if (continueNextTable) {
                                                    continueNextTable = false;
                                                    getDashBoard(true);
                                                }
                                            }
                                        });
							} else {
								if (continueNextTable) {
									continueNextTable = false;
									getDashBoard(true);
								}
							}
						} else {
							// Query error: the watermark is untouched and the chain continues.
							if (continueNextTable) {
								continueNextTable = false;
								getDashBoard(true);
							}
						}

					}
				});

	}

	/**
	 * Syncs DashBoard; from here on the next stage is chosen by the updateNext parameter, not
	 * continueNextTable. No setLimit call is made, so the library's default result cap applies;
	 * later rows come on later syncs because the watermark is taken from the last returned row.
	 */
	public void getDashBoard(final boolean updateNext) {

		ParseQuery<ParseObject> dashBoardQuery = ParseQuery
				.getQuery("DashBoard");
		String currentDateValue = CRGApplication.getInstance().getPrefs()
				.getDashBoardUpdatedDate();
		String dateInString = Constants.dashboardSeedDBDate;
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;
		}
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		dashBoardQuery.whereGreaterThan("updatedAt",sharedPrefDate);
		dashBoardQuery.orderByAscending("updatedAt");
		dashBoardQuery
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(final List<ParseObject> dashboardList,
							ParseException exp) {
						// A query error or a null list ends the chain here, leaving only the timer
						// to change screens.
						if (exp == null && dashboardList != null) {
							System.out.println("dashboardlist  size : "
									+ dashboardList.size());
							if (dashboardList.size() > 0) {
								System.out.println("dashboard date details: "
										+ dashboardList.get(0).getUpdatedAt());
								parseDashBoardDate = dashboardList.get(dashboardList.size() - 1)
										.getUpdatedAt();
								ParseObject.pinAllInBackground(dashboardList,
										new SaveCallback() {

											@Override
											public void done(ParseException exp) {
												// A pin error only logs and does not advance, so
												// contacts and every later stage are skipped in this
												// run.
												if (exp == null) {
													if (parseDashBoardDate != null) {
														if (parseDashBoardDate
																.after(sharedPrefDate)) {
															System.out
																	.println("contact updated date :"
																			+ parseDashBoardDate
																					.toString());
															CRGApplication
																	.getInstance()
																	.getPrefs()
																	.setDashBoardUpdatedDate(
																			parseDashBoardDate
																					.toString());
														} else {
															System.out
																	.println("date is not updated:");
														}
													}
													System.out
															.println("dashboard values saved");
													if (updateNext) {

														getContactInfo(true);
													}

												} else {
													System.out
															.println("exception in dashboard : "
																	+ exp);
												}

											}
										});
							} else {
								if (updateNext) {
									getContactInfo(true);
								}
							}
						}

					}
				});

	}

	/**
	 * Syncs ContactInfo exactly like the dashboard stage, then hands over to getProductType.
	 */
	public void getContactInfo(final boolean updateNext) {

		final ParseQuery<ParseObject> contactQuery = ParseQuery
				.getQuery("ContactInfo");
		String currentDateValue = CRGApplication.getInstance().getPrefs()
				.getContactUpdatedDate();
		String dateInString = Constants.contactInfoSeedDBDate;
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;
		}
		System.out.println("contact Date is modified : " + dateInString);
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		contactQuery.whereGreaterThan("updatedAt", sharedPrefDate);
		contactQuery.orderByAscending("updatedAt");
		contactQuery
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(final List<ParseObject> contactList,
							ParseException exp) {
						if (exp == null && contactList != null) {
							System.out.println("contactList  size : "
									+ contactList.size());
							if (contactList.size() > 0) {
								System.out.println("contact date details: "
										+ contactList.get(0).getUpdatedAt());
								parseContactDate = contactList.get(contactList.size() - 1)
										.getUpdatedAt();
								ParseObject.pinAllInBackground(contactList,
										new SaveCallback() {

											@Override
											public void done(ParseException exp) {
												// As for the dashboard, a pin error stops the chain
												// instead of moving on to product types.
												if (exp == null) {
													if (parseContactDate != null) {
														if (parseContactDate
																.after(sharedPrefDate)) {
															System.out
																	.println("contact updated date :"
																			+ parseContactDate
																					.toString());
															CRGApplication
																	.getInstance()
																	.getPrefs()
																	.setContactUpdatedDate(
																			parseContactDate
																					.toString());
														} else {
															System.out
																	.println("date is not updated:");
														}
													}
													System.out
															.println("Contact values saved");
													if (updateNext) {
														getProductType(true);
													}

												} else {
													System.out
															.println("exception in contact : "
																	+ exp);
												}

											}
										});
							} else {
								if (updateNext) {
									getProductType(true);
								}
							}
						}

					}
				});

	}

	/**
	 * Syncs ProductsType, the last stage run for every user. It records the sync time and then
	 * branches on login status, either to favourites or straight to the next screen.
	 */
	@SuppressLint("CommitPrefEdits")
	public void getProductType(final boolean updateNext) {

		final ParseQuery<ParseObject> productTypeQuery = ParseQuery
				.getQuery("ProductsType");
		String currentDateValue = CRGApplication.getInstance().getPrefs()
				.getProductTypeUpdatedDate();
		String dateInString = Constants.productTypeSeedDBDate;
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;
			System.out.println("Product type Date is modified : "
					+ dateInString);
		}
		System.out.println("Product type Date is modified : " + dateInString);
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		productTypeQuery.whereGreaterThan("updatedAt",
				sharedPrefDate);
		productTypeQuery.orderByAscending("updatedAt");
		productTypeQuery
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(final List<ParseObject> productTypeList,
							ParseException exp) {
						if (exp == null && productTypeList != null) {
							System.out.println("productTypeList  size : "
									+ productTypeList.size());
							if (productTypeList.size() > 0) {
								System.out.println("ProductType date details: "
										+ productTypeList.get(0).getUpdatedAt());
								parseProductTypeDate = productTypeList.get(productTypeList.size() - 1)
										.getUpdatedAt();
								ParseObject.pinAllInBackground(
										productTypeList, new SaveCallback() {

											@Override
											public void done(ParseException exp) {
												// Here the chain moves on only inside the after()
												// branch. A pin error, a null date, or a newest row
												// that is not later than the watermark only logs, so
												// the timer must end the screen.
												if (exp == null) {
													if (parseProductTypeDate != null) {
														if (parseProductTypeDate
																.after(sharedPrefDate)) {
															System.out
																	.println("product type updated date :"
																			+ parseProductTypeDate
																					.toString());
															CRGApplication
																	.getInstance()
																	.getPrefs()
																	.setProductTypeUpdatedDate(
																			parseProductTypeDate
																					.toString());
                                                            // The last-sync time is Joda DateTime text, a
                                                            // different format from the Date.toString()
                                                            // watermarks.
                                                            CRGApplication
                                                                    .getInstance()
                                                                    .getPrefs()
                                                                    .setLastSyncDate(DateTime.now().toString());
															if (Utilities
																	.getLoginStatus(context)) {
																getFavorites(true);
															} else {
																startNextActivity();

															}
														} else {
															System.out
																	.println("date is not updated:");
														}
														System.out
																.println("productTypeDate values saved");
													} else {
														System.out
																.println("error in product type updation");
													}

												} else {
													System.out
															.println("Exception in product types : "
																	+ exp);
												}

											}
										});
							} else {
                                // Nothing changed, but the sync still counts as done, so the time
                                // is recorded before branching.
                                CRGApplication
                                        .getInstance()
                                        .getPrefs()
                                        .setLastSyncDate(DateTime.now().toString());
								// A logged-out user skips the user-specific tables and goes to the
								// tour or main screen.
								if (Utilities.getLoginStatus(context)) {
									getFavorites(true);
								} else {
									startNextActivity();

								}
							}
						}

					}
				});

	}

	/**
	 * Syncs the signed-in user's Favourites rows changed after the watermark, then continues to
	 * the profile. No result cap is set here either.
	 */
	public void getFavorites(final boolean updateNext) {
		final ParseQuery<ParseObject> favouriteQuery = ParseQuery
				.getQuery("Favourites");
		String currentDateValue = CRGApplication.getInstance().getPrefs()
				.getFavoriteUpdatedDate();

		String dateInString = Constants.favouritsSeedDBDate;
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;
		}
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		favouriteQuery.whereGreaterThan("updatedAt", sharedPrefDate);
		favouriteQuery.orderByAscending("updatedAt");
		// Restricts the query to rows whose user field points to the current ParseUser; this stage
		// is only reached when getLoginStatus is true.
		favouriteQuery.whereEqualTo(Constants.user,
				ParseUser.getCurrentUser());
		favouriteQuery
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(final List<ParseObject> favouriteList,
							ParseException exp) {
						if (exp == null && favouriteList != null) {
							System.out.println("favoritelist  size : "
									+ favouriteList.size());
							if (favouriteList.size() > 0) {

								ParseObject.pinAllInBackground(favouriteList,
										new SaveCallback() {

											@Override
											public void done(ParseException pinException) {
												System.out
														.println("ProductType date details: "
																+ favouriteList
																		.get(0)
																		.getUpdatedAt());
												// Taken inside the pin callback and stored, once the rows
												// are pinned, without the after() check. Any returned row is already
												// newer because of the strict filter.
												parseFavouriteDate = favouriteList
														.get(favouriteList.size() - 1).getUpdatedAt();
												if (pinException == null) {
												CRGApplication
														.getInstance()
														.getPrefs()
														.setFavoriteUpdatedDate(
																parseFavouriteDate
																		.toString());
												}
												// With a non-empty result, updateNext gates both the
												// favourite helper and the profile stage. In the
												// empty branch below only the helper is gated, and
												// the profile always loads.
												if (updateNext) {
													Utilities
															.addFavoriteObject();
													getUserProfileValues();
												}
											}
										});

							} else {
								if (updateNext) {
									Utilities.addFavoriteObject();
								}
								getUserProfileValues();
							}
						}

					}
				});

	}

	/**
	 * Fetches the current user's UserProfile rows with no updatedAt filter, so every call
	 * downloads them, and the rows are not pinned. The stored or fixed date only decides whether
	 * to save the first row's updatedAt. The method ends the chain by opening MainActivity.
	 */
	public void getUserProfileValues() {
		ParseQuery<ParseObject> userProfileQuery = ParseQuery
				.getQuery("UserProfile");
		String currentDateValue = CRGApplication.getInstance().getPrefs()
				.getProfileUpdatedDate();
		String dateInString = "Wed Jan 21 00:00:00 GMT+05:30 2015";
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;

		}
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		userProfileQuery.whereEqualTo("user",
				ParseUser.getCurrentUser());
		userProfileQuery
				.findInBackground(new FindCallback<ParseObject>() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void done(List<ParseObject> profileList,
							ParseException exp) {
						// Expects timerObject_event to exist, as it does when the chain started
						// from getProductValues. A query error leaves the dialog and timer
						// running, so onFinish then changes the screen.
						if (exp == null && profileList != null) {
							// Both branches below leave the screen, so the fallback timer must not open another.
							timerObject_event.cancel();
							System.out.println("userLIst  size : "
									+ profileList.size());
							if (profileList.size() > 0) {
								System.out.println("user date details: "
										+ profileList.get(0).getUpdatedAt());
								// No sort is requested, so with several rows the first is
								// whichever the server returns first.
								parseProfileDate = profileList.get(0)
										.getUpdatedAt();
								if (parseProfileDate.after(sharedPrefDate)) {
									System.out
											.println("profile updated date :"
													+ parseProfileDate
															.toString());
									CRGApplication
											.getInstance()
											.getPrefs()
											.setProfileUpdatedDate(
													parseProfileDate
															.toString());
								}
								// Set whenever at least one profile row exists, even when its date
								// was not newer.
								CRGApplication.getInstance().getPrefs()
										.setProfileUpdatedStatus(true);
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// Both outcomes open MainActivity and skip the tour check done in
								// startNextActivity, and both dismiss the progress dialog first.
								Intent screenIntent = new Intent(activity,
										MainActivity.class);
								screenIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(screenIntent);
								activity.finish();
							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Intent i = new Intent(activity,
										MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.startActivity(i);
								activity.finish();

							}
						}
					}
				});

	}

	/**
	 * Ends the sync screen: dismisses the dialog, cancels the timer if one exists, and opens
	 * TourActivity until the tour is marked shown, otherwise MainActivity with CLEAR_TOP. The tour
	 * is started without CLEAR_TOP.
	 */
	protected void startNextActivity() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (timerObject_event != null) {
			timerObject_event.cancel();
		}
		if (!CRGApplication.getInstance().getPrefs()
				.getTourScreenShownStatus()) {
			Intent screenIntent = new Intent(activity,
					TourActivity.class);
			activity.startActivity(screenIntent);
			activity.finish();
		} else {
			Intent screenIntent = new Intent(activity,
					MainActivity.class);
			screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(screenIntent);
			activity.finish();
		}
	}

	/**
	 * Replaces any earlier timer with a fresh 180-second countdown whose finish does the same
	 * screen change as startNextActivity; only onFinish does any work.
	 */
	public void StartTimer_event(long startTime, boolean visible) {
		try {
			System.out.println("Timer stated");
			// Cancelling first keeps at most one fallback pending, so a second sync on this
			// instance cannot fire two screen changes.
			if (timerObject_event != null) {
				timerObject_event.cancel();
			}

			timerObject_event = new CountDownTimer(180 * 1000, 1000) {
				// 3 minutes
				// 1000 means, onTick function will be called at every 1000
				// milliseconds

				@Override
				public void onTick(long leftTimeInMilliseconds) {

				}

				@Override
				public void onFinish() {
					System.out.println("Timer finished and callled activity");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (!CRGApplication.getInstance().getPrefs()
							.getTourScreenShownStatus()) {
						Intent screenIntent = new Intent(activity,
								TourActivity.class);

						activity.startActivity(screenIntent);
						activity.finish();
					} else {
						Intent screenIntent = new Intent(activity,
								MainActivity.class);
						screenIntent
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(screenIntent);
						activity.finish();
					}
				}

			}.start();

		} catch (Exception e) {
			// A failure here is only printed; syncing continues but no new fallback countdown is
			// started.
			e.printStackTrace();
		}

	}

}
