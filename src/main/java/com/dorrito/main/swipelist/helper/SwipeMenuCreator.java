/*
 * Single-method callback that hands an implementer a SwipeMenu to act on.
 */
package com.dorrito.main.swipelist.helper;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
