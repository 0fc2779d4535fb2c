/*
 * Shows product types from the Parse local datastore in a grid, with featured types first, lets
 * the user search them and opens a screen chosen by each type's display type.
 * displayProductsServices fills two pairs of parallel lists: productsValues with productsImages
 * hold every type, and productsValuestemp with productImagesTemp hold what the grid shows.
 * doSearch and productSearch rebuild only the shown pair, and clearing the search text copies the
 * full pair back. Each row is six strings in a fixed order: name, image URL or "", objectId,
 * display type, featured URL and the updatedAt text. Horizontal flings on the container open side
 * drawers or send the user to login or profile screens.
 */
package com.dorrito.main.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrito.main.R;
import com.dorrito.main.adapters.ProductsAdapter;
import com.dorrito.main.fragments.FavoriteFragment;
import com.dorrito.main.fragments.ProfileFragment;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGEditText;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.navdrawer.SimpleSideDrawer;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ProductsServicesActivity extends BaseActivity {

	GridView productsList;
	/**
	 * Every product type row as loaded at start; search never changes it, so it is the source for
	 * restoring the grid.
	 */
	ArrayList<ArrayList<String>> productsValues;
	/**
	 * Rows the grid currently shows; grid positions index this list, so clicks must read from it
	 * and not from productsValues.
	 */
	ArrayList<ArrayList<String>> productsValuestemp;
	CRGEditText searchProducts;
	ImageButton backButton;
	ProgressBar searchProgress;
	CRGTextView noDataText;
	Context context;
	Activity activity;
	/**
	 * Image lists kept index-aligned with the row lists: image i belongs to row i, so every add or
	 * clear must happen in both lists of a pair.
	 */
	ArrayList<ParseFile> productsImages, productImagesTemp;
	ArrayList<ParseFile> productImg;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	SimpleSideDrawer slide_me;
	LinearLayout leftsideView;
	LinearLayout rightsideView;
	CRGButton searchButton;
	/**
	 * Shared by the unknown-display-type dialog; it only closes the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productservices);

		context = this.getApplicationContext();
		activity = this;
		// The fragment commits here only schedule the transactions; the container views they
		// target come from the drawer layouts set a few steps later.
		setSlidingMenu();
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		slide_me = new SimpleSideDrawer(this);
		slide_me.setLeftBehindContentView(R.layout.fragment_favorites_base);
		slide_me.setRightBehindContentView(R.layout.fragment_profile_base);
		leftsideView = (LinearLayout) findViewById(R.id.favoriteView);
		rightsideView = (LinearLayout) findViewById(R.id.profileView);
		// Both drawer panels are 60 narrower than the device width, e.g. 720 gives 660, so a strip
		// of the main screen stays visible beside an open drawer.
		int deviceWidth = Utilities.getDevicewidth(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(deviceWidth - 60), LinearLayout.LayoutParams.MATCH_PARENT);
		leftsideView.setLayoutParams(params);
		rightsideView.setLayoutParams(params);

		productsList = (GridView) findViewById(R.id.gridView_productsservices);
		productsValues = new ArrayList<ArrayList<String>>();
		productsValuestemp = new ArrayList<ArrayList<String>>();
		searchProducts = (CRGEditText) findViewById(R.id.editText_searchproducts);
		backButton = (ImageButton) findViewById(R.id.image_leftarrow);
		noDataText = (CRGTextView) findViewById(R.id.textView_noData);
		searchButton = (CRGButton) findViewById(R.id.button_search);
		searchProgress = (ProgressBar) findViewById(R.id.progressBar_search);
		// Keeps the keyboard closed when the screen opens even though the search field is present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		productsImages = new ArrayList<ParseFile>();

		productImagesTemp = new ArrayList<ParseFile>();
		// The load is asynchronous; the grid stays empty until its callback sets the adapter.
		displayProductsServices();

		productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					System.out.println("arg2 : " + position);
					// If the cell has no tag this call throws, and the catch below ends the click
					// without opening anything.
					System.out.println("P&S tag value : "
							+ view.getTag().toString());
					System.out.println("products are"
							+ productsValuestemp.toString());

					// Index 3 of a row is the display type. "static" opens PharmaSevicesActivity
					// with the name, "list" opens the detail list with the name, current search
					// text and objectId (index 2), and "featuredProduct" opens ArticleActivity
					// with the name and the URL at index 4. Any other value shows an error dialog.
					String productDisplayType = productsValuestemp
							.get(position).get(3);
					if (productDisplayType.equalsIgnoreCase("static")) {
						Intent intent = new Intent(context,
								PharmaSevicesActivity.class);
						intent.putExtra("prodcutTypeName",
								productsValuestemp.get(position).get(0));
						startActivity(intent);

					} else if (productDisplayType.equalsIgnoreCase("list")) {

						Utilities.addFavoriteObject();
						Intent intent = new Intent(context,
								ProductListDetailActivity.class);
						intent.putExtra("prodcutTypeName", productsValuestemp
								.get(position).get(0));
						intent.putExtra("searchString", searchProducts.getText().toString());
						intent.putExtra("projectObjID", productsValuestemp
								.get(position).get(2).toString());
						startActivity(intent);

					} else if (productDisplayType
							.equalsIgnoreCase("featuredProduct")) {
						
						Intent articleIntent = new Intent(
								ProductsServicesActivity.this,
								ArticleActivity.class);
						articleIntent.putExtra("articleName",
								productsValuestemp.get(position).get(0));
						articleIntent.putExtra("articleUrl",
								productsValuestemp.get(position).get(4));
						articleIntent.putExtra("type", "ProductUrl");
						startActivity(articleIntent);
					}

					else {
						Utilities.showDialogYes(
								Utilities.getDialogContext(activity), null,
								Constants.productTypeError, "OK", listener);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		searchProducts.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				System.out.println("products and services"
						+ productsValuestemp);

				// restore the full list once the search text is cleared
				if (arg0.toString().equals("")) {
					productImagesTemp.clear();
					productsValuestemp.clear();
					productsValuestemp.addAll(productsValues);
					productImagesTemp.addAll(productsImages);
					productsList.setEmptyView(noDataText);
					productsList.setAdapter(new ProductsAdapter(context,
							productsValuestemp, productImagesTemp));
				}
			}
		});

		searchProducts
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The search key only hides the keyboard; returning true marks every
						// editor action as handled, so no search starts from the keyboard.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						return true;
					}
				});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
		// Swipes are detected on the screen's container, which MyGestureDetector turns into drawer
		// or login actions.
		rl.setOnTouchListener(gestureListener);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Searches the whole current text, which doSearch treats as a case-insensitive
				// pattern.
				doSearch(searchProducts.getText().toString());

			}
		});

	}

	/**
	 * Unpins a single product object from the local datastore.
	 */

	private void removedProduct() {
		// Finds pinned Products with one fixed objectId and unpins whatever is found; a failed
		// query does nothing and an unpin failure is only logged.
		ParseQuery<ParseObject> removeParseObject = ParseQuery
				.getQuery("Products");
		removeParseObject.fromPin();
		removeParseObject.whereEqualTo("objectId", "Le2BYFuL70");
		removeParseObject
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> palladiumObject,
							ParseException e) {
						if (e == null) {
							try {
								ParseObject.unpinAll(palladiumObject);
							} catch (ParseException e1) {
								e1.printStackTrace();
								Log.e("Testing","done: ParseException : "+e1.getLocalizedMessage());
							}
						}
					}
				});
	}

	/**
	 * For displaying all the products and services from the local datastore,
	 * featured products first.
	 */

	private void displayProductsServices() {
		try {
			// Fresh full lists are made, but the shown lists keep their identity and are appended
			// to, so the adapter built from them sees the new rows.
			productsValues = new ArrayList<ArrayList<String>>();
			productsImages = new ArrayList<ParseFile>();
			ParseQuery<ParseObject> productValQuery = ParseQuery
					.getQuery("ProductsType");
			// Reads only what is already stored on the device, filtered by status and sorted by
			// name before the featured split.
			productValQuery.fromLocalDatastore();
			productValQuery.whereEqualTo(Constants.status, Constants.statusState);
			productValQuery.orderByAscending(Constants.productTypeName);
			productValQuery.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> productValList,
						ParseException exp) {
					if (exp == null && productValList != null) {

						System.out.println("Product val size : "
								+ productValList.size());
						if (productValList.size() > 0) {
							ArrayList<ParseObject> sortedList = new ArrayList<ParseObject>();
							ArrayList<ParseObject> featuredProductsList = new ArrayList<ParseObject>();
							ArrayList<ParseObject> otherItemsList = new ArrayList<ParseObject>();
							// Splitting into two lists and joining them puts featured types first
							// while each group keeps the name order; e.g. A(list), B(featured),
							// C(static) become B, A, C.
							for(ParseObject product:productValList){
								if (product.getString(Constants.productdisplayType)
										.equalsIgnoreCase("featuredProduct")) {
									featuredProductsList.add(product);									
								}else{
									otherItemsList.add(product);
								}
							}
							
							sortedList.addAll(featuredProductsList);
							sortedList.addAll(otherItemsList);
							try{
							for (ParseObject product : sortedList) {
								ArrayList<String> productData = new ArrayList<String>();
								productData.add(product
										.getString(Constants.productTypeName));
								// Types without an image get "" at index 1 so every row keeps six
								// entries and the indexes read on click stay valid.
								if (product.get(Constants.productTypeImage) != null)
									productData
											.add(product
													.getParseFile(
															Constants.productTypeImage)
													.getUrl());
								else
									productData.add("");
								productData.add(product.getObjectId());
								productData
										.add(product
												.getString(Constants.productdisplayType));

								productData
										.add(product.getString(Constants.productFeaturedUrl));
								productData.add(product.getUpdatedAt()
										.toString());
								productsValues.add(productData);
								productsValuestemp.add(productData);
								// The image object is added even when null, keeping the image
								// lists the same length as the row lists.
								productsImages
										.add((ParseFile) product
												.get(Constants.productTypeImage));
								productImagesTemp.add((ParseFile) product
										.get(Constants.productTypeImage));

							
							}
						
						}catch (Exception exception) {
							Log.d("Product", "Error in fetching product details"
									+ exception.getLocalizedMessage());
						}

								System.out.println("Product values :"
										+ productsValues.toString());
								// With no rows the grid shows noDataText in place of cells.
								productsList.setEmptyView(noDataText);
								productsList.setAdapter(new ProductsAdapter(
										context, productsValuestemp,
										productImagesTemp));
							

					} // if values exist end
				} else {
					System.out.println("error while populating products :"
							+ exp.getMessage());
				}

			}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Local datastore query for searching product types by name; falls back
	 * to productSearch when no product type matches.
	 * 
	 * @param searchString
	 *            text to search for
	 */

	protected void doSearch(String searchString) {
		try {
			// The filtered lists are emptied before the asynchronous query, and again by the
			// callbacks before they fill them, so an answer to an earlier tap does not add to them.
			productsValuestemp.clear();
			productImagesTemp.clear();
			searchProgress.setVisibility(View.VISIBLE);
			ParseQuery<ParseObject> baseSearchQuery = ParseQuery
					.getQuery("ProductsType");
			// The text is used as a pattern, not a plain substring, so characters with pattern
			// meaning change what matches.
			baseSearchQuery.whereMatches(Constants.productTypeName,
					searchString, "i");
			baseSearchQuery.whereEqualTo(Constants.status, Constants.statusState);
			baseSearchQuery.orderByAscending(Constants.productTypeName);
			baseSearchQuery.fromLocalDatastore();
			baseSearchQuery.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> searchResult,
						ParseException exp) {
					if (exp == null && searchResult != null) {
						System.out.println("Products type size : "
								+ searchResult.size());
						if (searchResult.size() > 0) {
							// Cleared again here so only this answer's rows are shown, whatever
							// earlier taps added.
							productsValuestemp.clear();
							productImagesTemp.clear();
							ArrayList<ParseObject> sortedList = new ArrayList<ParseObject>();
							ArrayList<ParseObject> featuredProductsList = new ArrayList<ParseObject>();
							ArrayList<ParseObject> otherItemsList = new ArrayList<ParseObject>();
							for(ParseObject product:searchResult){
								if (product.getString(Constants.productdisplayType)
										.equalsIgnoreCase("featuredProduct")) {
									featuredProductsList.add(product);									
								}else{
									otherItemsList.add(product);
								}
							}
							
							sortedList.addAll(featuredProductsList);
							sortedList.addAll(otherItemsList);
							
							
							// Builds the same six-string rows as the initial load, but only into
							// the shown lists, leaving the full lists for restoring.
							for (ParseObject product : sortedList) {
								ArrayList<String> productData = new ArrayList<String>();
								productData.add(product
										.getString(Constants.productTypeName));
								if (product.get(Constants.productTypeImage) != null)
									productData
											.add(product
													.getParseFile(
															Constants.productTypeImage)
													.getUrl());
								else
									productData.add("");
								productData.add(product.getObjectId());
								productData
										.add(product
												.getString(Constants.productdisplayType));
								productData
										.add(product
												.getString(Constants.productFeaturedUrl));
								productData.add(product.getUpdatedAt()
										.toString());
								productsValuestemp.add(productData);
								productImagesTemp.add((ParseFile) product
										.get(Constants.productTypeImage));
							}
							System.out.println("Product values :"
									+ productsValues.toString());
							productsList.setEmptyView(noDataText);
							productsList.setAdapter(new ProductsAdapter(
									context, productsValuestemp,
									productImagesTemp));
							// The progress bar stays visible on the fallback path until
							// productSearch's callback hides it.
							searchProgress.setVisibility(View.INVISIBLE);

						} else {

							// no product type matched, search the products instead
							productSearch(searchString);

						}
					} else {
						// A failed query, such as text that is not a valid pattern, ends the
						// search with the empty grid and its message.
						productsList.setEmptyView(noDataText);
						productsList.setAdapter(new ProductsAdapter(context,
								productsValuestemp, productImagesTemp));
						searchProgress.setVisibility(View.INVISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For searching products by catalog id, name or CAS in the local
	 * datastore and showing their product types.
	 * 
	 * @param searchString
	 *            text to search for
	 */

	protected void productSearch(String searchString) {

		try {
			ParseQuery<ParseObject> searchQuery = ParseQuery
					.getQuery("Products");
			searchQuery.whereMatches(Constants.productCatalogId, searchString,
					"i");

			ParseQuery<ParseObject> searchQuery1 = ParseQuery
					.getQuery("Products");
			searchQuery1.whereMatches(Constants.productName, searchString, "i");

			ParseQuery<ParseObject> searchQuery2 = ParseQuery
					.getQuery("Products");
			searchQuery2.whereMatches(Constants.productCAS, searchString, "i");
			// The three single-field queries are combined with OR, so a product matches if its
			// catalog id, name or CAS matches; the datastore source and status filter are set on
			// the combined query.
			List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
			queries.add(searchQuery);
			queries.add(searchQuery1);
			queries.add(searchQuery2);
			ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
			mainQuery.fromLocalDatastore();
			mainQuery.whereEqualTo(Constants.status, Constants.statusState);
			mainQuery.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> results, ParseException exp) {
					if (exp == null && results != null) {
						System.out.println("Result size in P&S :"
								+ results.size());
						ArrayList<ParseObject> typeObject = new ArrayList<ParseObject>();
						// Cleared before any branch so that no match, or an error, leaves an empty
						// grid rather than old rows.
						productsValuestemp.clear();
						productImagesTemp.clear();

						if (results.size() > 0) {
							// Results are products, but the grid shows their types: each product's
							// type pointer is collected once, e.g. three products under two types
							// give two rows, in the order the types first appear, without the
							// featured-first sorting.
							for (int i = 0; i < results.size(); i++) {
								ParseObject pdtTypeObject = results.get(i)
										.getParseObject(
												Constants.productClassType);
								// Repeats are dropped by the list's contains check, which uses the
								// objects' equals.
								if (!typeObject.contains(pdtTypeObject))
									typeObject.add(pdtTypeObject);
							}

							//fetching all product type based on the search query
							for (ParseObject type : typeObject) {
								ArrayList<String> productData = new ArrayList<String>();
								productData
										.add(type
												.getString(Constants.productTypeName));
								// Rows use the type's fields, not the product's, so clicking opens
								// the type screen just as a type-name match would.
								if (type.get(Constants.productTypeImage) != null)
									productData
											.add(type
													.getParseFile(
															Constants.productTypeImage)
													.getUrl());
								else
									productData.add("");
								productData.add(type.getObjectId());
								productData
										.add(type
												.getString(Constants.productdisplayType));
								productData
										.add(type
												.getString(Constants.productFeaturedUrl));
								productData.add(type.getUpdatedAt()
										.toString());
								productsValuestemp.add(productData);
								productImagesTemp
										.add((ParseFile) type
												.get(Constants.productTypeImage));
							}

							productsList.setEmptyView(noDataText);
							productsList.setAdapter(new ProductsAdapter(
									context, productsValuestemp,
									productImagesTemp));

						} else {
							productsList.setEmptyView(noDataText);
							productsList.setAdapter(new ProductsAdapter(
									context, productsValuestemp,
									productImagesTemp));
						}

						// Hidden in both the match and no-match cases once the grid is set.
						searchProgress.setVisibility(View.INVISIBLE);

					} else {
						// A failed query shows an empty grid with its message and stops the
						// progress bar.
						productsList.setEmptyView(noDataText);
						productsList.setAdapter(new ProductsAdapter(context,
								productsValuestemp, productImagesTemp));
						searchProgress.setVisibility(View.INVISIBLE);
					}
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * For searching products and services from the list based on the search query
	 * 
	 * @param searchTextvalue
	 *            text to search for
	 */

	public void searchProducts(String searchTextvalue) {
		// Filters the full lists in memory instead of querying: a row is kept when its upper-cased
		// name contains the upper-cased text, e.g. "cat" keeps "Catalysts". Names shorter than the
		// text are skipped, and empty text keeps every row.
		String typedText = searchTextvalue;
		int typedTextLength = typedText.length();
		productsValuestemp.clear();
		productImagesTemp.clear();
		for (int i = 0; i < productsValues.size(); i++) {
			String productName = productsValues.get(i).get(0);
			if (typedTextLength <= productName.length()) {
				String upperCaseName = productName.toUpperCase();
				// substring(0, typedTextLength) is the whole typed text, so this is a plain
				// contains test.
				if (upperCaseName.contains(typedText.substring(0, typedTextLength)
						.toUpperCase())) {
					productsValuestemp.add(productsValues.get(i));
					// The same index i is used for both lists so the kept image stays paired with
					// its row.
					productImagesTemp.add(productsImages.get(i));
				}
			}

		}
		productsList.setEmptyView(noDataText);
		productsList.setAdapter(new ProductsAdapter(context,
				productsValuestemp, productImagesTemp));
	}

	/**
	 * Places the favorites fragment in the left drawer panel and the profile fragment in the right
	 * one, each in its own transaction.
	 */
	private void setSlidingMenu() {
		// left drawer
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		FavoriteFragment ls_fragment = new FavoriteFragment();
		fragmentTransaction.replace(R.id.favoriteView, ls_fragment);
		fragmentTransaction.commit();
		// right drawer
		FragmentManager fragmentManager_right = getFragmentManager();
		FragmentTransaction fragmentTransaction_right = fragmentManager_right
				.beginTransaction();
		ProfileFragment rf_fragment = new ProfileFragment();
		fragmentTransaction_right.replace(R.id.profileView, rf_fragment);
		fragmentTransaction_right.commit();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the screen only when the drawer reports
		// closed.
		if (slide_me.isClosed()) {
			finish();
		} else {
			slide_me.toggleDrawer();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Turns horizontal flings into drawer and navigation actions; it always returns false from
	 * onFling.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Flings that travel more than 250 vertically are treated as scrolling and
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > 100.0F
						&& Math.abs(velocityX) > 200.0F) {
					// The right drawer opens only for a logged-in user with a complete profile; a
					// logged-in user without one goes to profile editing, anyone else to login.
					if (Utilities.getLoginStatus(context)) {
						if (Utilities.getProfileStatus(context)) {

							slide_me.toggleRightDrawer();

						} else {
							Intent loginIntent = new Intent(
									getApplicationContext(),
									ProfileEditActivity.class);
							startActivity(loginIntent);
						}
					} else {
						Intent loginIntent = new Intent(
								getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
					}
				// left to right swipe
				} else if (e2.getX() - e1.getX() > 100.0F
						&& Math.abs(velocityX) > 200.0F) {
					if (Utilities.getLoginStatus(context)) {
						System.out.println("I am called");
						slide_me.toggleLeftDrawer();
					} else {
						Intent loginIntent = new Intent(
								getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
					}
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on touch down lets the GestureDetector keep following the gesture, so
			// onFling can be reached.
			return true;
		}
	}
}
