/*
 * Reads the search black-word list, stored in preferences as a JSON string array. It also queues
 * the request for the search configuration.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.app.MyApplication;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.Prefs;
import com.baoyun.common.config.AppConfig;

import java.util.List;

public class SearchBlackWords {

    public static List<String> getBlackWords() {
        try {
            String jsonString = Prefs.get("key_search_black_word", null);
            // Any exception while parsing yields null, and both search paths treat null like an
            // empty list.
            return JSON.parseArray(jsonString, String.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 请求搜索配置
     */
    public static void requestSearchConfig() {
        String url = AppConfig.getInstance().getServerHost() + "/api/search/configs";
        ApiStringRequest request = new ApiStringRequest(url, new HotSearchResponseListener(), new HotSearchErrorListener());
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
