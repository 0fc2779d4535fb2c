/*
 * Shows the signed-in user's saved products and reactions, plus the server's active articles, as
 * three groups of an expandable list with a swipe menu on each child row. displayFavoritesValues
 * is the entry point: it reads Favourites from the local datastore, turns each product and
 * reaction whose status matches Constants.statusState into a string row, and pads empty groups
 * with one placeholder row. It then queries articles and builds a FavouriteAdapter over
 * favHeaderValues and favoriteMap. Group positions are 0 articles, 1 products and 2 reactions, and
 * the row lists stay index-aligned with productObject and reactionObject so that clicks and swipe
 * actions can map a child position back to its ParseObject. Deleting a favourite removes the
 * server row, unpins it locally and updates the shared Constants.favoriteObjectId before
 * reloading, while quoting calls a cloud function for a product.
 */
package com.dorrito.main.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrito.main.R;
import com.dorrito.main.activities.ArticleActivity;
import com.dorrito.main.activities.CustomChemistryActivity;
import com.dorrito.main.activities.ProductInfoActivity;
import com.dorrito.main.activities.SolutionsActivity;
import com.dorrito.main.adapters.FavouriteAdapter;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.SwipeDetector;
import com.dorrito.main.helper.Utilities;
import com.dorrito.main.swipemenu.helper.SwipeMenu;
import com.dorrito.main.swipemenu.helper.SwipeMenuExpandableCreator;
import com.dorrito.main.swipemenu.helper.SwipeMenuExpandableListView;
import com.dorrito.main.swipemenu.helper.SwipeMenuItem;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds list state across asynchronous Parse callbacks; each rebuild replaces the row lists and
 * the map wholesale and sets a new adapter rather than changing the current one.
 */
public class FavoriteFragment extends Fragment{
	View view;
	SwipeMenuExpandableListView favoriteListView;
	/**
	 * Product rows, each six strings: short name, catalog id, object id, name, the value later
	 * passed as casValue, and status; a placeholder row holds only Constants.productsEmptyText.
	 */
	ArrayList<ArrayList<String>> products;
	ArrayList<String> favHeaderValues;
	/**
	 * Reaction rows are catalyst id then object id; article rows are name then URL. Each list may
	 * instead hold a single placeholder row with one string.
	 */
	ArrayList<ArrayList<String>> reactions, articles;
	FavouriteAdapter favoriteAdapter;
	Context context;
	/**
	 * Parallel to products and reactions: entry i is the ParseObject behind row i, so delete and
	 * detail actions index them with the child position. Placeholder rows have no entry here.
	 */
	ArrayList<ParseObject> productObject, reactionObject;
	ArrayList<ParseFile> reactionsImages;
	/**
	 * Keyed by the header strings; the TreeMap sorts its keys as Articles, Products, Reactions,
	 * the same order as favHeaderValues.
	 */
	Map<String, ArrayList<ArrayList<String>>> favoriteMap ;
	SwipeDetector swipeDetector;
	/**
	 * True between onResume and onPause; delete callbacks check it before touching views or
	 * reloading.
	 */
	boolean isFront;
	Activity activity;
	/**
	 * Shown while the quote cloud call runs; callCloudCode dismisses it on either outcome.
	 */
	ProgressDialog pd;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view= inflater.inflate(R.layout.activity_favorites, container, false);
		// The application context feeds menu items, the adapter and intents, while activity is
		// kept for dialogs.
		context= getActivity().getApplicationContext();
		activity= getActivity();
		pd= new ProgressDialog(activity);
		favoriteListView=(SwipeMenuExpandableListView) view.findViewById(R.id.listView_favorite);
		progressBar =(ProgressBar) view.findViewById(R.id.progressabr_favorites);
		pg_favoriteDelete = (ProgressBar) view.findViewById(R.id.progressBar_favorite);
		favoriteListView.setmMenuStickTo(SwipeMenuExpandableListView.STICK_TO_RIGHT);

		RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.customLayout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent= new Intent(activity, CustomChemistryActivity.class);
				startActivity(intent);
			}
		});

		// Every child row gets the same two-button menu from createMenu1, so in the click listener
		// below index 0 is quote and index 1 is delete; createGroup adds no buttons to group rows.
		SwipeMenuExpandableCreator swipeMenuExpandableCreator =  new SwipeMenuExpandableCreator() {
			@Override
			public void createGroup(SwipeMenu menu) {

			}
			@Override
			public void createChild(SwipeMenu menu) {
				int menuType = menu.getViewType();
				switch (menuType) {
				case 0:
					System.out.println("case 0");
					break;
				case 1:
					System.out.println("case 1case");
					break;
				default:
					break;
				}

				System.out.println("menu"+menu.getViewType()+"");

				createMenu1(menu);
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(context);
				item1.setBackground(new ColorDrawable(Color.parseColor("#A7C942")));
				item1.setWidth(dp2px(90));
				item1.setTitle(Constants.quoteText);
				item1.setTitleColor(Color.parseColor("#ffffff"));
				item1.setTitleSize(15);
				menu.addMenuItem(item1);

				SwipeMenuItem item2 = new SwipeMenuItem(context);
				item2.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				item2.setWidth(dp2px(90));
				item2.setTitle(Constants.deleteText);
				item2.setTitleColor(Color.parseColor("#ffffff"));
				item2.setTitleSize(15);
				menu.addMenuItem(item2);
			}

			private void createMenu2(SwipeMenu menu) {

				SwipeMenuItem item2 = new SwipeMenuItem(
						context);
				item2.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				item2.setWidth(dp2px(90));
				item2.setTitle(Constants.deleteText);
				item2.setTitleColor(Color.parseColor("#ffffff"));
				item2.setTitleSize(15);
				menu.addMenuItem(item2);
			}
		};

		// Loading may finish at once (no user and offline) or later in a Parse callback; each
		// completed path ends by setting a new adapter on favoriteListView.
		displayFavoritesValues();

		favoriteListView.setMenuCreator(swipeMenuExpandableCreator);
		favoriteListView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
			@Override
			public boolean onMenuItemClick(final int groupPosition, final int childPostion, SwipeMenu menu, int index) {
				// index follows the order createMenu1 adds items: 0 quote, 1 delete. Quote acts
				// only on the Products group.
				switch (index) {
				case 0:
					if(groupPosition == 1){
						quotefavoriteProduct(childPostion);
					}
					break;

				case 1 :
					// The network is checked before the confirm dialog appears; offline, only the
					// offline message is shown.
					if(CheckNetworkAvailability.checkNow(context)){
						Utilities.showDialogYesNo(activity, Constants.favDeleteTitle, Constants.removeFavmsg,
								Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// The delete callbacks hide this bar again, and only while isFront
								// is true.
								pg_favoriteDelete.setVisibility(View.VISIBLE);
								// Group 1 maps to productObject and group 2 to reactionObject; the
								// child position is the index into that list.
								if (groupPosition == 1) {

									deleteProductFavorite(childPostion);

								}
								else if (groupPosition == 2) {
									deleteReactionFavorite(childPostion);
								}
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
						});
					}
					else{
						Utilities.showDialogYes(activity, Constants.noInternetText, Constants.offlineMsg, Constants.okText,listener);
					}
					break;
				}
				return false;
			}
		});
		favoriteListView.setItemsCanFocus(true);

		favoriteListView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0,
					View arg1, int groupPosition, int childPosition, long arg4) {
				System.out.println("entered in"+groupPosition);
				// Each branch first compares column 0 with its group's placeholder text, so
				// tapping the empty-group row does nothing. The group checks are mutually
				// exclusive, so at most one branch runs.
				if(groupPosition == 0 && !(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.articlesEmptyText))){
					Intent articleIntent= new Intent(getActivity(), ArticleActivity.class);
					articleIntent.putExtra("articleName",favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0));
					articleIntent.putExtra("articleUrl",favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(1));
					articleIntent.putExtra("type", "ArticleUrl");
					startActivity(articleIntent);
				}
				if(groupPosition == 2){
					if( !(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.reactionsEmptyText))){
						showReactionDetail(childPosition);
					}
				}

				else if(groupPosition == 1){
					if( !(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.productsEmptyText))){
						// Column 5 holds the status; a match opens product info, any other value
						// offers the deactivated-product dialog with column 3 (name) and column 4.
						if (favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(5).equals(Constants.statusState)) {
							// The shared list is cleared and given exactly one id, the product's
							// object id from column 2, before ProductInfoActivity starts.
							Constants.reactionIds.clear();
							Constants.reactionIds.add(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(2));
							Intent intent= new Intent(context, ProductInfoActivity.class);
							startActivity(intent);
						}
						else{
							showDeactivePopup(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(3), favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(4));
						}
					}
				}
				return false;
			}

		});

		return view;
	}	

	/**
	 * Hands the reaction at childPosition to SolutionsActivity through static Constants fields:
	 * the shared list is reset to that single object and parentObjectFavorite points at it.
	 * childPosition must index reactionObject, which has one entry per non-placeholder reaction
	 * row.
	 */
	public void showReactionDetail(int childPosition){
		Constants.reaction_solutionScreen.clear();
		Constants.reaction_solutionScreen.add(reactionObject.get(childPosition));
		Constants.parentObjectFavorite = reactionObject.get(childPosition);
		Intent intent= new Intent(context, SolutionsActivity.class);
		startActivity(intent);
	}

	/**
	 * Two-button info dialog: the listener paired with closeText just cancels, the one paired with
	 * contactText opens a mail chooser addressed to Constants.samplemailId. Example: productName
	 * "A" and casValue "B" give the subject "Discontinued A and B".
	 */
	public void showDeactivePopup(final String productName, final String casValue){
		Utilities.showDialogYesNo(activity,Constants.infoText, Constants.deactiveProduct, Constants.closeText, Constants.contactText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { Constants.samplemailId });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Discontinued "+productName+" and "+casValue);
					FavoriteFragment.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
			});
	}

	/**
	 * Requests a quote for the product row at position by reading the object id from column 2 of
	 * the Products group and passing it to callCloudCode with type Constants.quote. The progress
	 * dialog is shown first and dismissed in the cloud callback; offline, only the offline dialog
	 * appears.
	 */
	public void quotefavoriteProduct(final int position){
		if(CheckNetworkAvailability.checkNow(context)){
			pd.setTitle(null);
			pd.setMessage("Sending Mail...");
			pd.show();
			String pObjectId = favoriteMap.get(favHeaderValues.get(1)).get(position).get(2);
			callCloudCode(pObjectId, Constants.quote);

		}
		else{
			Utilities.showDialogYes(activity, Constants.noInternetText, Constants.offlineMsg, Constants.okText,listener);
		}
	}

	/**
	 * A signed-in user gets the local favourites; otherwise articles are fetched when online, and
	 * all three groups show placeholders when offline.
	 */
	public void displayFavoritesValues(){
		if(ParseUser.getCurrentUser()!=null){
			fetchFavourites();
		}
		else{
			if(CheckNetworkAvailability.checkNow(getActivity()))fetchArticles();
			else setEmptyViewInAdapter();
		}
	}

	/**
	 * Rebuilds all lists from the Favourites rows pinned in the local datastore for the current
	 * user, including the product and reaction pointers so their fields can be read in the
	 * callback.
	 */
	private void fetchFavourites() {

		try{
			reactions= new ArrayList<ArrayList<String>>();
			products= new ArrayList<ArrayList<String>>();
			reactionObject= new ArrayList<ParseObject>();
			productObject = new ArrayList<ParseObject>();
			favHeaderValues = new ArrayList<String>();
			reactions = new ArrayList<ArrayList<String>>();
			products = new ArrayList<ArrayList<String>>();
			reactionObject= new ArrayList<ParseObject>();
			productObject = new ArrayList<ParseObject>();
			favoriteMap = new TreeMap<String, ArrayList<ArrayList<String>>>();
			reactionsImages = new ArrayList<ParseFile>();
			articles = new ArrayList<ArrayList<String>>();

			favHeaderValues.add("Articles");
			favHeaderValues.add("Products");
			favHeaderValues.add("Reactions");

			ParseQuery<ParseObject> query = ParseQuery.getQuery("Favourites");
			query.fromLocalDatastore();
			query.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
			query.include(Constants.favProduct);
			query.include(Constants.favReaction);

			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> favouriteList, ParseException e) {
					try{
						// A null list or an error goes to the else branch further down.
						if (favouriteList != null && e == null) {

							System.out.println("favouriteList: "+ favouriteList.size());
							for (ParseObject favourite : favouriteList) {
								ParseObject product = favourite.getParseObject(Constants.favProduct);
								ParseObject reaction = favourite.getParseObject(Constants.favReaction);
								//check product status
								if (product != null && product.getString(Constants.status).equalsIgnoreCase(Constants.statusState)) {
									productObject.add(product);

									System.out.println("post avlues is"+product.getString(Constants.productbtnShortname));
									ArrayList<String> productItem = new ArrayList<String>();
									// The add order fixes the column indexes that the click
									// handlers and quotefavoriteProduct read.
									productItem.add(product.getString(Constants.productbtnShortname));
									productItem.add(product.getString(Constants.productCatalogId));
									productItem.add(product.getObjectId());
									productItem.add(product.getString(Constants.productName));
									productItem.add(product.getString(Constants.productcashNo));
									productItem.add(product.getString(Constants.status));
									products.add(productItem);
									// Constants.favoriteObjectId gains each id at most once;
									// products are also cached in Constants.productObject by id,
									// while reaction ids below are only listed.
									if(!Constants.favoriteObjectId.contains(product.getObjectId())){
										Constants.favoriteObjectId.add(product.getObjectId());
										Constants.productObject.put(product.getObjectId(), product);
									}

									System.out.println("initila in favor frga"+Constants.favoriteObjectId);
								}
								//check reactions status
								if (reaction != null && reaction.getString(Constants.status).equalsIgnoreCase(Constants.statusState)) {
									// reactionObject, reactions and reactionsImages are appended
									// together, so index i refers to the same reaction in all
									// three.
									reactionObject.add(reaction);
									ArrayList<String> reactionItem= new ArrayList<String>();
									reactionItem.add(reaction.getString(Constants.reactionCatalystsId));
									reactionItem.add(reaction.getObjectId());
									reactions.add(reactionItem);
									reactionsImages.add(reaction.getParseFile(Constants.reactionImage_phone));
									System.out.println("reaction values is"+reaction.getObjectId());
									if(!Constants.favoriteObjectId.contains(reaction.getObjectId())){
										Constants.favoriteObjectId.add(reaction.getObjectId());
									}

								}
							}
							System.out.println("reaction images in favorite"+reactionsImages.toString());

							// Placeholders go in before the articles query so that empty Products
							// or Reactions groups still show a row.
							setEmptyValuesForfavourites();
							// Online, articles come from the server: only status Active, newest
							// updatedAt first.
							if(CheckNetworkAvailability.checkNow(getActivity())){
								ParseQuery<ParseObject> query = ParseQuery.getQuery("Articles");
								query.orderByDescending("updatedAt");
								query.whereEqualTo("status", "Active");
								query.findInBackground(new FindCallback<ParseObject>() {

									@Override
									public void done(List<ParseObject> articleObjects, ParseException e) {
										progressBar.setVisibility(View.GONE);
										// Zero articles or an error falls to the else branch,
										// which puts the articles placeholder.
										if (e == null && articleObjects != null && articleObjects.size() > 0) {
									
										//add articles
										articles = new ArrayList<ArrayList<String>>();
										for (ParseObject object : articleObjects) {
											ArrayList<String> article = new ArrayList<String>();
											article.add(object.getString("articleName"));
											article.add(object.getString("articleUrl"));
											articles.add(article);
										}
										favoriteMap.put(favHeaderValues.get(0), articles);
										favoriteMap.put(favHeaderValues.get(1), products);
										favoriteMap.put(favHeaderValues.get(2), reactions);
										System.out.println("favorite map"+favoriteMap.toString());
										// reactionObject is passed alongside the map so the
										// adapter receives the reaction objects in row order.
										favoriteAdapter= new FavouriteAdapter(context, favHeaderValues, favoriteMap, reactionObject);
										favoriteListView.setAdapter(favoriteAdapter);
										}
										else{
												setEmptyValuesForArticles();
												favoriteMap.put(favHeaderValues.get(0), articles);
												favoriteMap.put(favHeaderValues.get(1), products);
												favoriteMap.put(favHeaderValues.get(2), reactions);
												System.out.println("favorite map"+favoriteMap.toString());
												favoriteAdapter= new FavouriteAdapter(context, favHeaderValues, favoriteMap, reactionObject);
												favoriteListView.setAdapter(favoriteAdapter);
										}
									}
								});
							}
							else{
								// Offline, the articles group gets only its placeholder, and the
								// favourites just read locally are shown with it.
								progressBar.setVisibility(View.GONE);
								setEmptyValuesForArticles();
								favoriteMap.put(favHeaderValues.get(0), articles);
								favoriteMap.put(favHeaderValues.get(1), products);
								favoriteMap.put(favHeaderValues.get(2), reactions);
								System.out.println("favorite map"+favoriteMap.toString());
								favoriteAdapter= new FavouriteAdapter(context, favHeaderValues, favoriteMap, reactionObject);
								favoriteListView.setAdapter(favoriteAdapter);

							}
						} 
						else {
							progressBar.setVisibility(View.GONE);
							setEmptyValuesForfavourites();
							if(!CheckNetworkAvailability.checkNow(getActivity())){
								favoriteMap.put(favHeaderValues.get(0), articles);
								favoriteMap.put(favHeaderValues.get(1), products);
								favoriteMap.put(favHeaderValues.get(2), reactions);
								System.out.println("favorite map"+favoriteMap.toString());
								favoriteAdapter= new FavouriteAdapter(context, favHeaderValues, favoriteMap, reactionObject);
								favoriteListView.setAdapter(favoriteAdapter);
							}
							else {
								// online the articles still come, with placeholders for the rest
								fetchArticles();
							}
							System.out.println("exception in favorite"+e.getMessage());
						}
					}catch(Exception exception){}
				}
			});
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
	}

	/**
	 * Shows all three groups as placeholders only: fresh row lists and map, then one placeholder
	 * row each. reactionObject is not reset here, so it keeps whatever the last favourites load
	 * left.
	 */
	private void setEmptyViewInAdapter(){
		progressBar.setVisibility(View.GONE);
		reactions= new ArrayList<ArrayList<String>>();
		products= new ArrayList<ArrayList<String>>();
		articles= new ArrayList<ArrayList<String>>();
		favHeaderValues = new ArrayList<String>();
		favoriteMap = new TreeMap<String, ArrayList<ArrayList<String>>>();

		favHeaderValues.add("Articles");
		favHeaderValues.add("Products");
		favHeaderValues.add("Reactions");

		setEmptyValuesForfavourites();
		setEmptyValuesForArticles();
		favoriteMap.put(favHeaderValues.get(0), articles);
		favoriteMap.put(favHeaderValues.get(1), products);
		favoriteMap.put(favHeaderValues.get(2), reactions);
		favoriteAdapter= new FavouriteAdapter(context, favHeaderValues, favoriteMap, reactionObject);
		favoriteListView.setAdapter(favoriteAdapter);

	}

	/**
	 * Loads active articles newest first from the server and shows them with placeholder Products
	 * and Reactions groups; used when no user is signed in, or when the local favourites query
	 * fails while online. Zero results or an error fall back to setEmptyViewInAdapter.
	 */
	private void fetchArticles() {

		progressBar.setVisibility(View.VISIBLE);
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Articles");
		query.orderByDescending("updatedAt");
		query.whereEqualTo("status", "Active");
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> articleObjects, ParseException exception) {
				progressBar.setVisibility(View.GONE);
				if (exception == null) {
					if(articleObjects!=null && articleObjects.size()>0){
						// Fresh lists replace any favourites rows, so only articles carry real
						// data after this path.
						reactions= new ArrayList<ArrayList<String>>();
						products= new ArrayList<ArrayList<String>>();
						articles= new ArrayList<ArrayList<String>>();
						favHeaderValues = new ArrayList<String>();
						favoriteMap = new TreeMap<String, ArrayList<ArrayList<String>>>();

						//add articles
						for (ParseObject object : articleObjects) {
							ArrayList<String> article = new ArrayList<String>();
							article.add(object.getString("articleName"));
							article.add(object.getString("articleUrl"));
							articles.add(article);
						}

						favHeaderValues.add("Articles");
						favHeaderValues.add("Products");
						favHeaderValues.add("Reactions");
						setEmptyValuesForfavourites();
						favoriteMap.put(favHeaderValues.get(0), articles);
						favoriteMap.put(favHeaderValues.get(1), products);
						favoriteMap.put(favHeaderValues.get(2), reactions);
						favoriteAdapter= new FavouriteAdapter(context, favHeaderValues, favoriteMap, reactionObject);
						favoriteListView.setAdapter(favoriteAdapter);
					}
					else{
						progressBar.setVisibility(View.GONE);
						setEmptyViewInAdapter();
					}
				} 
				else {
					progressBar.setVisibility(View.GONE);
					setEmptyViewInAdapter();
				}
			}

		});

	}
	/**
	 * Adds one placeholder row to reactions and to products only when that list is empty, so a
	 * second call adds nothing. The lists must exist, and this must run before they go into
	 * favoriteMap.
	 */
	public void setEmptyValuesForfavourites() {

		if (reactions.size() == 0) {
			ArrayList<String> text = new ArrayList<String>();
			text.add(Constants.reactionsEmptyText);
			reactions.add(text);
		}
		if (products.size() == 0) {
			ArrayList<String> text = new ArrayList<String>();
			text.add(Constants.productsEmptyText);
			products.add(text);
		}
	}
	/**
	 * Same rule for articles: a placeholder is added only to an empty list.
	 */
	private void setEmptyValuesForArticles(){
		if (articles.size() == 0) {
			ArrayList<String> text = new ArrayList<String>();
			text.add(Constants.articlesEmptyText);
			articles.add(text);
		}

	}

	/**
	 * Converts density-independent pixels to pixels with the current display metrics, truncating
	 * toward zero; at density 2.0, dp2px(90) returns 180, the width of each swipe button.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onResume() {

		try{
			super.onResume();
			System.out.println("resume called");
			isFront = true;
		}catch(Exception exception){}

	}
	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	/**
	 * Deletes the Favourites row linking the current user to the reaction at position in
	 * reactionObject. A server query finds the first matching row and deleteEventually removes it.
	 * Only after that succeeds is the row unpinned, because fetchFavourites reads from the local
	 * datastore; then the id leaves Constants.favoriteObjectId and, if the fragment is in front,
	 * the list reloads.
	 */
	public void deleteReactionFavorite(int position) {
		try{
			final ParseObject reaction = reactionObject.get(position);
			ParseQuery<ParseObject> pQuery = ParseQuery.getQuery("Favourites");
			pQuery.whereEqualTo(Constants.favReaction, reaction);
			pQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
			pQuery.getFirstInBackground(new GetCallback<ParseObject>()
			{
				public void done(final ParseObject object, ParseException e) {
					if (object != null) {
						Log.i("Object found", "Object not null");
						object.deleteEventually(new DeleteCallback() {
							@Override
							public void done(ParseException arg0) {
								if(arg0 == null){
									object.unpinInBackground(new DeleteCallback() {
									@Override
									public void done(ParseException e) {
									// Runs whatever the unpin outcome, since e is not inspected.
									if(Constants.favoriteObjectId.contains(reaction.getObjectId())){
										Constants.favoriteObjectId.remove(reaction.getObjectId());
									}
									System.out.println("size before delete"+Constants.favoriteObjectId.size());
									// Views are touched only while the fragment is in front;
									// otherwise the bar is left as is and no reload happens.
									if(isFront){
										pg_favoriteDelete.setVisibility(View.GONE);
									displayFavoritesValues();
									}
									}
									});
								}
								else{
									System.out.println("delete not accomplished");
									if(isFront){
										pg_favoriteDelete.setVisibility(View.GONE);
										// A failed delete shows the generic Constants.parseError
										// text.
										Utilities.showDialogYes(Utilities.getDialogContext(getActivity()), "Error",Constants.parseError, "OK", listener);
									}
								}
							}
						});
					} 
					else {
						// No matching Favourites row, or a query error, reports the same generic
						// error.
						if(isFront){
							pg_favoriteDelete.setVisibility(View.GONE);
							Utilities.showDialogYes(Utilities.getDialogContext(getActivity()), "Error",Constants.parseError, "OK", listener);
						}
					}
				}
			});
		}catch(Exception exception){
			exception.printStackTrace();
		}


	}

	/**
	 * Same flow as deleteReactionFavorite, but the row is matched on the product pointer and
	 * removed with deleteInBackground; a failed delete shows the exception's own message instead
	 * of Constants.parseError.
	 */
	public void deleteProductFavorite(int position) {
		{
			try{
				final ParseObject product = productObject.get(position);
				ParseQuery<ParseObject> pQuery = ParseQuery.getQuery("Favourites");
				pQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
				pQuery.whereEqualTo(Constants.favProduct, product);
				pQuery.getFirstInBackground(new GetCallback<ParseObject>()
				{
					public void done(final ParseObject object , ParseException e)
					{
						if(object != null){
							Log.i("Object found", "Object not null");
							object.deleteInBackground(new DeleteCallback() {
								@Override
								public void done(ParseException arg0) {
									if(arg0 == null){
										object.unpinInBackground(new DeleteCallback() {

											@Override
											public void done(ParseException e) {
												if(Constants.favoriteObjectId.contains(product.getObjectId())){
													Constants.favoriteObjectId.remove(product.getObjectId());
												}
												if(isFront){
													pg_favoriteDelete.setVisibility(View.GONE);
												displayFavoritesValues();
												}
											}
										});
									}
									else{
										System.out.println("delete not accomplished");
										if(isFront){
											pg_favoriteDelete.setVisibility(View.GONE);
											Utilities.showDialogYes(Utilities.getDialogContext(getActivity()), "Error",arg0.getMessage(),"OK",listener);
										}
									}
								}
							});

						}
						else{
							if(isFront){
								pg_favoriteDelete.setVisibility(View.GONE);
								Utilities.showDialogYes(Utilities.getDialogContext(getActivity()), "Error",Constants.parseError,"OK",listener);
							}
						}
					}
				});
			}catch(Exception exception){
				exception.printStackTrace();
			}

		}
	}

	/**
	 * Shared by every one-button dialog here; it only dismisses.
	 */
	DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	/**
	 * Calls the cloud function named by Constants.customMailmethod with two string parameters, the
	 * product id and the history type. The callback first dismisses pd, then shows the success
	 * text or the generic error.
	 */
	public void callCloudCode(final String productObjectId,final String typeName){
		try{

			Map<String, String> params = new HashMap<String, String>();
			params.put(Constants.productId, productObjectId);
			params.put(Constants.historyType, typeName);
			ParseCloud.callFunctionInBackground(Constants.customMailmethod, params, new FunctionCallback<Object>() {
				public void done(Object result, ParseException e) {
					pd.dismiss();
					if (e == null) {
						Utilities.showDialogYes(activity, null, Constants.quoteSuccessText, Constants.okText,listener);
					}
					else{
						Utilities.showDialogYes(activity, "Error",Constants.parseError, Constants.okText,listener);
					} 
				}
			});
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}

	/**
	 * Declared last but assigned in onCreateView: the load callbacks hide progressBar, and
	 * pg_favoriteDelete shows while a delete runs.
	 */
	ProgressBar progressBar, pg_favoriteDelete;
};
