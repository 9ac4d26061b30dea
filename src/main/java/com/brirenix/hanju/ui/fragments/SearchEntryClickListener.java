/*
 * Looks up the host activity's view with id search_ll and passes it to the fragment's callback, so
 * the callback acts as if that view had been tapped.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

import com.brirenix.hanju.R;

/**
 * The search box of the recommend page: the host does what its search tab does.
 */
class SearchEntryClickListener implements View.OnClickListener {
    final RecommendFragment fragment;

    SearchEntryClickListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.callback.onClick(fragment.activity.findViewById(R.id.search_ll));
    }
}
