package com.dorrito.main.swipemenu.helper;

/**
 * Marker interface for swipable items.
 */
public interface Swipable {
}
