/*
 * Builds a two-level expandable list of reactions from the Parse local datastore. onCreate queries
 * the active top-level reactions in reaction order and keeps the first object for each chemistry
 * string as a group header. getChildValues then starts one child query per header. Each callback
 * stores its deduplicated children in reactionsCollection, keyed by its header's chemistry string,
 * and the adapter is set once every header has reported back. Tapping a child, or a group with no
 * children, stores that reaction in the static Constants.selectedReactionObject before starting
 * ReactionsActivity.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dorrito.main.R;
import com.dorrito.main.adapters.CatalyticAdapter;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CatalyticReactionGuide extends BaseActivity {

    /**
     * Chemistry strings already taken as headers; entries line up index for index with
     * headerObjectWithoutDuplicate and back the duplicate check.
     */
    ArrayList<String> headerValues;

    /**
     * Scratch lists shared by the loop and the callbacks in getChildValues; each callback replaces
     * them with fresh lists before it fills them.
     */
    ArrayList<String> childValues;
    ImageButton backButton;
    ProgressBar pd_crg;
    CRGTextView emptyText;
    ArrayList<ParseObject> reaction;
    ArrayList<ParseObject> reactionTemp;
    /**
     * Every non-null top-level result in query order, duplicates included.
     */
    ArrayList<ParseObject> headerObject;
    /**
     * Group list handed to the adapter; the group positions in both click listeners index into it.
     */
    ArrayList<ParseObject> headerObjectWithoutDuplicate;
    /**
     * One entry per successful child query; only its size is used, as a count of finished queries.
     */
    ArrayList<ArrayList<ParseObject>> childObject;

    Context context;
    Activity activity;
    ExpandableListView expListView;
    /**
     * Maps a header's chemistry string to its deduplicated child reactions; the adapter and the
     * child-click listener both look children up by that key.
     */
    Map<String, ArrayList<ParseObject>> reactionsCollection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalyticreationguide);
        activity = this;
        // Used only to build Intents; the activity itself starts them.
        context = this.getApplicationContext();
        expListView = (ExpandableListView) findViewById(R.id.catalyst_list);
        backButton = (ImageButton) findViewById(R.id.image_leftarrow);
        pd_crg = (ProgressBar) findViewById(R.id.progressbar_crg);
        emptyText = (CRGTextView) findViewById(R.id.textView_noData);
        headerObject = new ArrayList<>();
        childObject = new ArrayList<>();
        headerObjectWithoutDuplicate = new ArrayList<>();
        reactionsCollection = new TreeMap<>();
        headerValues = new ArrayList<>();

        // Top-level reactions are those without a parent
        ParseQuery<ParseObject> reactionValQuery = ParseQuery.getQuery("Reactions");
        // Reads only objects already held in the local datastore, not the server.
        reactionValQuery.fromLocalDatastore();
        reactionValQuery.whereEqualTo(Constants.status, Constants.statusState);
        reactionValQuery.orderByAscending(Constants.reactionOrder);
        reactionValQuery.whereDoesNotExist(Constants.reaction_parent);
        reactionValQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> reactionsList, ParseException exp) {
                // Success means a null exception together with a non-null list; an empty list
                // falls through to the empty view below.
                if (exp == null && reactionsList != null) {
                    if (reactionsList.size() > 0) {
                        for (int i = 0; i < reactionsList.size(); i++) {
                            ParseObject object = reactionsList.get(i);
                            if (object != null) {
                                headerObject.add(object);
                            }
                        }

                        System.out.println("header values" + headerObject.toString());
                        // Keeps the first object for each chemistry string, so results ordered A,
                        // B, A give the headers A (the first one) and B; since results are sorted
                        // by reaction order, the kept object is the earliest of its group.
                        for (int i = 0; i < headerObject.size(); i++) {
                            if (!headerValues.contains(headerObject.get(i).getString(Constants.reaction_chemistry))) {
                                headerObjectWithoutDuplicate.add(headerObject.get(i));
                                headerValues.add(headerObject.get(i).getString(Constants.reaction_chemistry));
                            }
                        }
                        System.out.println("header value are" + headerValues.toString());
                        // Child queries start only when at least one header exists.
                        getChildValues();
                    } else {
                        pd_crg.setVisibility(View.GONE);
                        expListView.setEmptyView(emptyText);
                        // The adapter is given empty collections, so the list shows emptyText.
                        expListView.setAdapter(new CatalyticAdapter(activity, headerObjectWithoutDuplicate, reactionsCollection));
                    }
                } else {
                    System.out.println("exception is" + exp);
                    pd_crg.setVisibility(View.GONE);
                    expListView.setEmptyView(emptyText);
                    expListView.setAdapter(new CatalyticAdapter(activity, headerObjectWithoutDuplicate, reactionsCollection));
                }

            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int gPos = groupPosition;
                int cPos = childPosition;

                // The header's chemistry string is the same key that getChildValues used to store
                // this group's children.
                String parntOrg = headerObjectWithoutDuplicate.get(gPos).getString(Constants.reaction_chemistry);
                String childOrg = reactionsCollection.get(parntOrg).get(cPos).getString(Constants.reaction_chemistry);

                // The static field passes the chosen reaction to the next screen.
                Constants.selectedReactionObject = reactionsCollection.get(parntOrg).get(cPos);

                Intent intent = new Intent(context, ReactionsActivity.class);
                startActivity(intent);

                return false;
            }
        });
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                int gPos = groupPosition;
                System.out.println("child count: " + expListView.getExpandableListAdapter().getChildrenCount(gPos));
                String parntOrg = headerObjectWithoutDuplicate.get(gPos).getString(Constants.reaction_chemistry);
                // A group without children opens the reaction directly
                if (expListView.getExpandableListAdapter().getChildrenCount(gPos) == 0) {
                    Constants.selectedReactionObject = headerObjectWithoutDuplicate.get(gPos);
                    Intent intent = new Intent(context, ReactionsActivity.class);
                    startActivity(intent);
                }
                // Returning false lets the list still expand or collapse the group as usual.
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CatalyticReactionGuide.this.finish();
            }
        });

    }

    /**
     * Starts one background query per deduplicated header. Each successful result appends one
     * child list to childObject, and the adapter is built when the number of lists equals the
     * number of headers. A failed query hides the spinner and shows the empty text instead.
     */
    public void getChildValues() {
        // Each pass starts one query and returns at once; the callbacks run later, in any order,
        // on the main thread.
        for (int i = 0; i < headerObjectWithoutDuplicate.size(); i++) {

            System.out.println("entering in" + i);
            // Captured as final so each callback knows which header its results belong to, even
            // though the loop has moved on.
            final ParseObject header = headerObjectWithoutDuplicate.get(i);
            reaction = new ArrayList<>();
            reactionTemp = new ArrayList<>();
            childValues = new ArrayList<>();
            ParseQuery<ParseObject> reactionValQuery = ParseQuery.getQuery("Reactions");
            reactionValQuery.fromLocalDatastore();
            reactionValQuery.orderByAscending(Constants.reactionOrder);
            reactionValQuery.whereEqualTo(Constants.status, Constants.statusState);
            // Children are reactions whose parent pointer is this exact header object; headers
            // dropped as duplicates are never queried, so children pointing at them do not appear.
            reactionValQuery.whereEqualTo(Constants.reaction_parent, headerObjectWithoutDuplicate.get(i));
            reactionValQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> reactionsList, ParseException exp) {
                    if (exp == null && reactionsList != null) {

                        // Fresh lists in every callback, so each header gets its own list object
                        // in childObject and reactionsCollection even though the fields are
                        // shared.
                        reaction = new ArrayList<>();
                        reactionTemp = new ArrayList<>();
                        childValues = new ArrayList<>();

                        for (int j = 0; j < reactionsList.size(); j++) {
                            if (reactionsList != null) {
                                ParseObject reactionSingle = reactionsList.get(j);
                                reaction.add(reactionSingle);
                            }
                        }
                        // Same first-wins rule as for headers, applied to the children's chemistry
                        // strings.
                        for (int k = 0; k < reaction.size(); k++) {
                            if (!childValues.contains(reaction.get(k).getString(Constants.reaction_chemistry))) {
                                reactionTemp.add(reaction.get(k));
                                childValues.add(reaction.get(k).getString(Constants.reaction_chemistry));
                            }
                        }

                        // An empty child list is still added, so a header without children still
                        // counts toward completion.
                        childObject.add(reactionTemp);
                        // Keyed by this query's own header: the queries may finish in any order.
                        reactionsCollection.put(header.getString(Constants.reaction_chemistry), reactionTemp);

                        // Build the adapter once every header has its children
                        if (headerObjectWithoutDuplicate.size() == childObject.size()) {
                            System.out.println("reaction values" + childObject.toString());
                            pd_crg.setVisibility(View.GONE);
                            expListView.setAdapter(new CatalyticAdapter(activity, headerObjectWithoutDuplicate, reactionsCollection));
                        }

                    } else {
                        System.out.println("exp is" + exp);
                        pd_crg.setVisibility(View.GONE);
                        expListView.setEmptyView(emptyText);
                    }


                }
            });
        }

    }

}
