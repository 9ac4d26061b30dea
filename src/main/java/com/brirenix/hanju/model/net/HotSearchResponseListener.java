/*
 * Parses the hot-search JSON and posts the result on the EventBus. A parse failure or null result
 * is replaced by an empty HotSearchResult, so a failed parse looks to subscribers like the error
 * listener's event.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.model.net.bean.HotSearchResult;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import de.greenrobot.event.EventBus;

final class HotSearchResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String s) {
        parseHotSearch(s);
    }

    public void parseHotSearch(String s) {
        HotSearchResult hotSearchResult = null;
        try {
            hotSearchResult = JSON.parseObject(s, HotSearchResult.class);
        } catch (Exception e) {
            hotSearchResult = null;
        }
        if (hotSearchResult == null) {
            hotSearchResult = new HotSearchResult();
        }
        // Black words are stored only when non-empty, so an empty field keeps the previously
        // stored words.
        if (!StringUtils.isEmpty(hotSearchResult.getBlackWords())) {
            Prefs.putString("key_search_black_word", hotSearchResult.getBlackWords());
        }
        EventBus.getDefault().post(hotSearchResult);
    }
}
