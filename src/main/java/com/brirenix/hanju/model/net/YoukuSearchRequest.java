/*
 * Sends a Youku search when the word passes the black-word check and the server template yields a
 * URL, replacing the ${keyword} placeholder with the encoded word. Results reach
 * YoukuSearchParseThread through the response listener.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.analytics.AnalyticsTracker;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.utils.UrlEncoder;

import java.util.List;

public class YoukuSearchRequest {
    public static void searchYoukuVideo(String searchWord) {
        // searches containing a black-listed word are not sent
        List<String> blackWords = SearchBlackWords.getBlackWords();
        if (blackWords != null && blackWords.size() > 0) {
            for (String blackWord : blackWords) {
                // A substring match is enough: with the black word ab, the search cab is dropped,
                // and no event is posted for it.
                if (searchWord.contains(blackWord)) {
                    return;
                }
            }
        }

        String template = TemplateProvider
                .formatUrl("getYoukuUrl", new String[0]);
        // Without a template nothing is sent and no event is posted.
        if (!StringUtils.isEmpty(template)) {
            String url = template.replace("${keyword}",
                    UrlEncoder.encode(searchWord));
            AnalyticsTracker.log("YoukuVideoSearchRequest url : " + url);
            ApiStringRequest request = new ApiStringRequest(url,
                    new YoukuSearchResponseListener(searchWord),
                    new YoukuSearchErrorListener(searchWord));
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }
}
