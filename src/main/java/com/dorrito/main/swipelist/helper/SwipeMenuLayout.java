/*
 * Wraps one list row in a horizontal LinearLayout so that a menu strip can sit beside the content.
 * The content has zero width and weight 1, so it takes whatever width the strip leaves: opening
 * shrinks it instead of sliding it away, and close gives the width back. The list sets position
 * whenever the row is reused, and menu holds the open menu so that a tap can report it.
 */
package com.dorrito.main.swipelist.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's view, and while the row is open its menu items
 * beside it, on the right or the left. Each item's view is tagged with its index. The expandable
 * list's rows are drawn the same way.
 */
public class SwipeMenuLayout extends LinearLayout {
    private final View contentView;
    private View menuView;
    private SwipeMenu menu;
    private int position;

    public SwipeMenuLayout(Context context, View contentView) {
        super(context);
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        this.contentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The content keeps its own height when it has layout params and wraps its height
        // otherwise; e.g. a 480 px row with two 90 px items leaves 300 px for the content.
        addView(contentView, new LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1f));
    }

    public View getContentView() {
        return contentView;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    /**
     * If a menu is already shown, a second strip is added and only the new one is tracked in
     * menuView, so callers close first, as the list does.
     */
    public void open(SwipeMenu menu, OnClickListener itemClickListener, boolean onLeft) {
        LinearLayout items = new LinearLayout(getContext());
        List<SwipeMenuItem> menuItems = menu.getMenuItems();
        for (int i = 0; i < menuItems.size(); i++) {
            SwipeMenuItem item = menuItems.get(i);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setBackground(item.getBackground());
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            title.setTextSize(item.getTitleSize());
            // The tag is how the click listener learns which item was tapped, so it must equal the
            // item's index in menu.getMenuItems().
            title.setTag(i);
            title.setOnClickListener(itemClickListener);
            items.addView(title, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        this.menu = menu;
        menuView = items;
        // Index 0 puts the strip before the content; index 1 puts it after.
        addView(items, onLeft ? 0 : 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void close() {
        // With nothing open this does nothing, so it can be called freely.
        if (menuView != null) {
            removeView(menuView);
            menuView = null;
            menu = null;
        }
    }
}
