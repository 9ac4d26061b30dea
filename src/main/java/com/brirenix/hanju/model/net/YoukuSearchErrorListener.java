/*
 * On a failed Youku search posts a YoukuSearchEvent holding only the search word and no item list,
 * so the event still shows which search it answers.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchEvent;

import de.greenrobot.event.EventBus;

final class YoukuSearchErrorListener implements Response.ErrorListener {
    final String searchWord;

    YoukuSearchErrorListener(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        YoukuSearchEvent youkuSearchEvent = new YoukuSearchEvent();
        youkuSearchEvent.setSearchWord(searchWord);
        EventBus.getDefault().post(youkuSearchEvent);
    }
}
