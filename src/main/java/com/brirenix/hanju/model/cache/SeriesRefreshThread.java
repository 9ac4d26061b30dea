/*
 * Background thread that refreshes one series' details: it looks up the locally stored SeriesView
 * by series id and, if one exists, passes the first match to SeriesDetailRequest as a play-record
 * request. An empty id or no stored row ends the thread without a request, and any exception is
 * printed and swallowed so the thread still ends quietly.
 */
package com.brirenix.hanju.model.cache;

import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.SeriesDetailRequest;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

final class SeriesRefreshThread extends Thread {

    final String seriesId;
    SeriesRefreshThread(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public void run() {
        super.run();
        try {
            if (!StringUtils.isEmpty(seriesId)) {
                List<SeriesView> result = DataSupport.where("sid = ?", seriesId)
                        .find(SeriesView.class);
                if (result != null && result.size() > 0) {
                    SeriesDetailRequest.requestSeriesDetail(result.get(0), SvrSeriesDetail.TYPE_PLAY_RECORD);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
