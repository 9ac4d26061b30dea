/*
 * Volley success callback for the video search, the counterpart of VideoSearchErrorListener, so
 * one BaoyunSearchVideoResult is posted for each request either way.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;

import de.greenrobot.event.EventBus;

final class VideoSearchResponseListener implements Response.Listener<String> {

    final String searchWord;

    VideoSearchResponseListener(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Posts the parsed result with the search word set; an unparsable answer posts a result
     * carrying only the word.
     */
    @Override
    public void onResponse(String s) {
        BaoyunSearchVideoResult result = null;
        try {
            result = JSON.parseObject(s, BaoyunSearchVideoResult.class);
        } catch (Exception e) {
        }
        // fastjson returns null for an empty body, so this branch covers that case as well as a
        // thrown parse error.
        if (result == null) {
            result = new BaoyunSearchVideoResult();
        }
        // Setting the word last overwrites any value parsing put in that field.
        result.setSearchWord(searchWord);
        EventBus.getDefault().post(result);
    }
}
