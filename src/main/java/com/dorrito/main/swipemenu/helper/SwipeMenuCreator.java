/*
 * Callback handing a SwipeMenu to create; a separate type from swipelist's SwipeMenuCreator.
 */
package com.dorrito.main.swipemenu.helper;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
