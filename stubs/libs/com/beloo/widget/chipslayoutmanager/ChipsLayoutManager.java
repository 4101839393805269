/* Stand-in for the ChipsLayoutManager library (not served by any registry here): only the members
 * this app calls. A RecyclerView.LayoutManager that lays every item out in wrapping rows: left to
 * right, starting a new row when the next item would pass the right edge. Inside its row an item
 * is placed vertically by its gravity (TOP, CENTER_VERTICAL or BOTTOM): the gravity resolver's
 * answer for its position if one is set, else the child gravity. All items are laid out at once
 * (no recycling); the rows scroll vertically when scrolling is enabled and they are taller than
 * the list. */
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    /** Gives the gravity of the item at a position inside its row. */
    public interface ChildGravityResolver {
        int getItemGravity(int position);
    }

    private final int childGravity;
    private final ChildGravityResolver gravityResolver;
    private final boolean scrollingEnabled;

    /** Height of all rows together, padding included. */
    private int contentHeight;
    private int scrollOffset;

    private ChipsLayoutManager(Builder builder) {
        this.childGravity = builder.childGravity;
        this.gravityResolver = builder.gravityResolver;
        this.scrollingEnabled = builder.scrollingEnabled;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private int childGravity = Gravity.CENTER_VERTICAL;
        private ChildGravityResolver gravityResolver;
        private boolean scrollingEnabled = true;

        private Builder() {
        }

        /** Gravity of every item inside its row, unless the resolver says otherwise. */
        public Builder setChildGravity(int gravity) {
            this.childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            this.scrollingEnabled = enabled;
            return this;
        }

        /** Per-position gravity inside the row, in place of the child gravity. */
        public Builder setGravityResolver(ChildGravityResolver resolver) {
            this.gravityResolver = resolver;
            return this;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager(this);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        List<View> row = new ArrayList<>();
        List<Integer> rowPositions = new ArrayList<>();

        for (int position = 0; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = widthWithMargins(view);
            int height = heightWithMargins(view);
            if (x > left && x + width > right) {
                placeRow(row, rowPositions, rowTop, rowHeight);
                row.clear();
                rowPositions.clear();
                rowTop += rowHeight;
                x = left;
                rowHeight = 0;
            }
            row.add(view);
            rowPositions.add(position);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        placeRow(row, rowPositions, rowTop, rowHeight);
        contentHeight = rowTop + rowHeight + getPaddingBottom();

        // Keep the scroll position within the new content, then show it.
        int maxOffset = Math.max(0, contentHeight - getHeight());
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        if (scrollOffset != 0) {
            offsetChildrenVertical(-scrollOffset);
        }
    }

    /** Lays the row's views out left to right, each placed vertically by its gravity. */
    private void placeRow(List<View> row, List<Integer> positions, int rowTop, int rowHeight) {
        int x = getPaddingLeft();
        for (int i = 0; i < row.size(); i++) {
            View view = row.get(i);
            int width = widthWithMargins(view);
            int height = heightWithMargins(view);
            int gravity = gravityResolver != null
                    ? gravityResolver.getItemGravity(positions.get(i))
                    : childGravity;
            int top;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.BOTTOM:
                    top = rowTop + rowHeight - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = rowTop + (rowHeight - height) / 2;
                    break;
                default:
                    top = rowTop;
                    break;
            }
            layoutDecoratedWithMargins(view, x, top, x + width, top + height);
            x += width;
        }
    }

    private int widthWithMargins(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    private int heightWithMargins(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && contentHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(scrollOffset + dy, maxOffset));
        int consumed = target - scrollOffset;
        if (consumed != 0) {
            scrollOffset = target;
            offsetChildrenVertical(-consumed);
        }
        return consumed;
    }
}
