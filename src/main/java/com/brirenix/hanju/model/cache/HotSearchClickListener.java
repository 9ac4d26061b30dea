package com.brirenix.hanju.model.cache;

import android.view.View;

final class HotSearchClickListener implements View.OnClickListener {

    final SearchHotHelper.OnKeywordClickListener listener;
    final String keyword;

    HotSearchClickListener(SearchHotHelper.OnKeywordClickListener listener, String keyword) {
        this.listener = listener;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        listener.onKeywordClick(keyword);
    }
}
