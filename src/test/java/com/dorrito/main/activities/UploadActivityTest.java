/*
 * Checks UploadActivity's upload button against the server. It reads the active Reactions rows'
 * image URLs over REST, taps, then waits until every URL has changed and compares each new file's
 * bytes with the matching file under src/main/assets. A second test adds a row whose image is not
 * bundled and expects the parseError alert with the progress dialog closed.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /** The active Reactions rows' image files: "objectId column" -> file URL. */
    private static Map<String, String> fileUrls(Map<String, String> assetOf) throws Exception {
        JSONArray rows = TestSupport.rest("GET", "classes/Reactions?where="
                + URLEncoder.encode("{\"status\":\"Active\"}", "UTF-8"), null).getJSONArray("results");
        Map<String, String> urls = new HashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Each image column is paired with its asset path, built from chemistry or RXN. For
            // example, RXN 999 maps the mobile column to ReactionImages/Android
            // Mobile/999_Android_Mobile.png.
            String[][] columns = {
                    {"categoryImage", "CategoryImages/" + row.getString("chemistry") + ".png"},
                    {"reactionImageMediumSmall", "ReactionImages/Android Mobile/" + row.getInt("RXN") + "_Android_Mobile.png"},
                    {"reactionImageLargeMedium", "ReactionImages/Android Tablet/" + row.getInt("RXN") + "_Android_Tablet.png"}};
            for (String[] column : columns) {
                // Columns a row lacks are skipped, so keys exist only for files the row has.
                if (row.has(column[0])) {
                    String key = row.getString("objectId") + " " + column[0];
                    urls.put(key, row.getJSONObject(column[0]).getString("url"));
                    assetOf.put(key, column[1]);
                }
            }
        }
        return urls;
    }

    @Test
    public void aTapReplacesTheActiveReactionImagesWithTheBundledAssets() throws Exception {
        final Map<String, String> assetOf = new HashMap<>();
        // Fills assetOf as it goes, keyed the same way as the URL map.
        final Map<String, String> before = fileUrls(assetOf);
        // An empty map would let the checks below pass vacuously.
        assertFalse(before.isEmpty());
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();

        activity.findViewById(R.id.btn_upload).performClick();

        final Map<String, String> after = new HashMap<>();
        // Refills after on every poll, and finishes only when no key keeps its old URL.
        TestSupport.waitFor("every image file replaced", 60000, () -> {
            after.clear();
            after.putAll(fileUrls(new HashMap<String, String>()));
            for (String key : before.keySet()) {
                if (before.get(key).equals(after.get(key))) {
                    return false;
                }
            }
            return true;
        });
        for (String key : before.keySet()) {
            // The path is relative to the module directory the tests run from.
            byte[] asset = Files.readAllBytes(Paths.get("src/main/assets", assetOf.get(key)));
            assertArrayEquals(key, asset, new URL(after.get(key)).openStream().readAllBytes());
        }
    }

    @Test
    public void aRowWhoseImageIsNotBundledIsReportedAndTheDialogCloses() throws Exception {
        // The row reuses an existing file, so it has a categoryImage, while its chemistry names a
        // category asset that is not bundled.
        JSONObject image = TestSupport.rest("GET", "classes/Reactions/rxHydrogen01", null).getJSONObject("categoryImage");
        String id = TestSupport.rest("POST", "classes/Reactions", new JSONObject().put("chemistry", "Unbundled")
                .put("RXN", 999).put("status", "Active").put("categoryImage", image).toString()).getString("objectId");
        try {
            UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
            activity.findViewById(R.id.btn_upload).performClick();
            TestSupport.waitFor("the error", 60000, () -> TestSupport.asked() != null);
            assertEquals(Constants.parseError, shadowOf(TestSupport.asked()).getMessage().toString());
            // The progress dialog must be closed after the error.
            assertFalse(activity.progressDialogBox.isShowing());
        } finally {
            TestSupport.rest("DELETE", "classes/Reactions/" + id, null);
        }
    }
}
