/*
 * Loads at most 48 series from the database on a background thread, newest refreshTime first, and
 * posts them wrapped in SeriesLocalData; a query exception posts a null list instead.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.bean.SeriesLocalData;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

final class LocalSeriesLoadThread extends Thread {

    @Override
    public void run() {
        super.run();
        List<SeriesView> seriesList = null;
        try {
            seriesList = DataSupport.limit(48)
                    .order("refreshTime desc").find(SeriesView.class);
        } catch(Exception e) {
            seriesList = null;
        }
        EventBus.getDefault().post(new SeriesLocalData(seriesList));
    }
}
