/*
 * Shows the reaction held in Constants.reactionDetail together with its active children from the
 * local datastore, one row per distinct pressure value. The query callback puts the parent first
 * and records each reaction's pressure in a parallel list. It builds the distinct pressures in
 * first-seen order and maps each pressure to its reactions. Both go to ReactionDetailAdapter. A
 * tap copies that row's whole group into Constants.reaction_solutionScreen before
 * SolutionsActivity opens. Without Constants.reactionDetail no query runs and the list stays
 * empty.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorrito.main.R;
import com.dorrito.main.adapters.ReactionDetailAdapter;
import com.dorrito.main.helper.Constants;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReactionsDetailActivity extends BaseActivity {
	Context context;
	Activity activity;
	ListView reactiondetailList;
	ImageButton backButton, homeButton;
	/**
	 * reactionPressure is parallel to reactionValues (index i holds the pressure of reactionValues
	 * i); reactionPressureWithoutDuplicates fixes the row order and is what click positions index.
	 */
	ArrayList<String> reactionPressure, reactionPressureWithoutDuplicates;
	/**
	 * A TreeMap keeps its keys sorted, but rows follow reactionPressureWithoutDuplicates; the map
	 * is only used to look up the group for a pressure.
	 */
	Map<String, ArrayList<ParseObject>> reactionPressureCollections;
	ArrayList<ParseObject> reactionValues;
	ProgressBar pgBar_reactionDetail;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reactiondetail);

		context = getApplicationContext();
		activity = this;

		backButton = (ImageButton) findViewById(R.id.image_leftarrow);
		homeButton = (ImageButton) findViewById(R.id.image_home);
		reactiondetailList = (ListView) findViewById(R.id.listView_reactiondetail);

		pgBar_reactionDetail = (ProgressBar) findViewById(R.id.progressbar_reactionDetail);

		reactionPressure = new ArrayList<String>();
		reactionPressureCollections = new TreeMap<String, ArrayList<ParseObject>>();
		reactionPressureWithoutDuplicates = new ArrayList<String>();
		reactionValues = new ArrayList<ParseObject>();

		if (Constants.reactionDetail != null) {
			try {
				ParseQuery<ParseObject> reactionValQuery = ParseQuery
						.getQuery("Reactions");
				reactionValQuery.fromLocalDatastore();
				reactionValQuery.orderByAscending("createdAt");
				reactionValQuery.whereEqualTo(Constants.status,
						Constants.statusState);

				reactionValQuery.whereEqualTo(Constants.reaction_parent,
						Constants.reactionDetail);

				reactionValQuery
						.findInBackground(new FindCallback<ParseObject>() {

							@Override
							public void done(List<ParseObject> reactionList,
									ParseException exp) {

								// Without active children the parent is shown alone; a failed query
								// only hides the progress bar.
								if (exp == null && reactionList != null) {
									
									// Children are added first and the parent is then inserted at
									// index 0, so the parent's pressure becomes the first row.
									// Example: parent "High", children "Low" then "High" give
									// pressures [High, Low, High], rows [High, Low], High mapped
									// to [parent, second child] and Low to [first child].
									reactionValues.addAll(reactionList);
									reactionValues.add(0,
											Constants.reactionDetail);
									// parent object added at the front

									// COLLECT THE PRESSURE VALUES; a reaction without one is
									// grouped under an empty text
									for (int i = 0; i < reactionValues.size(); i++) {
										String pressure = reactionValues.get(i)
												.getString(Constants.reactionPressure);
										reactionPressure.add(pressure == null ? "" : pressure);
									}
									// REMOVES THE DUPLICATE VALUES
									for (int j = 0; j < reactionPressure.size(); j++) {
										// Duplicate removal and the grouping below both compare
										// the exact text, so each reaction is in one row only;
										// pressures "High" and "high" give two rows.
										if (!reactionPressureWithoutDuplicates
												.contains(reactionPressure
														.get(j)))
											reactionPressureWithoutDuplicates
													.add(reactionPressure
															.get(j));
									}
									// GROUP THE REACTIONS BY PRESSURE
									for (int i = 0; i < reactionPressureWithoutDuplicates
											.size(); i++) {
										// Each group is rebuilt by scanning all reactions, so
										// members keep the reactionValues order, with the parent
										// first in its own group.
										ArrayList<ParseObject> singleReaction = new ArrayList<ParseObject>();
										for (int j = 0; j < reactionValues
												.size(); j++) {
											if (reactionPressureWithoutDuplicates
													.get(i)
													.equals(
															reactionPressure
																	.get(j))) {
												singleReaction
														.add(reactionValues
																.get(j));
											}
										}
										// Keys come from the de-duplicated list, so each put adds
										// a new entry and none overwrites another.
										reactionPressureCollections
												.put(reactionPressureWithoutDuplicates
														.get(i),
														singleReaction);
									}
									pgBar_reactionDetail
											.setVisibility(View.GONE);
									reactiondetailList
											.setAdapter(new ReactionDetailAdapter(
													context,
													activity,
													reactionPressureWithoutDuplicates,
													reactionPressureCollections));
								} else {
									// No adapter is set on failure, so the list has no rows and
									// the click listener cannot fire.
									pgBar_reactionDetail.setVisibility(View.GONE);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		reactiondetailList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// SOLUTION SCREEN
							Constants.reaction_solutionScreen.clear();
							// Every reaction sharing the tapped row's pressure goes to the
							// solution screen, not only one; the clear drops whatever a previous
							// screen stored there.
							Constants.reaction_solutionScreen
									.addAll(reactionPressureCollections
											.get(reactionPressureWithoutDuplicates
													.get(position)));


						Intent intent = new Intent(context,
								SolutionsActivity.class);
						startActivity(intent);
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
				// finish() then also closes this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

	}

}
