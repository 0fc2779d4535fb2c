/*
 * Pairs a content view with a flag telling the swipe list whether it may keep the row that already
 * holds that view; both values are fixed at construction.
 */
package com.dorrito.main.swipemenu.helper;

import android.view.View;

/**
 * A row's content view as an adapter returns it, with whether it is the convertView that the
 * adapter was given (reusable) or a new view.
 */
public class ContentViewWrapper {
    private final View view;
    private final boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }

    public View getView() {
        return view;
    }

    public boolean isReUsable() {
        return reUsable;
    }
}
