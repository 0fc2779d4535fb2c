/*
 * Puts the product list and the favourites list adapters inside their swipe-menu list views, then
 * drives them with touch events run by Robolectric, without a backend. Each test builds one list
 * through productList or favouriteList. Rows are swiped or tapped by index and read back with
 * menuOf. The listeners append to the shared calls list, so one string compares both which
 * listener fired and in what order. The helpers measure and lay out the list, and idle the main
 * looper, after each action, so the rows read by getChildAt show its result.
 */
package com.dorrito.main.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorrito.main.helper.Constants;
import com.dorrito.main.swipelist.helper.SwipeMenuListView;
import com.dorrito.main.swipemenu.helper.SwipeMenuExpandableCreator;
import com.dorrito.main.swipemenu.helper.SwipeMenuExpandableListView;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The swipe-menu rules through the app's adapters: the product list and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuAdaptersTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity to use
     * as context and as content host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What reached the listeners; they answer false, as the app's do, so a tapped menu closes. */
    private final List<String> calls = new ArrayList<>();

    /**
     * Returns a mutable ArrayList because the adapters take ArrayList rows, which a bare
     * Arrays.asList list is not.
     */
    private static ArrayList<String> row(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Sends one event at list coordinates with no meta state, then recycles it and runs the
     * looper's pending work, so anything the list posts in reply has happened before the caller
     * goes on.
     */
    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(AbsListView list, int index) {
        // Aims 10 px below the row's top so that the touch lands inside that row and not on its
        // neighbour.
        float y = list.getChildAt(index).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        // Two moves, from x 300 to 200 and then to 100, make a 200 px leftward drag before the
        // lift.
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        // A fresh layout lets the row show its opened or closed menu before menuOf reads it.
        layout(list);
    }

    private static void tap(AbsListView list, int index) {
        float y = list.getChildAt(index).getTop() + 10;
        // A press and lift at x 10 with no movement in between is read as a tap and not as a
        // swipe.
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        // Advances the looper a full second, so that click work the list posts with a delay runs
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void layout(View list) {
        // Exact 480 by 800 specs give a fixed size tall enough that every row the tests index is a
        // laid-out child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu titles that the row at this index shows, or null while it is closed. */
    private static String menuOf(AbsListView list, int index) {
        ViewGroup row = (ViewGroup) list.getChildAt(index);
        // A row with only its content view counts as closed; the menu is taken to be the second
        // child.
        if (row.getChildCount() < 2) {
            return null;
        }
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        StringBuilder titles = new StringBuilder();
        // Joins the menu's item texts with commas, so two items titled Favourite and Quote give
        // "Favourite,Quote".
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.append(i > 0 ? "," : "").append(((TextView) menu.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    private static void tapMenuItem(AbsListView list, int index, int item) {
        ((ViewGroup) ((ViewGroup) list.getChildAt(index)).getChildAt(1)).getChildAt(item).performClick();
        layout(list);
    }

    private com.dorrito.main.swipelist.helper.SwipeMenuItem listItem(String title) {
        com.dorrito.main.swipelist.helper.SwipeMenuItem item = new com.dorrito.main.swipelist.helper.SwipeMenuItem(activity);
        // Each item is 90 px wide, so a two-item menu spans 180 px.
        item.setWidth(90);
        item.setTitle(title);
        return item;
    }

    /** Three products, the second a favourite; menus built as ProductListDetailActivity builds them. */
    private SwipeMenuListView productList() {
        // favoriteObjectId is static and outlives a single test, so it is cleared before "id1",
        // the id of row 1, is marked as the favourite.
        Constants.favoriteObjectId.clear();
        Constants.favoriteObjectId.add("id1");
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each row holds four values, the last being its id, id0 to id2.
            rows.add(row("C" + i, "Name" + i, "CAS" + i, "id" + i));
        }
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(menu -> {
            // Rows of view type 1 get Delete as their first item and all others get Favourite;
            // Quote is always second. The tests expect row 1, the favourite, to be of type 1.
            menu.addMenuItem(listItem(menu.getViewType() == 1 ? Constants.deleteText : Constants.favoriteText));
            menu.addMenuItem(listItem(Constants.quoteText));
        });
        list.setOnMenuItemClickListener((position, menu, index) ->
                !calls.add("menu " + position + " " + index + " " + menu.getMenuItems().get(0).getTitle()));
        list.setOnItemClickListener((parent, view, position, id) -> calls.add("item " + position));
        list.setAdapter(new ProductListAdapter(activity, rows, "name"));
        activity.setContentView(list);
        // The adapter's rows exist as child views only after this first layout.
        layout(list);
        return list;
    }

    @Test
    public void aProductRowOpensTheMenuOfItsTypeAndOpeningAnotherClosesIt() {
        SwipeMenuListView list = productList();

        swipeLeft(list, 0);
        assertEquals("Favourite,Quote", menuOf(list, 0));
        swipeLeft(list, 1);
        // Swiping a second row closes the first one's menu, so only one menu is open at a time.
        assertNull(menuOf(list, 0));
        assertEquals("Delete,Quote", menuOf(list, 1));
        // Swipes alone reach no listener.
        assertEquals("[]", calls.toString());
    }

    @Test
    public void aProductMenuTapReportsPositionAndIndexAndARowTapStillClicks() {
        SwipeMenuListView list = productList();
        swipeLeft(list, 1);

        tapMenuItem(list, 1, 1);
        // Item 1 was tapped, but the recorded title comes from item 0, which is Delete in this
        // favourite row.
        assertEquals("[menu 1 1 Delete]", calls.toString());
        assertNull(menuOf(list, 1));
        // Once the menu has closed, a plain tap on another row still reaches the item click
        // listener.
        tap(list, 2);
        assertEquals("[menu 1 1 Delete, item 2]", calls.toString());
    }

    /**
     * Flat rows: 0 Articles, 1 an article, 2 Products, 3 an active product, 4 an inactive one,
     * 5 Reactions, 6 its placeholder. Menus built as FavoriteFragment builds them.
     */
    private SwipeMenuExpandableListView favouriteList() {
        // Group name to child rows. The product rows carry Active or Inactive as their sixth
        // value, and the Reactions group holds only the empty-text placeholder.
        Map<String, ArrayList<ArrayList<String>>> map = new HashMap<>();
        map.put("Articles", new ArrayList<>(Arrays.asList(row("Article", "http://127.0.0.1:1/a"))));
        map.put("Products", new ArrayList<>(Arrays.asList(row("P0", "Prod0", "id0", "n", "m", "Active"),
                row("P1", "Prod1", "id1", "n", "m", "Inactive"))));
        map.put("Reactions", new ArrayList<>(Arrays.asList(row(Constants.reactionsEmptyText))));
        SwipeMenuExpandableListView list = new SwipeMenuExpandableListView(activity);
        list.setmMenuStickTo(0);
        list.setMenuCreator(new SwipeMenuExpandableCreator() {
            // Group rows get no menu items.
            public void createGroup(com.dorrito.main.swipemenu.helper.SwipeMenu menu) {
            }

            public void createChild(com.dorrito.main.swipemenu.helper.SwipeMenu menu) {
                // Every child menu gets Quote and then Delete, so menuOf shows "Quote,Delete" once
                // a menu is open.
                for (String title : new String[] {Constants.quoteText, Constants.deleteText}) {
                    com.dorrito.main.swipemenu.helper.SwipeMenuItem item = new com.dorrito.main.swipemenu.helper.SwipeMenuItem(activity);
                    item.setWidth(90);
                    item.setTitle(title);
                    menu.addMenuItem(item);
                }
            }
        });
        list.setOnMenuItemClickListener((group, child, menu, index) ->
                !calls.add("menu " + group + " " + child + " " + index + " " + menu.getMenuItems().get(index).getTitle()));
        list.setOnChildClickListener((parent, view, group, child, id) -> calls.add("child " + group + " " + child));
        // An empty ParseObject list is passed as the adapter's fourth argument.
        list.setAdapter(new FavouriteAdapter(activity, row("Articles", "Products", "Reactions"), map, new ArrayList<ParseObject>()));
        activity.setContentView(list);
        layout(list);
        // The list is laid out twice, then the count check fails early if the seven flat rows are
        // not all present.
        layout(list);
        assertEquals(7, list.getChildCount());
        return list;
    }

    @Test
    public void onlySwipableFavouritesOpen() {
        SwipeMenuExpandableListView list = favouriteList();

        // Covers the two kinds of child that may not open (inactive product, placeholder) plus a
        // header and an article; each swipe must leave its row closed.
        for (int index : new int[] {0, 1, 4, 6}) {
            swipeLeft(list, index);
            assertNull("row " + index, menuOf(list, index));
        }
        swipeLeft(list, 3);
        // Only the active product child opens, and it shows both child items in order.
        assertEquals("Quote,Delete", menuOf(list, 3));
    }

    @Test
    public void aFavouriteMenuTapReportsGroupChildAndIndexAndAChildTapStillClicks() {
        SwipeMenuExpandableListView list = favouriteList();
        swipeLeft(list, 3);

        tapMenuItem(list, 3, 1);
        // Group 1 is Products and child 0 is the active product; index 1 is Delete.
        assertEquals("[menu 1 0 1 Delete]", calls.toString());
        assertNull(menuOf(list, 3));
        tap(list, 4);
        // Flat row 4 is the inactive product, group 1 child 1, and a tap on it still reaches the
        // child click listener.
        assertEquals("[menu 1 0 1 Delete, child 1 1]", calls.toString());
    }
}
