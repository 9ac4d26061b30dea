/*
 * Shows downloaded videos grouped by series, with an edit mode for selecting and deleting them.
 * loadCache starts CacheLoadTask, and CacheAdapterUpdater later groups the loaded list with
 * groupBySeries, installs a CachedSeriesAdapter, registers with CacheManager and calls
 * updateEmptyView. Until then adapter is null, so the event handlers and updateEditMode skip their
 * work. Download progress goes straight to the adapter, while cache add and delete events each
 * start a CacheAddTask or CacheDeleteTask.
 */
package com.brirenix.hanju.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.VideoCacheItemAddEvent;
import com.brirenix.hanju.event.VideoCacheItemDeleteEvent;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.tv_library.view.ConfirmDialog;
import com.brirenix.hanju.ui.adapter.CachedSeriesAdapter;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCacheFragment extends Fragment implements View.OnClickListener {

    RecyclerView recyclerView;
    private RelativeLayout backLayout;
    private TextView editButton;
    private RelativeLayout menuLayout;
    private TextView selectAllButton;
    private TextView deleteButton;
    private ImageView emptyIcon;

    CachedSeriesAdapter adapter;
    Activity activity;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_video_cache, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        loadCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy; the onEventMainThread handlers run on the main
        // thread and may touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.back_rl);
        editButton = (TextView) rootView.findViewById(R.id.edit_tv);

        menuLayout = (RelativeLayout) rootView.findViewById(R.id.menu_rl);
        selectAllButton = (TextView) rootView.findViewById(R.id.select_all_tv);
        deleteButton = (TextView) rootView.findViewById(R.id.delete_tv);

        emptyIcon = (ImageView) rootView.findViewById(R.id.no_series_iv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        backLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rl:
                activity.finish();
                break;
            case R.id.edit_tv:
                updateEditMode();
                break;
            case R.id.select_all_tv:
                adapter.selectAll();
                break;
            case R.id.delete_tv:
                // Nothing is deleted here; the dialog hands control to DeleteCacheConfirmListener.
                ConfirmDialog.create(activity, "删除缓存",
                        "删除后，恢复数据需要重新缓存，是否删除？",
                        "以后再说", "果断删了", null, new DeleteCacheConfirmListener(this), false).show();

                break;
            default:
                break;
        }
    }

    final void updateEditMode() {
        // Edit mode 0 means not editing: the menu is hidden and the button reads 编辑; any other
        // value shows the menu and the button reads 取消.
        if (adapter != null) {
            adapter.toggleEditMode();
            menuLayout.setVisibility(adapter.getEditMode() == 0 ? View.GONE : View.VISIBLE);
            editButton.setText(adapter.getEditMode() == 0 ? "编辑" : "取消");
        }
    }

    public void onEventMainThread(VideoDownEvent event) {
        if (adapter != null) {
            adapter.onDownloadEvent(event);
        }
    }

    public void onEventMainThread(VideoCacheItemDeleteEvent event) {
        // Ignored until a load has built the adapter.
        if (adapter != null) {
            new CacheDeleteTask(this).start();
        }
    }

    public void onEventMainThread(VideoCacheItemAddEvent event) {
        if (adapter != null) {
            new CacheAddTask(this).start();
        }
    }

    private void loadCache() {
        new CacheLoadTask(this).start();
    }

    /**
     * Groups caches by sid, keeping the order in which each series first appears; the map only
     * locates the list to append to. Example: sids A, B, A give [[A1, A3], [B2]]. A null input
     * yields an empty list.
     */
    List<List<DownloadCacheView>> groupBySeries(List<DownloadCacheView> caches) {
        List<List<DownloadCacheView>> groupedSeries = new ArrayList<List<DownloadCacheView>>();
        Map<String, List<DownloadCacheView>> map = new HashMap<String, List<DownloadCacheView>>();
        if (caches != null) {
            for (int i = 0; i < caches.size(); i++) {
                DownloadCacheView cacheView = caches.get(i);
                if (map.containsKey(cacheView.getSid())) {
                    map.get(cacheView.getSid()).add(cacheView);
                } else {
                    List<DownloadCacheView> list = new ArrayList<DownloadCacheView>();
                    list.add(cacheView);
                    groupedSeries.add(list);
                    map.put(cacheView.getSid(), list);
                }
            }
        }
        return groupedSeries;
    }

    final void updateEmptyView() {
        // The icon shows when nothing is loaded yet or the adapter holds no items.
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyIcon.setVisibility(View.GONE);
        } else {
            emptyIcon.setVisibility(View.VISIBLE);
            // Glide.with(this) requires an attached fragment, so the image loads only while
            // getActivity is non-null; the icon is made visible either way.
            if (getActivity() != null) {
                Glide.with(this).load(R.mipmap.no_series).into(emptyIcon);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, including before the first load finishes, so the empty icon shows
        // until CacheAdapterUpdater calls this again.
        updateEmptyView();
        super.onResume();
    }
}
