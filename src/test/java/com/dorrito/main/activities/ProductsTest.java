/*
 * Drives the product screens through Robolectric: the main screen's product tile, the
 * ProductsServicesActivity grid, the ProductListDetailActivity list and the ProductInfoActivity
 * pager. Each screen is built from the intent the previous one tried to start, taken from the
 * shadow application's queue, so no activity launches by itself. The fields main, services and
 * infoController carry the screens between helpers within one test. Static Constants collections
 * are cleared before each test, and favourites are checked against the server through
 * TestSupport.rest. Dialogs are read and answered through TestSupport.asked.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.main.R;
import com.dorrito.main.TestSupport;
import com.dorrito.main.helper.Constants;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Set before every test; openServices taps its product tile.
     */
    private MainActivity main;
    /**
     * Set by openServices and reused by openList, so every list opened in one test comes from the
     * same grid.
     */
    private ProductsServicesActivity services;

    @Before
    public void startTheApp() throws Exception {
        // These collections are static, so without clearing they would carry favourites and
        // product ids over from the previous test.
        Constants.favoriteObjectId.clear();
        Constants.reactionIds.clear();
        // a normal permission, granted on install; Parse's deleteEventually asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        main = TestSupport.startApp();
        // getNextStartedActivity removes the intent it returns, so this loop drains every intent
        // queued at startup and the first started() in a test sees only what the test caused.
        while (started() != null) {
            // the main screen's permission request
        }
    }

    @Test
    public void servicesListActiveTypesFeaturedFirstAndOpenATypesProducts() throws Exception {
        GridView grid = openServices();
        // The first entry is read from the featured cell's text view, the rest from the plain
        // cells, which show the names in upper case; the same type travels in the intent with its
        // stored case, for example "Precious Metal Catalysts".
        assertEquals("[New Homogeneous Catalysts, ANALYTICAL SERVICES, CATALYST KITS, CATALYTIC SERVICES, "
                + "PRECIOUS METAL CATALYSTS]", cells(grid));
        // Position 4 is the last cell, PRECIOUS METAL CATALYSTS; the extra keys are spelled
        // exactly as the app sends them.
        click(grid, 4);
        Intent list = started();
        assertEquals(ProductListDetailActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Precious Metal Catalysts", list.getStringExtra("prodcutTypeName"));
        assertEquals("ptPrecious01", list.getStringExtra("projectObjID"));
    }

    @Test
    public void searchMatchesTypeNamesThenProductIdsNamesAndCas() throws Exception {
        GridView grid = openServices();
        // One search covers type names ignoring case ("KITS"), catalogue ids ("kit-c1") and CAS
        // numbers ("7440-06-4"), and each hit shows the product's type rather than the product.
        assertEquals("[CATALYST KITS]", search(grid, "KITS"));
        assertEquals("[CATALYST KITS]", search(grid, "kit-c1"));
        assertEquals("[PRECIOUS METAL CATALYSTS]", search(grid, "7440-06-4"));
        assertEquals("[]", search(grid, "sponge")); // the only match is an inactive product
        assertEquals(View.VISIBLE, services.findViewById(R.id.textView_noData).getVisibility());
        assertEquals("[]", search(grid, "(")); // not a valid pattern: the search ends empty
        // "acetate" matches only a product name, Palladium(II) acetate, so its type is listed.
        assertEquals("[PRECIOUS METAL CATALYSTS]", search(grid, "acetate"));
        click(grid, 0);
        // A tap on a search result passes the search text on to the list screen.
        assertEquals("acetate", started().getStringExtra("searchString"));
        ((EditText) services.findViewById(R.id.editText_searchproducts)).setText("");
        // Clearing the field brings back all five types without another tap on the search button.
        assertEquals(5, grid.getAdapter().getCount());
    }

    @Test
    public void tapsOpenByDisplayTypeAndAnUnknownTypeShowsTheError() throws Exception {
        GridView grid = openServices();
        // Position 3 is CATALYTIC SERVICES, which opens PharmaSevicesActivity; the featured cell
        // at 0 opens an article by URL; the type at 1 leads to Constants.productTypeError.
        click(grid, 3);
        Intent page = started();
        assertEquals(PharmaSevicesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Catalytic Services", page.getStringExtra("prodcutTypeName"));
        click(grid, 0);
        assertEquals("https://www.example.com/catalysts/new-homogeneous", started().getStringExtra("articleUrl"));
        click(grid, 1);
        assertEquals(Constants.productTypeError, shadowOf(TestSupport.asked()).getMessage().toString());
    }

    @Test
    public void swipesAskForSignInOrOpenTheDrawers() throws Exception {
        openServices();
        // A right-to-left fling while signed out goes to sign-in; once signed in, a fling in
        // either direction leaves slide_me open, and back closes it.
        fling(300, 20);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        TestSupport.signUp(true);
        fling(20, 300);
        assertFalse(services.slide_me.isClosed());
        services.onBackPressed();
        assertTrue(services.slide_me.isClosed());
        fling(300, 20);
        assertFalse(services.slide_me.isClosed());
    }

    @Test
    public void productListOrdersByCatalogIdAndATapOpensProductInfo() throws Exception {
        // Type 4 is Precious Metal Catalysts; its catalogue ids are A102023-5, B103032-5, Pd-101
        // and Pd-111, and the names follow that order rather than alphabetical order.
        ProductListDetailActivity list = openList(4);
        assertEquals("[Palladium on activated carbon, Platinum on activated carbon, "
                + "Tetrakis(triphenylphosphine)palladium(0), Palladium(II) acetate]", rows(list));
        // The tap puts the chosen product's object id into Constants.reactionIds, which the info
        // screen then shows.
        click(list.productlist_listview, 2);
        assertEquals(ProductInfoActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("[prPdPPh3400]", Constants.reactionIds.toString());
    }

    @Test
    public void tabsRelabelTheRowsTheFilterKeepsMatchesAndKitsGoByName() throws Exception {
        ProductListDetailActivity list = openList(4);
        // The tabs only change the label on each row: catalogue ids under button_number, CAS
        // numbers under button_cash.
        list.findViewById(R.id.button_number).performClick();
        assertEquals("[A102023-5, B103032-5, Pd-101, Pd-111]", rows(list));
        list.findViewById(R.id.button_cash).performClick();
        assertEquals("[7440-05-3, 7440-06-4, 14221-01-3, 3375-31-3]", rows(list));
        // Filtering matches names even while CAS numbers are shown: "palladium" drops only the
        // platinum row, 7440-06-4.
        filter(list, "palladium");
        assertEquals("[7440-05-3, 14221-01-3, 3375-31-3]", rows(list));
        // "pd-1" matches the catalogue ids Pd-101 and Pd-111, whose CAS numbers are the two rows
        // left.
        filter(list, "pd-1");
        assertEquals("[14221-01-3, 3375-31-3]", rows(list));
        filter(list, "7440");
        list.findViewById(R.id.button_name).performClick();
        // The "7440" filter stays in force when the tab goes back to names, leaving the two
        // products whose CAS numbers start with it.
        assertEquals("[Palladium on activated carbon, Platinum on activated carbon]", rows(list));

        // The second openList taps the same grid again; type 2 is CATALYST KITS, listed by name,
        // and its screen has no tab bar.
        ProductListDetailActivity kits = openList(2);
        assertEquals("[Cross Coupling Screening Kit, Hydrogenation Screening Kit]", rows(kits));
        assertEquals(View.GONE, kits.findViewById(R.id.bottomlayout).getVisibility());
    }

    @Test
    public void swipeMenuAddsAndRemovesTheFavouriteAndMailsAQuote() throws Exception {
        // The true flag makes the new user have a profile; the tests calling signUp(false) are the
        // ones that run without one.
        String email = TestSupport.signUp(true);
        ProductListDetailActivity list = openList(4);
        // Menu item 0 is the favourite action and item 1 is the quote.
        swipeMenu(list, 0, 0);
        answer(Constants.addFavmsg);
        // rowType returns -1 until the list has its four rows again, so the wait only passes once
        // row 0 is rebuilt with the favourite view type 1.
        TestSupport.waitFor("the favourite", 20000, () -> rowType(list) == 1);
        // The server must hold exactly one favourite row for this user and product.
        assertEquals(1, favourites("prPdC5TypeA"));

        swipeMenu(list, 0, 0);
        answer(Constants.removeFavmsg);
        TestSupport.waitFor("the removal", 20000, () -> rowType(list) == 0);
        assertEquals(0, favourites("prPdC5TypeA"));

        swipeMenu(list, 1, 1);
        // Row 1 is Platinum on activated carbon, whose quote mail carries the product name in its
        // subject and goes to the signed-in email.
        TestSupport.waitFor("the quote mail", 20000, () -> TestSupport.mailed("Subject: Quote: 5% Pt/C Type B", email));
    }

    @Test
    public void swipeMenuSendsToSignInThenToTheProfileEditorAndNeedsTheNetwork() throws Exception {
        ProductListDetailActivity list = openList(4);
        // Signed out, the favourite action first asks the user to sign in, and the positive button
        // opens LoginActivity.
        swipeMenu(list, 0, 0);
        answer("Please Signin to add Favourites");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        TestSupport.signUp(false);
        // Signed in without a profile, the quote action asks for profile details and opens
        // ProfileEditActivity instead of mailing.
        swipeMenu(list, 0, 1);
        answer(Constants.quoteInfo);
        assertEquals(ProfileEditActivity.class.getName(), started().getComponent().getClassName());
        offline();
        // Offline, the favourite action shows Constants.offlineMsg at once, so there is nothing to
        // answer.
        swipeMenu(list, 0, 0);
        assertEquals(Constants.offlineMsg, shadowOf(TestSupport.asked()).getMessage().toString());
    }

    @Test
    public void productInfoShowsTheProductAndBuySampleOpensItsUrl() throws Exception {
        // Row 0 of the precious metals list is 5% Pd/C Type A, catalogue A102023-5.
        ProductInfoActivity info = openInfo(0);
        View page = ((ViewPager) info.findViewById(R.id.pager_product)).getChildAt(0);
        assertEquals("5% Pd/C Type A", text(page, R.id.productsNameText));
        assertEquals("A102023-5", text(page, R.id.textView_catatlogvalue));
        assertEquals("7440-05-3", text(page, R.id.textView_cashvalue));
        assertEquals("Precious Metal Catalysts", text(page, R.id.textview_producttypeValue));
        assertEquals(View.GONE, page.findViewById(R.id.textView_molecularValue).getVisibility());
        // With no one signed in, buy sample opens an article whose URL ends in the catalogue id;
        // the signed-in test below gets BuySampleActivity instead.
        info.findViewById(R.id.button_buy_sample).performClick();
        Intent article = started();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.example.com/samples/A102023-5", article.getStringExtra("articleUrl"));
    }

    @Test
    public void favouriteButtonTogglesTheFavourite() throws Exception {
        TestSupport.signUp(true);
        ProductInfoActivity info = openInfo(1);
        ImageButton favourite = info.findViewById(R.id.productFav);
        favourite.performClick();
        answer(Constants.addFavmsg);
        // Pausing while the save runs checks that the result still reaches
        // Constants.favoriteObjectId and that the icon is right after resume.
        infoController.pause(); // the user leaves while it is saved, then comes back
        TestSupport.waitFor("the favourite", 20000, () -> Constants.favoriteObjectId.contains("prPtC5TypeB"));
        infoController.resume();
        // icon() gives the resource id the drawable was created from, so the filled icon means
        // favourite.
        assertEquals(R.drawable.icon_favorites, icon(favourite));
        assertEquals(1, favourites("prPtC5TypeB"));
        favourite.performClick();
        answer(Constants.removeFavmsg);
        // After the removal the button goes back to the add icon.
        TestSupport.waitFor("the removal", 20000, () -> icon(favourite) == R.drawable.icon_favourite_add);
        assertEquals(0, favourites("prPtC5TypeB"));
    }

    @Test
    public void favouriteButtonSendsToSignInAndNeedsTheNetwork() throws Exception {
        ProductInfoActivity info = openInfo(1);
        info.findViewById(R.id.productFav).performClick();
        answer("Please Signin to add Favourites");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        offline();
        info.findViewById(R.id.productFav).performClick();
        assertEquals(Constants.offlineMsg, shadowOf(TestSupport.asked()).getMessage().toString());
    }

    @Test
    public void contactAndBuySampleMailTheProductWithTheProfile() throws Exception {
        String email = TestSupport.signUp(true);
        ProductInfoActivity info = openInfo(1);
        info.findViewById(R.id.button_contact_us).performClick();
        Intent contact = started();
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        assertEquals(Constants.samplemailId, contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The double space in the subject is part of the text the app builds.
        assertEquals("App: A question on  5% Pt/C Type B", contact.getStringExtra(Intent.EXTRA_SUBJECT));

        info.findViewById(R.id.button_buy_sample).performClick();
        // Signed in with a profile, buy sample opens BuySampleActivity, whose contact button mails
        // the profile together with the product.
        BuySampleActivity sample = Robolectric.buildActivity(BuySampleActivity.class, started()).setup().get();
        sample.findViewById(R.id.button_contact_us).performClick();
        String body = started().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // "Ada" is the first name TestSupport gives the profile; the email is the one signUp
        // returned.
        for (String part : new String[]{"First Name: Ada", "Email: " + email, "Product Name: 5% Pt/C Type B",
                "Product Cas#: 7440-06-4", "Catalogue Name: B103032-5"}) {
            assertTrue(body, body.contains(part));
        }
    }

    @Test
    public void contactWithoutAProfileMailsTheProductAlone() throws Exception {
        TestSupport.signUp(false);
        ProductInfoActivity info = openInfo(1);
        info.findViewById(R.id.button_contact_us).performClick();
        Intent contact = started();
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        // Without a profile the mail body still holds the product name.
        assertTrue(contact.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Product Name: 5% Pt/C Type B"));
    }

    @Test
    public void productPagesShowWhenTheTypeOrTheDotsAreMissing() throws Exception {
        ParseObject product = ParseQuery.getQuery("Products").fromLocalDatastore().get("prPtC5TypeB");
        // The type is removed from the cached object only, not saved, which is why the finally
        // block reverts it.
        product.remove("type");
        try {
            Constants.reactionIds.add("prPtC5TypeB"); // one product, by its object id
            ViewPager pager = pages(Robolectric.buildActivity(ProductInfoActivity.class).setup().get());
            pager.getChildAt(0).findViewById(R.id.textview_productDescValue).performClick(); // only kits open a page
            // Null means no activity was started by the tap.
            assertNull(started());
        } finally {
            product.revert(); // Parse keeps the object for the next tests
        }

        Constants.reactionIds.clear(); // two ids, but one label to dot
        Constants.reactionIds.addAll(Arrays.asList("Pd-111+Pd-101", "Pd(OAc)2", "Pd(OAc)2+Pd(PPh3)4"));
        // Three entries go in here and the pager must end with two pages.
        assertEquals(2, pages(Robolectric.buildActivity(ProductInfoActivity.class).setup().get()).getAdapter().getCount());
    }

    /**
     * Waits until the pager has laid out at least one page view, so callers can read the first
     * page at once.
     */
    private static ViewPager pages(ProductInfoActivity info) throws Exception {
        ViewPager pager = info.findViewById(R.id.pager_product);
        TestSupport.waitFor("the product page", 10000, () -> pager.getChildCount() > 0);
        return pager;
    }

    /**
     * Taps the main screen's product tile, builds the services screen from the captured intent and
     * waits for its adapter, which is filled later.
     */
    private GridView openServices() throws Exception {
        main.findViewById(R.id.product_layout).performClick();
        services = Robolectric.buildActivity(ProductsServicesActivity.class, started()).setup().get();
        GridView grid = services.findViewById(R.id.gridView_productsservices);
        TestSupport.waitFor("the product types", 10000, () -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Reuses the services screen when one is open, so the type position always refers to the same
     * grid.
     */
    private ProductListDetailActivity openList(int type) throws Exception {
        if (services == null) {
            openServices();
        }
        click(services.findViewById(R.id.gridView_productsservices), type);
        ProductListDetailActivity list = Robolectric.buildActivity(ProductListDetailActivity.class, started()).setup().get();
        TestSupport.waitFor("the products", 10000, () -> list.productlist_listview.getAdapter() != null);
        return list;
    }

    /**
     * Kept so a test can pause and resume the info screen it opened.
     */
    private ActivityController<ProductInfoActivity> infoController;

    /**
     * Always opens from the precious metals list; row 0 is 5% Pd/C Type A and row 1 is 5% Pt/C
     * Type B.
     */
    private ProductInfoActivity openInfo(int row) throws Exception {
        ProductListDetailActivity list = openList(4);
        click(list.productlist_listview, row);
        infoController = Robolectric.buildActivity(ProductInfoActivity.class, started()).setup();
        pages(infoController.get());
        return infoController.get();
    }

    /**
     * Returns and removes the oldest intent the app tried to start, or null when none is queued,
     * so each intent can be read only once.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds the cell with getView and passes it to performItemClick, which runs the item click
     * listener without any layout; the item id is always 0.
     */
    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String cells(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // A featured cell shows its name in a different text view, so the visible layout
            // decides which view to read.
            boolean featured = cell.findViewById(R.id.rl_featured_product).getVisibility() == View.VISIBLE;
            names.add(text(cell, featured ? R.id.textView_featured_item : R.id.textView_productsItem));
        }
        return names.toString();
    }

    private String search(GridView grid, String text) throws Exception {
        ((EditText) services.findViewById(R.id.editText_searchproducts)).setText(text);
        services.findViewById(R.id.button_search).performClick();
        // Waits until the search progress bar is no longer visible; a search that never shows the
        // bar passes at once.
        TestSupport.waitFor("the search", 10000, () -> services.findViewById(R.id.progressBar_search).getVisibility() != View.VISIBLE);
        return cells(grid);
    }

    /**
     * Feeds down, move and up events at y 100 over 40 ms straight to the container's touch
     * listener; fromX larger than toX is a right-to-left fling.
     */
    private void fling(float fromX, float toX) throws Exception {
        View container = services.findViewById(R.id.container);
        View.OnTouchListener touch = shadowOf(container).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        touch.onTouch(container, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        touch.onTouch(container, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        touch.onTouch(container, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static String rows(ProductListDetailActivity list) {
        ListView view = list.productlist_listview;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(text(view.getAdapter().getView(i, null, view), R.id.textView_item));
        }
        return rows.toString();
    }

    private static int rowType(ProductListDetailActivity list) {
        ListView view = list.productlist_listview;
        // Gives -1 while the list has any count other than four, so a list still being rebuilt
        // never counts as a result.
        return view.getAdapter().getCount() == 4 ? view.getAdapter().getItemViewType(0) : -1;
    }

    private static void filter(ProductListDetailActivity list, String text) {
        ((EditText) list.findViewById(R.id.editText_productList)).setText(text);
    }

    /** Swipes the row open and taps the menu item. */
    private static void swipeMenu(ProductListDetailActivity list, int position, int item) throws Exception {
        ListView view = list.productlist_listview;
        TestSupport.waitFor("the rows", 5000, () -> view.getChildCount() > position);
        View row = view.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y, 0));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(item).performClick();
    }

    /** Answers the question on screen with its positive button. */
    private static void answer(String message) {
        // Fails if the dialog shown is not the expected question.
        AlertDialog dialog = TestSupport.asked();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The signed-in user's favourite rows for the product on the server. */
    private static int favourites(String productId) throws Exception {
        String where = URLEncoder.encode("{\"product\":{\"__type\":\"Pointer\",\"className\":\"Products\",\"objectId\":\""
                + productId + "\"},\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}", "UTF-8");
        return TestSupport.rest("GET", "classes/Favourites?where=" + where, null).getJSONArray("results").length();
    }
}
