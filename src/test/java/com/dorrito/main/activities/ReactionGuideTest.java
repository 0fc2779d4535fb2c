/*
 * Drives the catalytic reaction flow under Robolectric: from the main screen through the guide,
 * the reactions list, the pressure detail and the solutions pager. Each test asserts which
 * activity a tap starts and what the tap leaves in the static fields of Constants. Each screen is
 * built from the intent the previous one recorded, so the private openGuide, openReactions and
 * openSolutions helpers chain in that order. Lists fill asynchronously, so the helpers poll with
 * TestSupport.waitFor until an adapter exists. Objects edited in the local datastore are reverted
 * in finally, and server users and Favourites rows made by a test are deleted over REST.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.CirclePageIndicator;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReactionGuideTest {

    /**
     * The Constants lists are static and outlive a test, so they are cleared first. Otherwise the
     * assertions on favoriteObjectId and reaction_solutionScreen would also see entries left by
     * earlier tests.
     */
    @Before
    public void freshScreenState() {
        Constants.favoriteObjectId.clear();
        Constants.reaction_solutionScreen.clear();
    }

    @Test
    public void guideGroupsActiveReactionsByChemistryAndOpensAChildsReactions() throws Exception {
        MainActivity main = TestSupport.startApp();
        CatalyticReactionGuide guide = openGuide(main);
        ExpandableListView list = guide.findViewById(R.id.catalyst_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The fixture's active reactions yield exactly two chemistry headers, in this order, so
        // group 0 is Hydrogenation and group 1 is Cross Coupling throughout this class.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Hydrogenation", ((ParseObject) adapter.getGroup(0)).getString("chemistry"));
        assertEquals("Cross Coupling", ((ParseObject) adapter.getGroup(1)).getString("chemistry"));
        // Nitro Reduction twice (first kept), the inactive Ketone Reduction left out
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Nitro Reduction", adapter.getChild(0, 0));
        assertEquals("Alkene Reduction", adapter.getChild(0, 1));

        // performItemClick takes flat positions over the visible rows. The first child only gets
        // flat position 1 once group 0 is expanded, so the two clicks must run in this order.
        list.performItemClick(null, 0, 0); // expands the group
        list.performItemClick(null, 1, 0); // its first child
        // getNextStartedActivity consumes the recorded intent, so a later call in the same test
        // sees only intents started after this one.
        assertEquals(ReactionsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The child tap stores the chosen reaction in static state, not only in the intent, which
        // is why the test reads it from Constants.
        assertEquals("rxNitro101", Constants.selectedReactionObject.getObjectId());

        // a chemistry that is a child under both headers stays under both
        ParseObject suzuki = ParseQuery.getQuery("Reactions").fromLocalDatastore().get("rxSuzuki201");
        // Suzuki's chemistry now equals a child name under Hydrogenation. The guide is reopened so
        // a fresh adapter reads it, and Hydrogenation must still have two children while Suzuki
        // shows as Alkene Reduction under Cross Coupling.
        suzuki.put("chemistry", "Alkene Reduction");
        try {
            adapter = ((ExpandableListView) openGuide(main).findViewById(R.id.catalyst_list)).getExpandableListAdapter();
            assertEquals(2, adapter.getChildrenCount(0));
            assertEquals("Alkene Reduction", adapter.getChild(1, 0));
        } finally {
            suzuki.revert(); // Parse keeps the object for the next tests
        }
    }

    @Test
    public void childlessGroupOpensItsReactionsAtOnceAndNoReactionsShowTheEmptyText() throws Exception {
        MainActivity main = TestSupport.startApp();
        // unpin only removes the row from the local datastore, which leaves Cross Coupling with no
        // children when the guide is opened next.
        ParseQuery.getQuery("Reactions").fromLocalDatastore().get("rxSuzuki201").unpin(); // Cross Coupling's only child
        CatalyticReactionGuide guide = openGuide(main);
        ExpandableListView list = guide.findViewById(R.id.catalyst_list);
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        // Group 0 is not expanded here, so flat position 1 is the second header. A childless
        // header starts ReactionsActivity directly, with the group's own reaction selected.
        list.performItemClick(null, 1, 0);
        assertEquals(ReactionsActivity.class.getName(), next(guide).getComponent().getClassName());
        assertEquals("rxCrossCpl01", Constants.selectedReactionObject.getObjectId());

        // With every Reactions row unpinned, the freshly opened guide has nothing to list and must
        // show textView_noData instead.
        ParseObject.unpinAll(ParseQuery.getQuery("Reactions").fromLocalDatastore().find());
        guide = openGuide(main);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.textView_noData).getVisibility());
    }

    @Test
    public void reactionsListOpensDetailForAParentAndSolutionsOtherwise() throws Exception {
        ReactionsActivity reactions = openReactions();
        ListView list = reactions.findViewById(R.id.listView_reactionsList);
        // These four rows are the reactions under Nitro Reduction, in the order the list shows
        // them, so positions 0 and 1 in the clicks below map to rxNitro101 and rxNitro102.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("[rxNitro101, rxNitro102, rxNitro103, rxNitro106]", idsOf(reactions.reactionObject));

        click(list, 1); // rxNitro102 has active children
        // The choice between detail and solutions happens asynchronously. peekNextStartedActivity
        // leaves the intent queued so that next() can still consume and check it afterwards.
        TestSupport.waitFor("the detail screen", 10000, () -> shadowOf(reactions).peekNextStartedActivity() != null);
        assertEquals(ReactionsDetailActivity.class.getName(), next(reactions).getComponent().getClassName());
        assertEquals("rxNitro102", Constants.reactionDetail.getObjectId());

        click(list, 0); // rxNitro101 has none
        TestSupport.waitFor("the solutions screen", 10000, () -> shadowOf(reactions).peekNextStartedActivity() != null);
        assertEquals(SolutionsActivity.class.getName(), next(reactions).getComponent().getClassName());
        // A reaction without active children goes to the solutions screen as a one-element list.
        assertEquals("[rxNitro101]", idsOf(Constants.reaction_solutionScreen));
    }

    @Test
    public void detailGroupsTheReactionAndItsChildrenByPressure() throws Exception {
        ReactionsActivity reactions = openReactions();
        click(reactions.findViewById(R.id.listView_reactionsList), 1);
        TestSupport.waitFor("the detail screen", 10000, () -> shadowOf(reactions).peekNextStartedActivity() != null);
        // The detail screen is built from the intent the reactions list recorded, and
        // Constants.reactionDetail already holds rxNitro102.
        ReactionsDetailActivity detail = Robolectric.buildActivity(ReactionsDetailActivity.class, next(reactions)).setup().get();
        ListView list = detail.findViewById(R.id.listView_reactiondetail);
        TestSupport.waitFor("the pressure groups", 10000, () -> list.getAdapter() != null);
        // rxNitro102 and its active children split into two pressure groups, Low before High.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Low Pressure", text(list.getAdapter().getView(0, null, list), R.id.textView_pressureValue));
        assertEquals("High Pressure", text(list.getAdapter().getView(1, null, list), R.id.textView_pressureValue));

        click(list, 0);
        Intent solutions = next(detail);
        assertEquals(SolutionsActivity.class.getName(), solutions.getComponent().getClassName());
        // The Low Pressure group holds rxNitro102 and rxNitro106, in that order, and the whole
        // group is passed on to the solutions screen.
        assertEquals("[rxNitro102, rxNitro106]", idsOf(Constants.reaction_solutionScreen));
        ParseObject later = Constants.reaction_solutionScreen.get(1);
        // With the second row's additives removed, the pager must show exactly one page. revert in
        // finally restores the field for the other tests.
        later.remove("additives"); // a later row without additives
        try {
            ViewPager pager = Robolectric.buildActivity(SolutionsActivity.class, solutions).setup().get().findViewById(R.id.pager_reactionInfo);
            assertEquals(1, pager.getAdapter().getCount());
        } finally {
            later.revert();
        }

        // a reaction without active children is its own group
        Constants.reactionDetail = ParseQuery.getQuery("Reactions").fromLocalDatastore().get("rxNitro101");
        // Built with no intent, so the reaction it shows is whatever Constants.reactionDetail was
        // set to just above.
        ReactionsDetailActivity alone = Robolectric.buildActivity(ReactionsDetailActivity.class).setup().get();
        ListView groups = alone.findViewById(R.id.listView_reactiondetail);
        TestSupport.waitFor("the lone group", 10000, () -> groups.getAdapter() != null);
        assertEquals("Low Pressure", text(groups.getAdapter().getView(0, null, groups), R.id.textView_pressureValue));
        // The progress bar must be hidden once the lone group is shown.
        assertEquals(View.GONE, alone.findViewById(R.id.progressbar_reactionDetail).getVisibility());

        // a reaction without a pressure is grouped under an empty text
        Constants.reactionDetail.remove("pressure");
        try {
            ListView unnamed = Robolectric.buildActivity(ReactionsDetailActivity.class).setup().get().findViewById(R.id.listView_reactiondetail);
            TestSupport.waitFor("the group without a pressure", 10000, () -> unnamed.getAdapter() != null);
            click(unnamed, 0);
            assertEquals("[rxNitro101]", idsOf(Constants.reaction_solutionScreen));
        } finally {
            Constants.reactionDetail.revert();
        }
    }

    @Test
    public void solutionsShowConditionsAndOnePagePerCatalystThenProductInfoAndHome() throws Exception {
        SolutionsActivity solutions = openSolutions();
        // The header joins the group chemistry and the child chemistry with " >> ".
        assertEquals("Hydrogenation >> Nitro Reduction", text(solutions.getWindow().getDecorView(), R.id.textView_reactionName));
        ImageView picture = solutions.findViewById(R.id.imageView_reactionImages);
        // The picture loads asynchronously and takes longer than the lists, hence the larger
        // timeout.
        TestSupport.waitFor("the picture", 20000, () -> picture.getDrawable() != null);
        ViewPager pager = solutions.findViewById(R.id.pager_reactionInfo);
        // rxNitro101 gives two pager pages.
        assertEquals(2, pager.getAdapter().getCount());
        ((CirclePageIndicator) solutions.findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        // instantiateItem builds page 0's view directly, so its rows can be read without scrolling
        // the pager.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        ListView rows = page.findViewById(R.id.listView_reactionsinfolist);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(text(row, R.id.textView_label) + "=" + text(row, R.id.textView_value));
        }
        // The rows appear in this fixed label order, each as label=value from the first catalyst's
        // data.
        assertEquals("[Catalyst=5% Pd/C Type A, Temperature=25-50 C, Pressure=Low Pressure, Solvents=Methanol,"
                + " Comments=Complete within 2 h]", shown.toString());

        page.findViewById(R.id.button_products).performClick();
        assertEquals(ProductInfoActivity.class.getName(), next(solutions).getComponent().getClassName());
        // The products tap leaves these three values, in this order, in Constants.reactionIds for
        // ProductInfoActivity.
        assertEquals("[A102023-5, Pd/C, 5% Pd/C Type A]", Constants.reactionIds.toString());
        solutions.findViewById(R.id.image_home).performClick();
        Intent home = next(solutions);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the screens opened above
        // it are dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void signedInUserWithProfileFavouritesAndUnfavouritesTheReactionAndEnquires() throws Exception {
        // nanoTime makes the address unique per run, so a user left over from an earlier run
        // cannot collide with this one.
        String email = "rxn" + System.nanoTime() + "@example.com";
        // The profile fields stored here are the ones later checked in the enquiry mail body.
        String userId = TestSupport.makeUser(email, "{\"firstName\":\"Ada\",\"lastName\":\"Lovelace\",\"email\":\"" + email
                + "\",\"phoneNumber\":\"+44 1\",\"companyName\":\"Analytic Ltd\",\"areaCode\":\"N1\",\"street\":\"1 Lane\","
                + "\"city\":\"London\",\"country\":\"United Kingdom\"}");
        try {
            ParseUser.logIn(email, "secret1");
            // Besides the Parse login, the screen needs the stored login flag. The last test shows
            // that the flag alone, without a profile, leads to the profile editor.
            Utilities.putLoginStatus(RuntimeEnvironment.getApplication(), true);
            SolutionsActivity solutions = openSolutions();
            View favourite = solutions.findViewById(R.id.productFav);
            View progress = solutions.findViewById(R.id.progressBar_favorite);

            favourite.performClick();
            // Favouriting asks for confirmation first. answerYes accepts it and drains the main
            // looper.
            answerYes();
            // Pausing the controller while the save is running checks that the save still
            // completes. After resume, the progress bar must be hidden.
            solutionsController.pause(); // the user leaves while it is saved, then comes back
            TestSupport.waitFor("the favourite", 20000, () -> Constants.favoriteObjectId.contains("rxNitro101"));
            solutionsController.resume();
            assertEquals(View.GONE, progress.getVisibility());
            // The server must hold exactly one Favourites row for this user.
            assertEquals(1, favourites(userId).length());

            // A second tap on the same control removes the favourite, both from the local set and
            // from the server.
            favourite.performClick();
            answerYes();
            TestSupport.waitFor("the removal", 20000, () -> progress.getVisibility() == View.GONE);
            assertTrue(Constants.favoriteObjectId.isEmpty());
            assertEquals(0, favourites(userId).length());

            ViewPager pager = solutions.findViewById(R.id.pager_reactionInfo);
            ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.button_enquire_all).performClick();
            Intent[] mail = new Intent[1];
            // The lambda needs an effectively final holder. next() consumes the intent on each
            // poll, so the one found is kept in the array.
            TestSupport.waitFor("the mail", 20000, () -> (mail[0] = next(solutions)) != null);
            assertEquals(Intent.ACTION_SEND, mail[0].getAction());
            String body = mail[0].getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
            // The body must carry the profile fields, the joined address and details of both
            // catalysts.
            for (String part : new String[] {"First Name:Ada", "Company Name:Analytic Ltd", "Email:" + email,
                    "Address:1 Lane,London,N1,United Kingdom", "Product Name:5% Pd/C Type A", "Product Name:5% Pt/C Type B",
                    "Product Cas#:7440-05-3", "Catalogue Name:A102023-5"}) {
                assertTrue(part + " in " + body, body.contains(part));
            }

            // none of the catalysts in the local store: no mail, and the wait ends
            ParseObject.unpinAll(ParseQuery.getQuery("Products").fromLocalDatastore().find());
            ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.button_enquire_all).performClick();
            // With no catalyst products left in the local store, the hidden progressBar_sendmail
            // shows the enquiry ended, and no mail intent was started.
            TestSupport.waitFor("the enquiry", 20000, () -> solutions.findViewById(R.id.progressBar_sendmail).getVisibility() == View.GONE);
            assertNull(next(solutions));
        } finally {
            ParseUser.logOut(); // before its session goes with it
            // The user's Favourites rows are deleted before the user itself.
            JSONArray rows = favourites(userId);
            for (int i = 0; i < rows.length(); i++) {
                TestSupport.rest("DELETE", "classes/Favourites/" + rows.getJSONObject(i).getString("objectId"), null);
            }
            TestSupport.rest("DELETE", "users/" + userId, null);
        }
    }

    @Test
    public void favouriteAndEnquirySendToSignInOrTheProfileEditorAndNeedANetwork() throws Exception {
        SolutionsActivity solutions = openSolutions();
        View favourite = solutions.findViewById(R.id.productFav);
        ViewPager pager = solutions.findViewById(R.id.pager_reactionInfo);
        View enquire = ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.button_enquire_all);
        // Signed out, both buttons first ask for confirmation and then go to LoginActivity.
        for (View button : new View[] {favourite, enquire}) {
            button.performClick();
            answerYes();
            assertEquals(LoginActivity.class.getName(), next(solutions).getComponent().getClassName());
        }
        Utilities.putLoginStatus(solutions, true); // signed in, no profile yet
        favourite.performClick();
        answerYes();
        assertEquals(ProfileEditActivity.class.getName(), next(solutions).getComponent().getClassName());

        // Clearing the active network makes the device offline, so the tap shows
        // Constants.offlineMsg in an alert instead of continuing.
        shadowOf((ConnectivityManager) solutions.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        favourite.performClick();
        assertEquals(Constants.offlineMsg, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Queries the server's Favourites rows whose user pointer is this user, with the where clause
     * URL-encoded.
     */
    private static JSONArray favourites(String userId) throws Exception {
        return TestSupport.rest("GET", "classes/Favourites?where=" + URLEncoder.encode("{\"user\":{\"__type\":\"Pointer\","
                + "\"className\":\"_User\",\"objectId\":\"" + userId + "\"}}", "UTF-8"), null).getJSONArray("results");
    }

    /**
     * Kept so that the signed-in test can pause and resume the very activity it is clicking in.
     */
    private ActivityController<SolutionsActivity> solutionsController;

    /**
     * Opens Nitro Reduction's list and taps row 0, rxNitro101, which has no children, so the
     * solutions screen shows that reaction alone.
     */
    private SolutionsActivity openSolutions() throws Exception {
        ReactionsActivity reactions = openReactions();
        click(reactions.findViewById(R.id.listView_reactionsList), 0);
        TestSupport.waitFor("the solutions screen", 10000, () -> shadowOf(reactions).peekNextStartedActivity() != null);
        solutionsController = Robolectric.buildActivity(SolutionsActivity.class, next(reactions)).setup();
        return solutionsController.get();
    }

    /**
     * Starts a fresh app on every call.
     */
    private CatalyticReactionGuide openGuide() throws Exception {
        return openGuide(TestSupport.startApp());
    }

    /**
     * Takes an existing main screen so a test can reopen the guide after changing data. It taps
     * catalyticlayout, builds the guide from the recorded intent and waits for the adapter.
     */
    private CatalyticReactionGuide openGuide(MainActivity main) throws Exception {
        main.findViewById(R.id.catalyticlayout).performClick();
        CatalyticReactionGuide guide = Robolectric.buildActivity(CatalyticReactionGuide.class, next(main)).setup().get();
        ExpandableListView list = guide.findViewById(R.id.catalyst_list);
        TestSupport.waitFor("the guide", 10000, () -> list.getExpandableListAdapter() != null);
        return guide;
    }

    /**
     * Expands group 0 and taps its first child, so the reactions list is always Nitro Reduction's.
     */
    private ReactionsActivity openReactions() throws Exception {
        CatalyticReactionGuide guide = openGuide();
        ExpandableListView groups = guide.findViewById(R.id.catalyst_list);
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 1, 0);
        ReactionsActivity reactions = Robolectric.buildActivity(ReactionsActivity.class, next(guide)).setup().get();
        ListView list = reactions.findViewById(R.id.listView_reactionsList);
        TestSupport.waitFor("the reactions", 10000, () -> list.getAdapter() != null);
        return reactions;
    }

    /**
     * Idling the main looper runs the work the positive button posted before the test goes on.
     */
    static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes a real row view and item id, as a ListView's own tap would, so the click listener
     * gets usable arguments.
     */
    static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /**
     * Consumes the intent, so each call returns the next started one, or null when none is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Turns the objects into their ids in list order, so the tests can compare them as one string.
     */
    static String idsOf(List<ParseObject> objects) {
        List<String> ids = new ArrayList<>();
        for (ParseObject object : objects) {
            ids.add(object.getObjectId());
        }
        return ids.toString();
    }
}
