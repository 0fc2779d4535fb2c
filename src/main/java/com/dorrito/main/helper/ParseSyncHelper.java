/*
 * Pulls rows changed since a stored per-table date from Parse classes, pins them to the local
 * datastore, and then leaves the calling screen. The stages run as a chain of async callbacks:
 * products, reactions, dashboard, contact info and product types, then favorites and the user
 * profile when the user is logged in, or else the tour or main screen. Each of the first five
 * stages reads its cutoff from the login preferences, falling back to a seed date from Constants,
 * and after a successful pin writes the newest updatedAt it saw back as text. The stages share
 * sharedPrefDate and continueNextTable, so they must run one after another, never side by side. A
 * 180-second CountDownTimer, armed by getProductValues, opens the next screen if the chain does
 * not get there first.
 */
package com.dorrito.main.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import com.dorrito.main.activities.MainActivity;
import com.dorrito.main.activities.TourActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParseSyncHelper {
	/**
	 * Counts extra page requests made by the product and reaction paging loops; it is only printed
	 * in logs.
	 */
	int count = 0;
	List<ParseObject> allProductObjects;
	ParseQuery<ParseObject> productQuery;
	/**
	 * Offset for the next product page; it grows by the page limit after every full page.
	 */
	int productSkip = 0;
	/**
	 * Collects every reaction page so that all of them are pinned in one call after the last page
	 * arrives.
	 */
	List<ParseObject> allReactionObjects;
	int reactionskip = 0;
	List<ParseObject> allCategoryObjects;
	int categorySkip = 0;
	int reactionImageSkip = 0;
	int reactionCount = 0;
    /**
     * Copied from the updateNext argument and cleared just before handing off to the next stage,
     * so each stage starts the following one at most once.
     */
    boolean continueNextTable = false;
    String productUpdatedDate = "Wed Jan 21 00:00:00 GMT+05:30 2015";
    /**
     * Cutoff date of whichever stage ran last; every stage overwrites it before querying, and its
     * callbacks compare against it when deciding whether to store a newer date.
     */
    Date sharedPrefDate = null;
    /**
     * The per-table newest-seen dates start at the fixed date set in the constructor, so the first
     * before() or after() check always has a non-null baseline.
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
    /**
     * Fallback timer; it is cancelled when the chain reaches a screen change itself, so that a
     * second activity is not started.
     */
    CountDownTimer timerObject_event;
    
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
	@SuppressWarnings("unused")
	Date currentDate;
    @SuppressWarnings("unused")
	SharedPreferences sharedPreference, tourPreference;
    /**
     * Single editor over the login preferences, shared by all stages; each date write is committed
     * at once.
     */
    SharedPreferences.Editor editor;
    @SuppressWarnings("unused")
	String callerActName;

	/**
	 * Stores the caller's context, activity and dialog for later navigation, and gives every
	 * per-table date the same fixed starting value. The login preferences hold the per-table
	 * dates, while the "TourInfo" preferences supply the isFirstTime flag that picks between the
	 * tour and main screens.
	 */
	@SuppressLint({ "SimpleDateFormat", "CommitPrefEdits" })
	public ParseSyncHelper(Context mainContext,Activity mainActivity,ProgressDialog actProgressDialog, String actCallerName){
		this.context = mainContext;
		this.activity = mainActivity;
		this.progressDialog = actProgressDialog;
		this.callerActName = actCallerName;
		this.parseProductDate = this.parseReactionDate = this.parseCatagoryDate = this.parseContactDate = 
				this.parseProductTypeDate = this.parseDashBoardDate = this.parseFavouriteDate = this.parseHistoryDate = this.parseProfileDate = 
				Utilities.convertStringToDate("Wed Jan 21 00:00:00 GMT+05:30 2015");
		
		sharedPreference = mainContext.getSharedPreferences(
				Constants.LOGIN_PREFRENCE, Context.MODE_PRIVATE);
		tourPreference = mainContext.getSharedPreferences("TourInfo", Context.MODE_PRIVATE);
		editor = sharedPreference.edit();
	}
	
	/*
	 * Update product values from server to local db
	 */
	public void getProductValues(boolean updateNext){
		// Arms the fallback timer at the start of a full sync, replacing any timer this instance
		// already has.
		StartTimer_event(300, true);
		continueNextTable = updateNext;

		progressDialog.setTitle(null);
		progressDialog.setMessage("Syncing");
		progressDialog.show();
		
		// The literal "null" string serves as the default, so a missing key selects the Constants
		// seed date instead of a stored one.
		String currentDateValue = sharedPreference.getString(Constants.productUpdatedDate, "null");
		String dateInString = Constants.productSeedDBDate;
		if (!currentDateValue.equals("null"))
			dateInString = currentDateValue;

		System.out.println("Product Date is modified : "+dateInString);
		
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		productQuery = ParseQuery.getQuery("Products");
		// Only rows updated strictly after the cutoff are fetched, so a row stamped exactly at the
		// stored date is not fetched again.
		productQuery.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		productQuery.setLimit(Constants.fetchinfValueLimit);
		productQuery.orderByDescending("updatedAt"); // descending order according to the updatedAt field
		// Returns at once; the result arrives in the callback built by getAllProductObjects, which
		// also requests any following pages.
		productQuery.findInBackground(getAllProductObjects());
	}
	
	private FindCallback<ParseObject> getAllProductObjects() {
        return new FindCallback<ParseObject>() {
        	
            @Override
            public void done(final List<ParseObject> productList, ParseException exp) {
                // When the query fails or returns null, no later stage is started, and only the
                // fallback timer leaves the screen.
                if (exp == null && productList!=null) {
                	System.out.println("Product list size : " +productList.size());
                	if (productList.size() > 0) {
                		
                		System.out.println("Profuct details: "+productList.get(0).getUpdatedAt());	
                		
                		// With descending order, the first row of a page is that page's newest.
                		// The field therefore keeps the maximum seen across all pages, which in
                		// practice comes from the first page.
                		if (parseProductDate.before(productList.get(0).getUpdatedAt())){
                        	parseProductDate = productList.get(0).getUpdatedAt();
                		}	
                		
                		// Each page is pinned before the next one is requested. The next request
                		// is issued from this save callback, so the pins happen one at a time and
                		// in order.
                		ParseObject.pinAllInBackground(productList, new SaveCallback() {
							
							@Override
							public void done(ParseException exp) {
								if (exp == null){
									
									System.out.println("Product values saved");
									int limit = Constants.fetchinfValueLimit;
									// A full page means more rows may remain. Say the limit is
									// 100: a page of 100 moves the skip from 0 to 100 and fetches
									// again, while a page of 37 ends the paging.
									if (productList.size() == limit) {
										
		                            	productSkip = productSkip + limit;
		                            	ParseQuery<ParseObject> Query = ParseQuery.getQuery("Products");
		                            	Query.setSkip(productSkip);
	                            	 	Query.setLimit(limit);
		                            	// Reuses sharedPrefDate, which still holds the product
		                            	// cutoff because the reaction stage has not yet run.
		                            	Query.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		        						Query.orderByDescending("updatedAt"); // descending order according to the updatedAt field
		                            	Query.findInBackground(getAllProductObjects());
		                            	count++;
		                            	System.out.println("Calling in product loop: "+ count +" skip: "+ productSkip + " Limit: " + limit);
		                            } else {
		                            
		                            	System.out.println("All product data fetched");

		                            	// The stored date only moves forward. If nothing newer
		                            	// than the cutoff was seen, the old value stays.
		                            	if (parseProductDate != null) {
	            							if (parseProductDate.after(sharedPrefDate)) {
	            								System.out.println("Product updated date :"+parseProductDate.toString());
	            								editor.putString(Constants.productUpdatedDate, parseProductDate.toString());
	    										editor.commit();
	            							}else {
	            								System.out.println("date is not updated:");
	            							}
	            						}

		                            	// Hands off to reactions only when the caller asked to
		                            	// continue; clearing the flag first keeps the chain from
		                            	// being started twice.
		                            	if (continueNextTable){
			                    			continueNextTable = false;
			                    			getReactionValues(true);
		                    			}
		                            }
								} else {
									// If the pin fails, the product date is not stored, so these
									// rows are fetched again next time. The chain still moves on
									// to reactions.
									System.out.println("exception in product table : "+exp);
									if (continueNextTable){
		                    			continueNextTable = false;
		                    			getReactionValues(true);
	                    			}
								}
							}
						});
                	} else {
                		// An empty first page means nothing changed since the cutoff, so the stage
                		// moves straight on.
                		if (continueNextTable){
		        			continueNextTable = false;
		        			getReactionValues(true);
	        			}
                	}
                }
            }
        };
    }
	

	public void getReactionValues(boolean updateNext){
		// A fresh list on each call, so reactions from an earlier run are not pinned again.
		allReactionObjects = new ArrayList<ParseObject>();
		continueNextTable = updateNext;
		
		String currentDateValue = sharedPreference.getString(Constants.reactionUpdatedDate, "null");
		String dateInString = Constants.reactionSeedDBDate;
		if (!currentDateValue.equals("null"))
			dateInString = currentDateValue;

		System.out.println("Reaction Date is modified : "+dateInString);
		
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		ParseQuery<ParseObject> reactionsQuery = ParseQuery.getQuery("Reactions");
		reactionsQuery.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		reactionsQuery.orderByDescending("updatedAt"); // descending order according to the updatedAt field
		reactionsQuery.setLimit(Constants.fetchinfValueLimit);
		reactionsQuery.findInBackground(getAllReactionObjects());
	}
	
	private FindCallback<ParseObject> getAllReactionObjects() {
        return new FindCallback<ParseObject>() {
        	
            @Override
            public void done(final List<ParseObject> reactionList, ParseException exp) {
                if (exp == null && reactionList!=null) {
                	System.out.println("Reaction list size : " +reactionList.size());
                	if (reactionList.size() > 0) {
                		
                		System.out.println("reaction date details: "+reactionList.get(0).getUpdatedAt());	
                		
                		// As with products, the descending order makes the first row of each page
                		// its newest, and the field keeps the maximum across pages.
                		if (parseReactionDate.before(reactionList.get(0).getUpdatedAt())){
                			parseReactionDate = reactionList.get(0).getUpdatedAt();
                		}	
                		
                		int limit = Constants.fetchinfValueLimit;
                		// Unlike products, pages are only gathered here. Nothing is pinned until a
                		// short page marks the end, so a failure halfway through pins nothing.
                		if (reactionList.size() == limit) {
                			allReactionObjects.addAll(reactionList);
                        	reactionskip = reactionskip + limit;
                        	ParseQuery<ParseObject> Query = ParseQuery.getQuery("Reactions");
                        	Query.setSkip(reactionskip);
                        	Query.setLimit(limit);
                        	Query.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
	    					Query.orderByDescending("updatedAt"); // descending order according to the updatedAt field
	    					Query.findInBackground(getAllReactionObjects());
                        	count++;
                        	System.out.println("Calling in loop: "+ count +" skip: "+ reactionskip + " Limit: " + limit);
                        } else {
                        	allReactionObjects.addAll(reactionList);
                        	System.out.println("All data fetched");
                        	// All gathered reaction pages are pinned in a single call.
                        	ParseObject.pinAllInBackground(allReactionObjects, new SaveCallback() {
								
								@Override
								public void done(ParseException exp) {
									if (exp == null){
										if (parseReactionDate != null) {
	            							if (parseReactionDate.after(sharedPrefDate)) {
	            								System.out.println("Product updated date :"+parseReactionDate.toString());
	            								// Stored under the reaction key, so it does not
	            								// affect the product cutoff.
	            								editor.putString(Constants.reactionUpdatedDate, parseReactionDate.toString());
	    										editor.commit();
	            							}else {
	            								System.out.println("date is not updated:");
	            							}
	            						}
										System.out.println("Reaction values saved");
										if (continueNextTable){
				                			continueNextTable = false;
				                			getDashBoard(true);
			                			}
									} else {
										// On pin failure the chain stops here and the reaction
										// date is not stored; only the fallback timer then leaves
										// the screen.
										System.out.println("Exception in reaction : "+exp);
									}
								}
							});
                        }
    				} else {
    					// No newer reactions were found, so the chain continues to the dashboard.
    					if (continueNextTable){
		        			continueNextTable = false;
		        			getDashBoard(true);
	        			}
    				}
                }
            }
        };
    }
	
/**
 * No limit or skip is set, so this stage reads a single page of results; rows past it come with
 * the next sync. It passes updateNext straight on instead of using continueNextTable.
 */
public void getDashBoard(boolean updateNext){
		
		String currentDateValue = sharedPreference.getString(Constants.dashBoardUpdatedDate, "null");
		String dateInString = Constants.dashboardSeedDBDate;
		if (!currentDateValue.equals("null"))
			dateInString = currentDateValue;
		
		// Overwrites the shared cutoff with the dashboard's own date before the query and the save
		// callback read it.
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		ParseQuery<ParseObject> dashBoardQuery = ParseQuery.getQuery("DashBoard");
		dashBoardQuery.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		dashBoardQuery.orderByAscending("updatedAt"); // ascending, so a later sync goes on after the last row taken
		dashBoardQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> dashboardList, ParseException exp) {
				if (exp == null && dashboardList!=null) {
                	System.out.println("dashboardlist  size : " +dashboardList.size());
                	
                	 if (dashboardList.size() > 0) {
                     	
                     	System.out.println("dashboard date details: "+ dashboardList.get(0).getUpdatedAt());	
                     	
                     	// Taken from the last row only; the ascending order makes that the
                     	// newest.
                     	parseDashBoardDate = dashboardList.get(dashboardList.size() - 1).getUpdatedAt();				
     					
                     	ParseObject.pinAllInBackground(dashboardList, new SaveCallback() {
							
							@Override
							public void done(ParseException exp) {
								// The date is written only after the pin succeeds, so a failed pin
								// leaves the cutoff unchanged and the same rows are fetched again.
								if (exp == null){
									if (parseDashBoardDate != null) {
            							if (parseDashBoardDate.after(sharedPrefDate)) {
            								System.out.println("contact updated date :"+parseDashBoardDate.toString());
            								editor.putString(Constants.dashBoardUpdatedDate, parseDashBoardDate.toString());
    										editor.commit();
            							}else {
            								System.out.println("date is not updated:");
            							}
            						}
									System.out.println("dashboard values saved");
									// Uses the method's own updateNext argument, captured by the
									// inner callback, rather than continueNextTable.
									if (updateNext)
										getContactInfo(true);
								} else {
									System.out.println("exception in dashboard : "+exp);
								}
							}
						});
                	 } else {
                		 // Nothing newer than the cutoff was found, so the chain goes on to
                		 // contact info.
                		 if (updateNext){
     						getContactInfo(true);
     					}
                	 }
                }
			}
		});
	}
	
	/**
	 * Follows the same single-page pattern as getDashBoard: rows are ascending by updatedAt, the
	 * newest date comes from the last row, and the chain moves to product types.
	 */
	public void getContactInfo(boolean updateNext){
		
		String currentDateValue = sharedPreference.getString(Constants.contactUpdatedDate, "null");
		String dateInString = Constants.contactInfoSeedDBDate;
		if (!currentDateValue.equals("null"))
			dateInString = currentDateValue;

		System.out.println("contact Date is modified : "+dateInString);
		
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		ParseQuery<ParseObject> contactQuery = ParseQuery.getQuery("ContactInfo");
		contactQuery.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		contactQuery.orderByAscending("updatedAt"); // ascending, so a later sync goes on after the last row taken
		contactQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> contactList, ParseException exp) {
				if (exp == null && contactList!=null) {
                	System.out.println("contactList  size : " +contactList.size());
                	
                	 if (contactList.size() > 0) {
                     	
                     	System.out.println("contact date details: "+ contactList.get(0).getUpdatedAt());	
                     	
                     	// The last row is the newest because of the ascending order; the first row
                     	// printed above is the oldest.
                     	parseContactDate = contactList.get(contactList.size() - 1).getUpdatedAt();				
     					
                     	ParseObject.pinAllInBackground(contactList, new SaveCallback() {
							
							@Override
							public void done(ParseException exp) {
								if (exp == null){
									
									if (parseContactDate != null) {
            							if (parseContactDate.after(sharedPrefDate)) {
            								System.out.println("contact updated date :"+parseContactDate.toString());
            								editor.putString(Constants.contactUpdatedDate, parseContactDate.toString());
    										editor.commit();
            							}else {
            								System.out.println("date is not updated:");
            							}
            						}
									System.out.println("Contact values saved");
									// On pin failure nothing further is called, so the fallback
									// timer is what leaves the screen.
									if (updateNext)
										getProductType(true);
								} else {
									System.out.println("exception in contact : "+exp);
								}
							}
						});
                	 } else {
                		 if (updateNext){
   							getProductType(true);
   						}
                	 }
                }
			}
		});
	}
	/**
	 * Last shared-data stage. After it, the chain either fetches user-specific data or leaves for
	 * the next screen, and the time of the sync is recorded on the way.
	 */
	public void getProductType(boolean updateNext) {
		String currentDateValue = sharedPreference.getString(Constants.productTypeUpdatedDate, "null");
		String dateInString = Constants.productTypeSeedDBDate;
		if (!currentDateValue.equals("null")) {
			dateInString = currentDateValue;
			System.out.println("Product type Date is modified : "+dateInString);
		}
		
		System.out.println("Product type Date is modified : "+dateInString);
		
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		ParseQuery<ParseObject> productTypeQuery = ParseQuery.getQuery("ProductsType");
		productTypeQuery.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		// Ascending order, as in the dashboard and contact stages, so the last row gives the
		// newest date.
		productTypeQuery.orderByAscending("updatedAt"); // ascending, so a later sync goes on after the last row taken
		productTypeQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> productTypeList, ParseException exp) {
				if (exp == null && productTypeList!=null) {
                	System.out.println("productTypeList  size : " +productTypeList.size());
                	
                	 if (productTypeList.size() > 0) {
                     	
                     	System.out.println("ProductType date details: "+ productTypeList.get(0).getUpdatedAt());	
                     	
                     	// Taken from the last row, which is the newest under ascending order.
                     	parseProductTypeDate = productTypeList.get(productTypeList.size() - 1).getUpdatedAt();				
     					
                     	ParseObject.pinAllInBackground(productTypeList, new SaveCallback() {
							
							@Override
							public void done(ParseException exp) {
								if (exp == null){
									
									if (parseProductTypeDate != null) {
            							// Only this newer-date branch records the sync time and
            							// moves on; the else branch below only logs.
            							if (parseProductTypeDate.after(sharedPrefDate)) {
            								System.out.println("product type updated date :"+parseProductTypeDate.toString());
    										editor.putString(Constants.productTypeUpdatedDate, parseProductTypeDate.toString());
    										editor.commit();
    										
    										//Updating last Sync date time to preference
    										SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy");
    										// Formats the device's current time, in its default
    										// time zone, as the last-sync value passed to
    										// Utilities.updateSyncDate.
    										String currentDateandTime = dateFormat.format(new Date());
    										System.out.println("device date and time"+currentDateandTime);
    										Utilities.updateSyncDate(context, currentDateandTime);
    										
    										// A logged-in user continues to favorites and the
    										// profile, which end on the main screen; otherwise
    										// this is where the chain ends.
    										if (Utilities.getLoginStatus(context))
	    										getFavorites(true);
	    									else 
	    										startNextActivity();
    										
            							}else {
            								System.out.println("date is not updated:");
            							}
            							System.out.println("productTypeDate values saved");
            						} else {
		                    			System.out.println("error in product type updation");
		                    		}
								} else {
									// If the pin fails, the sync time is not recorded and no
									// further stage runs.
									System.out.println("Exception in product types : "+exp);
								}
							}
						});
                	 } else {
                		//Updating last Sync date time to preference
 						SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy");
 						// With no changed product types, the sync time is still recorded and the
 						// chain still moves on, just as in the non-empty branch.
 						String currentDateandTime = dateFormat.format(new Date());
 						System.out.println("device date and time"+currentDateandTime);
 						Utilities.updateSyncDate(context, currentDateandTime);
 						
 						if (Utilities.getLoginStatus(context))
    						getFavorites(true);
    					else 
    						startNextActivity();
                	 }
                }
				 
			}
		});
	}
	
	/**
	 * Ends the sync for a user who is not logged in. The dialog is closed and the timer cancelled
	 * before leaving, so the timer cannot open a second screen later.
	 */
	protected void startNextActivity() {
		
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		if(timerObject_event != null)
			timerObject_event.cancel();
		
		// isFirstTime defaults to false, so a device with no "TourInfo" entry goes to the tour.
		// Once the flag is true, the main screen is opened instead.
		if (!tourPreference.getBoolean("isFirstTime", false)) {
			
			Intent screenIntent = new Intent(activity, TourActivity.class);
			activity.startActivity(screenIntent);
			activity.finish();
			
		} else {
			
			Intent screenIntent = new Intent(activity, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and removes the activities above it,
			// rather than stacking a new copy.
			screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(screenIntent);
			activity.finish();
		}
	}
	
	
	
	/**
	 * Asks for the current user's favorites changed since the stored favorites date, then
	 * continues to the profile. The fetched rows are not pinned here, and the favorites date is
	 * not written back.
	 */
	public void getFavorites(final boolean updateNext){
		
		String currentDateValue = sharedPreference.getString(Constants.favoriteUpdatedDate, "null");
		String dateInString = Constants.favouritsSeedDBDate;
		if (!currentDateValue.equals("null"))
			dateInString = currentDateValue;
		
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		ParseQuery<ParseObject> favouriteQuery = ParseQuery.getQuery("Favourites");
		favouriteQuery.whereGreaterThan("updatedAt", sharedPrefDate); // previous date/shared preference date
		favouriteQuery.orderByDescending("updatedAt"); // descending order according to the updatedAt field
		// Limits the rows to those whose user field is the logged-in ParseUser.
		favouriteQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
		favouriteQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> favouriteList, ParseException exp) {
				if (exp == null && favouriteList!=null) {
                	System.out.println("favoritelist  size : " +favouriteList.size());
                	
                	if (favouriteList.size() > 0){
                		System.out.println("ProductType date details: "+ favouriteList.get(0).getUpdatedAt());	
                     	
                     	// The first row is the newest because of the descending order.
                     	parseFavouriteDate = favouriteList.get(0).getUpdatedAt();
                     	
						// With non-empty results, the profile is fetched only when updateNext is
						// true; the empty branch below fetches it either way.
						if (updateNext) {
	                		Utilities.addFavoriteObject();
							getUserProfileValues();
						}	
                	}else {
                		if (updateNext) {
	                		Utilities.addFavoriteObject();
						}
                		// Runs whether or not updateNext is set, so an empty result always goes on
                		// to the profile.
                		getUserProfileValues();
                	}
                }
				 
			}
		});
	}

	public void getUserProfileValues(){
		String currentDateValue = sharedPreference.getString(Constants.profileUpdatedDate, "null");
		// The same fixed date the constructor uses; the profile stage has no seed date in
		// Constants.
		String dateInString = "Wed Jan 21 00:00:00 GMT+05:30 2015";
		if (!currentDateValue.equals("null"))
			dateInString = currentDateValue;
			
		sharedPrefDate = Utilities.convertStringToDate(dateInString);
		System.out.println(sharedPrefDate);
		ParseQuery<ParseObject> userProfileQuery = ParseQuery.getQuery("UserProfile");
		// The query has no updatedAt filter, so the profile is always fetched; the cutoff only
		// decides whether the stored profile date moves forward.
		userProfileQuery.whereEqualTo("user", ParseUser.getCurrentUser());
		userProfileQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> profileList, ParseException exp) {
				if (exp == null && profileList!=null) {
                	// Both branches below leave the screen, so the fallback timer must not open another.
                	if (timerObject_event != null)
                		timerObject_event.cancel();
                	System.out.println("userLIst  size : " +profileList.size());
                	
                	if (profileList.size() > 0) {
                		System.out.println("user date details: "+ profileList.get(0).getUpdatedAt());	
                     	
                		// Only the first matching profile row is used, both for the date and for
                		// the copied fields.
                		parseProfileDate = profileList.get(0).getUpdatedAt();
					
                		if (parseProfileDate.after(sharedPrefDate)) {
							System.out.println("profile updated date :"+parseProfileDate.toString());
							editor.putString(Constants.profileUpdatedDate, parseProfileDate.toString());
							editor.commit();
						}
                		
                		// The profile fields are copied into a separate "LocalLoginInfo"
                		// preferences file, keyed by short local names.
                		SharedPreferences sp = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor_sp = sp.edit();
	                	
	                	editor_sp.putString("firstName", profileList.get(0).getString("firstName"));
						editor_sp.putString("lastName", profileList.get(0).getString("lastName"));
						editor_sp.putString("phnumber", profileList.get(0).getString("phoneNumber"));
						editor_sp.putString("email", profileList.get(0).getString("email"));
						editor_sp.putString("company", profileList.get(0).getString("companyName"));
						editor_sp.putString("jmCompany", profileList.get(0).getString("jmCountry"));
						editor_sp.putString("areaCode", profileList.get(0).getString("areaCode"));
						editor_sp.putString("street", profileList.get(0).getString("street"));
						editor_sp.putString("city", profileList.get(0).getString("city"));
						editor_sp.putString("country", profileList.get(0).getString("country"));
						
						editor_sp.putString("linkedInAddress", profileList.get(0).getString("linkedInAddress"));
						
						// Marks the local profile copy as filled, next to the copied fields.
						editor_sp.putBoolean("profileUpdated", true);
						editor_sp.commit();
						
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						
						// A logged-in user always lands on the main screen, never the tour,
						// whether or not a profile row was found.
						Intent screenIntent = new Intent(activity, MainActivity.class);
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(screenIntent);
						activity.finish();
						
                	}else {
                		if (progressDialog.isShowing())
                			progressDialog.dismiss();
                		Intent screenIntent = new Intent(activity, MainActivity.class);
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(screenIntent);
						activity.finish();
                	}
					
                }    
                 
			}
		});
	}
	
	/**
	 * Replaces any running fallback timer with a new one of 180000 ms, which is 3 minutes, ticking
	 * every 1000 ms. Nothing happens on ticks; on finish, the dialog closes and the same
	 * tour-or-main choice as startNextActivity is made.
	 */
	public void StartTimer_event(long startTime, final boolean visible) {

		try {
			System.out.println("Timer stated");
			if (timerObject_event != null) {
				timerObject_event.cancel();
			}
			// The duration is fixed here; the arguments do not change it.
			timerObject_event = new CountDownTimer(180000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				// Fires only if no stage cancelled the timer first, so a stalled or failed stage
				// still leaves the screen.
				public void onFinish() {
					System.out.println("Timer finished and callled activity");
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					
					// Same rule as startNextActivity: a missing or false isFirstTime opens the
					// tour.
					if (!tourPreference.getBoolean("isFirstTime", false)) {
						Intent screenIntent = new Intent(activity, TourActivity.class);
						activity.startActivity(screenIntent);
						activity.finish();
					} else {
						Intent screenIntent = new Intent(activity, MainActivity.class);
						screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(screenIntent);
						activity.finish();
					}
				}
			}.start();
		} catch (Exception e) {
			// Errors while building or starting the timer are only printed, so the sync goes on
			// without a fallback.
			e.printStackTrace();
		}
	}
}
