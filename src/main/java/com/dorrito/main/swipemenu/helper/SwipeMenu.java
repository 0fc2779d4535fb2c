package com.dorrito.main.swipemenu.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one row's swipe menu, in the order they are drawn. The view type is the row's
 * group or child type from the adapter, so a creator can build a different menu for each type.
 */
public class SwipeMenu {
    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
