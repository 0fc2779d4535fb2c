// Stand-in for the SimpleSideDrawer library (com.navdrawer): a plain two-sided drawer without animation.
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Takes over the activity's content view and keeps it above a left and a right behind view.
 * Opening a side shows its behind view and moves the content aside by that view's width.
 */
public class SimpleSideDrawer extends FrameLayout {
    private static final int CLOSED = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Activity mActivity;
    private final LinearLayout mLeft;
    private final LinearLayout mRight;
    private final FrameLayout mContent;
    private int mOpened = CLOSED;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        mActivity = activity;
        mLeft = behindHolder(Gravity.START);
        mRight = behindHolder(Gravity.END);
        mContent = new FrameLayout(activity);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            mContent.addView(child, child.getLayoutParams());
        }
        addView(mLeft, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRight, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private LinearLayout behindHolder(int gravity) {
        LinearLayout holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setGravity(gravity);
        holder.setVisibility(INVISIBLE);
        return holder;
    }

    public void setLeftBehindContentView(int layoutId) {
        setBehind(mLeft, layoutId);
    }

    public void setRightBehindContentView(int layoutId) {
        setBehind(mRight, layoutId);
    }

    private void setBehind(LinearLayout holder, int layoutId) {
        holder.removeAllViews();
        holder.addView(LayoutInflater.from(mActivity).inflate(layoutId, holder, false));
    }

    public void toggleLeftDrawer() {
        show(mOpened == LEFT ? CLOSED : LEFT);
    }

    public void toggleRightDrawer() {
        show(mOpened == RIGHT ? CLOSED : RIGHT);
    }

    /** Closes the open side; with both closed, opens the left one. */
    public void toggleDrawer() {
        show(mOpened == CLOSED ? LEFT : CLOSED);
    }

    public boolean isClosed() {
        return mOpened == CLOSED;
    }

    private void show(int side) {
        mOpened = side;
        mLeft.setVisibility(side == LEFT ? VISIBLE : INVISIBLE);
        mRight.setVisibility(side == RIGHT ? VISIBLE : INVISIBLE);
        int offset = 0;
        if (side == LEFT) {
            offset = behindWidth(mLeft);
        } else if (side == RIGHT) {
            offset = -behindWidth(mRight);
        }
        mContent.setTranslationX(offset);
    }

    private int behindWidth(LinearLayout holder) {
        View behind = holder.getChildAt(0);
        if (behind == null) {
            return 0;
        }
        // Before the first layout pass the width is only in the layout params.
        return behind.getWidth() > 0 ? behind.getWidth() : Math.max(behind.getLayoutParams().width, 0);
    }
}
