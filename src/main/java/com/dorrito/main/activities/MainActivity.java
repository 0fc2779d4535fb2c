/*
 * The main screen shows a dashboard pager of videos and pictures built from Parse "DashBoard"
 * rows, four tiles that open other screens, and two side drawers (favorites on the left, profile
 * on the right) opened by header buttons or horizontal flings. onCreate asks for four runtime
 * permissions and builds the screen at once; if all are later granted, initOnCreate runs again and
 * rebuilds it. displayDashBoardImages fills the images, videos and imagesVideos lists that
 * DashboardAdapter reads, with videos first, so the adapter can tell a page's kind from its
 * position alone. The videoPlayer field is shared by the activity and the adapter and points at
 * the VideoView of the page built most recently.
 */
package com.dorrito.main.activities;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.fragments.FavoriteFragment;
import com.dorrito.main.fragments.ProfileFragment;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.navdrawer.SimpleSideDrawer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    String DEBUG_TAG = "MainActivity";
    /**
     * Application context used for the login and profile status reads in the click and fling
     * handlers.
     */
    Context context;
    ViewPager pager;
    /**
     * Rows whose phone image field holds a file; together with videos, its size is passed to the
     * adapter and read again in onResume.
     */
    ArrayList<ParseObject> images;
    ArrayList<ParseObject> videos;
    /**
     * Combined list fed to the pager, every video row first and then every image row; it is
     * created in initOnCreate and filled by the query callback.
     */
    ArrayList<ParseObject> imagesVideos;
    CRGTextView catalyticText, productsText, contactText;
    LinearLayout productLayout, infoLayout, catalyticlayout;
    public Activity activity;
    ProgressBar pg_dashBoard;
    VideoView videoPlayer;
    ImageButton favoriteImage, profileImage;
    RelativeLayout emptyLayout;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    SimpleSideDrawer slide_me;
    LinearLayout leftsideView, rightsideView;
    CRGTextView customChemistry;
    LinearLayout customChemistryLayout;

    /**
     * Starts true and becomes false only when checkPermission sees all four permissions granted or
     * when the permanent-denial dialog is shown; onResume rebuilds the pager only while it is
     * false.
     */
    private boolean isPermissionDenied = true;

    private final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is asynchronous, so the screen is built right away either way;
        // onRequestPermissionsResult builds it again once everything is granted.
        if (!checkPermission()) {
            requestPermission();
        }
        initOnCreate();
    }

    private void initOnCreate() {
        setSlidingMenu();
        setContentView(R.layout.activity_main);
        activity = this;
        context = getApplicationContext();
        pager = (ViewPager) findViewById(R.id.pager);
        catalyticText = (CRGTextView) findViewById(R.id.textView_catalytic);
        productsText = (CRGTextView) findViewById(R.id.textView_products);
        contactText = (CRGTextView) findViewById(R.id.textView_info);
        productLayout = (LinearLayout) findViewById(R.id.product_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        catalyticlayout = (LinearLayout) findViewById(R.id.catalyticlayout);
        imagesVideos = new ArrayList<ParseObject>();
        favoriteImage = (ImageButton) findViewById(R.id.image_favorites);
        profileImage = (ImageButton) findViewById(R.id.img_btn_profile);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);
        pg_dashBoard = (ProgressBar) findViewById(R.id.progressBar_dashBoard);
        customChemistry = (CRGTextView) findViewById(R.id.textView_custom_chemistry);
        customChemistryLayout = (LinearLayout) findViewById(R.id.custom_chemistry_layout);
        slide_me = new SimpleSideDrawer(this);
        slide_me.setLeftBehindContentView(R.layout.fragment_favorites_base);
        slide_me.setRightBehindContentView(R.layout.fragment_profile_base);
        leftsideView = (LinearLayout) findViewById(R.id.favoriteView);
        rightsideView = (LinearLayout) findViewById(R.id.profileView);
        // Both drawers are the screen width less 60, so a strip of the main screen stays visible;
        // with a width of 1080 each drawer gets 1020.
        int deviceWidth = Utilities.getDevicewidth(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceWidth - 60, LinearLayout.LayoutParams.MATCH_PARENT);
        leftsideView.setLayoutParams(params);
        rightsideView.setLayoutParams(params);
        // Each of the four tiles only starts its own activity, and this screen stays beneath it on
        // the back stack.
        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductsServicesActivity.class);
                startActivity(intent);
            }
        });
        catalyticlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CatalyticReactionGuide.class);
                startActivity(intent);
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InfoActivity.class);
                startActivity(intent);
            }
        });
        customChemistryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomChemistryActivity.class);
                startActivity(intent);
            }
        });
        // Only starts the background query; the pager is filled later, when its callback runs.
        displayDashBoardImages();
        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Three outcomes: without a login LoginActivity opens, with a login but a false
                // profile status ProfileEditActivity opens, and only when both checks pass is the
                // profile fragment replaced and the right drawer toggled.
                if (Utilities.getLoginStatus(context)) {
                    if (Utilities.getProfileStatus(context)) {
                        setSlidingMenu();
                        slide_me.toggleRightDrawer();
                    } else {
                        Intent loginIntent = new Intent(getApplicationContext(), ProfileEditActivity.class);
                        startActivity(loginIntent);
                    }
                } else {
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The favorites drawer has no login check; its fragment is replaced before each
                // toggle.
                setSlidingMenu();
                slide_me.toggleLeftDrawer();
            }
        });
        // Flings are read from touches on the container layout and give a swipe route to the same
        // two drawers.
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        };
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        rl.setOnTouchListener(gestureListener);
    }

    /**
     * Turns horizontal flings into drawer actions, using the same login and profile checks as the
     * profile button but without replacing the drawer fragments first.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that travels more than 250 vertically is ignored, whatever its
                // horizontal travel.
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }
                // A right-to-left fling longer than 100 and faster than 200 per second goes the
                // profile route; for example, a move from x=600 to x=450 at velocity 800 passes,
                // while a move of only 90 does not.
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
                    if (Utilities.getLoginStatus(context)) {
                        if (Utilities.getProfileStatus(context)) {
                            slide_me.toggleRightDrawer();
                        } else {
                            Intent loginIntent = new Intent(getApplicationContext(), ProfileEditActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
                    slide_me.toggleLeftDrawer();
                }
            } catch (Exception e) {
            }
            // Every path returns false, and any exception inside the checks is swallowed and lands
            // here too.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Reads DashBoard rows from the Parse local datastore only, with no network fetch, and sorts
     * them into the lists the pager uses. A row that holds both a phone image and a video goes
     * into both lists and so gets two pages. An error, a null list or an empty list hides the
     * pager and shows the empty view; the progress bar is hidden in every outcome.
     */
    public void displayDashBoardImages() {
        // images and videos are fresh on each call, and their sizes are what onResume passes on
        // when it rebuilds the adapter.
        images = new ArrayList<ParseObject>();
        videos = new ArrayList<ParseObject>();
        ParseQuery<ParseObject> dashBoardValQuery = ParseQuery.getQuery("DashBoard");
        dashBoardValQuery.fromLocalDatastore();
        dashBoardValQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> dashBoardList, ParseException exp) {
                if (exp == null && dashBoardList != null) {
                    if (dashBoardList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        pager.setVisibility(View.VISIBLE);
                        for (int i = 0; i < dashBoardList.size(); i++) {
                            ParseObject dashBoard = dashBoardList.get(i);
                            // A row counts as a picture only when this field holds a ParseFile;
                            // the cast expects that field to be a ParseFile or absent.
                            ParseFile fileObject = (ParseFile) dashBoard.get(Constants.dashBoardImage_phone);
                            if (fileObject != null)
                                images.add(dashBoard);
                        }
                        for (int i = 0; i < dashBoardList.size(); i++) {
                            ParseObject dashBoard = dashBoardList.get(i);
                            ParseFile fileObject = (ParseFile) dashBoard.get(Constants.dashBoardVideo);
                            if (fileObject != null)
                                videos.add(dashBoard);
                        }
                        // Videos are added first, so positions below videos.size() are videos:
                        // with 2 videos and 3 images, positions 0 and 1 play video and positions 2
                        // to 4 show pictures.
                        for (int i = 0; i < videos.size(); i++) {
                            if (videos.get(i) != null)
                                imagesVideos.add(videos.get(i));
                        }
                        for (int i = 0; i < images.size(); i++) {
                            if (images.get(i) != null)
                                imagesVideos.add(images.get(i));
                        }
                        pg_dashBoard.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        pager.setVisibility(View.VISIBLE);
                        pager.setCurrentItem(0);
                        // The adapter gets the same imagesVideos list object, along with the two
                        // counts that mark where the videos end.
                        pager.setAdapter(new DashboardAdapter(activity, imagesVideos, images.size(), videos.size()));
                    } else {
                        pg_dashBoard.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        pager.setVisibility(View.GONE);
                    }
                } else {
                    pg_dashBoard.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Commits a new FavoriteFragment into favoriteView and a new ProfileFragment into profileView,
     * replacing whatever was there. The click handlers call it again before each toggle, so each
     * opening of a drawer from a button shows newly created fragments.
     */
    @SuppressWarnings("deprecation")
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

    @Override
    public void onBackPressed() {
        // With both drawers closed, Back asks before leaving: OK finishes the activity and Cancel
        // only dismisses the dialog. With a drawer open, Back closes it instead.
        if (slide_me.isClosed())
            Utilities.showDialogYesNo(activity, Constants.infoText, Constants.infoMsg, Constants.okText, Constants.cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        else
            slide_me.toggleDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the pager on every return to the screen once permissions are settled and a
        // query has already produced pages, so each page, including its video, is set up again;
        // the page count check also means the first query has run before images and videos are
        // read.
        if (!isPermissionDenied && pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
            pager.setAdapter(new DashboardAdapter(activity, imagesVideos, images.size(), videos.size()));
        }
    }

    /**
     * Each page inflates pager_dashboard and shows either a video or a picture, chosen only by
     * comparing its position with videoSize; the page view itself is the key object handed back to
     * the pager.
     */
    public class DashboardAdapter extends PagerAdapter {
        Activity activity;
        ArrayList<ParseObject> listVlaues;
        int imagesSize, videoSize;
        File temp;

        public DashboardAdapter(Activity act, ArrayList<ParseObject> imagesVideos, int imageSize, int videoSize) {
            this.activity = act;
            this.listVlaues = imagesVideos;
            this.imagesSize = imageSize;
            this.videoSize = videoSize;
            inflater = act.getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the object works because instantiateItem returns the page view itself as
            // the key.
            container.removeView((View) object);
        }

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return listVlaues.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final View imageLayout = inflater.inflate(R.layout.pager_dashboard, view, false);
            LinearLayout dotLayout = (LinearLayout) imageLayout.findViewById(R.id.indicator);
            // Each page draws its own row of dots, one per page, and fills the dot that matches
            // its own position; page 1 of 3 shows empty, filled, empty.
            for (int i = 0; i < listVlaues.size(); i++) {
                ImageView img = new ImageView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                params.rightMargin = 10;
                img.setLayoutParams(params);
                if (i == position) {
                    img.setImageResource(R.drawable.dot_filled);
                } else {
                    img.setImageResource(R.drawable.dot);
                }
                dotLayout.addView(img);
            }
            final ImageView image = (ImageView) imageLayout.findViewById(R.id.imageView_dashimage);
            final ProgressBar pg_dashBoardPager = (ProgressBar) imageLayout.findViewById(R.id.progressBar_dashboardpager);
            // Points the shared videoPlayer field at this page's VideoView; later callbacks and
            // playLocalVideo look the view up again from the layout instead of using the field.
            videoPlayer = (VideoView) imageLayout.findViewById(R.id.videoview_dashVideo);
            MediaController mediaController = new MediaController(activity);
            mediaController.setAnchorView(videoPlayer);
            // A MediaController is anchored but none is attached, so videos play without on-screen
            // controls.
            videoPlayer.setMediaController(null);
            // Any video that plays in this view loops once it is prepared.
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
            if (position < videoSize) {
                if (listVlaues.get(position) != null) {
                    image.setVisibility(View.GONE);
                    pg_dashBoardPager.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    // A new download is tried only when Utilities.getRowIsUpdatedOrNot accepts the
                    // row's updatedAt text and the row has a video file; otherwise the bundled
                    // video plays.
                    if (Utilities.getRowIsUpdatedOrNot(listVlaues.get(position).getUpdatedAt().toString()) && listVlaues.get(position).getParseFile(Constants.dashBoardVideo) != null) {
                        pg_dashBoardPager.setVisibility(View.VISIBLE);
                        // Loads the whole video into memory in the background; the callback
                        // receives either the bytes or an error.
                        listVlaues.get(position).getParseFile(Constants.dashBoardVideo).getDataInBackground(new GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    pg_dashBoardPager.setVisibility(View.GONE);
                                    File root = Environment.getExternalStorageDirectory();
                                    // Every download writes to the same file at the root of
                                    // external storage and replaces any earlier one, so only the
                                    // most recent download is kept there.
                                    File imgFile = new File(root, "CRG_video.mp4");
                                    try {
                                        FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
                                        try {
                                            fileOutputStream.write(data);
                                        } finally {
                                            fileOutputStream.close();
                                        }
                                        // Playback starts on the UI thread, and the VideoView is
                                        // looked up again from this page's layout because the
                                        // shared field may by now point at another page.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                videoPlayer = (VideoView) imageLayout.findViewById(R.id.videoview_dashVideo);
                                                MediaController mediaController = new MediaController(activity);
                                                mediaController.setAnchorView(videoPlayer);
                                                videoPlayer.setMediaController(null);
                                                videoPlayer.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory() + "/CRG_video.mp4"));
                                                videoPlayer.start();
                                            }
                                        });

                                    } catch (Exception io) {
                                        Log.d("Video", "Error in downloading" + io.getLocalizedMessage());
                                        playLocalVideo(imageLayout);
                                    }

                                } else {
                                    pg_dashBoardPager.setVisibility(View.GONE);
                                    playLocalVideo(imageLayout);
                                    Log.d("Video", "Error in downloading" + e.getLocalizedMessage());
                                }
                            }

                        });

                    } else {
                        playLocalVideo(imageLayout);
                    }
                }
            } else {
                // Picture pages show the bundled asset at once as a placeholder; the server image
                // replaces it only when the same updatedAt check passes and a phone image file
                // exists.
                try {
                    image.setVisibility(View.VISIBLE);
                    // Pauses this page's hidden VideoView, which videoPlayer was set to a few
                    // lines above.
                    videoPlayer.pause();
                    videoPlayer.setVisibility(View.GONE);
                    pg_dashBoardPager.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("assets://" + "dashBoard_phone.png", image, CRGApplication.getInstance().getDefaultImageOptions());
                    if (Utilities.getRowIsUpdatedOrNot(listVlaues.get(position).getUpdatedAt().toString()) && listVlaues.get(position).getParseFile(Constants.dashBoardImage_phone) != null) {
                        // loadImage only fetches the bitmap without binding it to a view, so the
                        // listener itself puts the placeholder back on start, failure or
                        // cancellation and sets the real bitmap on success.
                        ImageLoader.getInstance().loadImage(listVlaues.get(position).getParseFile(Constants.dashBoardImage_phone).getUrl(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                ImageLoader.getInstance().displayImage("assets://" + "dashBoard_phone.png", image, CRGApplication.getInstance().getDefaultImageOptions());
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageLoader.getInstance().displayImage("assets://" + "dashBoard_phone.png", image, CRGApplication.getInstance().getDefaultImageOptions());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A placeholder still loading must not replace the server's picture.
                                ImageLoader.getInstance().cancelDisplayTask(image);
                                image.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                ImageLoader.getInstance().displayImage("assets://" + "dashBoard_phone.png", image, CRGApplication.getInstance().getDefaultImageOptions());
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures here are only printed, and the page is still added to the pager
                    // below.
                    e.printStackTrace();
                }
            }
            // Inserted at index 0 of the container; the returned view is the object the pager
            // later passes to isViewFromObject and destroyItem.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * Fallback player for the video bundled as a raw resource, addressed through an
         * android.resource URI built from the package name and the resource id; any failure is
         * only logged.
         */
        private void playLocalVideo(View imageLayout) {
            try {
                String UrlPath = "android.resource://" + activity.getPackageName() + "/" + R.raw.dashboard_video;
                videoPlayer = (VideoView) imageLayout.findViewById(R.id.videoview_dashVideo);
                MediaController mediaController = new MediaController(activity);
                mediaController.setAnchorView(videoPlayer);
                videoPlayer.setMediaController(null);
                videoPlayer.setVideoURI(Uri.parse(UrlPath));
                videoPlayer.start();
            } catch (Exception e) {
                Log.d("Video", "Error in loading video" + e.getLocalizedMessage());
            }
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // True only for the exact view that instantiateItem returned for that page.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * True only when all four permissions are granted; only then does it clear isPermissionDenied,
     * so a false result leaves the flag unchanged.
     */
    private boolean checkPermission() {
        boolean allGranted = false;
        int accessLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int cellPhoneResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int writeExternalStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (accessLocationResult == PackageManager.PERMISSION_GRANTED && cellPhoneResult == PackageManager.PERMISSION_GRANTED && writeExternalStorageResult == PackageManager.PERMISSION_GRANTED
                && readExternalStorageResult == PackageManager.PERMISSION_GRANTED) {
            allGranted = true;
            isPermissionDenied = false;
        }
        return allGranted;
    }

    private void requestPermission() {
        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Asks for all four permissions together under request code 1001, which
        // onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // An empty result array, which Android delivers when the request is interrupted,
                // changes nothing.
                if (grantResults.length > 0) {
                    // The grant state is read again rather than taken from grantResults, and a
                    // full grant builds the screen a second time through initOnCreate.
                    boolean allPermissionsGranted = checkPermission();
                    if (allPermissionsGranted) {
                        initOnCreate();
                    } else {
                        //Checking Permission is Neutral Denial or Permanent Denial
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Stops at the first denied permission that gets no rationale, shows a
                            // dialog naming it and returns without asking again;
                            // isPermissionDenied is cleared so onResume can rebuild the pager.
                            for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
                                String permission = permissions[permissionIndex];
                                if (grantResults[permissionIndex] == PackageManager.PERMISSION_DENIED) {
                                    boolean permissionDeniedOnce = shouldShowRequestPermissionRationale(permission);
                                    if (!permissionDeniedOnce) {
                                        String permissionName = "";
                                        permissionName = getPermissionString(permission);
                                        isPermissionDenied = false;
                                        showPermissionEnableAlertDialog(permissionName);
                                        return;
                                    }
                                }
                            }
                        }
                        // Every other denial asks for all four permissions again, so the prompt
                        // repeats until all are granted or the branch above is reached.
                        requestPermission();
                    }
                }
            }
        }
    }

    /**
     * Maps a permission to its display string; WRITE_EXTERNAL_STORAGE and any other unlisted
     * permission give an empty string.
     */
    private String getPermissionString(String permission) {
        String permissionName = "";
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionName = getString(R.string.location_permission);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionName = getString(R.string.storage);
                break;
            case Manifest.permission.CALL_PHONE:
                permissionName = getString(R.string.phone_permission);
                break;
        }
        return permissionName;
    }
}
