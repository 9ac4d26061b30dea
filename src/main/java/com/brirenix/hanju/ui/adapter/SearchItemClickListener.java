/*
 * Click handler for a whole search-result row. When the holder has a series and the adapter has a
 * listener, it shows the adapter's loading dialog and starts SearchItemThread with itself.
 * Otherwise the tap is ignored.
 */
package com.brirenix.hanju.ui.adapter;

import android.view.View;

class SearchItemClickListener implements View.OnClickListener {
    final SearchResultAdapter.SearchResultViewHolder holder;
    final SearchResultAdapter adapter;
    final View view;

    SearchItemClickListener(SearchResultAdapter.SearchResultViewHolder holder,
                            SearchResultAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (holder.series != null && adapter.listener != null) {
            adapter.showLoading();
            new SearchItemThread(this).start();
        }
    }
}
