/*
 * Sends a keyword search to the app's server. If the keyword contains a black-listed word, it
 * skips the network and posts a censored result straight to the event bus.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.utils.UrlEncoder;
import com.baoyun.common.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 
 * @Description: 视频搜索请求
 */
public class VideoSearchRequest {

	/**
	 * 搜索视频
	 * @param searchWord 搜索内容
	 */
	public static void search(String searchWord) {
	    List<String> blackWords = SearchBlackWords.getBlackWords();
	    if (blackWords != null && blackWords.size() > 0) {
	        for (String word : blackWords) {
	            // This is a substring test, so the black word "ab" blocks "xaby". Unlike the
	            // silent return in BaiduSearchRequest, subscribers still receive a result carrying
	            // the keyword, with censored set to 1.
	            if (searchWord.contains(word)) {
                    BaoyunSearchVideoResult result = new BaoyunSearchVideoResult();
                    result.setSearchWord(searchWord);
                    result.setCensored(1);
                    EventBus.getDefault().post(result);
	                return;
	            }
	        }
	    }
	    String url = AppConfig.getInstance().getServerHost() + "/api/search/s2?k=";
        // The keyword is URL-encoded before it is appended to the k parameter, so spaces or
        // symbols cannot break the query string.
        url = url + UrlEncoder.encode(searchWord);
		ApiStringRequest request = new ApiStringRequest(url,
				new VideoSearchResponseListener(searchWord),
				new VideoSearchErrorListener(searchWord));
		MyApplication.getInstance().getRequestQueue().add(request);
	}
}
