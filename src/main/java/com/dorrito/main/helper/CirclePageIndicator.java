/*
 * Draws page dots for a ViewPager and keeps the filled dot in step with the pager. setViewPager
 * makes this view the pager's page-change listener, so a selected page updates currentPage and
 * redraws. Every callback is also passed on to the listener given through setOnPageChangeListener.
 * The dot count is read from the pager's adapter on each measure and draw, so after the adapter's
 * count changes, notifyDataSetChanged must be called to resize the view.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of its ViewPager in a centred row: the current page's circle filled,
 * the others outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, and the stroke is a third of it; at density 2 that is 8
        // px, with a stroke of about 2.67 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF666666);
        paint.setStrokeWidth(radius / 3);
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The width is count diameters, plus one radius of gap between neighbours, plus the
        // stroke, so the outlines fit; e.g. 3 pages at radius 8 give 48 + 16 + 2.67 ≈ 66.67,
        // rounded up to 67 px before padding.
        float width = getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius
                + paint.getStrokeWidth();
        float height = getPaddingTop() + getPaddingBottom() + 2 * radius + paint.getStrokeWidth();
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float step = 3 * radius;
        // Centres are 3 radii apart, and the first centre is placed half of the spare inner width
        // in from the left padding, which centres the row; with zero pages the loop draws nothing.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * (count - 1)) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // ViewPager keeps a single listener this way, so any listener already set on the pager is
        // replaced; callers pass theirs to setOnPageChangeListener instead, and this view forwards
        // to it.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first, since viewPager is used without a null check. currentPage
        // is set here as well as in onPageSelected, so the dot moves even if no selection callback
        // follows.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
