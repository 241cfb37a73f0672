/*
 * Stand-in for the pager library that NativeAdsPager extends, which no registry serves: a
 * RecyclerView that pages through recyclerview's PagerSnapHelper, with the members NativeAdsPager
 * calls.
 */
package com.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewPager extends RecyclerView {

    private float triggerOffset = 0.25f;
    private float flingFactor = 1f;
    private int scrollDirection;

    /** Settles a drag on the next page once the page has moved by more than triggerOffset of its size. */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        public View findSnapView(LayoutManager layoutManager) {
            if (!(layoutManager instanceof LinearLayoutManager))
                return super.findSnapView(layoutManager);
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int first = manager.findFirstVisibleItemPosition();
            View firstView = manager.findViewByPosition(first);
            View nextView = manager.findViewByPosition(first + 1);
            if (firstView == null || nextView == null)
                return firstView;
            boolean horizontal = manager.canScrollHorizontally();
            int size = horizontal ? firstView.getWidth() : firstView.getHeight();
            // share of the first page that has left the pager
            float moved = size == 0 ? 0 : -(horizontal ? firstView.getLeft() : firstView.getTop()) / (float) size;
            if (scrollDirection >= 0)
                return moved > triggerOffset ? nextView : firstView;
            return 1 - moved > triggerOffset ? firstView : nextView;
        }
    };

    public RecyclerViewPager(Context context) {
        super(context);
        snapHelper.attachToRecyclerView(this);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    /** A single-page fling moves one page; otherwise a fling runs freely and settles on the page it ends near. */
    public void setSinglePageFling(boolean singlePageFling) {
        setOnFlingListener(singlePageFling ? snapHelper : null);
    }

    public int getActualCurrentPosition() {
        View view = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        return view == null ? 0 : getChildAdapterPosition(view);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingFactor), (int) (velocityY * flingFactor));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx != 0 || dy != 0)
            scrollDirection = Integer.signum(dx + dy);
    }
}
