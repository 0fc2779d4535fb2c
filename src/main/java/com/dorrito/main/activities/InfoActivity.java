/*
 * Lists active contact-info companies from the local Parse datastore in a grid and as markers on a
 * Google map, sorted by distance from a reference point, and lets the user email or call the one
 * selected. onCreate wires the views and runs a background query that fills parallel per-company
 * lists. shortCompanyWithLocation then picks the reference point from the device location, the
 * user's profile country, or the first company. loadingMapwithShortestDiatnce builds a
 * distance-keyed TreeMap and feeds the grid, the labels and, when online, the map. Grid taps and
 * the email and phone buttons share selectedPosition, selectedcompanyEmailId and phoneArray, which
 * start out set to the nearest company.
 */
package com.dorrito.main.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.adapters.CustomOerlayAdapter;
import com.dorrito.main.adapters.LocationAdapter;
import com.dorrito.main.adapters.PhoneAdapter;
import com.dorrito.main.fragments.FavoriteFragment;
import com.dorrito.main.fragments.ProfileFragment;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.navdrawer.SimpleSideDrawer;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relies on BaseActivity for getLocation and showPermissionEnableAlertDialog; horizontal flings on
 * the root container open the favorites or profile drawers, or the login or profile-edit screens.
 */
public class InfoActivity extends BaseActivity{

    private final static String TAG = "InfoActivity";
    private GoogleMap googleMap;
    /**
     * Reference point from which every distance is measured; set by shortCompanyWithLocation,
     * showMapByProfile or defaultLoadingMap just before loadingMapwithShortestDiatnce runs.
     */
    double latitude, longitude;
    /**
     * Key is the distance in metres from the reference point; value is [latitude, longitude, name,
     * country, email, phone JSON text, address] as strings. The TreeMap keeps keys ascending, and
     * two companies at exactly the same float distance share one key, so the later one replaces
     * the earlier.
     */
    TreeMap<Float,ArrayList<String>> distanceinMetres;
    GridView locationList;
    ImageButton backButton;
    /**
     * latitudeValues, longitudeValues and the lists on the next lines are parallel: index i refers
     * to the same company in each, because the query callback appends to all of them together.
     */
    ArrayList<Double> latitudeValues;
    ArrayList<Double> longitudeValues;
    CRGTextView shortestDistanceCompany;
    CRGTextView shortestDistanceCountry;
    SimpleSideDrawer slide_me;
    LinearLayout leftsideView,rightsideView;
    /**
     * Distance keys in ascending order; grid position p resolves to its company through
     * distanceinMetres.get(calculatedDistanceinm.get(p)).
     */
    ArrayList<Float> calculatedDistanceinm;
    ArrayList<String> companyNames,countryNames,companyEmailIds,companyAddress;
    ArrayList<JSONArray> companyPhNumbers;
    /**
     * Empty until a company is selected; the email button does nothing while it is empty.
     */
    String selectedcompanyEmailId = "";
    /**
     * Grid position of the current company; 0 refers to the nearest one.
     */
    int selectedPosition = 0;
    CRGButton emailButton, phoneButton;
    /**
     * Phone numbers of the selected company, parsed from item 5 of its distance entry.
     */
    JSONArray phoneArray;
    /**
     * Shown only when the query returns companies; dismissed by loadMap, initilizeMap, the offline
     * branch and the query callback.
     */
    private ProgressDialog pd;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    Context context;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The application context goes to adapters and the network check, while dialogs are built
        // from the activity itself.
        context = getApplicationContext();
        activity = InfoActivity.this;
        // The fragment commits are scheduled, not run at once, so the favoriteView and profileView
        // containers inflated by the drawer below exist when the fragments are attached.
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

        // Each drawer panel is 60 pixels narrower than the screen, so a 1080-pixel-wide device
        // gets 1020-pixel panels.
        int deviceWidth = Utilities.getDevicewidth(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                deviceWidth - 60, ViewGroup.LayoutParams.MATCH_PARENT);
        leftsideView.setLayoutParams(params);
        rightsideView.setLayoutParams(params);

