package com.brirenix.hanju.model.provider;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.event.NoSrcEvent;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.net.request.ClientInfo;

import de.greenrobot.event.EventBus;

/**
 * Parses a detail response off the main thread, then records the server time, stores the detail
 * and publishes it. Any exception, including unparsable JSON, is swallowed, and then nothing is
 * posted.
 */
class DetailParseThread extends Thread {
    
    private final DetailResponseListener listener;
    private final String json;

    DetailParseThread(DetailResponseListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        super.run();

        try {
            // Parsed into a local, so the main thread's changes to the manager's detail cannot
            // reach what is saved and posted here; the manager gets it once posted.
            SvrSeriesDetail detail = JSON.parseObject(json, SvrSeriesDetail.class);

            //  Record server time
            ClientInfo.recordServerTime(detail.getTs());

            // Save to DB
            detail.saveToDB();

            // Send message
            EventBus.getDefault().post(new HanjuDetailSourceEvent(
                    detail.getSeries(), detail.getPlayItems()));
            
            // NoSrcEvent is posted only after the detail event has already gone out.
            if (detail.getRescode() == 10301) {
                EventBus.getDefault().post(new NoSrcEvent());
            }
            this.listener.manager.detail = detail;
        } catch (Exception ex) {
        }
    }
}
