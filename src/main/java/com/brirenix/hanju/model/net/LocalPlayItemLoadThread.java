/*
 * Background thread that loads a series' play items from the local database and posts them as an
 * SvrSeriesDetail tagged with the caller's type. When the sid has no stored items it calls
 * YoukuDetailRequest.requestYoukuDetail instead, whose listeners then post the detail.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.analytics.AnalyticsTracker;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

final class LocalPlayItemLoadThread extends Thread {
    final SeriesView series;
    final int type;

    LocalPlayItemLoadThread(SeriesView series, int type) {
        this.series = series;
        this.type = type;
    }

    @Override
    public void run() {
        super.run();
        List<PlayItemView> playItems = DataSupport
                .where("sid=?", series.getSid()).find(PlayItemView.class);
        if (playItems != null && playItems.size() > 0) {
            AnalyticsTracker.log("YoukuVideoDetailRequest local data");
            try {
                // The 30 ms pause delays the post slightly; an interrupt only ends the pause
                // early.
                sleep(30);
            } catch (InterruptedException e1) {}
            SvrSeriesDetail detail = new SvrSeriesDetail();
            detail.setSeries(series);
            detail.setType(type);
            detail.setPlayItems(playItems);
            EventBus.getDefault().post(detail);
        } else {
            YoukuDetailRequest.requestYoukuDetail(series, type);
        }
    }
}
