package com.dorrito.main.helper;

/**
 * Swipe detection for the favourites list. The list's swipe menus detect their own swipes
 * (SwipeMenuExpandableListView), so nothing more is asked of this type.
 */
public class SwipeDetector {
}
