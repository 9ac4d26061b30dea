/*
 * Lists the cached episodes of one series in a RecyclerView, showing each row's download state and
 * letting the user tick rows and delete them. EpisodeViewHolder.bindData draws a row from its
 * DownloadCacheView item. onDownloadEvent updates items from download events and then redraws
 * every holder it has ever created, instead of notifying the adapter. editMode and selectedPids
 * are shared with the click listeners, which read and change them directly, while toggleEditMode,
 * selectAll and deleteSelected act on the selection. Deleting changes the list that was passed in,
 * the database rows and the cache, and posts a stop for a matching active download to the main
 * thread.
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
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.services.VideoDownloadService;
import com.brirenix.hanju.ui.widgets.ProgressView;
import com.baoyun.common.stat.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CacheEpisodeAdapter extends RecyclerView.Adapter<CacheEpisodeAdapter.EpisodeViewHolder> {
    Context context;

    // 0: normal mode, 1: delete (select) mode
    int editMode = 0;

    /**
     * Every holder made by onCreateViewHolder is added here and none is removed, so state changes
     * can be pushed straight to each live row by calling bindData or the select updaters.
     */
    private List<EpisodeViewHolder> viewHolders = new ArrayList<CacheEpisodeAdapter.EpisodeViewHolder>();

    /**
     * Pids of the rows ticked in edit mode, stored as strings; lookups compare against "" + pid.
     * It is cleared on leaving edit mode and after deleteSelected.
     */
    List<String> selectedPids = new ArrayList<String>();

    /**
     * Holds the caller's list by reference, so deleteSelected removing items changes that same
     * list.
     */
    private List<DownloadCacheView> episodes;

    /**
     * Bound to the main looper so StopEpisodeRunnable runs later on the main thread rather than
     * inside the delete loop.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CacheEpisodeAdapter(Context context, List<DownloadCacheView> videos) {
        this.context = context;
        this.episodes = videos;
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.list_item_video_download, null);
        EpisodeViewHolder holder = new EpisodeViewHolder(view);

        // Recorded so onDownloadEvent, toggleEditMode and selectAll can reach this row without a
        // notify call.
        viewHolders.add(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        // The holder keeps its item, so its click listeners read the episode it shows at click
        // time, even after rebinding.
        holder.episode = episodes.get(position);

        holder.bindData();
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or from setData, counts as empty.
        return episodes == null ? 0 : episodes.size();
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        ImageView selectIv;

        TextView nameTv;

        TextView progressTv;

        ProgressView progressView;

        ImageView operateIv;

        RelativeLayout operateLayout;

        DownloadCacheView episode;

        public EpisodeViewHolder(View view) {
            super(view);

            selectIv = (ImageView) view.findViewById(R.id.select_iv);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            progressTv = (TextView) view.findViewById(R.id.progress_tv);
            progressView = (ProgressView) view.findViewById(R.id.progress);
            operateIv = (ImageView) view.findViewById(R.id.video_cache_operate);
            operateLayout = (RelativeLayout) view.findViewById(R.id.video_cache_operate_rl);

            // The listeners are made once per holder and read holder.episode when clicked, so they
            // stay correct after the holder is rebound.
            view.setOnClickListener(new EpisodeSelectListener(this, CacheEpisodeAdapter.this));
            operateLayout.setOnClickListener(new EpisodeOperateListener(this, CacheEpisodeAdapter.this) );
        }

        /**
         * Called when edit mode flips: shows or hides the tick and sets its image from
         * selectedPids.
         */
        public void updateSelectVisibility() {
            selectIv.setVisibility(editMode == 0 ? View.GONE : View.VISIBLE);
            selectIv.setImageResource(selectedPids.contains("" + episode.getPid()) ? R.mipmap.video_cache_select
                    : R.mipmap.video_cache_unselect);
        }

        /**
         * Called by selectAll, where visibility is already right and only the image needs
         * refreshing.
         */
        public void updateSelectState() {
            selectIv.setImageResource(selectedPids.contains("" + episode.getPid()) ? R.mipmap.video_cache_select
                    : R.mipmap.video_cache_unselect);
        }

        /**
         * Sets every field from the item, so it can be called again at any time to redraw the row,
         * as onDownloadEvent does.
         */
        void bindData() {

            selectIv.setVisibility(editMode == 0 ? View.GONE : View.VISIBLE);
            selectIv.setImageResource(selectedPids.contains("" + episode.getPid()) ? R.mipmap.video_cache_select
                    : R.mipmap.video_cache_unselect);

            // 名称
            nameTv.setText(" 第" + episode.getSerialNo() + "集");

            String totalSize = StringUtils.formatSize(episode.getTotalLength());
            // Shown again for a retried row; states 2 and 3 hide it below.
            progressView.setVisibility(View.VISIBLE);

            // 状态 (2: downloaded, 3: failed, 4: paused)
            if (episode.getState() == 2) {
                // Downloaded: shows only the size, hides the bar and shows the play icon.
                progressTv.setText("大小：" + totalSize);
                progressTv.setTextColor(0xFF787878);
                progressView.setVisibility(View.GONE);
                operateIv.setImageResource(R.mipmap.video_cache_play);
            } else if (episode.getState() == 3) {
                // Failed: hides the bar and shows the failure icon.
                progressTv.setText("缓存失败");
                progressTv.setTextColor(0xFF787878);
                progressView.setVisibility(View.GONE);
                operateIv.setImageResource(R.mipmap.video_cache_fail);
            } else if (episode.getState() == 4) {
                // Cached/total text appears only when both lengths are positive; for example,
                // cached 0 of total 5,000,000 shows just the bare paused label.
                if (episode.getTotalLength() > 0 && episode.getCacheLength() > 0) {
                    progressTv.setText("暂停缓存：" + StringUtils.formatSize(episode.getCacheLength()) + "/"
                            + StringUtils.formatSize(episode.getTotalLength()));
                } else {
                    progressTv.setText("暂停缓存");
                }
                progressTv.setVisibility(View.VISIBLE);
                progressTv.setTextColor(0xFF787878);
                progressView.setProgress(episode.getCacheLength(), episode.getTotalLength());
                operateIv.setImageResource(R.mipmap.video_cache_pause);
            } else {
                // Any other state, such as 1 after an event or a retry, counts as waiting or
                // downloading. Only the pid the service reports as current counts as downloading
                // and gets the theme colour.
                boolean isDown = StringUtils.isEqual(episode.getPid(), VideoDownloadService.getDownloadingPid());
                if (isDown) {
                    if (episode.getTotalLength() > 0 && episode.getCacheLength() > 0) {
                        progressTv.setText("正在缓存：" + StringUtils.formatSize(episode.getCacheLength()) + "/"
                                + StringUtils.formatSize(episode.getTotalLength()));
                    } else {
                        progressTv.setText("正在缓存");
                    }
                    progressTv.setVisibility(View.VISIBLE);
                    progressTv.setTextColor(progressTv.getResources().getColor(R.color.selected_theme_color));
                    progressView.setProgress(episode.getCacheLength(), episode.getTotalLength());
                    operateIv.setImageResource(R.mipmap.video_cache_download);
                } else {
                    if (episode.getTotalLength() > 0 && episode.getCacheLength() > 0) {
                        progressTv.setText("等待缓存：" + StringUtils.formatSize(episode.getCacheLength()) + "/"
                                + StringUtils.formatSize(episode.getTotalLength()));
                    } else {
                        progressTv.setText("等待缓存");
                    }
                    progressTv.setVisibility(View.VISIBLE);
                    progressTv.setTextColor(0xFF787878);
                    progressView.setProgress(episode.getCacheLength(), episode.getTotalLength());
                    operateIv.setImageResource(R.mipmap.video_cache_downloading);
                }
            }

        }

    }

    /**
     * Maps an event onto the item with the same pid. Event state 1 becomes failed (3) and is
     * reported, 2 becomes downloaded (2) and 5 becomes paused (4). Any other value marks the item
     * queued (1) and copies in the current and total lengths.
     */
    public void onDownloadEvent(VideoDownEvent event) {
        if (event == null || episodes == null) {
            return;
        }

        int itemCount = episodes.size();
        for (int i = 0; i < itemCount; i++) {
            DownloadCacheView item = episodes.get(i);
            if (!StringUtils.isEqual(event.getPid(), item.getPid())) {
                continue;
            }
            if (event.getState() == 1) {
                reportFailure(item.getSeriesName());
                item.setState(3);
            } else if (event.getState() == 2) {
                item.setState(2);
            } else if (event.getState() == 5) {
                item.setState(4);
            } else {
                item.setState(1);
                item.setCacheLength(event.getCurrentLength());
                item.setTotalLength(event.getTotalLength());
            }
        }

        // Every known holder is rebound, not just the changed row, because holders are not tracked
        // by position.
        itemCount = viewHolders.size();
        for (int i = 0; i < itemCount; i++) {
            viewHolders.get(i).bindData();
        }
    }

    public int getMode() {
        return editMode;
    }

    /**
     * Leaving edit mode drops the selection, so entering it again starts with nothing ticked.
     */
    public void toggleEditMode() {
        if (editMode == 0) {
            editMode = 1;
        } else {
            editMode = 0;
            selectedPids.clear();
        }

        int itemCount = viewHolders.size();
        for (int i = 0; i < itemCount; i++) {
            viewHolders.get(i).updateSelectVisibility();
        }
    }

    public void selectAll() {
        if (episodes != null) {
            // Starts from an empty selection and then adds the pid of every item.
            selectedPids.clear();

            int count = episodes.size();
            for (int i = 0; i < count; i++) {
                selectedPids.add(episodes.get(i).getPid());
            }

            count = viewHolders.size();
            for (int i = 0; i < count; i++) {
                viewHolders.get(i).updateSelectState();
            }
        }
    }

    /**
     * Returns false and changes nothing when there is no list or nothing is selected. Otherwise it
     * removes the selected items, deletes their rows and cache, stops the active download if it
     * was selected, clears the selection and redraws.
     */
    public boolean deleteSelected() {
        if (episodes == null || selectedPids.size() <= 0) {
            return false;
        }

        for (int i = 0; i < episodes.size(); i++) {
            if (selectedPids.contains(episodes.get(i).getPid() + "")) {
                episodes.remove(i);
                // Steps back after a removal so the item shifted into slot i is checked too; with
                // [a, b] both selected, a goes at i=0, i becomes -1, and i++ returns to 0 for b.
                i--;
            }
        }

        int pidCount = selectedPids.size();
        for (int i = 0; i < pidCount; i++) {
            String pid = selectedPids.get(i);
            // One database delete runs for each selected pid, whether or not it was in the current
            // list.
            DataSupport.deleteAll(DownloadCacheView.class, "pid=?", pid);

            if (StringUtils.isEqual(pid, VideoDownloadService.getDownloadingPid())) {
                // The stop is posted to the main handler rather than run here.
                mainHandler.post(new StopEpisodeRunnable(this, pid));
            }
        }

        CacheManager.deleteCache(selectedPids);
        selectedPids.clear();

        // A full refresh, since several positions may have gone at once.
        notifyDataSetChanged();

        return true;
    }

    public void setData(List<DownloadCacheView> episodes) {
        // Swaps in the new list by reference and redraws all rows; the selection is left as it is.
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    private void reportFailure(String seriesName) {
        EventTracker.onEvent(context, "cache_series_failed");
    }
}
