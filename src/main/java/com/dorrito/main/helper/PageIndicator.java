/*
 * Contract for a ViewPager indicator. It is bound to a pager, follows its page changes, and passes
 * them on to one further listener.
 */
package com.dorrito.main.helper;

import android.support.v4.view.ViewPager;

/**
 * Interface for a PageIndicator.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void notifyDataSetChanged();
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
