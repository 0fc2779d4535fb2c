/*
 * Sees touches before the ListView does and turns horizontal drags into menu opens and closes. On
 * a down event it records where the touch began and which row was hit, closing any other open row.
 * On moves it decides once per gesture between a swipe and a scroll; a swipe cancels the gesture
 * for the plain list and then swallows the rest of it. The caller's adapter is wrapped so every
 * row is a SwipeMenuLayout, and openRow is the only row showing a menu.
 */
package com.dorrito.main.swipelist.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows show a menu of actions. A swipe to the left on a row opens the menu that
 * the creator builds for the row's view type, a swipe to the right closes it, and opening a row
 * closes the one that was open. A tap on a menu item reports the row's position and the item's
 * index, then closes the menu unless the listener returns true. Taps on a row reach the item
 * click listener as in any ListView; a swipe does not.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Reset to NONE on each down; it stays NONE until movement passes the slop, then holds SWIPE
     * or SCROLL until the next down.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The caller's adapter, kept unwrapped so openMenu can ask it for a row's view type.
     */
    private ListAdapter rowAdapter;
    /**
     * openRow is the row showing its menu, and touchRow is the row under the current gesture's
     * down event; either may be null.
     */
    private SwipeMenuLayout openRow;
    private SwipeMenuLayout touchRow;
    private float downX;
    private float downY;
    private int touchState;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowAdapter = adapter;
        // A new adapter brings new rows, so the old open row is dropped rather than closed.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                touchRow = rowAt(ev.getX(), ev.getY());
                // A touch on another row, or outside any row, closes the open menu; a touch on the
                // open row leaves it open so its items can be tapped.
                if (touchRow != openRow) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchState == TOUCH_NONE) {
                    // A swipe needs more horizontal than vertical movement and more than the slop;
                    // e.g. with a slop of 16, dx -20 and dy 5 is a left swipe, while dx -20 and dy
                    // 25 becomes a scroll.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        touchState = TOUCH_SWIPE;
                        // The list and the row's views forget the gesture, so it is no tap.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        // A left swipe opens the touched row's menu; a right swipe closes the open
                        // menu.
                        if (dx < 0) {
                            openMenu(touchRow);
                        } else {
                            closeMenu();
                        }
                    } else if (Math.abs(dy) > touchSlop) {
                        // Once the gesture is a scroll, later horizontal movement is ignored until
                        // the next down.
                        touchState = TOUCH_SCROLL;
                    }
                }
                break;
        }
        // From the swipe on, events are not passed to the ListView, so it neither scrolls nor
        // clicks until the next down.
        if (touchState == TOUCH_SWIPE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index; header and footer views are not SwipeMenuLayout, so they
        // give null.
        View row = getChildAt(position - getFirstVisiblePosition());
        return row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
    }

    private void openMenu(SwipeMenuLayout row) {
        if (row == null || row == openRow) {
            return;
        }
        closeMenu();
        // The view type comes from the caller's adapter at the row's stored position, so the
        // creator can build different items per type; the menu is rebuilt on every open.
        SwipeMenu menu = new SwipeMenu(rowAdapter.getItemViewType(row.getPosition()));
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        // With no creator, or a creator that adds nothing, the row stays closed and openRow stays
        // null after the closeMenu above.
        if (!menu.getMenuItems().isEmpty()) {
            // false puts the menu to the right of the content.
            row.open(menu, itemClickListener, false);
            openRow = row;
        }
    }

    private void closeMenu() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item's parent is the strip and the strip's parent is the row, the structure that
            // SwipeMenuLayout.open builds.
            SwipeMenuLayout row = (SwipeMenuLayout) v.getParent().getParent();
            // A listener returning true keeps the menu open; with no listener the menu always
            // closes.
            boolean keepOpen = onMenuItemClickListener != null
                    && onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), (Integer) v.getTag());
            if (!keepOpen) {
                row.close();
                if (row == openRow) {
                    openRow = null;
                }
            }
        }
    };

    /**
     * Hands the list the adapter's rows, each inside a SwipeMenuLayout.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list passes back only views this adapter returned, so convertView is null or one
            // of these rows.
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            // The old content is offered to the caller's adapter for reuse; if it returns a
            // different view, a new wrapper is made, because a SwipeMenuLayout's content cannot be
            // swapped.
            View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null || row.getContentView() != content) {
                row = new SwipeMenuLayout(getContext(), content);
            } else if (row == openRow && row.getPosition() != position) {
                closeMenu();
            }
            // Set on every call so taps and view types refer to the item the row now shows.
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        /**
         * Observers attach to the wrapped adapter, so its change notices refresh this list
         * directly; an open menu is not closed by them.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /**
         * View types pass straight through, so the list recycles rows per type and convertView
         * holds content of the matching type.
         */
        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
