/*
 * Carries the row's group or child type into the shared menu class, so each row type can get its
 * own actions.
 */
package com.dorrito.main.swipemenu.helper;

/**
 * The actions of one row's swipe menu in the expandable list. The view type is the row's group or
 * child type from the adapter, so a creator can build a different menu for each type.
 */
public class SwipeMenu extends com.dorrito.main.swipelist.helper.SwipeMenu {

    public SwipeMenu(int viewType) {
        super(viewType);
    }
}
