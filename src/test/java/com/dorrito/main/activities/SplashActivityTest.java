/*
 * Drives the app start through TestSupport.launch, which returns the intent the start fired, or
 * null when it stops at a question read back with TestSupport.asked. Version rules are set by
 * editing the server's AppVersion row over REST and putting it back in finally. Sync timing is set
 * through dates stored in CRGPreferences.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.CRGPreferences;
import com.dorrito.main.helper.Constants;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

/** The start: version check, routing, and the tour a first start lands on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The one AppVersion row whose minimumVersion and latestVersion the tests edit.
     */
    private static final String VERSION_ROW = "classes/AppVersion/avAndroid01";
    /**
     * Values written through prefs persist across the launches within one test.
     */
    private final CRGPreferences prefs = CRGApplication.getInstance().getPrefs();

    @Test
    public void aFirstStartSyncsWithoutAskingThenTheTourAsksOnceEachAndEndsOnLogin() throws Exception {
        Intent next = TestSupport.launch();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        // A first start stores the newest ProductsType updatedAt as Date.toString of that instant,
        // and records a sync date.
        String newest = TestSupport.rest("GET", "classes/ProductsType?order=-updatedAt&limit=1", null)
                .getJSONArray("results").getJSONObject(0).getString("updatedAt");
        assertEquals(new Date(Instant.parse(newest).toEpochMilli()).toString(), prefs.getProductTypeUpdatedDate());
        assertNotNull(prefs.getLastSyncDate());

        TourActivity tour = Robolectric.buildActivity(TourActivity.class, next).setup().get();
        ViewPager pager = tour.findViewById(R.id.pager_tour);
        // Next is tapped on the first four pages. Only pages 0 and 2 ask a question, and accepting
        // them turns on notificationStatus and GPS.
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            tapNext(pager, page);
            AlertDialog question = TestSupport.asked();
            assertEquals(page == 0 || page == 2, question != null);
            if (question != null) {
                question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Constants.LOGIN_PREFRENCE,
                Context.MODE_PRIVATE).getBoolean("notificationStatus", false));
        assertTrue(prefs.getGPSStatus());
        // Going back to pages 0 and 2 asks nothing again.
        tapNext(pager, 0);
        tapNext(pager, 2);
        assertNull("each question is asked once", TestSupport.asked());
        // Back does not finish the tour. Only Next on the last page opens LoginActivity and
        // finishes it.
        tour.onBackPressed();
        assertFalse(tour.isFinishing());
        tapNext(pager, 4);
        assertEquals(LoginActivity.class.getName(), TestSupport.next().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }

    @Test
    public void aForcedUpdateOnlyOpensTheStoreAndOfflineTheCheckIsSkipped() throws Exception {
        // Raising minimumVersion forces an update: the launch stops at a question that has no
        // negative button.
        TestSupport.rest("PUT", VERSION_ROW, "{\"minimumVersion\":\"3.4\"}");
        try {
            assertNull(TestSupport.launch());
            AlertDialog question = TestSupport.asked();
            assertEquals(View.GONE, question.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent store = TestSupport.next();
            assertEquals("market://details?id=com.dorrito.main", store.getDataString());
            // Four minutes of idle time start nothing more, so the store is the only thing opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // Offline, the version check is skipped and a first start goes to the tour.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals(TourActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
        } finally {
            TestSupport.rest("PUT", VERSION_ROW, "{\"minimumVersion\":\"3.0\"}");
        }
    }

    @Test
    public void anUpdateCanBePutOffForItsFrequency() throws Exception {
        // Installed 3.3 with a fresh sync date, so only the optional update question can arise.
        // Cancel opens main, and a relaunch goes straight to main. Moving the versioning time back
        // 86401 seconds (one day and one second) makes the question due again.
        prefs.setVersionName("3.3");
        prefs.setLastSyncDate(DateTime.now().toString());
        TestSupport.rest("PUT", VERSION_ROW, "{\"latestVersion\":\"3.4\"}");
        try {
            assertNull(TestSupport.launch());
            TestSupport.asked().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
            assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
            prefs.setAppVersioningCurrentTime(DateTime.now().minusSeconds(86401).toString());
            assertNull(TestSupport.launch());
        } finally {
            TestSupport.rest("PUT", VERSION_ROW, "{\"latestVersion\":\"3.3\"}");
        }
    }

    @Test
    public void aDueSyncIsAskedForAndCancelOpensMainUntilItIsDueAgain() throws Exception {
        // With the tour done and a 72-hour-old sync, the sync question is asked. Cancel opens
        // main, and the next launch also goes to main without asking.
        prefs.setVersionName("3.3");
        prefs.setTourScreenShownStatus(true);
        prefs.setLastSyncDate(DateTime.now().minusHours(72).toString());
        assertNull(TestSupport.launch());
        AlertDialog question = TestSupport.asked();
        assertEquals(Constants.syncalertMsg, shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
    }

    /** Taps the Next button of the given tour page. */
    private static void tapNext(ViewPager pager, int page) throws Exception {
        // Jumps without animation, and only when the pager is not already on that page.
        if (pager.getCurrentItem() != page) {
            pager.setCurrentItem(page, false);
        }
        // The pager lays out asynchronously, so the test waits until the page's view exists.
        TestSupport.runUntil("tour page " + page, 5000, () -> page(pager, page) != null);
        page(pager, page).findViewById(R.id.textView_next).performClick();
    }

    /**
     * Page n's view has its left edge at n times the pager width. For example, with width 480,
     * page 2 sits at left 960. A zero width means no layout yet, so nothing matches.
     */
    private static View page(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == page * pager.getWidth() && pager.getWidth() > 0) {
                return child;
            }
        }
        return null;
    }
}
