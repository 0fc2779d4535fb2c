/*
 * Checks Utilities' static helpers under Robolectric, which supplies the Context through which the
 * sync checks store their date. The sync test depends on call order: with nothing stored yet a
 * sync must be due, and each updateSyncDate call sets what the next proceedSyncNow reads.
 */
package com.dorrito.main.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void emailCheckAcceptsAddressesAndRefusesTheRest() {
        assertTrue(Utilities.isEmailValid("Jane.Doe+crg@example.co.uk"));
        assertFalse(Utilities.isEmailValid(""));
        assertFalse(Utilities.isEmailValid("jane@example"));
        assertFalse(Utilities.isEmailValid("jane example.com"));
    }

    @Test
    public void dateTextRoundTripsToTheSecond() {
        // Date.toString keeps only whole seconds, so the milliseconds are cut first; 12345 ms
        // becomes 12000 ms, or else the parsed value would not equal it.
        Date now = new Date((System.currentTimeMillis() / 1000) * 1000);
        assertEquals(now, Utilities.convertStringToDate(now.toString()));
        assertNull(Utilities.convertStringToDate("not a date"));
    }

    @Test
    public void rowCountsAsUpdatedOnlyAfterTheAppsLaunchDate() {
        assertTrue(Utilities.getRowIsUpdatedOrNot(new Date().toString()));
        assertFalse(Utilities.getRowIsUpdatedOrNot("Thu Jan 12 11:00:00 GMT+05:30 2017"));
        // Text that is not a date, including empty text, counts as not updated.
        assertFalse(Utilities.getRowIsUpdatedOrNot("yesterday"));
        assertFalse(Utilities.getRowIsUpdatedOrNot(""));
    }

    @Test
    public void syncIsDueFirstAndThreeDaysAfterTheLastOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Utilities.proceedSyncNow(context));

        Utilities.updateSyncDate(context, new Date(System.currentTimeMillis() - 3600 * 1000L).toString());
        assertFalse(Utilities.proceedSyncNow(context));

        // 73 hours is 262,800,000 ms, just past the three days (72 hours) that one hour fell short
        // of.
        Utilities.updateSyncDate(context, new Date(System.currentTimeMillis() - 73 * 3600 * 1000L).toString());
        assertTrue(Utilities.proceedSyncNow(context));
    }
}