        emailButton = (CRGButton) findViewById(R.id.button_email);
        phoneButton = (CRGButton) findViewById(R.id.button_phone);
        locationList = (GridView) findViewById(R.id.gridView_locations);
        backButton = (ImageButton) findViewById(R.id.image_leftarrow);
        latitudeValues = new ArrayList<Double>();
        longitudeValues = new ArrayList<Double>();
        distanceinMetres = new TreeMap<Float, ArrayList<String>>();
        companyNames = new ArrayList<String>();
        countryNames = new ArrayList<String>();
        companyEmailIds = new ArrayList<String>();
        companyAddress = new ArrayList<String>();
        companyPhNumbers = new ArrayList<JSONArray>();

        shortestDistanceCompany = (CRGTextView) findViewById(R.id.textView_userlocation1);
        shortestDistanceCountry = (CRGTextView) findViewById(R.id.textView_userlocation2);

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Guards the empty default; the label sent to the tracker joins name and
                    // country of the selected entry, e.g. "(Name-Country)".
                    if (!selectedcompanyEmailId.equalsIgnoreCase("")) {
                        ArrayList<String> locationItem = distanceinMetres.get(calculatedDistanceinm
                                .get(selectedPosition));
                        String eventLabel = "("+locationItem.get(2)+"-"+locationItem.get(3)+")";
                        CRGApplication.getInstance().trackEvent("Contact Info", "Email_Tapped", eventLabel);
                        try {

                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/html");

                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {selectedcompanyEmailId});

                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            //set the package name of the Gmail[com.google.android.gm]
                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
                            ResolveInfo best = null;
                            for(final ResolveInfo info : matches)
                                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                                    best = info;}
                            if (best != null)
                                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                            startActivity(emailIntent);
                        }catch (Exception e) {
                            Toast.makeText(InfoActivity.this, getResources().getString(R.string.no_gmail_client), Toast.LENGTH_SHORT).show();
                        }
                    }}catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                        // CALL_PHONE is a runtime permission; without it the user gets an
                        // explanation dialog instead of a call.
                        int cellPhoneResult = ContextCompat.checkSelfPermission(InfoActivity.this,
                                Manifest.permission.CALL_PHONE);
                        if (cellPhoneResult == PackageManager.PERMISSION_GRANTED) {
                            final ArrayList<String> locationItem = distanceinMetres.get(calculatedDistanceinm
                                    .get(selectedPosition));
                                // An empty number array does nothing; one number dials straight
                                // away, and two or more open a pick list.
                                if (phoneArray.length() > 0) {
                                    String eventLabel = "(" + locationItem.get(2) + "-" + locationItem.get(3) + ")";
                                    CRGApplication.getInstance().trackEvent("Contact Info", "Phone_Tapped", eventLabel);
                                    if (phoneArray.length() == 1) {
                                        try {
                                            System.out.println("selected ph no" + phoneArray.get(0).toString());
                                            String phoneNumber = phoneArray.get(0).toString();
                                            Intent callIntent = new Intent(Intent
                                                    .ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:"
                                                    + phoneNumber));
                                            startActivity(callIntent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Numbers are copied into a plain list for PhoneAdapter
                                        // and for the row click handler below.
                                        final ArrayList<String> phoneNumbers = new ArrayList<String>();
                                        final Dialog phoneDialog = new Dialog(Utilities.getDialogContext(activity),
                                                android.R.style.Theme_Holo_Light_Dialog);
                                        Window window = phoneDialog.getWindow();
                                        window.setGravity(Gravity.CENTER);
                                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        phoneDialog.setContentView(R.layout.popup_menu_phone);
                                        phoneDialog.setCancelable(true);
                                        phoneDialog.show();
                                        // A number that cannot be read from the JSON array is
                                        // logged and left out of the list.
                                        for (int i = 0; i < phoneArray.length(); i++) {
                                            try {
                                                phoneNumbers.add(phoneArray.get(i).toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ListView phoneNumbersList = (ListView) phoneDialog.findViewById(R.id
                                                .listView_phoneContact);
                                        phoneNumbersList.setAdapter(new PhoneAdapter(context, phoneNumbers));
                                        phoneNumbersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                // The tapped row index points into phoneNumbers, so
                                                // row 1 dials the second number; the dialog closes
                                                // after the call starts.
                                                String phoneNumber = phoneNumbers.get(arg2);
                                                Intent callIntent = new Intent(Intent
                                                        .ACTION_CALL);
                                                callIntent.setData(Uri.parse("tel:"
                                                        + phoneNumber));
                                                startActivity(callIntent);
                                                phoneDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                        } else {
                            showPermissionEnableAlertDialog(getString(R.string.phone_permission));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

            }
        });

        // Back arrow closes this screen directly, without the drawer check done in onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        // Reads only locally pinned ContactInfo rows with the active status, ordered by company
        // name, so list index 0 is the first company alphabetically among those kept.
        ParseQuery<ParseObject> contactInfoQuery = ParseQuery.getQuery("ContactInfo");
        contactInfoQuery.fromLocalDatastore();
        contactInfoQuery.whereEqualTo(Constants.status, Constants.statusState);
        contactInfoQuery.orderByAscending(Constants.infoCompanyName);
        contactInfoQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> companyList, ParseException exp) {
                // If the query fails or returns no rows, no progress dialog, grid or map is set
                // up.
                if(exp == null){
                    if(companyList!=null && companyList.size()>0){
                        pd = ProgressDialog.show(InfoActivity.this, "",
                                getResources().getString(R.string.fetchinglocation), true);
                        for(int i = 0;i<companyList.size();i++){
                            double latitude = companyList.get(i).getParseGeoPoint(Constants
                                    .infoCompanyGeopoint).getLatitude();
                            double longitude = companyList.get(i).getParseGeoPoint(Constants
                                    .infoCompanyGeopoint).getLongitude();
                            // Companies with a latitude or longitude of exactly 0 are skipped; all
                            // seven lists are appended in the same branch, so they stay aligned.
                            if(latitude!=0 && longitude!=0){
                                companyNames.add(companyList.get(i).getString(Constants
                                        .infoCompanyName));
                                countryNames.add(companyList.get(i).getString(Constants
                                        .infoCompanyCountry));
                                latitudeValues.add(companyList.get(i).getParseGeoPoint(Constants
                                        .infoCompanyGeopoint).getLatitude());
                                longitudeValues.add(companyList.get(i).getParseGeoPoint(Constants
                                        .infoCompanyGeopoint).getLongitude());
                                companyEmailIds.add(companyList.get(i).getString(Constants
                                        .infoCompanyEmail));
                                companyPhNumbers.add(companyList.get(i).getJSONArray(Constants
                                        .infoPhoneNumbers));
                                companyAddress.add(companyList.get(i).getString(Constants
                                        .infoCompanyAddress));
                            }
                        }
                        pd.dismiss();
                        System.out.println("phone numbers are"+companyPhNumbers);
                        // Hands the filled lists to the reference-point selection, which ends in
                        // loadingMapwithShortestDiatnce.
                        shortCompanyWithLocation();
                    }
                }
            }
        });

        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try{
                    // Grid positions match ascending distance, so tapping position 2 selects the
                    // third-nearest company.
                    selectedPosition = arg2;
                    ArrayList<String> shottestPath = distanceinMetres.get(calculatedDistanceinm
                            .get(arg2));
                    String s	=	shottestPath.get(2)+"(" +shottestPath.get(3)+
                            ")";
                    // Centres the camera on the tapped company at zoom level 5, the same zoom
                    // loadMap uses for the nearest one.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble
                                    (shottestPath.get(0)),Double.parseDouble(shottestPath.get(1)))).zoom(5).build();
                    // Without a map (offline) the selection below still takes effect.
                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                    shortestDistanceCompany.setText(shottestPath.get(2));
                    // Shows item 6 of the entry, which holds the address.
                    shortestDistanceCountry.setText(shottestPath.get(6));
                    selectedcompanyEmailId = shottestPath.get(4);
                    // Item 5 holds the JSON text of the phone array, so it is parsed back into a
                    // JSONArray for the phone button.
                    phoneArray = new JSONArray(shottestPath.get(5));
                    System.out.println("shortest ph path"+phoneArray.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }}
        });

        // onDown in MyGestureDetector returns true, so the detector receives the whole gesture on
        // this container and can report flings.
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.container);
        rl.setOnTouchListener(gestureListener);

    }

    /**
     * Picks the reference point. With the GPS preference on, it uses the device location, else the
     * geopoint of the first active company in the logged-in user's profile country, else the first
     * company plus a GPS alert. With the preference off, showMapByProfile decides. Any exception
     * falls back to the first company.
     */
    private void shortCompanyWithLocation() {
        try {
            System.out.println("shared pre"+CRGApplication.getInstance().getPrefs().getGPSStatus());
            if(CRGApplication.getInstance().getPrefs().getGPSStatus()){
                if (getLocation()!=null)
                {
                    latitude = getLocation().getLatitude();
                    longitude = getLocation().getLongitude();
                    loadingMapwithShortestDiatnce();
                } else {
                    if(Utilities.getLoginStatus(activity)) {
                        if(Utilities.getProfileStatus(activity)){
                            ParseObject userProfile = ParseUser.getCurrentUser().getParseObject(Constants.userProfile);
                            if(userProfile!=null){
                                // fetchIfNeeded and getFirst run synchronously on the calling
                                // thread; when no row matches, getFirst throws ParseException and
                                // the catch below loads the default map.
                                String countryName = userProfile.fetchIfNeeded().getString("country");
                                ParseQuery<ParseObject> profileQuery = ParseQuery.getQuery("ContactInfo");
                                profileQuery.fromLocalDatastore();
                                profileQuery.whereEqualTo(Constants.status, Constants.statusState);
                                profileQuery.whereEqualTo(Constants.infoCompanyCountry, countryName);
                                ParseObject countryObject = profileQuery.getFirst();
                                if(countryObject != null){
                                    latitude = countryObject.getParseGeoPoint(Constants
                                            .infoCompanyGeopoint).getLatitude();
                                    longitude = countryObject.getParseGeoPoint(Constants
                                            .infoCompanyGeopoint).getLongitude();
                                    loadingMapwithShortestDiatnce();
                                } else {
                                    defaultLoadingMap();
                                }
                            } else {
                                defaultLoadingMap();
                            }
                    }  else {
                            // Logged in but profile incomplete: the map still loads around the
                            // first company and the GPS alert explains why.
                            defaultLoadingMap();
                            Utilities.showDialogYes(Utilities.getDialogContext(activity),
                                    Constants.GPSInfo,Constants.GPSAlert, Constants.closeText, listener);
                        }
                } else {
                        defaultLoadingMap();
                        Utilities.showDialogYes(Utilities.getDialogContext(activity),
                                Constants.GPSInfo,Constants.GPSAlert, Constants.closeText, listener);
                    }
            }} else {
                showMapByProfile();
            }
        }catch(Exception e1){
            e1.printStackTrace();
            defaultLoadingMap();
        }
    }

    /**
     * Uses entry 0 of the parallel lists, the first company by name among those with a nonzero
     * geopoint, as the reference point.
     */
    private void defaultLoadingMap() {
        latitude = latitudeValues.get(0);
        longitude =  longitudeValues.get(0);
        loadingMapwithShortestDiatnce();
    }


    /**
     * Configures the map, adds one red marker per distance entry titled "name,country", and
     * animates to the nearest company. Exceptions inside, including those from a map that could
     * not be created, are only logged, and the marker listener is attached only when a map exists.
     */
    public void loadMap() {
        try{
            initilizeMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The my-location layer needs a location permission, so it is turned on only when one
            // was granted; the markers and the camera move below do not depend on it.
            googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            googleMap.getUiSettings().setZoomControlsEnabled(false); // true to
            // enable
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // Iterates in ascending distance order, though the order does not affect the markers
            // themselves.
            for (Map.Entry<Float, ArrayList<String>> entry : distanceinMetres.entrySet()) {
                ArrayList<String> values = entry.getValue();
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(values.get(0)), Double.parseDouble(values.get(1))))
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED)))
                        .setTitle(values.get(2)+","+values.get(3));
            }

            pd.dismiss();
            // firstKey is the smallest distance, i.e. the nearest company.
            ArrayList<String> shottestPath = distanceinMetres.get(distanceinMetres.firstKey());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble
                            (shottestPath.get(0)),Double.parseDouble(shottestPath.get(1)))).zoom(5).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


        }catch(Exception e){
            e.printStackTrace();
        }

        // Without a map (see initilizeMap) there is nothing to listen to.
        if (googleMap == null) {
            return;
        }
        // Each click installs an info-window adapter built from that marker's title, then shows
        // the window; returning true consumes the click, so the map's own default click handling
        // does not run.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker mark) {
                System.out.println("test");
                System.out.println("userID is: " + mark.getTitle());
                if(googleMap != null){
                    googleMap.setInfoWindowAdapter(new CustomOerlayAdapter(context, mark.getTitle()));
                    mark.showInfoWindow();
                }
                return true;
            }
        });

    }

    /**
     * Fetches the map from the layout's MapFragment only the first time; later calls reuse the
     * stored instance. If getMap returns null, the progress dialog is closed and a toast is shown.
     */
    private void initilizeMap() {
        try{
            if (googleMap == null) {
                googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                        R.id.userlocation_mapview)).getMap();

                // check if map is created successfully or not
                if (googleMap == null) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the distance in metres between two points through Location.distanceTo; the provider
     * strings only label the Location objects. Identical points give 0.
     */
    private float CalculateDistance(Double srcLatitude, Double srcLongitude,
                                    Double destLatitude,
                                    Double destLongitude) {

        Location locationA = new Location("point A");

        locationA.setLatitude(srcLatitude);
        locationA.setLongitude(srcLongitude);

        Location locationB = new Location("point B");

        locationB.setLatitude(destLatitude);
        locationB.setLongitude(destLongitude);

        float distance = locationA.distanceTo(locationB);
        return (distance);
    }

    /**
     * Rebuilds the distance entries for every company against the current reference point, fills
     * the grid in ascending distance order and selects the nearest company. If the reference point
     * is itself a company's geopoint, that company gets key 0 and appears first.
     */
    public void loadingMapwithShortestDiatnce(){
        calculatedDistanceinm = new ArrayList<Float>();
        for(int i =0;i<latitudeValues.size();i++){
            float calculatedDistance = CalculateDistance(latitude,
                    longitude, latitudeValues.get(i),
                    longitudeValues.get(i));
            ArrayList<String> valuesLatLon = new ArrayList<String>();
            valuesLatLon.add(Double.toString(latitudeValues.get(i)));
            valuesLatLon.add(Double.toString(longitudeValues.get(i)));
            valuesLatLon.add(companyNames.get(i));
            valuesLatLon.add(countryNames.get(i));
            valuesLatLon.add(companyEmailIds.get(i));
            valuesLatLon.add(companyPhNumbers.get(i).toString());
            valuesLatLon.add(companyAddress.get(i));
            // Keys are floats in metres, e.g. 1523.7 for a company about one and a half kilometres
            // away.
            distanceinMetres.put(calculatedDistance,valuesLatLon);
        }
        System.out.println("distance values"+distanceinMetres.toString());

        // distances in ascending order, as kept by the TreeMap
        for (Map.Entry<Float, ArrayList<String>> entry : distanceinMetres.entrySet()) {
            float key = entry.getKey();
            calculatedDistanceinm.add(key);
        }
        // The adapter gets both the ordered keys and the map, so it can resolve each grid row to
        // its company entry.
        locationList.setAdapter(new LocationAdapter(context, calculatedDistanceinm,distanceinMetres));
        // Makes the nearest company the initial selection, matching selectedPosition 0, so the
        // buttons work before any grid tap.
        ArrayList<String> shottestPath = distanceinMetres.get(distanceinMetres.firstKey());
        shortestDistanceCompany.setText(shottestPath.get(2));
        shortestDistanceCountry.setText(shottestPath.get(6));
        selectedcompanyEmailId = shottestPath.get(4);
        try {
            phoneArray = new JSONArray(shottestPath.get(5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("shortest ph path"+phoneArray.toString());
        // Online, loadMap draws the map and closes the progress dialog; offline, the grid and
        // labels are already filled, so only the dialog is closed and an info message is shown.
        if(CheckNetworkAvailability.checkNow(context)){
            loadMap();}else{
            pd.dismiss();
            Utilities.showDialogYes(Utilities.getDialogContext(activity), Constants.infoText,
                    Constants.offlineMsg, Constants.okText
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Shared dismiss-only handler for the GPS alert dialogs above.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    };

    /**
     * Used when the GPS preference is off: a logged-in user with a complete profile gets the first
     * active company in the profile's "jmCountry" value as reference point, others get the first
     * company and the GPS alert. A ParseException, including one from getFirst finding no match,
     * falls back to the first company.
     */
    public void showMapByProfile() {
        try {
            if(Utilities.getLoginStatus(activity)) {
            if(Utilities.getProfileStatus(activity)){
                ParseQuery<ParseObject> profileQuery = ParseQuery.getQuery("ContactInfo");
                profileQuery.whereEqualTo(Constants.status, Constants.statusState);
                profileQuery.whereEqualTo(Constants.infoCompanyCountry, ParseUser.getCurrentUser()
                        .getParseObject(Constants.userProfile).getString("jmCountry"));
                profileQuery.fromLocalDatastore();
                ParseObject countryObject = profileQuery.getFirst();
                if (countryObject != null) {
                    latitude = countryObject.getParseGeoPoint(Constants
                            .infoCompanyGeopoint).getLatitude();
                    longitude = countryObject.getParseGeoPoint(Constants
                            .infoCompanyGeopoint).getLongitude();
                    loadingMapwithShortestDiatnce();
                }
            } else {
                defaultLoadingMap();
                Utilities.showDialogYes(Utilities.getDialogContext(activity),
                        Constants.GPSInfo,Constants.GPSAlert, Constants.closeText, listener);
            }
        } else {
            defaultLoadingMap();
            Utilities.showDialogYes(Utilities.getDialogContext(activity),
                    Constants.GPSInfo,Constants.GPSAlert, Constants.closeText, listener);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            defaultLoadingMap();
        }

    }


    /**
     * Places FavoriteFragment in the left drawer container and ProfileFragment in the right one;
     * both transactions use the same FragmentManager.
     */
    private void setSlidingMenu() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FavoriteFragment ls_fragment = new FavoriteFragment();
        fragmentTransaction.replace(R.id.favoriteView, ls_fragment);
        fragmentTransaction.commit();


        FragmentManager fragmentManager_right = getFragmentManager();
        FragmentTransaction fragmentTransaction_right = fragmentManager_right.beginTransaction();
        ProfileFragment rf_fragment = new ProfileFragment();
        fragmentTransaction_right.replace(R.id.profileView, rf_fragment);
        fragmentTransaction_right.commit();
    }

    /**
     * A first back press closes an open drawer; only when the drawer is closed does back finish
     * the activity.
     */
    @Override
    public void onBackPressed() {

        if (slide_me.isClosed())
            finish();
        else
            slide_me.toggleDrawer();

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
     * Turns horizontal flings into drawer toggles or navigation, depending on login and profile
     * status.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // Flings with more than 250 pixels of vertical travel are ignored, so vertical
                // scrolling does not toggle drawers.
                if (Math.abs(e1.getY() - e2.getY()) > 250)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
                    // A right-to-left fling needs over 100 pixels of travel and over 200 pixels
                    // per second, e.g. from x 500 to x 350 at 300: it opens the profile drawer for
                    // a complete profile, profile editing for a logged-in user without one, and
                    // login otherwise.
                    if (Utilities.getLoginStatus(context)) {
                        if (Utilities.getProfileStatus(context)) {
                            slide_me.toggleRightDrawer();
                        } else {
                            Intent loginIntent = new Intent(getApplicationContext(),ProfileEditActivity.class);
                            startActivity(loginIntent); }} else {
                        Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(loginIntent);
                    }} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
                    // A left-to-right fling with the same thresholds opens the favorites drawer
                    // for a logged-in user, otherwise the login screen.
                    if (Utilities.getLoginStatus(context)) {
                        System.out.println("I am called");
                        slide_me.toggleLeftDrawer();
                    } else {
                        Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(loginIntent);
                    }}} catch (Exception e) {
            }
            // Returns false even after handling a fling, so the event is not reported as consumed.
            return false;}

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector see the later fling.
            return true;
        }
    }

    /**
     * Finds pinned ContactInfo rows with one fixed objectId in the local datastore and unpins
     * them; query errors are ignored and unpin errors are logged.
     */
    private void removedContactInfo(){
        ParseQuery<ParseObject> removeParseObject = ParseQuery.getQuery("ContactInfo");
        removeParseObject.fromPin();
        removeParseObject.whereEqualTo("objectId","SbT6vENGjK");
        removeParseObject.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> contactInfoObject, ParseException e) {
                if(e==null){
                    try {
                        ParseObject.unpinAll(contactInfoObject);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        Log.e(TAG, "done: ParseException : " + pe.getLocalizedMessage());
                    }
                }
            }
        });
    }
}
