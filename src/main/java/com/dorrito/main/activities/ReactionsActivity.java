/*
 * Lists the active reactions, read from the local datastore, that share the chemistry value of
 * Constants.selectedReactionObject, oldest first. A tap on a row runs a second local query for
 * active reactions whose parent is the tapped one. If any exist, the tapped reaction goes into
 * Constants.reactionDetail and ReactionsDetailActivity opens. Otherwise it goes alone into
 * Constants.reaction_solutionScreen and SolutionsActivity opens. Data reaches the next screen only
 * through these static Constants fields, so each is set before startActivity.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorrito.main.R;
import com.dorrito.main.adapters.ReactionsAdapter;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.navdrawer.SimpleSideDrawer;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ReactionsActivity extends BaseActivity {
	Context context;
	Activity activity;
	ListView reactionsListview;
	CRGTextView emptyText;
	ImageButton backButton, homeButton;
	LinearLayout leftsideView, rightsideView;
	SimpleSideDrawer slide_me;
	/**
	 * Backs the adapter and is indexed by the clicked row position, so row n is always element n
	 * of this list; it is filled once, in the query callback.
	 */
	ArrayList<ParseObject> reactionObject;
	ProgressBar pd_reaction;
	ParseObject object;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reactions);

		context = getApplicationContext();
		activity = this;

		backButton = (ImageButton) findViewById(R.id.image_leftarrow);
		homeButton = (ImageButton) findViewById(R.id.image_home);

		reactionsListview = (ListView) findViewById(R.id.listView_reactionsList);
		emptyText = (CRGTextView) findViewById(R.id.textView_noData);
		pd_reaction = (ProgressBar) findViewById(R.id.progressbar_reaction);

		reactionObject = new ArrayList<ParseObject>();

		// With no selected reaction no query runs and no adapter is set, so the list has no rows
		// and the click listener below never fires.
		if (Constants.selectedReactionObject != null) {
			System.out.println("entering reaction screen"
					+ Constants.selectedReactionObject
							.getString(Constants.reaction_chemistry));
			try {
				ParseQuery<ParseObject> reactionValQuery = ParseQuery
						.getQuery("Reactions");
				reactionValQuery.fromLocalDatastore();
				reactionValQuery.orderByAscending("createdAt");
				reactionValQuery.whereEqualTo(Constants.status,
						Constants.statusState);
				// Matches on the selected reaction's chemistry text, so the selected reaction
				// itself is among the results whenever its own status matches.
				reactionValQuery.whereEqualTo(Constants.reaction_chemistry,
						Constants.selectedReactionObject
								.getString(Constants.reaction_chemistry));

				reactionValQuery.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> reactionsList,
							ParseException exp) {
						// Both branches hide the progress bar and set the adapter; on a failed
						// query reactionObject is still empty, so the empty view is what the user
						// sees.
						if (exp == null && reactionsList != null) {
							reactionObject.addAll(reactionsList);
							pd_reaction.setVisibility(View.GONE);
							// The empty view is attached before the adapter so that a zero-row
							// result, for example no active reaction of that chemistry, shows
							// emptyText instead of a blank list.
							reactionsListview.setEmptyView(emptyText);
							reactionsListview
									.setAdapter(new ReactionsAdapter(context,
											activity, reactionObject));

						} else {
							pd_reaction.setVisibility(View.GONE);
							reactionsListview.setEmptyView(emptyText);
							reactionsListview
									.setAdapter(new ReactionsAdapter(context,
											activity, reactionObject));
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		reactionsListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						// Rows exist only once the adapter wraps reactionObject, so position is
						// always a valid index here.
						System.out.println("object id: "
								+ reactionObject.get(position).getObjectId());
						ParseQuery<ParseObject> reactionValQuery = ParseQuery
								.getQuery("Reactions");
						reactionValQuery.fromLocalDatastore();
						// Children are found by comparing their parent field with the tapped
						// object, so only direct children count, not deeper descendants.
						reactionValQuery.whereEqualTo(
								Constants.reaction_parent,
								reactionObject.get(position));
						reactionValQuery.whereEqualTo(Constants.status,
								Constants.statusState);

						reactionValQuery
								.findInBackground(new FindCallback<ParseObject>() {

									@Override
									public void done(
											List<ParseObject> subReactionList,
											ParseException exp) {

										if (exp == null
												&& subReactionList != null) {
											System.out.println("size of sub list"
													+ subReactionList.size());
											// ReactionsDetailActivity reads
											// Constants.reactionDetail in its own onCreate to
											// query the children again, so the field must be set
											// before startActivity.
											if (subReactionList.size() > 0) {
												// Child reactions exist, show the detail screen
												Constants.reactionDetail = reactionObject
														.get(position);

												Constants.parentObjectFavorite = reactionObject.get(position);
												Intent intent = new Intent(
														context,
														ReactionsDetailActivity.class);
												startActivity(intent);
											} else {
												// SOLUTION SCREEN
												Constants.reaction_solutionScreen
														.clear();
												// After the clear the list holds exactly one
												// reaction, the tapped one, whatever earlier screens
												// left in it.
												Constants.reaction_solutionScreen
														.add(reactionObject
																.get(position));

												Constants.parentObjectFavorite = reactionObject.get(position);
												Intent intent = new Intent(
														context,
														SolutionsActivity.class);
												startActivity(intent);
											}
										} else {
											// SOLUTION SCREEN
											Constants.reaction_solutionScreen
													.clear();
											// A failed child query is handled like a reaction
											// without children: the tapped reaction alone opens
											// the solution screen.
											Constants.reaction_solutionScreen
													.add(reactionObject
															.get(position));
											Constants.parentObjectFavorite = reactionObject.get(position);
											Intent intent = new Intent(
													context,
													SolutionsActivity.class);
											startActivity(intent);
										}
									}
								});
					}

				});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}

		});

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MainActivity.class);
				// CLEAR_TOP removes every activity above an existing MainActivity in the task;
				// finish() then also closes this screen in case it was not among them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		// Back behaves like the on-screen back button and simply closes this screen.
		finish();
	}

}
