/*
 * Triggers paging of the recommended grid when a scroll comes to rest near the end. It checks only
 * on the idle state and leaves the in-flight and has-more checks to the fragment's tryLoadMore.
 */
package com.brirenix.hanju.ui.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

class RecommendScrollListener extends RecyclerView.OnScrollListener {
    final RecommendFragment fragment;

    RecommendScrollListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        super.onScrollStateChanged(recyclerView, scrollState);
        if (fragment.adapter != null && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Example: with 48 items loaded, a last visible position of 40 or more (48 - 8)
            // triggers it.
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // load the next page once scrolling stops near the end of the list
            if (lastVisible >= fragment.adapter.getItemCount() - 8) {
                fragment.tryLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
