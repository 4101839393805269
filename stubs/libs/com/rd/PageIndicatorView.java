/* Stand-in for the PageIndicatorView library (not served by any registry here): only the members
 * this app calls. Draws one dot per page of a ViewPager, the current page's dot in a stronger
 * color, and follows the pager: page changes, a new adapter, and the adapter's data changes. */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a plain row of dots with fixed sizes and colors and no animation. The library's view
 * animates the selection and can be styled through its own XML attributes, which this stub never
 * reads from attrs.
 */
public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#FF33B5E5");
    private static final int UNSELECTED_COLOR = Color.parseColor("#FFCCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            syncWithPager();
        }
    };
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        // The dot jumps only when a page is selected; unlike the library, nothing follows
        // onPageScrolled, so no dot moves while the user drags.
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };
    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            watchAdapter(oldAdapter, newAdapter);
            syncWithPager();
        }
    };

    private ViewPager viewPager;
    private PagerAdapter watchedAdapter;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3f * density;
        spacing = 8f * density;
    }

    /** Shows the pager's pages and follows it from now on (null stops following). */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
            watchAdapter(watchedAdapter, null);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            pager.addOnAdapterChangeListener(adapterListener);
            watchAdapter(null, pager.getAdapter());
        }
        syncWithPager();
    }

    private void watchAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null && oldAdapter == watchedAdapter) {
            oldAdapter.unregisterDataSetObserver(dataObserver);
            watchedAdapter = null;
        }
        if (newAdapter != null && newAdapter != watchedAdapter) {
            newAdapter.registerDataSetObserver(dataObserver);
            watchedAdapter = newAdapter;
        }
    }

    private void syncWithPager() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        selection = viewPager == null ? 0 : viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = Math.max(count, 0);
        int wanted = (int) Math.ceil(dots * 2 * radius + Math.max(dots - 1, 0) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + Math.max(0f, (innerWidth - rowWidth) / 2f) + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
