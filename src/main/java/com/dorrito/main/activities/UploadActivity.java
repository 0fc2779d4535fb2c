/*
 * On a button tap, fetches up to 500 rows of the Parse Reactions class whose status field matches
 * a fixed value, then on a worker thread replaces image files on each row with PNGs bundled in the
 * app's assets. Which images are replaced depends on which file fields a row already holds:
 * category plus both reaction sizes, category only, or both reaction sizes only; rows with neither
 * field are skipped. Each new file is uploaded before it is put on the row, and the row is saved
 * once after its puts. A progress dialog covers the whole run, and any failed row leads to an
 * error dialog at the end.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorrito.main.R;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UploadActivity extends Activity {
	/**
	 * Shared between the click handler, which shows it, and the worker thread, which dismisses it.
	 */
	ProgressDialog progressDialogBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		progressDialogBox = new ProgressDialog(Utilities.getDialogContext(this));
		progressDialogBox.setCancelable(false);
		progressDialogBox.setCanceledOnTouchOutside(false);

		Button button = (Button) findViewById(R.id.btn_upload);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialogBox.show();
				ParseQuery<ParseObject> reactionValQuery = ParseQuery
						.getQuery("Reactions");
				// Matching rows beyond the first 500 are not reached in one tap.
				reactionValQuery.setLimit(500);
				reactionValQuery.whereEqualTo(Constants.status,
						Constants.statusState);
				reactionValQuery
						.findInBackground(new FindCallback<ParseObject>() {
							@Override
							public void done(final List<ParseObject> reactionsList,
									final ParseException exp) {
								// Each save below waits for the server, so the rows are worked off the UI
								// thread. The dialog shown for the tap stays up until the last row is done.
								new Thread(new Runnable() {
								@Override
								public void run() {
								// Set by any row's catch block; the loop still goes on to the next
								// row, so one bad row does not stop the rest.
								boolean failed = false;
								Log.d("Upload", "Reaction size"
										+ (reactionsList != null ? reactionsList.size() : 0));
								// On a query error or a null list nothing is uploaded, but the
								// dialog is still dismissed below.
								if (exp == null && reactionsList != null) {
									for (int i = 0; i < reactionsList.size(); i++) {
										ParseObject reactionObject = reactionsList
												.get(i);
										Log.d("Upload",
												"Reaction Object RXN"
														+ reactionObject
																.getInt("RXN"));

										// Worked case: a row with RXN 12 reads the category PNG
										// named after its chemistry value plus
										// 12_Android_Mobile.png and 12_Android_Tablet.png, and all
										// three uploads are named 12-file.
										if (reactionObject
												.getParseFile("categoryImage") != null
												&& reactionObject
														.getParseFile("reactionImageMediumSmall") != null) {

											byte[] categoryData = getAssetsImage("CategoryImages/"
													+ reactionObject
															.getString("chemistry")
													+ ".png");
											final ParseFile categoryImage = new ParseFile(
													reactionObject.getInt("RXN")
															+ "-file",
													categoryData);
											try {
												// save() blocks until the upload ends, so the row is
												// only given a file that already exists on the
												// server.
												categoryImage.save();
												reactionObject.put(
														"categoryImage",
														categoryImage);

												byte[] mobileData = getAssetsImage("ReactionImages/Android Mobile/"
														+ reactionObject
																.getInt("RXN")
														+ "_Android_Mobile.png");
												final ParseFile mobileFile = new ParseFile(
														reactionObject.getInt("RXN")
																+ "-file",
														mobileData);
												mobileFile.save();
												reactionObject
														.put("reactionImageMediumSmall",
																mobileFile);

												byte[] tabletData = getAssetsImage("ReactionImages/Android Tablet/"
														+ reactionObject
																.getInt("RXN")
														+ "_Android_Tablet.png");
												final ParseFile tabletFile = new ParseFile(
														reactionObject.getInt("RXN")
																+ "-file",
														tabletData);
												tabletFile.save();
												reactionObject
														.put("reactionImageLargeMedium",
																tabletFile);
												
												// The row is saved once, after all three puts; a
												// throw before this point leaves the row unsaved.
												reactionObject.save();

											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} else if (reactionObject
												.getParseFile("categoryImage") != null) {
											Log.d("Upload",
													"Reaction name "
															+ reactionObject
																	.getString("chemistry")
															+ "and "
															+ reactionObject
																	.getInt("RXN"));

											byte[] data = getAssetsImage("CategoryImages/"
													+ reactionObject
															.getString("chemistry")
													+ ".png");
											// Unlike the first branch, this upload is named after
											// the chemistry value rather than RXN.
											final ParseFile categoryImage = new ParseFile(
													reactionObject
															.getString("chemistry")
															+ "-file",
													data);
											try {
												categoryImage.save();
												reactionObject.put(
														"categoryImage",
														categoryImage);
												reactionObject.save();

											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										} else if (reactionObject
												.getParseFile("reactionImageMediumSmall") != null) {

											byte[] mobileData = getAssetsImage("ReactionImages/Android Mobile/"
													+ reactionObject
															.getInt("RXN")
													+ "_Android_Mobile.png");
											final ParseFile mobileFile = new ParseFile(
													reactionObject.getInt("RXN")
															+ "-file",
													mobileData);
											try {
												mobileFile.save();
												reactionObject
														.put("reactionImageMediumSmall",
																mobileFile);

												byte[] tabletData = getAssetsImage("ReactionImages/Android Tablet/"
														+ reactionObject
																.getInt("RXN")
														+ "_Android_Tablet.png");
												final ParseFile tabletFile = new ParseFile(
														reactionObject.getInt("RXN")
																+ "-file",
														tabletData);
												tabletFile.save();
												reactionObject
														.put("reactionImageLargeMedium",
																tabletFile);
												
												reactionObject.save();

											} catch (Exception e) {
												e.printStackTrace();
												failed = true;
											}

										}
									}

								} else {
									Log.d("Error", "There is no data");
								}
								// Runs once per tap whatever happened in the loop, before any
								// error is reported.
								progressDialogBox.dismiss();
								// A row that could not be saved keeps its old images; the user is told.
								if (failed) {
									// Dialogs must be built on the UI thread, so the error is
									// posted there from the worker.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Utilities.showDialogYes(Utilities.getDialogContext(UploadActivity.this), "Error", Constants.parseError, "OK", null);
										}
									});
								}
								}
								}).start();
							}
						});
			}
		});
	}

	/**
	 * Reads an asset into a byte array sized from the stream's available() count; if opening or
	 * reading throws an IOException, it is logged and null is returned instead of being thrown.
	 */
	private byte[] getAssetsImage(String imageName) {
		byte[] fileBytes=null;
        try {
                InputStream is = getAssets().open(imageName);
                 fileBytes = new byte[is.available()];
                is.read(fileBytes);
                is.close();
        } catch (IOException e1) {
                e1.printStackTrace();
        }
        return fileBytes;
}
}
