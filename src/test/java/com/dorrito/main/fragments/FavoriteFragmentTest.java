/*
 * Runs the favourites drawer end to end: starts the app through TestSupport, opens the drawer and
 * taps or swipes its expandable rows. It then checks the activities started, the dialog messages,
 * the static Constants lists, the local Parse datastore and the server's Favourites rows read over
 * REST. Rows are found by their shown text with row and withText, so a lookup returns null once
 * the text disappears. waitFor and runUntil poll up to a time limit for work done in the
 * background, and settle advances the main looper so that rows added by expansion get laid out.
 */
package com.dorrito.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.activities.ArticleActivity;
import com.dorrito.main.activities.CustomChemistryActivity;
import com.dorrito.main.activities.MainActivity;
import com.dorrito.main.activities.ProductInfoActivity;
import com.dorrito.main.activities.SolutionsActivity;
import com.dorrito.main.helper.Constants;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FavoriteFragmentTest {
    /**
     * The product id sent to the favourite cloud function and looked up again in the datastore and
     * on the server.
     */
    private static final String PRODUCT = "prPdC5TypeA";

    @Test
    public void signedInTheDrawerListsArticlesAndFavouritesAndOpensThem() throws Exception {
        signUpWithProfileAndFavourites();
        MainActivity main = TestSupport.startApp();
        main.findViewById(R.id.img_btn_profile).performClick();
        TestSupport.waitFor("the profile drawer", 5000, () -> main.findViewById(R.id.profileView).isShown());
        ExpandableListView list = openFavourites(main);
        // Flat order: each group header comes before its children, and the reaction child is a
        // picture, so rows() reports it as "[image]".
        assertEquals(Arrays.asList("Articles", "Choosing a Suzuki coupling catalyst", "Hydrogenation in flow",
                "Products", "A102023-5", "Reactions", "[image]"), rows(list));
        // a product row drawn in a view that last showed a reaction's picture
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The reaction child's view is passed as convertView for the product child. This checks
        // that the adapter restores the text and hides the image on a recycled view.
        View reused = adapter.getChildView(1, 0, true, adapter.getChildView(2, 0, true, null, list), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.textView_fav_child).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.imageView_reactionImage).getVisibility());

        // tap goes through performItemClick with the row's flat position, so it reaches the same
        // handler as a real click.
        tap(list, row(list, "Hydrogenation in flow"));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.example.com/articles/hydrogenation-in-flow", article.getStringExtra("articleUrl"));

        tap(list, row(list, "A102023-5"));
        assertEquals(ProductInfoActivity.class.getName(), started(main));
        // Opening the product leaves its id as the only entry of Constants.reactionIds.
        assertEquals(Collections.singletonList(PRODUCT), Constants.reactionIds);

        // The last laid-out child is the reaction picture row.
        tap(list, list.getChildAt(list.getChildCount() - 1));
        assertEquals(SolutionsActivity.class.getName(), started(main));
        // Opening the reaction puts the reaction object first in
        // Constants.reaction_solutionScreen.
        assertEquals("rxNitro101", Constants.reaction_solutionScreen.get(0).getObjectId());

        main.findViewById(R.id.customLayout).performClick();
        // started consumes the next started intent, so each check sees only the activity opened by
        // the click just before it.
        assertEquals(CustomChemistryActivity.class.getName(), started(main));
    }

    @Test
    public void aSwipedProductIsQuotedByMailAndItsFavouriteDeleted() throws Exception {
        String email = signUpWithProfileAndFavourites();
        MainActivity main = TestSupport.startApp();
        ExpandableListView list = openFavourites(main);

        swipe(list, row(list, "A102023-5"));
        // withText searches the whole list, which finds the menu item of the swiped row once its
        // menu is open.
        withText(list, Constants.quoteText).performClick();
        // The quote is sent in the background, so the test polls up to 20 s for the success
        // message.
        TestSupport.waitFor("the quote", 20000, () -> Constants.quoteSuccessText.equals(latestMessage()));
        assertTrue(TestSupport.mailed("Email: " + email, "A102023-5"));

        // Delete needs a network.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        swipe(list, row(list, "A102023-5"));
        withText(list, Constants.deleteText).performClick();
        // Offline, Delete shows the offline message and no confirmation.
        assertEquals(Constants.offlineMsg, latestMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        swipe(list, row(list, "A102023-5"));
        withText(list, Constants.deleteText).performClick();
        // Online, Delete first asks for confirmation; only the positive button goes ahead.
        assertEquals(Constants.removeFavmsg, latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion is over when the Products group shows its placeholder, so the test waits
        // for that row.
        TestSupport.waitFor("the list without the product", 20000, () -> row(list, Constants.productsEmptyText) != null);
        assertFalse(Constants.favoriteObjectId.contains(PRODUCT));

        ParseObject product = ParseObject.createWithoutData("Products", PRODUCT);
        // Checks the local datastore: no Favourites row still points to the product.
        assertEquals(0, ParseQuery.getQuery("Favourites").fromLocalDatastore().whereEqualTo(Constants.favProduct, product).count());
        // A REST where clause matching Favourites whose user pointer is the signed-in user,
        // URL-encoded for the query string.
        String where = "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}";
        JSONObject server = TestSupport.rest("GET", "classes/Favourites?where=" + URLEncoder.encode(where, "UTF-8"), null);
        // Only the reaction's favourite is left on the server.
        assertEquals(1, server.getJSONArray("results").length());
        assertTrue(server.getJSONArray("results").getJSONObject(0).has(Constants.favReaction));
    }

    @Test
    public void signedOutOnlyArticlesShowAndOfflineOnlyPlaceholders() throws Exception {
        // Signing out before the start makes the drawer show articles only, with placeholders for
        // products and reactions.
        ParseUser.logOut();
        MainActivity main = TestSupport.startApp();
        ExpandableListView list = openFavourites(main);
        assertEquals(Arrays.asList("Articles", "Choosing a Suzuki coupling catalyst", "Hydrogenation in flow",
                "Products", Constants.productsEmptyText, "Reactions", Constants.reactionsEmptyText), rows(list));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline as well, the back press closes the drawer and reopening it rebuilds the list.
        // Articles then shows its placeholder too, leaving one row fewer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.onBackPressed();
        list = openFavourites(main);
        assertEquals(Arrays.asList("Articles", Constants.articlesEmptyText, "Products", Constants.productsEmptyText,
                "Reactions", Constants.reactionsEmptyText), rows(list));
    }

    /** A user joined through the login screen with a profile, and a favourite product and reaction saved as the app saves them. */
    private static String signUpWithProfileAndFavourites() throws Exception {
        String email = TestSupport.signUp(true);
        // The same cloud function saves both favourites; the single map key chooses a product or a
        // reaction.
        ParseCloud.callFunction(Constants.favoriteMethod, Collections.singletonMap(Constants.productId, PRODUCT));
        ParseCloud.callFunction(Constants.favoriteMethod, Collections.singletonMap(Constants.reactionId, "rxNitro101"));
        return email;
    }

    private static ExpandableListView openFavourites(MainActivity main) throws Exception {
        main.findViewById(R.id.image_favorites).performClick();
        // Waits up to 20 s until the favourites view is shown and its list has an adapter, then
        // settles so the expanded rows get laid out.
        TestSupport.runUntil("the favourites", 20000, () -> main.findViewById(R.id.favoriteView).isShown()
                && ((ExpandableListView) main.findViewById(R.id.listView_favorite)).getExpandableListAdapter() != null);
        settle();
        return main.findViewById(R.id.listView_favorite);
    }

    /** Each shown row's text: a header, a child's text, or "[image]" for a reaction picture. */
    private static List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.textView_fav_header);
            TextView child = list.getChildAt(i).findViewById(R.id.textView_fav_child);
            // A row with no header view is taken to be a child; its text view is shown only for
            // text children, so a hidden one means the picture row.
            rows.add(header != null ? header.getText().toString() : child.isShown() ? child.getText().toString() : "[image]");
        }
        return rows;
    }

    private static View row(ExpandableListView list, String text) {
        // Returns the first laid-out row that holds a shown TextView with exactly this text, or
        // null, which lets waitFor use it as a condition.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Only shown TextViews match, so hidden text in a recycled row is never found.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first search through nested ViewGroups; a plain View ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(ExpandableListView list, View row) {
        // The id passed is always 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static void swipe(ExpandableListView list, View row) throws Exception {
        // Presses the row's vertical middle and drags 100 px left, from x 200 to 100, with event
        // times 10 ms apart.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        settle();
    }

    /** Lets the list lay out the rows that its groups' expansion adds. */
    private static void settle() {
        // 100 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static String latestMessage() {
        AlertDialog dialog = TestSupport.asked();
        // Null when no dialog is showing; otherwise the message as a string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
