/*
 * Shows the episode grid of one series on the detail screen, driven by EventBus events. A
 * HanjuDetailSourceEvent with items builds the grid: two columns for long series, four otherwise,
 * with the most recently played episode taken from the local history table. An UpdataDetailEvent
 * later moves that highlight. Episode clicks go through DetailSeriesClickListener, and playSeries
 * either opens the series directly or posts BusEventVideoJump, depending on
 * ConfigManager.isPlayOnPage. Registration happens in onCreate and unregistration in onDestroy, so
 * events arrive only in between.
 */
package com.brirenix.hanju.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.BusEventVideoJump;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.playback.SeriesNavigator;
import com.brirenix.hanju.ui.adapter.SeriesAdapter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DetailSeriesFragment extends android.support.v4.app.Fragment {
    private RecyclerView seriesRecycler;
    /**
     * Held weakly so the inflated view can be reused across onCreateView calls without this field
     * alone keeping it alive.
     */
    protected WeakReference<View> cachedView;
    private SeriesAdapter seriesAdapter;

    String hanjuId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On reuse, the cached view is first detached from its old parent, because a view that
        // still has a parent cannot be added to the new container.
        if (cachedView != null && cachedView.get() != null) {
            ViewGroup parent = (ViewGroup) cachedView.get().getParent();
            if (parent != null) {
                parent.removeView(cachedView.get());
            }
        } else {

            seriesRecycler = (RecyclerView) inflater.inflate(R.layout.detail_series_fragment, container, false);
            // hanjuId is read only on this fresh-inflation path. Every grid and history query uses
            // it.
            hanjuId = getArguments().getString("hanjuId");

            cachedView = new WeakReference<>(seriesRecycler);

        }
        return cachedView.get();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeated onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Creates a new layout manager and adapter on every call, so each non-empty source event
     * rebuilds the whole grid.
     */
    private void showSeries(List<PlayItemView> items) {
        int lastPlayedId = getLastPlayedItemId(hanjuId);
        if(isLongSeries(hanjuId)){
            seriesRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            seriesAdapter = new SeriesAdapter(getActivity(), items, lastPlayedId,hanjuId,true);

        }else{
            seriesRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            seriesAdapter = new SeriesAdapter(getActivity(), items, lastPlayedId,hanjuId,false);

        }
        seriesRecycler.setAdapter(seriesAdapter);
        seriesAdapter.setOnItemClickListener(new DetailSeriesClickListener(this));
    }


    /**
     * 根据配置直接跳转播放，或发送跳转事件
     */
    public void playSeries(String sid, int itemId) {
        if (ConfigManager.isPlayOnPage()) {
            SeriesNavigator.openSeries(getActivity(), sid, itemId);
        } else {
            EventBus.getDefault().post(new BusEventVideoJump(sid, itemId));
        }
    }

    /**
     * Null or empty item lists are ignored, which leaves the grid and seriesAdapter as they were.
     */
    public void onEventMainThread(HanjuDetailSourceEvent event) {
        if (event.items != null && event.items.size() > 0) {
            showSeries(event.items);
        }
    }

    public void onEventMainThread(UpdataDetailEvent event) {
        // The highlight moves only outside play-on-page mode, and only once a non-empty
        // HanjuDetailSourceEvent has built the grid (seriesAdapter).
        if(!ConfigManager.isPlayOnPage() && seriesAdapter != null){
            List<PlayHistoryView> histories = DataSupport.where("sid = ?", hanjuId)
                    .order("lastPlayEndTime desc").find(PlayHistoryView.class);
            int lastPlayedId;
            if (histories.size() == 0) {
                lastPlayedId = 1;
            } else {
                lastPlayedId = histories.get(0).getSeriesItemId();
            }
            seriesAdapter.setLastPlayedId(lastPlayedId);
        }
    }
    /**
     * Rows are ordered newest lastPlayEndTime first. With no history the result is 1; otherwise it
     * is the latest row's seriesItemId.
     */
    public int getLastPlayedItemId(String seriesId) {
        int lastPlayedId;
        List<PlayHistoryView> histories = DataSupport.where("sid = ?", seriesId)
                .order("lastPlayEndTime desc").find(PlayHistoryView.class);
        if (histories.size() == 0) {
            lastPlayedId = 1;
        } else {
            lastPlayedId = histories.get(0).getSeriesItemId();
        }
        return lastPlayedId;
    }
    /**
     * Decides from the first PlayItemView row returned for the sid, with no ordering. A serialNo
     * of 10001 gives true and 10000 gives false, and no rows also gives false.
     */
    public boolean isLongSeries(String seriesId) {
        List<PlayItemView> playItems = DataSupport.where("sid = ?", seriesId).find(PlayItemView.class);
        boolean isLong;
        if (playItems != null && playItems.size() != 0) {
            if (playItems.get(0).getSerialNo() > 10000) {
                isLong = true;
            } else {
                isLong = false;
            }
        } else {
            isLong = false;
        }
        return isLong;
    }
    /**
     * Returns the first SeriesView row for the sid, or null when there is none.
     */
    public SeriesView findSeries(String seriesId) {
        SeriesView seriesView = null;
        List<SeriesView> seriesViews = DataSupport.where("sid = ?", seriesId).find(SeriesView.class);
        if (seriesViews != null && seriesViews.size() > 0) {
            seriesView = seriesViews.get(0);
        }
        return seriesView;
    }
}
