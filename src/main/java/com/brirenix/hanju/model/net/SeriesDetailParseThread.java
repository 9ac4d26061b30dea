/*
 * Background thread that parses the detail JSON, records the server timestamp, saves the detail to
 * the database and posts it tagged with the listener's type. Before posting, the episode count of
 * existing play-history rows for the sid is updated. Parsing here keeps the JSON work and database
 * writes off Volley's delivery thread.
 */
package com.brirenix.hanju.model.net;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.net.request.ClientInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

class SeriesDetailParseThread extends Thread {
    final SeriesDetailResponseListener listener;
    final String json;

    SeriesDetailParseThread(SeriesDetailResponseListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        super.run();
        try {
            SvrSeriesDetail detail = JSON.parseObject(json, SvrSeriesDetail.class);
            // A null parse result throws NullPointerException here, which lands in the catch
            // below.
            ClientInfo.recordServerTime(detail.getTs());
            detail.saveToDB();
            List<PlayHistoryView> localPlayHistory =
                    DataSupport.where("sid=?", listener.series.getSid()).find(PlayHistoryView.class);
            // The existing history rows take the server's episode count, and only that. If there is
            // no row for the sid, none is created.
            if (localPlayHistory != null && localPlayHistory.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("count", detail.getSeries().getCount());
                DataSupport.updateAll(PlayHistoryView.class, values, "sid = ?", listener.series.getSid());
            }
            detail.setType(listener.type);
            EventBus.getDefault().post(detail);
        } catch (Exception e) {
            // Any failure, from parsing or the database, posts an empty detail with only the type
            // set, like the error listener does.
            SvrSeriesDetail detail = new SvrSeriesDetail();
            detail.setType(listener.type);
            EventBus.getDefault().post(detail);
        }
    }
}
