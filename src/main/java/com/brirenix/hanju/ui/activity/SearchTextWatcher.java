package com.brirenix.hanju.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.brirenix.hanju.model.net.SearchReporter;
import com.brirenix.hanju.tv_library.utils.StringUtils;

public class SearchTextWatcher implements TextWatcher {
    /**
     * What the result screen and the home search page share with their box listeners: the search
     * button, the tip list and the time stamp that both throttles suggestions and drops stale ones.
     */
    public interface SearchBox {
        TextView getSearchButton();
        View getTipList();
        long getLastTipTime();
        void setLastTipTime(long time);
    }

    final SearchBox box;

    public SearchTextWatcher(SearchBox box) {
        this.box = box;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The first edit only records the start time. Later edits report the current text once
        // more than 30 ms have passed since that time.
        if (box.getLastTipTime() == 0) {
            box.setLastTipTime(System.currentTimeMillis());
        } else if (System.currentTimeMillis() - box.getLastTipTime() > 30L) {
            SearchReporter.report(editable.toString(),
                    System.currentTimeMillis());
        }

        // Emptying the box hides the suggestion list. Non-empty text leaves its visibility
        // unchanged.
        if (StringUtils.isEmpty(editable.toString())) {
            box.getTipList().setVisibility(View.GONE);
        }
    }
}
