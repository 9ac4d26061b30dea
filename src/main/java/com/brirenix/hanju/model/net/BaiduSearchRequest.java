/*
 * Runs a keyword search through a URL built from the host template. A keyword that contains a
 * black-listed word is dropped before any request. The response and error listeners both carry the
 * keyword.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.analytics.AnalyticsTracker;
import com.brirenix.hanju.app.MyApplication;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.utils.UrlEncoder;

import java.util.List;

public class BaiduSearchRequest {

    public static void search(String searchWord) {
        AnalyticsTracker.track("search_template : " + ConfigManager.getSearchTemplate());
        List<String> blackWords = SearchBlackWords.getBlackWords();
        // A null or empty list lets every keyword through. That includes a stored list that fails
        // to parse.
        if (blackWords != null && blackWords.size() > 0) {
            for (String word : blackWords) {
                // This is a substring test, so the black word "ab" blocks "xaby". The method
                // returns with no request and no callback of any kind.
                if (searchWord.contains(word)) {
                    return;
                }
            }
        }
        String url = TemplateProvider.formatUrl("getBaiduUrl", new String[0]);
        if (!StringUtils.isEmpty(url)) {
            // The keyword is URL-encoded before it replaces the placeholder. An empty template
            // ends the search silently.
            url = url.replace("${keyword}", UrlEncoder.encode(searchWord));
        } else {
            return;
        }
        AnalyticsTracker.track("BaiduVideoSearchRequest url : " + url);
        ApiStringRequest baiduRequest = new ApiStringRequest(url, new BaiduSearchResponseListener(searchWord), new BaiduSearchErrorListener(searchWord));
        MyApplication.getInstance().getRequestQueue().add(baiduRequest);
    }
}
