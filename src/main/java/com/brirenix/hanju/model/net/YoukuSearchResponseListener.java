/*
 * Keeps the search word and starts a new YoukuSearchParseThread for each response, which copies
 * the word into the posted event.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;

final class YoukuSearchResponseListener implements Response.Listener<String> {

    final String searchWord;

    YoukuSearchResponseListener(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public void onResponse(String s) {
        parseYoukuSearch(s);

    }

    public void parseYoukuSearch(String s) {
        new YoukuSearchParseThread(this, s).start();
    }
}
