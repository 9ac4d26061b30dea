/*
 * Volley error callback for a word search. It posts a WordSearchEvent with only the search word
 * set, so the list reads as unset. The word is fixed at construction, so each request needs its
 * own listener.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.baidusearch.event.WordSearchEvent;

import de.greenrobot.event.EventBus;

final class BaiduSearchErrorListener implements Response.ErrorListener {

    final String searchWord;

    BaiduSearchErrorListener(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Posts an event carrying only the search word, as the Youku search does.
        WordSearchEvent event = new WordSearchEvent();
        event.setSearchWord(searchWord);
        EventBus.getDefault().post(event);
    }
}
