/*
 * Lets one adapter serve both a plain ExpandableListView and the swipe list. Subclasses supply
 * each row's content view wrapped in a ContentViewWrapper, and the two getXxxView overrides unwrap
 * it. The swipe list calls the AndReUsable methods directly, so it learns whether the content it
 * offered came back. The two swipable checks decide, per row, whether a swipe may open that row's
 * menu at all.
 */
package com.dorrito.main.swipemenu.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter for a SwipeMenuExpandableListView. It gives each row's content view; the list puts it in
 * a row that can show a swipe menu. getGroupType and getChildType pick the menu a row gets, and
 * only rows that isGroupSwipable or isChildSwipable allow open one.
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    /**
     * Return the wrapper with reUsable true only when the returned view is the convertView passed
     * in. A null convertView means the adapter must inflate a new view.
     */
    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent);

    /**
     * Drops the reuse flag, so a plain ExpandableListView gets the bare content view.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGroupViewAndReUsable(groupPosition, isExpanded, convertView, parent).getView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return getChildViewAndReUsable(groupPosition, childPosition, isLastChild, convertView, parent).getView();
    }
}
