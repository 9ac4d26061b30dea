package com.brirenix.hanju.model.provider;

import com.android.volley.toolbox.StringRequest;
import com.brirenix.hanju.model.bean.SvrSeries;
import com.brirenix.hanju.model.db.SeriesView;
import com.baoyun.common.request.BaseRequestManager;
import com.baoyun.common.config.AppConfig;
import com.baoyun.common.logger.MyLog;
import com.baoyun.common.request.ApiStringRequest;

import java.lang.ref.WeakReference;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Loads the home series list from the server and stores it locally. The parsed list is handed to
 * the weakly held callback.
 */
public class HomeDataManager extends BaseRequestManager {
    /**
     * single instance
     */
    private static HomeDataManager instance = null;

    SvrSeries series;
    WeakReference<SeriesCallback> callbackRef;

    public interface SeriesCallback {
        void onSeriesLoaded(List<?> series);

    }

    static class BusEvent_RequestHome {
        WeakReference<Object> ownerRef; 
        int retryCount = 0;
    }

    /**
     * A collected owner stops the request. The home listeners repost a failed request three times
     * at most.
     */
    public void onEventMainThread(BusEvent_RequestHome event) {
        if (event.ownerRef.get() == null) {
            return;
        }
        
        String url = AppConfig.getInstance().getServerUrl() + "/api/series/index";
        StringRequest req = new ApiStringRequest(url,
                new HomeResponseListener(this, event), new HomeErrorListener(this, event));

        Object owner = event.ownerRef.get();
        if (owner != null) {
            req.setTag(owner);
        }
        this.addRequest(req);
    }

    /**
     * Upserts each series by sid: rows whose sid already exists are updated, the rest are
     * inserted. A null series or list throws, and HomeResponseListener answers that with a new
     * request while its repeats last.
     */
    final void saveSeries() {
        List<SeriesView> list = series.getSeriesList();
        for (SeriesView s : list) {
            MyLog.log("HomeDataManager", "sid = " + s.getSid() + ", title = " + s.getName());
            if (DataSupport.where("sid = ?", s.getSid() + "").find(SeriesView.class).size() != 0) {
                s.updateAll("sid = ?", s.getSid() + "");
            } else {
                s.save();
            }
        }
    }
}
