package com.renmelix.diary.customComponents;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of the photo viewer. Its pages fill the screen and the pager settles them one at
 * a time, so the viewer needs no scroll handling beyond the default.
 */
public class CustomScrollListener extends RecyclerView.OnScrollListener {
}
