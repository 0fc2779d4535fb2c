/*
 * Tests the main screen: the dashboard pager built from DashBoard rows, whose first row is a video
 * saved to external storage and whose other rows show pictures from the server; the tiles and
 * drawers; the prompt before leaving; and the permission requests. Most tests start from
 * TestSupport.startApp. page finds a pager page by which indicator dot is filled rather than by
 * child index, fling sends a synthetic horizontal swipe across the title bar, started reads the
 * class of the next started activity, and results builds a permission answer in which only the
 * first entry varies.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four permissions in the order handed to onRequestPermissionsResult; results() follows
     * this order, so only the location answer changes between calls.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void dashboardPlaysTheVideoRowFirstThenShowsTheImageRowsWithOneDotEach() throws Exception {
        MainActivity main = TestSupport.startApp();
        ViewPager pager = main.findViewById(R.id.pager);
        TestSupport.waitFor("the dashboard", 10000, () -> pager.getAdapter() != null);
        // Three dashboard rows give three pages, and the empty view stays hidden while rows exist.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());

        VideoView video = page(pager, 0).findViewById(R.id.videoview_dashVideo);
        // The video row hides its image view.
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.imageView_dashimage).getVisibility());
        ShadowVideoView player = shadowOf(video);
        // The player gets a URI only once the download is saved; it must then be the saved file,
        // playing, and the same length as the bundled raw video.
        TestSupport.waitFor("the downloaded video", 20000, () -> player.getVideoURIString() != null);
        File download = new File(Environment.getExternalStorageDirectory(), "CRG_video.mp4");
        assertEquals(download.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(main.getResources().openRawResource(R.raw.dashboard_video).available(), download.length());

        for (int position = 1; position < 3; position++) {
            // Moving to the page makes the pager build it, so its picture loads.
            pager.setCurrentItem(position);
            View page = page(pager, position);
            assertEquals(View.GONE, page.findViewById(R.id.videoview_dashVideo).getVisibility());
            ImageView image = page.findViewById(R.id.imageView_dashimage);
            // The bundled picture is 12 px wide, the server's 16 px.
            TestSupport.waitFor("the server's picture", 20000, () -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
        }
    }

    @Test
    public void aVideoThatCannotBeSavedFallsBackToTheBundledOne() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "CRG_video.mp4");
        // A directory at the download's path makes saving the file fail, which forces the fallback
        // to the bundled video.
        assertTrue(download.mkdirs());
        try {
            MainActivity main = TestSupport.startApp();
            ViewPager pager = main.findViewById(R.id.pager);
            TestSupport.waitFor("the dashboard", 10000, () -> pager.getAdapter() != null);
            ShadowVideoView player = shadowOf((VideoView) page(pager, 0).findViewById(R.id.videoview_dashVideo));
            TestSupport.waitFor("the bundled video", 20000, () -> player.getVideoURIString() != null);
            // The fallback plays the raw resource through an android.resource URI built from the
            // package name and the resource id.
            assertEquals("android.resource://com.dorrito.main/" + R.raw.dashboard_video, player.getVideoURIString());
            assertEquals(2131427328, R.raw.dashboard_video);
        } finally {
            // delete removes only the last directory that mkdirs made, which clears the path for
            // the other tests.
            download.delete();
        }
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        MainActivity main = TestSupport.startApp();
        int[] tiles = {R.id.product_layout, R.id.catalyticlayout, R.id.info_layout, R.id.custom_chemistry_layout};
        Class<?>[] screens = {ProductsServicesActivity.class, CatalyticReactionGuide.class, InfoActivity.class,
                CustomChemistryActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // started takes the intent off the queue, so each pass sees only the intent from its
            // own tile.
            assertEquals(screens[i].getName(), started(main));
        }
    }

    @Test
    public void drawersOpenByButtonsAndFlingsAndBackClosesThemThenAsksBeforeLeaving() throws Exception {
        MainActivity main = TestSupport.startApp();
        main.findViewById(R.id.image_favorites).performClick();
        // The drawer opens with an animation, so the test waits for it to show.
        TestSupport.waitFor("the favourites drawer", 5000, () -> main.findViewById(R.id.favoriteView).isShown());
        // Back closes an open drawer before doing anything else.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.favoriteView).isShown());

        // A left-to-right fling opens the favourites drawer.
        fling(main, 60, 260);
        assertTrue(main.findViewById(R.id.favoriteView).isShown());
        main.onBackPressed();

        // Signed out, the profile button and a right-to-left fling lead to login.
        fling(main, 260, 60);
        assertEquals(LoginActivity.class.getName(), started(main));
        main.findViewById(R.id.img_btn_profile).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        // While signed out, the profile drawer never opens.
        assertFalse(main.findViewById(R.id.profileView).isShown());

        // With no drawer open, back asks before leaving: No keeps the screen, and Yes finishes it.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Constants.infoMsg, shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the question to close", 5000, () -> !ask.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("leaving", 5000, main::isFinishing);
    }

    @Test
    public void profileButtonOpensTheDrawerWithAProfileAndTheEditorWithout() throws Exception {
        // Signed in with no profile, the profile button opens the editor; once profile status is
        // set, the fling opens the profile drawer instead.
        Utilities.putLoginStatus(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_btn_profile).performClick();
        assertEquals(ProfileEditActivity.class.getName(), started(main));

        Utilities.putProfileStatus(RuntimeEnvironment.getApplication(), true);
        fling(main, 260, 60);
        assertTrue(main.findViewById(R.id.profileView).isShown());
    }

    @Test
    public void withoutDashboardRowsTheEmptyViewShows() throws Exception {
        // Unpins every cached DashBoard row from the local datastore, leaving the screen no rows
        // to show.
        ParseObject.unpinAll(ParseQuery.getQuery("DashBoard").fromLocalDatastore().find());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("the empty view", 5000, () -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void permissionsAreAskedOnceAndAPermanentDenialNamesThePermission() throws Exception {
        MainActivity main = TestSupport.startApp();
        Object asked = shadowOf(main).getLastRequestedPermission();
        // 1001 is the request code the screen uses; calling onResume again must not start a second
        // request.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onResume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        // Denied once with a reason to show: asked again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        main.onRequestPermissionsResult(1001, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        // The assignment inside assertNotSame both checks for a new request and keeps it for the
        // next assertSame.
        assertNotSame(asked, asked = shadowOf(main).getLastRequestedPermission());

        // Denied for good: not asked again, the dialog names the permission.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        main.onRequestPermissionsResult(1001, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains(main.getString(R.string.location_permission)));

        // Granting all rebuilds the screen, with the dashboard listed once.
        View before = main.findViewById(R.id.pager);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        main.onRequestPermissionsResult(1001, PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        ViewPager pager = main.findViewById(R.id.pager);
        // Granting everything rebuilds the layout with a new pager, and its three pages show that
        // the rows were not added twice.
        assertNotSame(before, pager);
        TestSupport.waitFor("the rebuilt dashboard", 10000, () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
    }

    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static int[] results(int first) {
        return new int[] {first, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
    }

    /** The pager's page whose filled dot is at the position; each page has one dot per row. */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            LinearLayout dots = pager.getChildAt(i).findViewById(R.id.indicator);
            // Every page carries one dot per dashboard row, so the dot count must equal the page
            // count.
            assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
            int filled = -1;
            for (int d = 0; d < dots.getChildCount(); d++) {
                ImageView dot = (ImageView) dots.getChildAt(d);
                // The filled state is read from the drawable's resource id, and at most one dot on
                // a page may be filled.
                if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_filled) {
                    assertEquals(-1, filled);
                    filled = d;
                }
            }
            if (filled == position) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** A quick horizontal swipe across the title bar, which no view there takes for itself. */
    private static void fling(MainActivity main, float fromX, float toX) {
        View root = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // y = 25 keeps the swipe in the title bar; four moves 10 ms apart and an up at 40 ms make
        // a quick gesture, and 60 to 260 advances 50 px per move.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 25, 0));
        for (int step = 1; step <= 4; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, 25, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 25, 0));
    }
}
