/*
 * Click handler for a result's play button. With a series bound and a listener set, it shows the
 * loading dialog and starts SearchPlayThread, which posts back through the row view kept in view.
 * Otherwise nothing happens.
 */
package com.brirenix.hanju.ui.adapter;

import android.view.View;

class SearchPlayClickListener implements View.OnClickListener {

    final SearchResultAdapter.SearchResultViewHolder holder;
    final SearchResultAdapter adapter;
    final View view;

    SearchPlayClickListener(SearchResultAdapter.SearchResultViewHolder holder,
                            SearchResultAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (holder.series != null && adapter.listener != null) {
            adapter.showLoading();
            new SearchPlayThread(this).start();
        }
    }
}
