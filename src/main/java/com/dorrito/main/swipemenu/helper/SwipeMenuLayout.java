package com.dorrito.main.swipemenu.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuExpandableListView: the adapter's content view of a group (child position
 * -1) or a child, and while the row is open its menu items beside it. Each item's view is tagged
 * with its index.
 */
class SwipeMenuLayout extends LinearLayout implements Swipable {
    private final View contentView;
    private final int viewType;
    private View menuView;
    private SwipeMenu menu;
    private int groupPosition;
    private int childPosition;

    SwipeMenuLayout(Context context, View contentView, int viewType) {
        super(context);
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        this.contentView = contentView;
        this.viewType = viewType;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        addView(contentView, new LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1f));
    }

    View getContentView() {
        return contentView;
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

    SwipeMenu getMenu() {
        return menu;
    }

    void open(SwipeMenu menu, OnClickListener itemClickListener, boolean onLeft) {
        LinearLayout items = new LinearLayout(getContext());
        List<com.dorrito.main.swipelist.helper.SwipeMenuItem> menuItems = menu.getMenuItems();
        for (int i = 0; i < menuItems.size(); i++) {
            com.dorrito.main.swipelist.helper.SwipeMenuItem item = menuItems.get(i);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setBackground(item.getBackground());
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            title.setTextSize(item.getTitleSize());
            title.setTag(i);
            title.setOnClickListener(itemClickListener);
            items.addView(title, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        this.menu = menu;
        menuView = items;
        addView(items, onLeft ? 0 : 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    void close() {
        if (menuView != null) {
            removeView(menuView);
            menuView = null;
            menu = null;
        }
    }
}
