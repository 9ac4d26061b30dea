/*
 * Loads one series' episodes in steps that end in a single SvrSeriesDetail posted on EventBus.
 * loadSeriesDetail reads the local LitePal table on a new thread; on a miss requestBaiduDetail
 * builds the URL through TemplateProvider and queues a Volley request, and both its success and
 * error callbacks call parseDetail, which parses, stores and posts. The type argument passes
 * through untouched so subscribers can tell which caller a result belongs to.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.request.ApiStringRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The episodes of a series found by the Baidu search ("baidu_search_<id>"), the twin of
 * YoukuDetailRequest: posted as a SvrSeriesDetail with the caller's type.
 */
public class BaiduDetailRequest {

    /**
     * Stored episodes are used when there are any; otherwise they are fetched from the URL the
     * host script's getBaiduDetailUrl builds, stored, and posted.
     */
    public static void loadSeriesDetail(final SeriesView series, final int type) {
        // The database read runs on a new thread, so the post for a local hit comes from that
        // thread too.
        new Thread(() -> {
            List<PlayItemView> playItems = DataSupport.where("sid=?", series.getSid()).find(PlayItemView.class);
            // Only a non-empty stored list counts as a hit; no rows for this sid sends the request
            // to the network.
            if (playItems.size() > 0) {
                SvrSeriesDetail detail = new SvrSeriesDetail();
                detail.setSeries(series);
                detail.setType(type);
                detail.setPlayItems(playItems);
                EventBus.getDefault().post(detail);
            } else {
                requestBaiduDetail(series, type);
            }
        }).start();
    }

    /** With no URL from the script nothing is sent or posted. */
    static void requestBaiduDetail(final SeriesView series, final int type) {
        // The id is the sid with its first "baidu_search_".length() characters cut off:
        // baidu_search_123 gives 123. The cut goes by length alone and does not check the prefix.
        String url = TemplateProvider.formatUrl("getBaiduDetailUrl",
                new String[]{series.getSid().substring("baidu_search_".length())});
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Volley normally delivers callbacks on the main thread, so the success path moves parsing
        // and saving to a new thread; the error path passes null, which only posts a detail
        // carrying the type.
        ApiStringRequest request = new ApiStringRequest(url,
                json -> new Thread(() -> parseDetail(series, type, json)).start(),
                error -> parseDetail(series, type, null));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The answer is a JSON array of episodes. One detail carrying the type is posted in every
     * case; without episodes it carries nothing else.
     */
    static void parseDetail(SeriesView series, int type, String json) {
        SvrSeriesDetail detail = new SvrSeriesDetail();
        try {
            List<PlayItemView> playItems = JSON.parseArray(json, PlayItemView.class);
            if (playItems != null && playItems.size() > 0) {
                detail.setSeries(series);
                detail.setPlayItems(playItems);
                // Only a parsed, non-empty list is stored; empty or malformed answers leave the
                // database unchanged.
                detail.saveToDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The type is set after the try, so a failed parse still posts a detail.
        detail.setType(type);
        EventBus.getDefault().post(detail);
    }
}
