/*
 * Volley success callback for a word search, paired with BaiduSearchErrorListener: both post a
 * WordSearchEvent for the same word, so each request yields exactly one event whichever way it
 * ends.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.model.baidusearch.event.WordSearchEvent;
import com.brirenix.hanju.model.db.SeriesView;

import de.greenrobot.event.EventBus;

final class BaiduSearchResponseListener implements Response.Listener<String> {

    final String searchWord;

    BaiduSearchResponseListener(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * The answer is a JSON array of series. The event carries the search word in every case, and
     * the list only when the answer parsed.
     */
    @Override
    public void onResponse(String s) {
        WordSearchEvent event = new WordSearchEvent();
        event.setSearchWord(searchWord);
        try {
            // fastjson returns null for a null or empty body, so the list can be null even without
            // an exception.
            event.setSeriesViewList(JSON.parseArray(s, SeriesView.class));
        } catch (Exception e) {
        }
        EventBus.getDefault().post(event);
    }
}
