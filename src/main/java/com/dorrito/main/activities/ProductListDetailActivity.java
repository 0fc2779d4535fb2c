/*
 * Shows the products of one product type, read from the Parse local datastore. The user can filter
 * them with a search field, switch between three tab buttons, open a product, and use a swipe menu
 * to add or remove a favorite or request a quote. onCreate wires the views and listeners and
 * starts displayProductvalues, which fills productDetailsValues with every matching row and adds
 * those rows to productDetailsTemp. productDetailsTemp is the list the adapter shows, and list
 * positions index into it. searchMethod rebuilds productDetailsTemp from productDetailsValues on
 * each edit, and the tab buttons choose the adapter mode. Favorite and quote actions call Parse
 * cloud functions and a Favourites query, and most of their callbacks reload the list or show
 * dialogs only while isInForeGround is set by onResume and cleared by onPause.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.adapters.ProductListAdapter;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGEditText;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.dorrito.main.swipelist.helper.SwipeMenu;
import com.dorrito.main.swipelist.helper.SwipeMenuCreator;
import com.dorrito.main.swipelist.helper.SwipeMenuItem;
import com.dorrito.main.swipelist.helper.SwipeMenuListView;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the three tab buttons. Exactly one of them is selected
 * at a time, and that choice sets both the adapter mode string and the analytics label used when a
 * row is tapped.
 */
