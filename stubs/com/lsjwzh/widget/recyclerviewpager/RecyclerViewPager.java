package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Small replacement for the recyclerviewpager library's view, written from the app's calls: a
 * RecyclerView that settles on one page at a time and reports when the page changes.
 */
public class RecyclerViewPager extends RecyclerView {

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ArrayList<OnPageChangedListener> listeners = new ArrayList<>();
    private int currentPage;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        pageShown(position);
    }

    /**
     * Once a swipe has settled, the snapped page is the one shown.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View page = snapHelper.findSnapView(getLayoutManager());
            if (page != null)
                pageShown(getChildAdapterPosition(page));
        }
    }

    private void pageShown(int page) {
        if (page == NO_POSITION || page == currentPage)
            return;
        int old = currentPage;
        currentPage = page;
        for (OnPageChangedListener listener : listeners)
            listener.OnPageChanged(old, page);
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
