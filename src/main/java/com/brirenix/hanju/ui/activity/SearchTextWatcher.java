package com.brirenix.hanju.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.brirenix.hanju.model.net.SearchReporter;
import com.brirenix.hanju.tv_library.utils.StringUtils;

class SearchTextWatcher implements TextWatcher {
    final SearchResultActivity activity;

    SearchTextWatcher(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                  int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The first edit only records the start time. Later edits report the current text once
        // more than 30 ms have passed since that time.
        if (activity.lastSearchTime == 0) {
            activity.lastSearchTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - activity.lastSearchTime > 30L) {
            SearchReporter.report(activity.searchEdit.getText().toString(),
                    System.currentTimeMillis());
        }

        // Emptying the box hides the suggestion list. Non-empty text leaves its visibility
        // unchanged.
        if (StringUtils.isEmpty(activity.searchEdit.getText().toString())) {
            activity.tipRecycler.setVisibility(View.GONE);
        }
    }
}
