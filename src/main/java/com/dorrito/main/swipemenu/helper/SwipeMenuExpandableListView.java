/*
 * Builds, per row, a swipe menu on top of an ExpandableListView. setAdapter wraps the caller's
 * adapter in MenuAdapter, which puts every content view in a SwipeMenuLayout and stamps it with
 * its group and child positions through bindRow. dispatchTouchEvent sorts each gesture into tap,
 * swipe or scroll, and a swipe calls openMenu or closeMenu. The field openRow is shared by the
 * touch code, the item listener and bindRow, and holds at most one open row. Menus are built anew
 * by the creators on every open, so setMenuCreator must have been called before any swipe, or no
 * menu ever opens.
 */
package com.dorrito.main.swipemenu.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups and children show a menu of actions. A swipe towards the
 * menu's side opens the menu that the creator builds for the row (createGroup or createChild, with
 * the row's group or child type), a swipe the other way closes it, and opening a row closes the one
 * that was open. Rows that the adapter does not call swipable never open. A tap on a menu item
 * reports the row's group and child positions (-1 for a group) and the item's index, then closes
 * the menu unless the listener returns true. Taps on a row reach the group and child click
 * listeners as in any ExpandableListView; a swipe does not.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** The menu sits at the row's right side and a swipe to the left opens it. */
    public static final int STICK_TO_RIGHT = 0;
    /** The menu sits at the row's left side and a swipe to the right opens it. */
    public static final int STICK_TO_LEFT = 1;

    /**
     * Return true to leave the menu open after the tap. childPosition is -1 when the row is a
     * group.
     */
    public interface OnMenuItemClickListenerForExpandable {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    /**
     * The distance in pixels a finger may drift before a move counts as a swipe or scroll, scaled
     * for the screen's density.
     */
    private final int touchSlop;
    private int mMenuStickTo = STICK_TO_RIGHT;
    private SwipeMenuCreator groupMenuCreator;
    private SwipeMenuCreator childMenuCreator;
    private OnMenuItemClickListenerForExpandable onMenuItemClickListener;
    private BaseSwipeMenuExpandableListAdapter rowAdapter;
    /**
     * The one row whose menu is open, or null; opening another row always closes this one first.
     */
    private SwipeMenuLayout openRow;
    /**
     * The row under the finger at ACTION_DOWN; null when the touch starts outside any
     * SwipeMenuLayout.
     */
    private SwipeMenuLayout touchRow;
    private float downX;
    private float downY;
    /**
     * Reset on every ACTION_DOWN. Once the gesture is classed as a swipe or a scroll, it keeps
     * that class until the finger lifts.
     */
    private int touchState;

    public SwipeMenuExpandableListView(Context context) {
        this(context, null);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only menus opened afterwards use the new side, because an open menu keeps the side it was
     * opened with. Any value other than STICK_TO_LEFT acts as STICK_TO_RIGHT.
     */
    public void setmMenuStickTo(int menuStickTo) {
        mMenuStickTo = menuStickTo;
    }

    /**
     * Splits one expandable creator into a group creator and a child creator, which openMenu picks
     * between by the row's child position. Replacing the creator affects the next menu opened.
     */
    public void setMenuCreator(final SwipeMenuExpandableCreator creator) {
        groupMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                creator.createGroup(menu);
            }
        };
        childMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                creator.createChild(menu);
            }
        };
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Clears openRow because the rows of the previous adapter no longer belong to the list. A null
     * adapter is passed on as null rather than wrapped.
     */
    public void setAdapter(BaseSwipeMenuExpandableListAdapter adapter) {
        rowAdapter = adapter;
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Touching any row other than the open one, or empty space, closes the open menu
            // straight away. Touching the open row keeps its menu, so its items can still be
            // tapped.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                touchRow = rowAt(ev.getX(), ev.getY());
                if (touchRow != openRow) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchState == TOUCH_NONE) {
                    // Example with a slop of 8: dx = -12, dy = 5 is a swipe, because 12 > 8 and 12
                    // > 5. dx = 6, dy = 10 becomes a scroll, and later horizontal moves in that
                    // gesture can no longer start a swipe. When |dx| equals |dy|, the move is
                    // never a swipe.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        touchState = TOUCH_SWIPE;
                        // The list and the row's views forget the gesture, so it is no tap.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        // For a right-side menu, a left swipe (dx < 0) opens the row; for a
                        // left-side menu, a right swipe does. A swipe the other way closes
                        // whatever menu is open, even one on a different row.
                        if ((dx < 0) == (mMenuStickTo != STICK_TO_LEFT)) {
                            openMenu(touchRow);
                        } else {
                            closeMenu();
                        }
                    } else if (Math.abs(dy) > touchSlop) {
                        touchState = TOUCH_SCROLL;
                    }
                }
                break;
        }
        // From the moment a swipe is detected until the next ACTION_DOWN, every event, ACTION_UP
        // included, is consumed here. The list therefore never sees the release, and no click
        // fires.
        if (touchState == TOUCH_SWIPE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * pointToPosition gives a flat list position, and subtracting the first visible position turns
     * it into the index among the on-screen child views. Example: position 12 with 10 first
     * visible gives child 2. Any view that is not a SwipeMenuLayout gives null.
     */
    private SwipeMenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        return row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
    }

    private void openMenu(SwipeMenuLayout row) {
        // Covers a touch that began on no row, and a second swipe on a row that is already open.
        if (row == null || row == openRow) {
            return;
        }
        // Runs before the swipable check, so swiping a non-swipable row still closes the row that
        // was open.
        closeMenu();
        int group = row.getGroupPosition();
        int child = row.getChildPosition();
        boolean isGroup = child < 0;
        if (isGroup ? !rowAdapter.isGroupSwipable(group) : !rowAdapter.isChildSwipable(group, child)) {
            return;
        }
        // Built fresh from the row's type on every open. With no creator, or a creator that adds
        // no items, the menu stays empty and the row does not open.
        SwipeMenu menu = new SwipeMenu(row.getViewType());
        SwipeMenuCreator creator = isGroup ? groupMenuCreator : childMenuCreator;
        if (creator != null) {
            creator.create(menu);
        }
        if (!menu.getMenuItems().isEmpty()) {
            row.open(menu, itemClickListener, mMenuStickTo == STICK_TO_LEFT);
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
            // The cast needs every item view to sit exactly two levels below its row. The item's
            // tag must be its Integer index.
            SwipeMenuLayout row = (SwipeMenuLayout) v.getParent().getParent();
            // The listener is called only when one is set. With no listener, or when it returns
            // false, the menu closes.
            boolean keepOpen = onMenuItemClickListener != null
                    && onMenuItemClickListener.onMenuItemClick(row.getGroupPosition(), row.getChildPosition(),
                            (SwipeMenu) row.getMenu(), (Integer) v.getTag());
            if (!keepOpen) {
                row.close();
                // openRow is cleared only when the row being closed is the tracked one.
                if (row == openRow) {
                    openRow = null;
                }
            }
        }
    };

    /**
     * A row's content view from the adapter, with the row that holds it. The old row's content
     * is offered for reuse only when it was made for the same type.
     */
    private SwipeMenuLayout bindRow(View convertView, ContentViewWrapper content, int type, int group, int child) {
        // The cast holds because the list only hands back views this adapter returned.
        SwipeMenuLayout row = (SwipeMenuLayout) convertView;
        // A new row is made when none was offered, when the adapter says its view is not reused,
        // or when its view differs from the old row's content. The last case happens, for
        // instance, when reusableContent withheld a view of another type.
        if (row == null || !content.isReUsable() || row.getContentView() != content.getView()) {
            row = new SwipeMenuLayout(getContext(), content.getView(), type);
        } else if (row == openRow && (row.getGroupPosition() != group || row.getChildPosition() != child)) {
            closeMenu();
        }
        // Positions are rewritten on every bind, because a recycled row may now show another group
        // or child.
        row.setPositions(group, child);
        return row;
    }

    private static View reusableContent(View convertView, int type) {
        SwipeMenuLayout row = (SwipeMenuLayout) convertView;
        // Offers the old content only for the same type. Example: a row built for type 0, recycled
        // for a type-1 group, offers null, so the adapter inflates a fresh view.
        return row != null && row.getViewType() == type ? row.getContentView() : null;
    }

    /**
     * Hands the list the adapter's groups and children, each inside a SwipeMenuLayout.
     */
    private class MenuAdapter extends BaseExpandableListAdapter {
        private final BaseSwipeMenuExpandableListAdapter adapter;

        MenuAdapter(BaseSwipeMenuExpandableListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group positions are passed as -1 for the child, which openMenu and the listener read
            // as "group".
            int type = adapter.getGroupType(groupPosition);
            ContentViewWrapper content = adapter.getGroupViewAndReUsable(groupPosition, isExpanded,
                    reusableContent(convertView, type), parent);
            return bindRow(convertView, content, type, groupPosition, -1);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            int type = adapter.getChildType(groupPosition, childPosition);
            ContentViewWrapper content = adapter.getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
                    reusableContent(convertView, type), parent);
            return bindRow(convertView, content, type, groupPosition, childPosition);
        }

        /**
         * Registering on the wrapped adapter means its notifyDataSetChanged reaches the list
         * directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        /**
         * The remaining methods hand the list the wrapped adapter's data unchanged.
         */
        @Override
        public int getGroupCount() {
            return adapter.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return adapter.getChildrenCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return adapter.getGroup(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return adapter.getChild(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return adapter.getGroupId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return adapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return adapter.isChildSelectable(groupPosition, childPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            adapter.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            adapter.onGroupCollapsed(groupPosition);
        }
    }
}
