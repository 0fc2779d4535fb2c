/*
 * Holds one row of the swipe list. viewType is fixed when the row is built, so reusableContent can
 * refuse content of another type. The positions are rewritten by bindRow on every bind and read
 * when the row opens or a menu item is tapped.
 */
package com.dorrito.main.swipemenu.helper;

import android.content.Context;
import android.view.View;

/**
 * One row of a SwipeMenuExpandableListView: the adapter's content view of a group (child position
 * -1) or a child, with the type it was made for, drawn and opened as a plain list's row.
 */
class SwipeMenuLayout extends com.dorrito.main.swipelist.helper.SwipeMenuLayout implements Swipable {
    private final int viewType;
    private int groupPosition;
    /**
     * -1 marks a group row; openMenu and the item listener test for a negative value.
     */
    private int childPosition;

    SwipeMenuLayout(Context context, View contentView, int viewType) {
        super(context, contentView);
        this.viewType = viewType;
    }

    int getViewType() {
        return viewType;
    }

    int getGroupPosition() {
        return groupPosition;
    }

    int getChildPosition() {
        return childPosition;
    }

    void setPositions(int groupPosition, int childPosition) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }
}
