/*
 * Shows one or more products from the Parse local datastore in a swipeable pager, with favourite,
 * contact and buy-sample actions for the page in view. What to load comes from the shared
 * Constants.reactionIds: three entries give catalog ids, a dot-combination text and catalyst names
 * for a product set, while a single entry is one product object id. Either loader flattens each
 * product into a list of strings at fixed positions (2 catalog id, 21 object id, 29 buy-sample
 * URL) and then calls setAdapterforViewpager, which fills the pager and sets the favourite icon.
 * The button handlers read productDetails at currentPosition, and favourite changes are mirrored
 * in the shared Constants.favoriteObjectId list.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.adapters.ProductInfoAdapter;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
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
 * Handles the contact and buy-sample buttons through its own onClick; the other buttons and the
 * email link get anonymous listeners in onCreate.
 */
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {
    //Image buttons
    ImageButton favoriteButton, backButton, homeButton;
    //Text View
    CRGTextView textview_emptyEmail;
    //Buttons
    CRGButton contactUsButton, buySampleButton;
    //Products values;
    List<String> productIdsId;
    /**
     * One inner list per product, holding the fields at the fixed positions set in the loaders;
     * productDetailsTemp is the scratch list used to put the products back into the order the
     * catalog ids were written.
     */
    ArrayList<ArrayList<String>> productDetails, productDetailsTemp;
    /**
     * pg_productInfo covers the initial load; pg_favorite is visible while a favourite add or
     * remove is in flight, and while it shows, favourite taps are ignored and page changes leave
     * the icon alone.
     */
    ProgressBar pg_productInfo, pg_favorite;
    ViewPager productInfo;
    //Context
    Context context;
    /**
     * The activity itself, used wherever a window is needed: dialogs, the pager adapter and the
     * package manager lookup for the mail client.
     */
    Activity activity;

    /**
     * Filled from Constants.reactionIds: catalyst holds the names (index 2), catalystIds the
     * catalog ids (index 0) and dotCombination the label text for the dots (index 1), for example
     * "A+B" with ids "X1+X2".
     */
    String catalyst = "", catalystIds = "", dotCombination = "", slectedCatalogueId;
    String catalystValue;
    /**
     * The raw pieces of catalyst and catalystIds after splitting on "+" and "/";
     * splitCatalystIdArray keeps any empty pieces and gives the order used to sort the products
     * and to place the dots.
     */
    String[] splitCatalystarray, splitCatalystIdArray;
    /**
     * Labels handed to the adapter along with productDetails: one drawn label per product after a
     * full multi-product match, otherwise a single empty entry or one empty entry per product.
     */
    ArrayList<SpannableStringBuilder> dotTextValue;
    /**
     * The non-empty, trimmed pieces; the size of catalystIdwithoutEmpty picks the label branch in
     * gatParseValues, and it stays empty when there is only one id.
     */
    ArrayList<String> catalystwithoutEmpty, catalystIdwithoutEmpty;
    RelativeLayout emptyLayout;
    ProgressDialog pd;
    String objectId;
    /**
     * Maps each product's object id to a flag; the map is rebuilt with every flag false each time
     * the pager is filled, and an entry is set true once an add completes.
     */
    HashMap<String, Boolean> favoriteStatus;
    /**
     * The fetched ParseObjects in query order, which can differ from productDetails once that list
     * is reordered; deleteProductFavorite finds the product for the Favourites query here.
     */
    ArrayList<ParseObject> productObject;
    /**
     * True between onResume and onPause; the asynchronous failure callbacks show their error
     * dialogs only while it is true.
     */
    boolean isFront;
    ImageView pdtImage;
    LinearLayout buttonLayout;
    /**
     * Index of the page in view, kept by onPageSelected; every button handler reads productDetails
     * at this index.
     */
    int currentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productinfonew);
        // The application context serves intents, network checks and status lookups, while
        // activity is kept for anything that needs a window.
        context = getApplicationContext();
        activity = this;
        pd = new ProgressDialog(this);

        contactUsButton = (CRGButton) findViewById(R.id.button_contact_us);
        buySampleButton = (CRGButton) findViewById(R.id.button_buy_sample);
        homeButton = (ImageButton) findViewById(R.id.image_home);
        backButton = (ImageButton) findViewById(R.id.image_leftarrow);
        favoriteButton = (ImageButton) findViewById(R.id.productFav);
        pdtImage = (ImageView) findViewById(R.id.imageview_metalImage);
        productInfo = (ViewPager) findViewById(R.id.pager_product);
        pg_productInfo = (ProgressBar) findViewById(R.id.progressBar_productInfo);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);
        buttonLayout = (LinearLayout) findViewById(R.id.bottomlayout);
        textview_emptyEmail = (CRGTextView) findViewById(R.id.textView_emailUs);
        pg_favorite = (ProgressBar) findViewById(R.id.progressBar_favorite);

        // These lists must exist before the load starts, because the query callbacks append to
        // them and the pager adapter is handed them.
        productDetails = new ArrayList<>();
        productDetailsTemp = new ArrayList<>();
        dotTextValue = new ArrayList<>();
        catalystIdwithoutEmpty = new ArrayList<>();
        contactUsButton.setOnClickListener(this);
        buySampleButton.setOnClickListener(this);


        // Starts the asynchronous load; the pager, buttons and favourite icon are set up later in
        // setAdapterforViewpager, once a query callback runs.
        displayProductInfoValues();

        //pagerViews position
        productInfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Records the new page, logs a page view with its catalog id and refreshes the
                // favourite icon from the shared id list; while a favourite request shows its
                // spinner the icon is left for that request's callback to set. Any exception, such
                // as an index past the loaded products, is swallowed.
                System.out.println("selected page" + position);
                currentPosition = position;
                try {
                    CRGApplication.getInstance().trackEvent("Products and Services", "Page_View", productDetails.get(currentPosition).get(2));
                    if (pg_favorite.getVisibility() == View.GONE) {
                        System.out.println("true");
                        if (Constants.favoriteObjectId.contains(productDetails.get(currentPosition).get(21))) {
                            System.out.println("image set");
                            favoriteButton.setImageResource(R.drawable.icon_favorites);
                        } else {
                            favoriteButton.setImageResource(R.drawable.icon_favourite_add);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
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

                // CLEAR_TOP reuses a MainActivity already in the task by removing the activities
                // above it, and finish() closes this screen in any case.
                final Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }
        });


        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Taps are ignored while a favourite request runs, so only one request is in
                // flight at a time. Whether the current product is already a favourite is decided
                // by its object id (position 21) in the shared id list.
                if (pg_favorite.getVisibility() == View.GONE) {

                    if (Constants.favoriteObjectId.contains(productDetails.get(currentPosition).get(21))) {
                        // The remove path checks network, then sign-in, then profile; only when
                        // all pass does the user get the remove confirmation, otherwise a prompt
                        // leading to LoginActivity or ProfileEditActivity, or the offline dialog.
                        if (CheckNetworkAvailability.checkNow(context)) {
                            if (Utilities.getLoginStatus(activity)) {
                                if (Utilities.getProfileStatus(context)) {
                                    Utilities.showDialogYesNo(activity, Constants.favDeleteTitle, Constants.removeFavmsg, Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            // The spinner and the dimmed button (alpha 50 of 255)
                                            // mark the request as running until
                                            // deleteProductFavorite's callback restores them; the
                                            // position is passed so that callback can tell whether
                                            // the user has paged away.
                                            pg_favorite.setVisibility(View.VISIBLE);
                                            favoriteButton.setAlpha(50);
                                            System.out.println("delete obejct id" + productDetails.get(currentPosition).get(21));
                                            deleteProductFavorite(currentPosition, productDetails.get(currentPosition).get(21));
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                        }
                                    });
                                } else {
                                    // Signed in but without a completed profile: the prompt leads
                                    // to ProfileEditActivity rather than the login screen.
                                    Utilities.showDialogYesNo(activity, null, "Please Signin to remove from Favourites", Constants.signinText, Constants.closeText, new DialogInterface.OnClickListener() {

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
                            } else {
                                // Not signed in at all: the prompt leads to LoginActivity.
                                Utilities.showDialogYesNo(activity, null, "Please Signin to remove from Favourites", Constants.signinText, Constants.closeText, new DialogInterface.OnClickListener() {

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
                            Utilities.showDialogYes(activity, Constants.noInternetText, Constants.offlineMsg, Constants.okText, listener);
                        }
                    } else {
                        // The add path mirrors the remove path, with the same three checks and the
                        // same sign-in and profile prompts, but confirms with the add title and
                        // message.
                        if (CheckNetworkAvailability.checkNow(context)) {
                            if (Utilities.getLoginStatus(context)) {
                                if (Utilities.getProfileStatus(context)) {
                                    Utilities.showDialogYesNo(activity, Constants.favAddTitle, Constants.addFavmsg, Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            // Spinner and dimmed button stay until
                                            // fovoriteProductId's callback restores them, which
                                            // also blocks further taps until then.
                                            pg_favorite.setVisibility(View.VISIBLE);
                                            favoriteButton.setAlpha(50);
                                            fovoriteProductId(productDetails.get(currentPosition).get(21), currentPosition);
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                        }
                                    });
                                } else {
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
                            } else {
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
                            Utilities.showDialogYes(activity, Constants.noInternetText, Constants.offlineMsg, Constants.okText, listener);
                        }
                    }

                }
            }
        });

        textview_emptyEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The enquiry mail is offered only for a three-entry reactionIds, whose index 1
                // (the dot combination) goes into the subject; for a single object id the tap does
                // nothing.
                if (Constants.reactionIds.size() == 3) {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/html");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App: enquires for " + Constants.reactionIds.get(1));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.samplemailId});
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
            }
        });


    }

    /**
     * Turns Constants.reactionIds into the list of catalog ids to load and picks the loader. With
     * three entries, ids without "+" or "/" become a one-item list; otherwise they are split on
     * either sign with empty pieces dropped, so "X1+X2/X3" gives X1, X2 and X3, and "X1++X2" gives
     * X1 and X2. With one entry the object id is fetched directly. Any other size starts no query,
     * and any exception is swallowed.
     */
    public void displayProductInfoValues() {
        try {

            if (Constants.reactionIds.size() == 3) {
                catalyst = Constants.reactionIds.get(2);
                catalystIds = Constants.reactionIds.get(0);
                dotCombination = Constants.reactionIds.get(1);

                System.out.println("catalystIds values" + catalystIds);
                System.out.println("catalyst values" + catalyst);
                System.out.println("dotCombination values" + dotCombination);
                // One id only: catalystIdwithoutEmpty stays empty, which later sends
                // gatParseValues to its single-label branch.
                if (!catalystIds.contains("+") && !catalystIds.contains("/")) {
                    System.out.println("entering for without +");
                    productIdsId = new ArrayList<>();
                    productIdsId.add(catalystIds);
                    gatParseValues();
                } else {
                    // A leading separator or two separators in a row yield empty strings, which
                    // the loops below skip before trimming.
                    splitCatalystarray = catalyst.split("[+/]");
                    for (int i = 0; i < splitCatalystarray.length; i++) {
                        System.out.println("values after for catalyst" + splitCatalystarray[i].trim());
                    }
                    splitCatalystIdArray = catalystIds.split("[+/]");
                    for (int i = 0; i < splitCatalystIdArray.length; i++) {
                        System.out.println("values after for catalyst ids" + splitCatalystIdArray[i].trim());
                    }

                    catalystwithoutEmpty = new ArrayList<>();
                    for (int i = 0; i < splitCatalystarray.length; i++) {
                        if (!splitCatalystarray[i].isEmpty()) {
                            catalystwithoutEmpty.add(splitCatalystarray[i].trim());
                        }
                    }

                    productIdsId = new ArrayList<>();
                    catalystIdwithoutEmpty = new ArrayList<>();
                    // Both lists get the same trimmed ids: productIdsId feeds the query, while the
                    // size of catalystIdwithoutEmpty is later compared with the number of products
                    // found.
                    for (int i = 0; i < splitCatalystIdArray.length; i++) {
                        if (!splitCatalystIdArray[i].isEmpty()) {
                            catalystIdwithoutEmpty.add(splitCatalystIdArray[i].trim());
                            productIdsId.add(splitCatalystIdArray[i].trim());
                        }
                    }

                    gatParseValues();
                }
                System.out.println("product ids are" + productIdsId.toString());
            } else if (Constants.reactionIds.size() == 1) {
                productIdsId = new ArrayList<>();
                productIdsId.add(Constants.reactionIds.get(0));
                getProductwithObjectId();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Loads the product whose object id is Constants.reactionIds.get(0) from the local datastore,
     * with its type object included, and flattens it into one productDetails entry. Beyond the
     * shared positions 0 to 30, this loader also appends the type image URL at position 31 when it
     * can be read. A failed or empty fetch still calls setAdapterforViewpager, which then shows
     * the empty view.
     */
    public void getProductwithObjectId() {
        ParseQuery<ParseObject> productValQuery = ParseQuery.getQuery("Products");
        productValQuery.fromLocalDatastore();
        productValQuery.include(Constants.productType);
        productValQuery.whereEqualTo(Constants.status, Constants.statusState);
        productValQuery.getInBackground(Constants.reactionIds.get(0), new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject product, ParseException exp) {

                if (exp == null && product != null) {

                    // productObject is replaced, not appended to, so it holds just this product
                    // for deleteProductFavorite.
                    productObject = new ArrayList<>();
                    productObject.add(product);
                    ParseObject typeObject = product.getParseObject(Constants.productType);
                    // The order of these adds defines the positions that the adapter and the
                    // handlers read: 0 short name, 2 catalog id, 3 CAS, 21 object id, 29
                    // buy-sample URL. Inserting or moving one add shifts every later field.
                    ArrayList<String> singleProduct = new ArrayList<>();
                    singleProduct.add(product.getString(Constants.productbtnShortname));
                    singleProduct.add(product.getString(Constants.productMetalName));
                    singleProduct.add(product.getString(Constants.productCatalogId));
                    singleProduct.add(product.getString(Constants.productCAS));
                    singleProduct.add(product.getString(Constants.productMolecularformula));
                    singleProduct.add(product.getString(Constants.productImageUrl));
                    singleProduct.add(product.getString(Constants.product));
                    try {
                        // fetchIfNeeded loads the type object only when its data isn't already
                        // present; a missing pointer or a failed fetch throws, and the catch then
                        // keeps the slot filled.
                        singleProduct.add(typeObject.fetchIfNeeded().getString(Constants.productType));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // index 7 stays taken, so the later fields keep their places
                        singleProduct.add(null);
                    }
                    singleProduct.add(product.getString(Constants.productSubType));
                    singleProduct.add(product.getString(Constants.productPercentMetal));
                    singleProduct.add(product.getString(Constants.productWeight));
                    singleProduct.add(product.getString(Constants.productOrder));
                    singleProduct.add(product.getString(Constants.productMolecularWeight));
                    singleProduct.add(product.getString(Constants.productaddInfo));
                    singleProduct.add(product.getString(Constants.productApplications));
                    singleProduct.add(product.getString(Constants.producteinecs));
                    singleProduct.add(product.getString(Constants.producttsca));
                    singleProduct.add(product.getString(Constants.productcolorForm));
                    singleProduct.add(product.getString(Constants.productSolubility));
                    singleProduct.add(product.getString(Constants.productStability));
                    singleProduct.add(product.getString(Constants.productHazardCode));
                    singleProduct.add(product.getObjectId());
                    singleProduct.add(product.getString(Constants.productDesc));
                    singleProduct.add(product.getString(Constants.productParticleSize));
                    singleProduct.add(product.getString(Constants.productMoistureContent));
                    singleProduct.add(product.getString(Constants.productMetalOxi));
                    singleProduct.add(product.getString(Constants.productSurfaceArea));
                    singleProduct.add(product.getString(Constants.productMetalLocation));
                    singleProduct.add(product.getString(Constants.productURL));
                    singleProduct.add(product.getString(Constants.productBuySampleURL));
                    singleProduct.add(product.getString(Constants.productEnzymeProperties));
                    try {
                        // No placeholder is added when this fails, since it is the last field; the
                        // list then ends at position 30.
                        singleProduct.add(typeObject.fetchIfNeeded().getParseFile(Constants.productTypeImage).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    productDetails.add(singleProduct);
                    // A single product gets one empty label, so no dot row is drawn.
                    dotTextValue = new ArrayList<>();
                    dotTextValue.add(new SpannableStringBuilder(""));
                    setAdapterforViewpager();
                } else {
                    setAdapterforViewpager();
                }
            }
        });
    }

    /**
     * Queries the local datastore for products whose catalog id is in productIdsId and whose
     * status equals Constants.statusState, and flattens each into productDetails at the same
     * positions as getProductwithObjectId. It then builds the labels: a single empty label for
     * zero or one id, one drawn label per product when the id and product counts match, or one
     * empty label per product otherwise. Each branch of the callback, including no matches and
     * query errors, ends in setAdapterforViewpager.
     */
    public void gatParseValues() {
        try {
            ParseQuery<ParseObject> productValQuery = ParseQuery.getQuery("Products");
            productValQuery.fromLocalDatastore();
            productValQuery.whereContainedIn(Constants.productCatalogId, productIdsId);
            productValQuery.include(Constants.productType);
            productValQuery.whereEqualTo(Constants.status, Constants.statusState);
            productValQuery.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> productList, ParseException exp) {
                    if (exp == null && productList != null) {
                        if (productList.size() > 0) {
                            // Filled in query order; productDetails may be reordered below, but
                            // this list is not.
                            productObject = new ArrayList<>();
                            productObject.addAll(productList);
                            for (int i = 0; i < productList.size(); i++) {
                                ParseObject typeObject = productList.get(i).getParseObject(Constants.productType);
                                ArrayList<String> singleProduct = new ArrayList<>();
                                singleProduct.add(productList.get(i).getString(Constants.productbtnShortname));
                                singleProduct.add(productList.get(i).getString(Constants.productMetalName));
                                singleProduct.add(productList.get(i).getString(Constants.productCatalogId));
                                singleProduct.add(productList.get(i).getString(Constants.productCAS));
                                singleProduct.add(productList.get(i).getString(Constants.productMolecularformula));
                                singleProduct.add(productList.get(i).getString(Constants.productImageUrl));
                                singleProduct.add(productList.get(i).getString(Constants.product));
                                try {
                                    singleProduct.add(typeObject.fetchIfNeeded().getString(Constants.productType));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // index 7 stays taken, so the later fields keep their places
                                    singleProduct.add(null);
                                }
                                singleProduct.add(productList.get(i).getString(Constants.productSubType));
                                singleProduct.add(productList.get(i).getString(Constants.productPercentMetal));
                                singleProduct.add(productList.get(i).getString(Constants.productWeight));
                                singleProduct.add(productList.get(i).getString(Constants.productOrder));
                                singleProduct.add(productList.get(i).getString(Constants.productMolecularWeight));
                                singleProduct.add(productList.get(i).getString(Constants.productaddInfo));
                                singleProduct.add(productList.get(i).getString(Constants.productApplications));
                                singleProduct.add(productList.get(i).getString(Constants.producteinecs));
                                singleProduct.add(productList.get(i).getString(Constants.producttsca));
                                singleProduct.add(productList.get(i).getString(Constants.productcolorForm));
                                singleProduct.add(productList.get(i).getString(Constants.productSolubility));
                                singleProduct.add(productList.get(i).getString(Constants.productStability));
                                singleProduct.add(productList.get(i).getString(Constants.productHazardCode));
                                singleProduct.add(productList.get(i).getObjectId());
                                singleProduct.add(productList.get(i).getString(Constants.productDesc));
                                singleProduct.add(productList.get(i).getString(Constants.productParticleSize));
                                singleProduct.add(productList.get(i).getString(Constants.productMoistureContent));
                                singleProduct.add(productList.get(i).getString(Constants.productMetalOxi));
                                singleProduct.add(productList.get(i).getString(Constants.productSurfaceArea));
                                singleProduct.add(productList.get(i).getString(Constants.productMetalLocation));
                                singleProduct.add(productList.get(i).getString(Constants.productURL));
                                singleProduct.add(productList.get(i).getString(Constants.productBuySampleURL));
                                singleProduct.add(productList.get(i).getString(Constants.productEnzymeProperties));

                                productDetails.add(singleProduct);
                            }
                            // With zero or one id no dot row is drawn, even if several products
                            // came back.
                            if (catalystIdwithoutEmpty.size() == 0 || catalystIdwithoutEmpty.size() == 1) {
                                dotTextValue = new ArrayList<>();
                                dotTextValue.add(new SpannableStringBuilder(""));
                                setAdapterforViewpager();
                            }
                            //catalyst id size and fetched product size is same
                            else if (catalystIdwithoutEmpty.size() == productDetails.size()) {

                                // The id and product counts match, so each page can get a dot row.
                                // First the products are put in the order the ids were written,
                                // comparing catalog ids without regard to case, because the query
                                // returns them in its own order. Example: ids "X1+X2" with results
                                // X2, X1 gives X1, X2.
                                try {


                                    //for ordering the catalyst ids values in same way
                                    for (int i = 0; i < splitCatalystIdArray.length; i++) {
                                        String id = splitCatalystIdArray[i].trim();
                                        for (int j = 0; j < productDetails.size(); j++) {
                                            if (id.equalsIgnoreCase(productDetails.get(j).get(2))) {
                                                productDetailsTemp.add(productDetails.get(j));
                                            }
                                        }
                                    }
                                    productDetails.clear();
                                    productDetails.addAll(productDetailsTemp);
                                    System.out.println("product details are" + productDetails.toString());
                                    // The pieces are taken before the "/" replacement, so they
                                    // still occur in the text; the replacement only changes the
                                    // separator between them, so "A/B" is shown as "A or B".
                                    String[] dotComibinationArray = dotCombination.split("[+/]");
                                    if (dotCombination.contains("/")) {
                                        dotCombination = dotCombination.replace("/", " or ");
                                    }

                                    for (int i = 0; i < productDetails.size(); i++) {
                                        // Each page gets its own copy of the text. The first "+"
                                        // becomes an add icon, and the j-th piece is covered by a
                                        // filled dot when the j-th id is this page's catalog id,
                                        // otherwise by a hollow dot. Example: text "A+B", ids X1
                                        // and X2, page X2: "A" hollow, "+" icon, "B" filled.
                                        StringBuilder builder = new StringBuilder(dotCombination);
                                        SpannableStringBuilder ssb = new SpannableStringBuilder(dotCombination);
                                        String compareValue = productDetails.get(i).get(2);
                                        if (dotCombination.contains("+")) {
                                            Bitmap smiley = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add);
                                            int pos = builder.indexOf("+");
                                            ssb.setSpan(new ImageSpan(smiley), pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        }
                                        for (int j = 0; j < splitCatalystIdArray.length; j++) {
                                            String temp = dotComibinationArray[j].trim();
                                            System.out.println("fragment_profile" + temp);
                                            String catalystId = splitCatalystIdArray[j].trim();
                                            if (compareValue.equalsIgnoreCase(catalystId)) {
                                                System.out.println("entering here");
                                                Bitmap smiley = BitmapFactory.decodeResource(getResources(), R.drawable.dot_filled);
                                                // indexOf finds the first occurrence of the piece. A
                                                // piece absent from the text, or fewer text pieces
                                                // than ids, makes this step throw, and the catch
                                                // below then shows the products with the labels
                                                // built so far.
                                                int pos = builder.indexOf(temp);
                                                ssb.setSpan(new ImageSpan(smiley), pos, pos + temp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            } else {
                                                Bitmap smiley = BitmapFactory.decodeResource(getResources(), R.drawable.dot);
                                                int pos = builder.indexOf(temp);
                                                ssb.setSpan(new ImageSpan(smiley), pos, pos + temp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            }
                                        }

                                        dotTextValue.add(ssb);
                                    }
                                    setAdapterforViewpager();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // the products are shown without the dots that could not be drawn
                                    setAdapterforViewpager();
                                }
                            } else {
                                // The id and product counts differ, for example because some ids
                                // found nothing or one catalog id matched two products, so each
                                // product gets an empty label: three ids with two products found
                                // gives two empty labels.
                                dotTextValue = new ArrayList<>();
                                dotTextValue.add(new SpannableStringBuilder(""));
                                if (productDetails.size() != dotTextValue.size()) {
                                    dotTextValue = new ArrayList<>();
                                    for (int j = 0; j < productDetails.size(); j++) {
                                        dotTextValue.add(new SpannableStringBuilder(""));
                                    }
                                }
                                System.out.println("products details are" + productDetails.toString());
                                setAdapterforViewpager();
                            }
                        } else {
                            // No product matched; setAdapterforViewpager then shows the empty
                            // view.
                            System.out.println("no data found");
                            setAdapterforViewpager();
                        }
                    } else {
                        setAdapterforViewpager();
                    }
                }
            });

        } catch (Exception exe) {

        }
    }


    /**
     * Called at the end of every load: hides the load spinner and either fills the pager and shows
     * the buttons, or hides the pager and shows the empty view with its email link. The page view
     * and the favourite icon are set from the first product because the pager opens on page 0 and
     * currentPosition starts there.
     */
    private void setAdapterforViewpager() {

        pg_productInfo.setVisibility(View.GONE);
        if (productDetails.size() > 0) {
            buttonLayout.setVisibility(View.VISIBLE);
            productInfo.setAdapter(new ProductInfoAdapter(activity, productDetails, dotTextValue));
            System.out.println("initila favorite ids" + Constants.favoriteObjectId);
            CRGApplication.getInstance().trackEvent("Products and Services", "Page_View", productDetails.get(0).get(2));
            if (Constants.favoriteObjectId.contains(productDetails.get(0).get(21))) {
                favoriteButton.setImageResource(R.drawable.icon_favorites);
            } else {
                favoriteButton.setImageResource(R.drawable.icon_favourite_add);
            }
        } else {
            pg_productInfo.setVisibility(View.GONE);
            productInfo.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Rebuilt on each call, so flags from an earlier fill are dropped; with no products the
        // map is left empty.
        favoriteStatus = new HashMap<>();
        for (int i = 0; i < productDetails.size(); i++) {
            favoriteStatus.put(productDetails.get(i).get(21), false);
        }


    }

    @Override
    public void onClick(View v) {
        // The two buttons registered in onCreate land here, and both act on the product of the
        // current page.
        int id = v.getId();
        switch (id) {
            case R.id.button_contact_us:
                // The subject prefix, short name (0), catalog id (2) and CAS (3) go to
                // callMailIntent; any exception, for example when no products are loaded, is
                // swallowed.
                try {
                    CRGApplication.getInstance().trackEvent("Products and Services", "ContactUs_Tapped", productDetails.get(currentPosition).get(2));
                    callMailIntent("App: A question on ", productDetails.get(currentPosition).get(0), productDetails.get(currentPosition).get(2), productDetails.get(currentPosition).get(3));
                } catch (Exception e) {

                }
                break;
            case R.id.button_buy_sample:
                CRGApplication.getInstance().trackEvent("Products and Services", "BuySample_Tapped", productDetails.get(currentPosition).get(2));
                // Position 29 is the buy-sample URL: when present it opens in ArticleActivity,
                // otherwise BuySampleActivity receives the short name, catalog id and CAS.
                String busSampleUrl = productDetails.get(currentPosition).get(29);
                if (!TextUtils.isEmpty(busSampleUrl)) {
                    Intent articleIntent = new Intent(this, ArticleActivity.class);
                    articleIntent.putExtra("articleName", "Buy Sample");
                    articleIntent.putExtra("articleUrl", busSampleUrl);
                    articleIntent.putExtra("type", "ProductUrl");
                    startActivity(articleIntent);
                } else {
                    Intent buySampleIntent = new Intent(this, BuySampleActivity.class);
                    buySampleIntent.putExtra("shortName", productDetails.get(currentPosition).get(0));
                    buySampleIntent.putExtra("catalogId", productDetails.get(currentPosition).get(2));
                    buySampleIntent.putExtra("cas", productDetails.get(currentPosition).get(3));
                    startActivity(buySampleIntent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Adds the product with object id id to the user's favourites by calling the cloud function
     * Constants.favoriteMethod, then pins the returned object locally and adds id to the shared
     * favourite list. The pager position at the time of the tap is passed in so the callback can
     * tell whether the user is still on that page. A null result counts as failure: the button is
     * restored and, if the screen is in front, an error dialog appears.
     */
    public void fovoriteProductId(final String id, final int pagerPosition) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put(Constants.productId, id);
            ParseCloud.callFunctionInBackground(Constants.favoriteMethod, map, new FunctionCallback<Object>() {

                public void done(Object result, ParseException exception) {
                    if (result != null) {
                        System.out.println("id is" + result);
                        // The returned object is pinned into the local datastore, and the
                        // follow-up runs in the pin callback whether or not pinning reported an
                        // error.
                        ParseObject favoriObject = (ParseObject) result;
                        favoriObject.pinInBackground(new SaveCallback() {

                            public void done(ParseException e) {
                                // The contains check keeps the shared list free of duplicates if
                                // the same id is added twice.
                                if (!Constants.favoriteObjectId.contains(id)) {
                                    Constants.favoriteObjectId.add(id);
                                }
                                System.out.println("favorite ids after fav" + Constants.favoriteObjectId);
                                favoriteStatus.put(id, true);
                                // The views are updated even while the activity is paused, so the
                                // button is ready when the user comes back.
                                pg_favorite.setVisibility(View.GONE);
                                favoriteButton.setAlpha(255);
                                // If the user is still on the page that was added, its icon now
                                // shows it as a favourite; otherwise the icon is recomputed for
                                // the page now in view.
                                if (pagerPosition == currentPosition) {
                                    favoriteButton.setImageResource(R.drawable.icon_favorites);
                                } else {
                                    if (Constants.favoriteObjectId.contains(productDetails.get(currentPosition).get(21))) {
                                        System.out.println("entering here after deleting");
                                        favoriteButton.setImageResource(R.drawable.icon_favorites);
                                    } else {
                                        favoriteButton.setImageResource(R.drawable.icon_favourite_add);
                                    }
                                }
                            }
                        });
                    } else {
                        System.out.println("values not saved for favorites");
                        pg_favorite.setVisibility(View.GONE);
                        favoriteButton.setAlpha(255);
                        // Dialogs are shown only while the activity is resumed (isFront).
                        if (isFront) {
                            Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an HTML enquiry mail to Constants.samplemailId, with the subject followed by the
     * product name, a profile section when a signed-in user has a profile, and a product section.
     * Empty fields are left out. If starting the mail app fails, a toast appears; if building the
     * body fails, such as on a profile fetch error, an error dialog appears.
     */
    public void callMailIntent(String subject, String productname, String catalogValue, String cahvalue) {
        try {
            StringBuilder messageBody = new StringBuilder();
            messageBody.append("<br><br>");
            ParseUser parseUser = ParseUser.getCurrentUser();
            // Profile details are added only when a user is signed in with a profile, and each
            // field appears only when it is non-empty.
            if (parseUser != null && parseUser.getParseObject(Constants.userProfile) != null) {
                ParseObject userObject = parseUser.getParseObject(Constants.userProfile);
                // fetchIfNeeded runs synchronously and fetches only when the profile's data isn't
                // present, so after the first call the others read the loaded data; a
                // ParseException from it ends in the outer catch.
                String firstName = userObject.fetchIfNeeded().getString("firstName");
                String lastname = userObject.fetchIfNeeded().getString("lastName");
                String email = userObject.fetchIfNeeded().getString("email");
                String phoneNumber = userObject.fetchIfNeeded().getString("phoneNumber");
                String companyName = userObject.fetchIfNeeded().getString("companyName");
                String areaCode = userObject.fetchIfNeeded().getString("areaCode");
                String street = userObject.fetchIfNeeded().getString("street");
                String city = userObject.fetchIfNeeded().getString("city");
                String country = userObject.fetchIfNeeded().getString("country");
                messageBody.append("<p>" + "<br>" + "Profile Details:" + "<br>");
                if (!TextUtils.isEmpty(firstName)) {
                    messageBody.append("First Name: " + firstName + "<br>");
                }
                if (!TextUtils.isEmpty(lastname)) {
                    messageBody.append("Last Name: " + lastname + "<br>");
                }
                if (!TextUtils.isEmpty(companyName)) {
                    messageBody.append("Company Name: " + companyName + "<br>");
                }
                if (!TextUtils.isEmpty(email)) {
                    messageBody.append("Email: " + email + "<br>");
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    messageBody.append("Phone: " + phoneNumber + "<br>");
                }
                // The address parts are joined with commas in the order street, city, area code,
                // country, skipping empty ones; with only city and country set the line reads
                // city,country, and with none set the line is left out.
                ArrayList<String> addressArray = new ArrayList<>();
                if (!TextUtils.isEmpty(street)) {
                    addressArray.add(street);
                }
                if (!TextUtils.isEmpty(city)) {
                    addressArray.add(city);
                }
                if (!TextUtils.isEmpty(areaCode)) {
                    addressArray.add(areaCode);
                }
                if (!TextUtils.isEmpty(country)) {
                    addressArray.add(country);
                }
                if (addressArray.size() > 0) {
                    messageBody.append("Address: " + TextUtils.join(",", addressArray) + "<br></p>");
                }
            }
            messageBody.append("<p>" + "Product Details:" + "<br>");
            if (!TextUtils.isEmpty(productname)) {
                messageBody.append("Product Name: " + productname + "<br>");
            }
            if (!TextUtils.isEmpty(cahvalue)) {
                messageBody.append("Product Cas#: " + cahvalue + "<br>");
            }
            if (!TextUtils.isEmpty(catalogValue)) {
                messageBody.append("Catalogue Name: " + catalogValue + "<br></p>");
            }

            try {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("plain/html");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject + " " + productname);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Constants.samplemailId});
                // Html.fromHtml turns the markup into styled text for the mail body; the leading
                // breaks leave blank lines above the details.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageBody.toString()));

                // Prefer the Gmail client when it is installed
                final PackageManager pm = activity.getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
                ResolveInfo best = null;
                // Among the activities that accept the intent, one whose package ends in ".gm" or
                // whose class name contains "gmail" is chosen, and if several match the last one
                // wins; if none match, the intent is sent without a target class and the system
                // resolves it.
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                }
                if (best != null) {
                    intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                }
                startActivity(intent);
            } catch (Exception e1) {
                // Reached when startActivity fails, for example when no activity can handle the
                // intent.
                Toast.makeText(ProductInfoActivity.this, getResources().getString(R.string.no_gmail_client),
                        Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);
        }
    }

    /**
     * Removes the current user's Favourites row for the product with the given object id, then
     * unpins the row and drops the id from the shared favourite list. The position is the page the
     * user tapped on and decides, as in fovoriteProductId, whether the icon is set directly or
     * recomputed for the page now shown. A missing row or a failed delete restores the button and
     * shows an error while the screen is in front.
     */
    public void deleteProductFavorite(final int position, final String objectId) {
        try {
            // Positional fallback, kept when no object id matches in the loop below.
            ParseObject product = productObject.get(position);
            // productDetails may have been reordered, so match the product by its object id
            for (ParseObject candidate : productObject) {
                if (candidate.getObjectId() != null && candidate.getObjectId().equals(objectId)) {
                    product = candidate;
                    break;
                }
            }
            ParseQuery<ParseObject> pQuery = ParseQuery.getQuery("Favourites");
            // Matches on the product pointer and the signed-in user, and takes the first such row.
            pQuery.whereEqualTo(Constants.favProduct, product);
            pQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
            pQuery.getFirstInBackground(new GetCallback<ParseObject>() {

                @Override
                public void done(final ParseObject object, ParseException e) {
                    if (object != null) {

                        Log.i("Object found", "Object not null");

                        // deleteEventually queues the delete, and its callback runs once the
                        // delete has been carried out, which while offline can be much later, so
                        // the spinner may stay until then.
                        object.deleteEventually(new DeleteCallback() {

                            @Override
                            public void done(ParseException deleteException) {
                                if (deleteException == null) {
                                    // Unpinning drops the local copy of the row, so local
                                    // datastore queries no longer return it.
                                    object.unpinInBackground();
                                    System.out.println("object id before" + Constants.favoriteObjectId);
                                    if (Constants.favoriteObjectId.contains(objectId)) {
                                        System.out.println("entering here for deleting");
                                        Constants.favoriteObjectId.remove(objectId);
                                        System.out.println("object id after" + Constants.favoriteObjectId);
                                    }
                                    System.out.println("object id after after" + Constants.favoriteObjectId);
                                    pg_favorite.setVisibility(View.GONE);
                                    // Same icon rule as after adding: set directly when the tapped
                                    // page is still shown, recomputed for the current page
                                    // otherwise.
                                    if (position == currentPosition) {
                                        favoriteButton.setImageResource(R.drawable.icon_favourite_add);
                                    } else {
                                        System.out.println("current position" + currentPosition);
                                        if (Constants.favoriteObjectId.contains(productDetails.get(currentPosition).get(21))) {
                                            System.out.println("entering here after deleting");
                                            favoriteButton.setImageResource(R.drawable.icon_favorites);
                                        } else {
                                            favoriteButton.setImageResource(R.drawable.icon_favourite_add);
                                        }
                                    }
                                    favoriteButton.setAlpha(255);
                                } else {
                                    System.out.println("delete not accomplished");
                                    pg_favorite.setVisibility(View.GONE);
                                    favoriteButton.setAlpha(255);
                                    if (isFront) {
                                        Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);
                                    }
                                }
                            }
                        });
                    } else {
                        pg_favorite.setVisibility(View.GONE);
                        favoriteButton.setAlpha(255);
                        if (isFront) {
                            Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared handler for the one-button dialogs: it only dismisses the dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in front, so failure callbacks may show their dialogs.
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, callbacks still update the views but skip their error
        // dialogs.
        isFront = false;
    }
}