public class ProductListDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab buttons. Their selected state is the only record of the active tab, and searchMethod,
     * displayProductvalues and the item-click tracking all read it back from here.
     */
    CRGButton nameButton;
    CRGButton numberButton;
    CRGButton casButton;

    CRGTextView titleTextValue;
    CRGTextView noProductText;

    ProgressBar progressLoader;
    /**
     * Spinner made visible when the user confirms adding or removing a favorite. The callbacks of
     * fovoriteProductId and deleteProductFavorite hide it again.
     */
    ProgressBar pg_favorite;
    SwipeMenuListView productlist_listview;
    ImageButton backButton;
    CRGEditText searchProductsList;
    LinearLayout bottomlayout;

    /**
     * Full result of the last load. Each row holds catalog ID, name, CAS, object ID and the name
     * again, at indexes 0 to 4. searchMethod reads it but never changes it.
     */
    ArrayList<ArrayList<String>> productDetailsValues;
    /**
     * Rows currently handed to the adapter. A list position from a click or swipe is an index into
     * this list, so it must be rebuilt together with every setAdapter call.
     */
    ArrayList<ArrayList<String>> productDetailsTemp;

    /**
     * Object ID of the ProductsType to show, taken from the intent extra "projectObjID". It stays
     * null when the activity is started without extras.
     */
    String productObjID;

    Context context;

    int position;

    ProgressDialog pd;

    /**
     * True between onResume and onPause. Async Parse callbacks check it before reloading the list
     * or showing most error dialogs.
     */
    boolean isInForeGround;

    /**
     * Owner for dialogs. The context field holds the application context, which is used only for
     * views, adapters and status checks.
     */
    Activity activity;



    /**
     * Builds the screen, selects the name tab and starts the first load. Listeners are attached
     * after the search text is prefilled and the load is started, and that order matters for the
     * search watcher.
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetail);

        // Keeps the soft keyboard closed on entry even though the search field may take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        context=getApplicationContext();

        activity=this;

        pd=new ProgressDialog(this);

        nameButton=(CRGButton)findViewById(R.id.button_name);
        numberButton=(CRGButton)findViewById(R.id.button_number);
        casButton=(CRGButton)findViewById(R.id.button_cash);

        titleTextValue=(CRGTextView)findViewById(R.id.textView_dashboard);
        noProductText=(CRGTextView)findViewById(R.id.textView_noProduct);

        progressLoader=(ProgressBar)findViewById(R.id.progressBar_list);

        productlist_listview=(SwipeMenuListView)findViewById(R.id.listView_producstList);

        backButton=(ImageButton)findViewById(R.id.image_leftarrow);

        searchProductsList=(CRGEditText)findViewById(R.id.editText_productList);

        pg_favorite=(ProgressBar)findViewById(R.id.progressBar_pdtListfavorite);

        bottomlayout=(LinearLayout) findViewById(R.id.bottomlayout);

        // Both lists must exist before displayProductvalues runs, because it clears them and its
        // callback appends to them.
        productDetailsValues=new ArrayList<ArrayList<String>>();

        productDetailsTemp=new ArrayList<ArrayList<String>>();

        nameButton.setOnClickListener(this);
        numberButton.setOnClickListener(this);
        casButton.setOnClickListener(this);

        // Starts on the name tab, so the ternary in displayProductvalues and the tracking label
        // find a selected button on the first load.
        nameButton.setSelected(true);


        // For view type 0 and any unknown type, the row gets the favorite and quote menu; for type
        // 1 it gets the delete and quote menu. The toggle is at index 0 and quote at index 1 in
        // both menus, which onMenuItemClick relies on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                    default:
                        createMenu1(menu);
                        break;
                }

            }
        };

        productlist_listview.setMenuCreator(creator);



        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            productObjID=extras.getString("projectObjID");
            // Prefilled before the TextWatcher is attached further down, so this text does not
            // trigger searchMethod now. The filter is applied when loading finishes and
            // setValuesforAdapter sees non-empty text.
            searchProductsList.setText(extras.getString("searchString"));
            searchProductsList.setSelection(searchProductsList.getText().length());
            titleTextValue.setText(extras.getString("prodcutTypeName"));
            // The same title text later switches the product sort from catalog ID to name in
            // displayProductvalues.
            if("Catalyst Kits".equalsIgnoreCase(extras.getString("prodcutTypeName")))
            {
                bottomlayout.setVisibility(View.GONE);
            }
            else{
                bottomlayout.setVisibility(View.VISIBLE);
            }

        }

        // Returns at once; rows arrive later in the Parse callback, and until then the adapter is
        // unset.
        displayProductvalues();

        searchProductsList.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Every edit re-filters the full productDetailsValues list; there is no delay or
                // minimum length.
                searchMethod();

            }
        });

        productlist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // The label follows the selected tab and stays null if no tab is selected.
                    String buttonTypeActionText = null;
                    if(nameButton.isSelected()){
                        buttonTypeActionText="Description-Product_Tapped";
                    } else if (numberButton.isSelected()){
                        buttonTypeActionText = "CAT_ID-Product_Tapped";
                    } else if (casButton.isSelected()){
                        buttonTypeActionText = "CAS-Product_Tapped";
                    }
                    // arg2 indexes productDetailsTemp, which matches the adapter's rows. Element
                    // 0, the catalog ID, becomes the event label.
                    CRGApplication.getInstance().trackEvent("Products and Services", buttonTypeActionText, productDetailsTemp.get(arg2).get(0));

                    // ProductInfoActivity receives the product only through this shared list,
                    // cleared first so it holds exactly one object ID; the intent carries no
                    // extras.
                    Constants.reactionIds.clear();

                    Constants.reactionIds.add(productDetailsTemp.get(arg2).get(3));

                    Intent productInfoActivity = new Intent(context,ProductInfoActivity.class);

                    startActivity(productInfoActivity);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing; when nothing has focus the token passed
                // is null.
                InputMethodManager inputManager = (InputMethodManager) ProductListDetailActivity.this.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow((null == ProductListDetailActivity.this.getCurrentFocus()) ? null :
                        ProductListDetailActivity.this.getCurrentFocus().getWindowToken(), 0);
                ProductListDetailActivity.this.finish();
            }
        });

        // Handles the two swipe buttons. The position parameter is final and shadows the field of
        // the same name, so the dialog callbacks below read this value.
        productlist_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the favorite/delete toggle and index 1 is quote, in both menus built
                // by the creator.
                switch (index) {
                    case 0:

                        // Check for internet connection

                        try{
                        // Checks run in order: network, then login, then profile. Not logged in
                        // leads to LoginActivity, and logged in without a profile leads to
                        // ProfileEditActivity. Any exception in this block is swallowed.
                        if (CheckNetworkAvailability.checkNow(context)) {

                            //Check for login
                            if (Utilities.getLoginStatus(context)) {

                                // Check for Profiles
                                if (Utilities.getProfileStatus(context)) {

                                    // The first item's title decides the action: favoriteText, set
                                    // by createMenu1, adds a favorite. Any other title, such as
                                    // deleteText from createMenu2, takes the remove path.
                                    String  checkFav = menu.getMenuItems().get(0).getTitle();
                                    if (checkFav.equals(Constants.favoriteText)) {

                                        Utilities.showDialogYesNo(activity, Constants.favAddTitle, Constants.addFavmsg, Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();

                                                pg_favorite.setVisibility(View.VISIBLE);

                                                System.out.println("productDetailsTemp.get(position).get(3)"+productDetailsTemp.get(position).get(3));
                                                // The position is read when Yes is tapped, so the
                                                // row is looked up in productDetailsTemp as it
                                                // stands at that moment, not when the swipe began.
                                                fovoriteProductId(productDetailsTemp.get(position).get(3));

                                            }
                                        }, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.cancel();

                                            }
                                        });


                                    } else {

                                        Utilities.showDialogYesNo(activity, Constants.favDeleteTitle, Constants.removeFavmsg, Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();

                                                pg_favorite.setVisibility(View.VISIBLE);

                                                // Removal is keyed by the product object ID at row
                                                // index 3, the same key fovoriteProductId stores.
                                                deleteProductFavorite(productDetailsTemp.get(position).get(3));

                                            }
                                        }, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.cancel();

                                            }
                                        });


                                    }
                                }

                                else {


                                    // Logged in but without a profile, so the sign-in button opens
                                    // ProfileEditActivity, not the login screen.
                                    Utilities.showDialogYesNo(activity, null, "Please Signin to add Favourites", Constants.signinText, Constants.closeText, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                            Intent loginIntent = new Intent(getApplicationContext(), ProfileEditActivity.class);

                                            startActivity(loginIntent);

                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            dialog.cancel();

                                        }
                                    });

                                }
                            }else{

                                // Not logged in, so the sign-in button opens LoginActivity.
                                Utilities.showDialogYesNo(activity, null, "Please Signin to add Favourites", Constants.signinText, Constants.closeText, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();

                                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);

                                        startActivity(loginIntent);

                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        dialog.cancel();

                                    }
                                });

                            }

                        } else {

                            // Offline: an informational dialog that only dismisses itself; nothing
                            // is retried.
                            Utilities.showDialogYes(activity, Constants.noInternetText, Constants.offlineMsg, Constants.okText, listener);
                        }

                        } catch(Exception e){

                        }

                        break;

                    case 1:
                        // Check for internet connection
                        try{
                        if (CheckNetworkAvailability.checkNow(context)) {

                            //Check for login
                            if (Utilities.getLoginStatus(context)) {

                                // Check for Profiles
                                if (Utilities.getProfileStatus(context)) {

                                    // A quote is requested through callCloudCode with
                                    // Constants.quote as the history type. No spinner is shown for
                                    // this request.
                                    callCloudCode(productDetailsTemp.get(position).get(3), Constants.quote);

                                }

                                else{


                                    Utilities.showDialogYesNo(activity, null, Constants.quoteInfo, Constants.signinText, Constants.closeText, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                            Intent loginIntent = new Intent(getApplicationContext(), ProfileEditActivity.class);

                                            startActivity(loginIntent);

                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            dialog.cancel();

                                        }
                                    });


                                }
                            }else {

                                Utilities.showDialogYesNo(activity, null, Constants.quoteInfo, Constants.signinText, Constants.closeText, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();

                                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);

                                        startActivity(loginIntent);

                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        dialog.cancel();

                                    }
                                });


                            }

                        } else {

                            // Same offline handling as the favorite branch, but titled with
                            // Constants.infoText.
                            Utilities.showDialogYes(activity,Constants.infoText, Constants.offlineMsg, Constants.okText, listener);
                        }
                            }catch(Exception e){

                        }
                        break;
                }

                // Both swipe actions return false.
                return false;

            }
        });

    }

    //This method will display values on the list

    public void displayProductvalues(){


        // Both lists are cleared before the async queries start, so a reload after a favorite
        // change rebuilds them from scratch and never appends duplicates.
        try {
            System.out.println("method is called after delete");
            productDetailsValues.clear();

            productDetailsTemp.clear();

            ParseQuery<ParseObject> productTypeQuery = ParseQuery.getQuery("ProductsType");

            // Both queries read only the local datastore, so only objects pinned earlier on this
            // device can appear, and no network is needed.
            productTypeQuery.fromLocalDatastore();

            productTypeQuery.whereEqualTo(Constants.status, Constants.statusState);

            // The product type is read from the local datastore by the id passed in the intent,
            // and must also match the status filter. Products are then matched by a pointer to
            // that type object. A failed type lookup hides the loader and shows the no-products
            // text.
            productTypeQuery.getInBackground(productObjID, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e == null) {

                        // A null type with no error does nothing further, and the loader stays
                        // visible.
                        if (parseObject != null) {

                            ParseQuery<ParseObject> productTableQuery = ParseQuery.getQuery("Products");

                            productTableQuery.whereEqualTo(Constants.status, Constants.statusState);

                            // The title was set from the intent extra, so "Catalyst Kits" lists
                            // are sorted by product name and all others by catalog ID.
                            if("Catalyst Kits".equalsIgnoreCase(titleTextValue.getText().toString())) {
                                productTableQuery.orderByAscending(Constants.productName);
                            }
                            else{
                                productTableQuery.orderByAscending(Constants.productCatalogId);
                            }

                            productTableQuery.fromLocalDatastore();

                            productTableQuery.whereEqualTo("type", parseObject);


                            productTableQuery.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> parseObjects, ParseException e) {
                                    // If the products query fails, nothing is updated and the
                                    // loader stays visible.
                                    if (e == null) {

                                        if (parseObjects != null) {

                                            for (int i = 0; i < parseObjects.size(); i++) {

                                                // The row order (catalog ID, name, CAS, object ID,
                                                // name) is fixed. The click handlers read index 3
                                                // and searchMethod reads indexes 0 to 3.
                                                ArrayList<String> productDetails = new ArrayList<String>();

                                                String catalogId = parseObjects.get(i).getString("btnCatalogueId");

                                                String productName = parseObjects.get(i).getString(Constants.productName);

                                                String cash = parseObjects.get(i).getString("cas");

                                                String objectID = parseObjects.get(i).getObjectId();

                                                // Read from the same field as productName, so index
                                                // 4 always equals index 1.
                                                String shortName= parseObjects.get(i).getString(Constants.productName);


                                                productDetails.add(catalogId);
                                                productDetails.add(productName);
                                                productDetails.add(cash);
                                                productDetails.add(objectID);
                                                productDetails.add(shortName);

                                                productDetailsValues.add(productDetails);


                                            }

                                            // addAll copies references, so productDetailsTemp and
                                            // productDetailsValues share the same row lists until
                                            // searchMethod replaces them with new lists.
                                            productDetailsTemp.addAll(productDetailsValues);

                                            progressLoader.setVisibility(View.INVISIBLE);

                                            // With search text present, setValuesforAdapter runs
                                            // searchMethod for whichever tab is selected. With
                                            // empty text, the full list is shown under the
                                            // selected tab.
                                            setValuesforAdapter(numberButton.isSelected() ? "number" : casButton.isSelected() ? "cas" : "name");

                                        }


                                    }

                                }
                            });


                        }

                    } else {
                        // Reached when the type lookup fails, for example when productObjID is
                        // null or not pinned. The empty view makes noProductText visible.
                        progressLoader.setVisibility(View.INVISIBLE);
                        productlist_listview.setEmptyView(noProductText);
                    }

                }
            });

        } catch (Exception ex){
            // Catches only exceptions thrown while the queries are set up. Exceptions inside the
            // callbacks occur later on another call stack and are not caught here.
            progressLoader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Menu for view type 0: a favorite button and a quote button, each 90 dp wide with white
     * 15-size titles. The favorite title is what onMenuItemClick compares against.
     */
    private void createMenu1(SwipeMenu menu) {
        SwipeMenuItem item1 = new SwipeMenuItem(
                context);
        item1.setBackground(new ColorDrawable(getResources().getColor(R.color.app_color)));
        // Width is in pixels, so dp2px converts 90 dp for the current screen density.
        item1.setWidth(dp2px(90));
        item1.setTitle(Constants.favoriteText);
        item1.setTitleColor(Color.parseColor("#ffffff"));
        item1.setTitleSize(15);
        menu.addMenuItem(item1);
        SwipeMenuItem item2 = new SwipeMenuItem(
                context);
        item2.setBackground(new ColorDrawable(Color.parseColor("#A7C942")));
        item2.setWidth(dp2px(90));
        item2.setTitle(Constants.quoteText);
        item2.setTitleColor(Color.parseColor("#ffffff"));
        item2.setTitleSize(15);
        menu.addMenuItem(item2);
    }

    /**
     * Menu for view type 1: the first button is titled deleteText, which sends a tap on it down
     * the remove-favorite path in onMenuItemClick.
     */
    private void createMenu2(SwipeMenu menu) {
        SwipeMenuItem item1 = new SwipeMenuItem(
                context);
        item1.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
        item1.setWidth(dp2px(90));
        item1.setTitle(Constants.deleteText);
        item1.setTitleColor(Color.parseColor("#ffffff"));
        item1.setTitleSize(15);
        menu.addMenuItem(item1);
        SwipeMenuItem item2 = new SwipeMenuItem(
                context);
        item2.setBackground(new ColorDrawable(Color.parseColor("#A7C942")));
        item2.setWidth(dp2px(90));
        item2.setTitle(Constants.quoteText);
        item2.setTitleColor(Color.parseColor("#ffffff"));
        item2.setTitleSize(15);
        menu.addMenuItem(item2);
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates. For example, 90 dp
     * at density 2.0 gives 180 px, and at 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Rebuilds productDetailsTemp from productDetailsValues using the search text, then sets a new
     * adapter. It is called by the text watcher and by setValuesforAdapter.
     */
    public void searchMethod() {

        try {

            // store string in another variable based on ref button
            String typedText = searchProductsList.getText().toString();

            // The three branches differ only in the adapter mode string passed at the end; their
            // matching logic is identical.
            int typedTextLength = typedText.length();

            if (nameButton.isSelected()) {

                ArrayList<String> sliderSearchedValues = new ArrayList<String>();

                productDetailsTemp.clear();

                for (int i = 0; i < productDetailsValues.size(); i++) {

                    String shortName = productDetailsValues.get(i).get(1);

                    String btnCatalogID = productDetailsValues.get(i).get(0);

                    String cash = productDetailsValues.get(i).get(2);

                    // Only the CAS value is defaulted. A null name or catalog ID throws on
                    // toUpperCase, and the outer catch logs it, leaving productDetailsTemp partly
                    // rebuilt and the previous adapter in place.
                    if(cash==null)
                    {
                        cash="";
                    }


                    // Both sides are uppercased, so matching ignores case. For example, typed "ab"
                    // becomes "AB" and the name "Abc kit" becomes "ABC KIT", which contains it.
                    shortName=shortName.toUpperCase();

                    btnCatalogID= btnCatalogID.toUpperCase();

                    cash= cash.toUpperCase();

                    typedText=typedText.substring(0, typedTextLength);

                    typedText=typedText.toUpperCase();

                    // A row matches on name, catalog ID or CAS whatever tab is selected. Empty
                    // text matches every row, because contains("") is true.
                    if ((shortName.contains(typedText)) || (btnCatalogID.contains(typedText)) || (cash.contains(typedText)))
                    {

                        if (!sliderSearchedValues.equals(productDetailsValues.get(i).get(3))) {

                            // The rebuilt row has only indexes 0 to 3. The duplicate name at index
                            // 4 is dropped, so code reading productDetailsTemp must not rely on
                            // it.
                            ArrayList<String> sliderSearchedVal = new ArrayList<String>();
                            sliderSearchedVal.add(productDetailsValues.get(i).get(0));
                            sliderSearchedVal.add(productDetailsValues.get(i).get(1));
                            sliderSearchedVal.add(productDetailsValues.get(i).get(2));
                            sliderSearchedVal.add(productDetailsValues.get(i).get(3));

                            sliderSearchedValues.add(productDetailsValues.get(i).get(3));

                            productDetailsTemp.add(sliderSearchedVal);

                        }


                    }
                }

                // The empty view shows noProductText whenever the filter leaves no rows.
                productlist_listview.setEmptyView(noProductText);

                productlist_listview.setAdapter(new ProductListAdapter(context, productDetailsTemp,"name"));

            }

            else if (numberButton.isSelected()) {

                productDetailsTemp.clear();

                ArrayList<String> changenumberValues = new ArrayList<String>();

                for (int i = 0; i < productDetailsValues.size(); i++) {

                    String shortName = productDetailsValues.get(i).get(1);

                    String btnCatalogID = productDetailsValues.get(i).get(0);

                    String cash = productDetailsValues.get(i).get(2);

                    if(cash==null)
                    {
                        cash="";
                    }

                    shortName=shortName.toUpperCase();

                    btnCatalogID= btnCatalogID.toUpperCase();

                    cash= cash.toUpperCase();

                    typedText=typedText.substring(0, typedTextLength);

                    typedText=typedText.toUpperCase();

                    if ((shortName.contains(typedText)) || (btnCatalogID.contains(typedText)) || (cash.contains(typedText)))
                    {

                        if (!changenumberValues.equals(productDetailsValues.get(i).get(3))) {

                            ArrayList<String> changeNameListValues = new ArrayList<String>();
                            changeNameListValues.add(productDetailsValues.get(i).get(0));
                            changeNameListValues.add(productDetailsValues.get(i).get(1));
                            changeNameListValues.add(productDetailsValues.get(i).get(2));
                            changeNameListValues.add(productDetailsValues.get(i).get(3));
                            changenumberValues.add(productDetailsValues.get(i).get(3));

                            productDetailsTemp.add(changeNameListValues);
                        }


                    }
                }

                productlist_listview.setEmptyView(noProductText);

                productlist_listview.setAdapter(new ProductListAdapter(context, productDetailsTemp,"number"));


            } else if (casButton.isSelected()) {

                productDetailsTemp.clear();

                ArrayList<String> changeCashValues = new ArrayList<String>();

                for (int i = 0; i < productDetailsValues.size(); i++) {

                    String shortName = productDetailsValues.get(i).get(1);

                    String btnCatalogID = productDetailsValues.get(i).get(0);

                    String cash = productDetailsValues.get(i).get(2);

                    if(cash==null)
                    {
                        cash="";
                    }


                    cash= cash.toUpperCase();

                    shortName=shortName.toUpperCase();

                    btnCatalogID= btnCatalogID.toUpperCase();

                    typedText=typedText.substring(0, typedTextLength);

                    typedText=typedText.toUpperCase();

                    if ((shortName.contains(typedText)) || (btnCatalogID.contains(typedText)) || (cash.contains(typedText)))
                    {
                        if (!changeCashValues.equals(productDetailsValues.get(i).get(3))) {

                            ArrayList<String> sliderCASVal = new ArrayList<String>();
                            sliderCASVal.add(productDetailsValues.get(i).get(0));
                            sliderCASVal.add(productDetailsValues.get(i).get(1));
                            sliderCASVal.add(productDetailsValues.get(i).get(2));
                            sliderCASVal.add(productDetailsValues.get(i).get(3));
                            changeCashValues.add(productDetailsValues.get(i).get(3));

                            productDetailsTemp.add(sliderCASVal);
                        }


                    }
                }

                productlist_listview.setEmptyView(noProductText);

                productlist_listview.setAdapter(new ProductListAdapter(context, productDetailsTemp,"cas"));


            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With search text present, the list is re-filtered so the new tab's adapter gets the filtered
     * rows. Otherwise productDetailsTemp is shown as it is, under the given mode.
     */
    private void setValuesforAdapter(String tabName) {

        if (!TextUtils.isEmpty(searchProductsList.getText().toString())) {

            searchMethod();

        } else {

            productlist_listview.setEmptyView(noProductText);

            productlist_listview.setAdapter(new ProductListAdapter(context, productDetailsTemp,tabName));

        }

    }

    @Override
    public void onClick(View arg0) {


        // Clears the other two buttons so exactly one tab stays selected, then redraws the list in
        // that tab's mode.
        switch (arg0.getId()) {

            case R.id.button_name:

                nameButton.setSelected(true);

                numberButton.setSelected(false);

                casButton.setSelected(false);

                setValuesforAdapter("name");

                break;


            case R.id.button_number:

                nameButton.setSelected(false);

                numberButton.setSelected(true);

                casButton.setSelected(false);

                setValuesforAdapter("number");

                break;

            case R.id.button_cash:

                nameButton.setSelected(false);

                numberButton.setSelected(false);

                casButton.setSelected(true);

                setValuesforAdapter("cas");

                break;


            default:
                break;
        }

    }

    /**
     * Adds a favorite through a cloud function, then pins the returned object locally. Shared
     * state is updated and the list reloaded only after the pin succeeds.
     */
    public void fovoriteProductId(String id){

        try {


            Map<String, String> map = new HashMap<String, String>();
            map.put(Constants.productId, id);

            // The cloud function gets only the product object ID, under Constants.productId. The
            // current user is not passed here.
            ParseCloud.callFunctionInBackground(Constants.favoriteMethod, map,
                    new FunctionCallback<Object>() {
                        public void done(Object success, ParseException e) {
                            // The outcome is judged by a non-null result, not by the exception.
                            // Any null result is treated as a failure.
                            if (success != null) {

                                System.out.println("id is" + success);

                                // The result is cast to ParseObject and pinned, so later local
                                // queries, such as deleteProductFavorite's Favourites query, can
                                // find it.
                                ParseObject parseObject = (ParseObject) success;
                                parseObject.pinInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {

                                        if (e == null) {

                                            // The product ID is added to the shared favorite list
                                            // that the remove path later takes it out of.
                                            Constants.favoriteObjectId.add(id);
                                            // deleteProductFavorite finds the row by this product
                                            Constants.productObject.put(id, parseObject.getParseObject(Constants.favProduct));

                                            pg_favorite.setVisibility(View.GONE);

                                            // The reload runs only in the foreground. If the user
                                            // has left, the rows are refreshed the next time
                                            // displayProductvalues runs.
                                            if (isInForeGround) {

                                                displayProductvalues();

                                            }

                                        } else {

                                            pg_favorite.setVisibility(View.GONE);

                                            if (isInForeGround) {

                                                Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);

                                            }
                                        }

                                    }
                                });
                            }
                            else{

                                System.out.println("values not saved for favorites");

                                pg_favorite.setVisibility(View.GONE);

                                if (isInForeGround) {

                                    Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);

                                }

                            }
                        }

                    });

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Finds the current user's Favourites row for the product and deletes it, then reverses what
     * fovoriteProductId recorded: the local pin and the shared favorite ID.
     */
    public void deleteProductFavorite(final String productId)
    {
        try {


            ParseQuery<ParseObject> productIdQuery1 = ParseQuery.getQuery("Favourites");
            // The product pointer comes from Constants.productObject, keyed by the same product
            // object ID that fovoriteProductId stores when a favorite is added here.
            productIdQuery1.whereEqualTo(Constants.favProduct, Constants.productObject.get(productId));
            productIdQuery1.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
            // getFirstInBackground returns only the first match. When nothing matches or the query
            // fails, object is null and the else branch runs.
            productIdQuery1.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject object, ParseException e) {

                    if (object != null) {

                        Log.i("Object found", "Object not null");

                        // deleteEventually queues the delete when offline and runs this callback
                        // once the delete goes through.
                        object.deleteEventually(new DeleteCallback() {
                            public void done(ParseException e) {
                                if(e==null)
                                {

                                    // Unpinning removes the deleted favorite from the local
                                    // datastore so local queries stop returning it.
                                    object.unpinInBackground();

                                    if (Constants.favoriteObjectId.contains(productId)) {

                                        Constants.favoriteObjectId.remove(productId);

                                    }

                                    pg_favorite.setVisibility(View.GONE);


                                    if (isInForeGround) {

                                        System.out.println("entering with for ground values");

                                        displayProductvalues();

                                    }
                                }
                                else{
                                    pg_favorite.setVisibility(View.GONE);

                                    System.out.println("delete not accomplished");

                                    if (isInForeGround) {

                                        Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);

                                    }
                                }
                            }
                        });
                    } else {


                        // No matching favorite: this error dialog is shown even when the activity
                        // is in the background, unlike the other error paths.
                        pd.dismiss();

                        pg_favorite.setVisibility(View.GONE);


                        Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);
                    }
                }
            });



        }catch (Exception e)
        {

            e.printStackTrace();
        }

    }


    /**
     * Sends the product ID and a history type to the customMailmethod cloud function. Only a
     * failure is reported to the user.
     */
    public void callCloudCode(String productObjectId,String typeName)
    {

        try{

            Map<String, String> map = new HashMap<String, String>();

            map.put(Constants.productId,productObjectId);
            map.put(Constants.historyType,typeName);

            ParseCloud.callFunctionInBackground(Constants.customMailmethod, map,
                    new FunctionCallback<Object>() {
                        public void done(Object success, ParseException e) {
                            // On error, this dialog is shown without the foreground check the
                            // favorite callbacks use.
                            if (e==null) {

                                System.out.println("id is" + success);

                                pd.dismiss();

                            }
                            else {

                                Utilities.showDialogYes(Utilities.getDialogContext(activity),"Error",Constants.parseError,"OK",listener);
                            }
                        }

                    });


        } catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * call onResume
     */
    protected void onResume() {

        // The flag is set before Utilities.addFavoriteObject runs, so callbacks arriving from this
        // point on may reload the list.
        super.onResume();

        isInForeGround = true;

        Utilities.addFavoriteObject();

    }

    /**
     * call onPause
     */
    protected void onPause() {

        super.onPause();

        // From here on, callbacks from pending favorite requests skip reloads and most error
        // dialogs until onResume runs again.
        isInForeGround = false;
    }

    /**
     * Shared listener that dismisses the dialog it is attached to.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {


        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

        }
    };


}
