/*
 * Shows a series' episodes as numbered rows with a cache-state icon, and lets the user queue one
 * episode or all of them for caching. Entries live in cacheMap keyed by pid, first filled from the
 * list given to the constructor. CacheItemClickListener and CacheAllThread create entries on
 * worker threads and reach the views through the main-looper handler. New entries use the level
 * from setLevel, LEVEL_HIGH by default.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.baoyun.common.stat.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheSeriesAdapter extends RecyclerView.Adapter<CacheSeriesAdapter.CacheViewHolder> {
    Context context;
    List<PlayItemView> playItems;
    /**
     * Bound to the main looper so runnables posted by the cache threads run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Level passed to CacheManager.createCache for every new entry, from a single tap and from
     * cacheAll alike.
     */
    int level = PlayItemView.LEVEL_HIGH;
    /**
     * Maps pid to cache entry. An episode with no key shows no icon and can be queued by a tap.
     */
    Map<String, DownloadCacheView> cacheMap = new HashMap<>();
    public interface CacheListener {
        void onCacheAdded(int serialNo, int x, int y, int width, int height);
        void onCacheChanged();
    }
    /**
     * Optional; while null, the add and change callbacks are skipped.
     */
    CacheListener listener;

    public CacheSeriesAdapter(Context context, List<PlayItemView> playItems,
                              List<DownloadCacheView> cachedViews) {
        this.context = context;
        this.playItems = playItems;
        this.cachedViews = cachedViews;
        rebuildCacheMap();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    private List<DownloadCacheView> cachedViews;
    /**
     * Called only from the constructor. A later entry in cachedViews replaces an earlier one with
     * the same pid.
     */
    private void rebuildCacheMap() {
        cacheMap.clear();
        if (cachedViews != null) {
            for (int i = 0; i < cachedViews.size(); i++) {
                DownloadCacheView view = cachedViews.get(i);
                cacheMap.put(view.getPid(), view);
            }
        }
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public CacheViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout attributes on the root of item_video_cache_more are
        // not applied as layout params.
        View childView = View.inflate(context, R.layout.item_video_cache_more, null);
        return new CacheViewHolder(childView);
    }

    /**
     * 绑定item
     */
    public void bindItem(CacheViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * 展示的item数目
     */
    @Override
    public int getItemCount() {
        return playItems == null ? 0 : playItems.size();
    }

    public String getFirstSerialName() {
        if (playItems != null && playItems.size() > 0) {
            PlayItemView item = playItems.get(0);
            if (item != null) {
                return item.getSerialName();
            }
        }
        // Returned when the list is null or empty, or when its first item is null.
        return "";
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Counts only entries in cacheMap whose state is not 2, so episodes with no entry are not
     * counted. Example: ten episodes with entries in states 2, 1 and 4 give 2.
     */
    public int getUncachedCount() {
        int count = 0;
        if (cacheMap != null && cacheMap.size() != 0) {
            for (Map.Entry<String, DownloadCacheView> item : cacheMap.entrySet()) {
                if (item.getValue() != null
                        && item.getValue().getState() != 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Starts a new CacheAllThread on each call. The thread reads playItems and cacheMap as they
     * are when it runs.
     */
    public void cacheAll() {
        new CacheAllThread(this).start();
    }

    void reportCacheSeries(String serialName) {
        // Logs the cache_series event through EventTracker with the adapter's context.
        EventTracker.onEvent(context, "cache_series");
    }

    class CacheViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView countText;
        ImageView stateIcon;
        PlayItemView item;
        public CacheViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.count_btn);
            stateIcon = (ImageView) itemView.findViewById(R.id.state_iv);
            container = (RelativeLayout) itemView.findViewById(R.id.item_view);
            // The number text is disabled, and clicks are taken on the container instead.
            countText.setEnabled(false);
            // One listener per holder; it reads the holder's current item at each tap.
            container.setOnClickListener(new CacheItemClickListener(this, CacheSeriesAdapter.this));
        }

        public void bind(int position) {
            // The bound item is kept on the holder so the click listener acts on the episode shown
            // last; its worker thread keeps the one that was tapped.
            item = playItems.get(position);
            // Rows are labelled with the episode's serial number, not its list position.
            countText.setText("" + item.getSerialNo());
            DownloadCacheView cacheItem = cacheMap.get(item.getPid());
            // No entry hides the icon. State 2 shows download_cached, and any other state shows
            // video_cache_download.
            if (cacheItem == null) {
                stateIcon.setVisibility(View.GONE);
            } else {
                if (cacheItem.getState() == 2) {
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.mipmap.download_cached);
                } else {
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.mipmap.video_cache_download);
                }
            }
        }
    }
}
