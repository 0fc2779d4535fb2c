/*
 * Gives the expandable list its own item type, identical in behaviour to the shared menu item.
 */
package com.dorrito.main.swipemenu.helper;

import android.content.Context;

/**
 * One action of a swipe menu in the expandable list: the same cell as the plain list's item.
 */
public class SwipeMenuItem extends com.dorrito.main.swipelist.helper.SwipeMenuItem {

    public SwipeMenuItem(Context context) {
        super(context);
    }
}
