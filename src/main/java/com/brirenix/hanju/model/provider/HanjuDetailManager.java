/*
 * Loads and caches a series' detail. requestDetail posts a stored series right away, then either
 * hands searched sids to the Baidu or Youku loader or posts a BusEvent_RequestDetail. The
 * main-thread handler turns that event into a Volley request whose listeners keep the result or
 * retry. The detail field holds the latest SvrSeriesDetail and is replaced from the event bus or
 * the parse thread. The remaining lookups read stored series, play items and play history by sid.
 */
package com.brirenix.hanju.model.provider;

import com.android.volley.toolbox.StringRequest;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.YoukuDetailRequest;
import com.brirenix.hanju.model.net.BaiduDetailRequest;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;
import com.baoyun.common.request.BaseRequestManager;
import com.baoyun.common.config.AppConfig;
import com.baoyun.common.logger.MyLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HanjuDetailManager extends BaseRequestManager {
    /**
     * single instance
     */
    private static HanjuDetailManager instance = null;

    /**
     * Latest detail; requestDetail sets only its series, while a full detail replaces the whole
     * object.
     */
    SvrSeriesDetail detail = new SvrSeriesDetail();

    public HanjuDetailManager() {
        // Registration is what delivers posted SvrSeriesDetail and BusEvent_RequestDetail objects
        // to the onEventMainThread methods below.
        EventBus.getDefault().register(this);
    }

    /**
     * get the object of {@link HanjuDetailManager}
     * @return the instance of {@link HanjuDetailManager}
     */
    public synchronized static HanjuDetailManager getInstance() {
        if (instance == null) {
            instance = new HanjuDetailManager();
        }
        return instance;
    }

    /**
     * The weak owner reference lets a queued or retried request be dropped once its owner is
     * collected, and retryCount is shared by every retry of the same event object.
     */
    static class BusEvent_RequestDetail {
        WeakReference<Object> ownerRef; 
        public String sid;
        public int retryCount = 0;

        BusEvent_RequestDetail(String sid, Object owner) {
            ownerRef = new WeakReference<Object>(owner);
            this.sid = sid;
        }
    }

    public void requestDetail(String sid, Object owner) {

        // Local -> Web
        List<SeriesView> list = DataSupport.where("sid = ?", sid).find(SeriesView.class);        
        if (list != null && list.size() > 0) {
            SeriesView s = list.get(0);
            this.detail.setSeries(s);

            // Screens get the stored series at once, with no play items yet.
            EventBus.getDefault().post(new HanjuDetailSourceEvent(detail.getSeries(), null));

            if (sid.startsWith("baidu_search_")) {
                // baidu search
                BaiduDetailRequest.loadSeriesDetail(s, SvrSeriesDetail.TYPE_DETAIL);
            } else if (sid.startsWith("youku_search_")) {
                // youku search
                YoukuDetailRequest.loadSeriesDetail(s, SvrSeriesDetail.TYPE_DETAIL);
            } else {
                // Other sids go through the event bus, so the request is built on the main thread.
                EventBus.getDefault().post(new BusEvent_RequestDetail(sid, owner));
            }
        } else {
            // With no stored series, a null sid or one already in the play cache sends nothing.
            if (sid != null) {
                if (!PlayCacheChecker.isCached(sid)) {
                    EventBus.getDefault().post(new BusEvent_RequestDetail(sid, owner));
                }
            }
        }
    }
    
    public void onEventMainThread(SvrSeriesDetail svrDetail) {
        if (svrDetail == null) {
            return;
        }
        
        // Other detail types are ignored here.
        if (svrDetail.getType() == SvrSeriesDetail.TYPE_DETAIL) {
            try {
                this.detail = svrDetail;
                EventBus.getDefault().post(new HanjuDetailSourceEvent(detail.getSeries(), detail.getPlayItems()));
                return;
            } catch (Exception ex) {
            }
        }
    }

    public void onEventMainThread(final BusEvent_RequestDetail event) {
        // A collected owner drops the request, including one reposted by a retry.
        if (event.ownerRef.get() == null) {
            return;
        }

        // For sid 42 this gives the server URL followed by /api/series/detailV3?sid=42.
        String url = AppConfig.getInstance().getServerUrl() + "/api/series/detailV3?sid=" + event.sid;
        MyLog.log("HanjuDetailData", "request url = " + url);
        StringRequest req = new ApiStringRequest(url,
                new DetailResponseListener(this), new DetailErrorListener(this, event));

        // Read again because the weak reference may clear between the check above and here.
        Object owner = event.ownerRef.get();
        if (owner != null) {
            req.setTag(owner);
        }
        this.addRequest(req);
    }
    
    //****************************** Series Data **********************************/
    
    public SeriesView findSeries(String serverId) {
        List<SeriesView> list =
                DataSupport.where("sid = ?", serverId).find(SeriesView.class);        
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    public boolean isLongSeries(String sid) {
        List<PlayItemView> list =
                DataSupport.where("sid = ?", sid).find(PlayItemView.class);
        if (list == null || list.size() == 0) {
            return false;
        }

        PlayItemView item = list.get(0);

        // Judged from the first stored item only: serial 10001 counts as long, 10000 does not.
        return item.getSerialNo() > 10000;
    }

    public int getFirstSerialNo(String sid) {
        List<PlayItemView> list =
                DataSupport.where("sid = ?", sid).find(PlayItemView.class);
        if (list == null || list.size() <= 0) {
            // Defaults to episode 1 when nothing is stored; otherwise it is the first row
            // returned, not the smallest number.
            return 1;
        }
        
        return list.get(0).getSerialNo();
    }

    /**
     * The episode of the newest history row, else the first stored one.
     */
    public int getLastSeriesNo(String sid) {
        List<PlayHistoryView> list = DataSupport.where("sid = ?", sid)
                .order("lastPlayEndTime desc").limit(1).find(PlayHistoryView.class);
        // The result is the history's series item id, while the fallback is a serial number.
        return list.size() > 0 ? list.get(0).getSeriesItemId() : getFirstSerialNo(sid);
    }

    public List<PlayItemView> findPlayItems(String serverId) {
        return DataSupport.where("sid = ?", serverId).find(PlayItemView.class);
    }

    public List<PlayItemView> getPlayItems(String serverId) {
        return findPlayItems(serverId);
    }
    
    public PlayItemView findFirstPlayItem(String serverId) {
        // limit(1) reads a single row, and the method returns null when there is none.
        List<PlayItemView> list = DataSupport.where("sid = ?", serverId).limit(1).find(PlayItemView.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

}
