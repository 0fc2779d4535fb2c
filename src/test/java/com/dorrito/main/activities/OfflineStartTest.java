/*
 * Checks that a first launch with no active network goes to TourActivity, and that after the tour
 * MainActivity still builds its dashboard pager, with three pages, from the data already on the
 * device.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts without a network: the app's local store is the seed shipped in the assets (DBHelper). */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @Test
    public void offlineTheFirstStartShowsTheTourAndThenTheSeededCatalogue() throws Exception {
        // Clearing the active network info before anything launches makes every connectivity check
        // in the app see no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // On a first start the launch intent must target the tour and not the main screen.
        assertEquals(TourActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
        Robolectric.buildActivity(TourActivity.class).setup();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.launch()).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager's adapter is set later, so the test polls for up to ten seconds before
        // counting pages.
        TestSupport.waitFor("the dashboard", 10000, () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
    }
}
