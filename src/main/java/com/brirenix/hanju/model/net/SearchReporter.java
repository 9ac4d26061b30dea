/*
 * Fetches search suggestions for typed text. report fills the keyword into a URL template from
 * TemplateProvider and queues a Volley request, and parseTips turns the answer into BaiduTip
 * objects posted as one BaiduTipResult. The requestTime given to report is carried unchanged into
 * the result, so answers arriving out of order can be ranked by it.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.net.bean.BaiduTip;
import com.brirenix.hanju.model.net.bean.BaiduTipResult;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.utils.UrlEncoder;
import com.baoyun.common.request.ApiStringRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Typing suggestions, from the URL the host script's getBaiduTipUrl builds.
 */
public class SearchReporter {

    /**
     * Asks for suggestions for the typed text and posts them as a BaiduTipResult stamped with
     * requestTime. Nothing is sent while the script gives no URL; failures post nothing.
     */
    public static void report(String text, final long requestTime) {
        // No arguments are passed; the keyword is put in afterwards through the ${keyword}
        // placeholder.
        String url = TemplateProvider.formatUrl("getBaiduTipUrl", new String[0]);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // The text is URL-encoded first, so a space or & in it cannot break the query; every
        // placeholder is replaced, and a template without one is sent unchanged.
        url = url.replace("${keyword}", UrlEncoder.encode(text));
        ApiStringRequest request = new ApiStringRequest(url, s -> parseTips(s, requestTime), null);
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /** The answer is {"q": word, "s": [suggestion, ...]}. */
    static void parseTips(String s, long requestTime) {
        try {
            // A null body gives a null object and this call then throws; that and malformed JSON
            // end in the catch with no post.
            JSONArray words = JSON.parseObject(s).getJSONArray("s");
            List<BaiduTip> tips = new ArrayList<>();
            // A missing s array leaves the list empty, and the result is still posted; its hasData
            // then returns false.
            for (int i = 0; words != null && i < words.size(); i++) {
                tips.add(new BaiduTip(words.getString(i)));
            }
            EventBus.getDefault().post(new BaiduTipResult(requestTime, tips));
        } catch (Exception e) {
        }
    }
}
