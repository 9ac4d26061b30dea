/*
 * Turns a Youku detail response into an SvrSeriesDetail on a background thread. The description
 * becomes the series intro, and a single play item points at the video page built from the video
 * id. The detail is saved, then posted with the listener's type; when parsing fails or the result
 * has no detail, the posted detail is empty.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.net.bean.YoukuDetail;
import com.brirenix.hanju.model.net.bean.YoukuDetailResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

class YoukuDetailParseThread extends Thread {
    final YoukuDetailResponseListener listener;
    final String json;

    YoukuDetailParseThread(YoukuDetailResponseListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        super.run();
        SvrSeriesDetail detail = new SvrSeriesDetail();
        try {
            YoukuDetailResult result = JSON.parseObject(json,
                    YoukuDetailResult.class);
            if (result != null && result.getDetail() != null) {
                YoukuDetail youkuDetail = result.getDetail();
                // This changes the SeriesView held by the listener, the same object that was
                // passed to loadSeriesDetail.
                listener.series.setIntro(youkuDetail.getDesc());
                // a Youku search result is stored as a single-episode series
                PlayItemView playItem = new PlayItemView();
                playItem.setThumb(listener.series.getThumb());
                playItem.setSid(listener.series.getSid());
                // The pid joins the sid with episode number 1; for example, sid youku_search_abc
                // gives youku_search_abc_1.
                playItem.setPid(listener.series.getSid() + "_1");
                playItem.setSerialNo(1);
                String source = String.format("[{\"src\":\"youku\",\"page\":\"http://v.youku.com/v_show/id_%s.html\"}]", youkuDetail.getVideoid());
                playItem.setSources(source);
                List<PlayItemView> itemViewList = new ArrayList<>();
                itemViewList.add(playItem);
                detail.setSeries(listener.series);
                detail.setPlayItems(itemViewList);
                detail.saveToDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        detail.setType(listener.type);
        EventBus.getDefault().post(detail);
    }
}
