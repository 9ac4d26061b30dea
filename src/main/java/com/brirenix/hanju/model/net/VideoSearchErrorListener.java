/*
 * Volley error callback for the video search: it posts a new BaoyunSearchVideoResult holding just
 * the word, so censored reads 0 and seriesList is null.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;

import de.greenrobot.event.EventBus;

final class VideoSearchErrorListener implements Response.ErrorListener {

    final String searchWord;

    VideoSearchErrorListener(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed search still answers its word, with no series.
        BaoyunSearchVideoResult result = new BaoyunSearchVideoResult();
        result.setSearchWord(searchWord);
        EventBus.getDefault().post(result);
    }
}
