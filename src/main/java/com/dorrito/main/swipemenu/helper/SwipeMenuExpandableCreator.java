/*
 * Two-method callback: separate methods receive the SwipeMenu for group and child entries.
 */
package com.dorrito.main.swipemenu.helper;

public interface SwipeMenuExpandableCreator {
    void createGroup(SwipeMenu menu);
    void createChild(SwipeMenu menu);
}
