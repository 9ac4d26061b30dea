/*
 * Handles taps on a cached episode's action button, choosing by the item's current state. A
 * downloaded episode (2) opens VideoTestActivity with its series id and serial number, a failed or
 * paused one (3 or 4) is queued again, and anything else is paused. Queuing and pausing write the
 * new state to the DownloadCacheView row, set it on the in-memory item and redraw the row
 * directly, using the same text, colour and icon that bindData uses for that state.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.brirenix.hanju.R;
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.activity.VideoTestActivity;
import com.brirenix.hanju.ui.services.VideoDownloadService;

import org.litepal.crud.DataSupport;

class EpisodeOperateListener implements View.OnClickListener {
    final CacheEpisodeAdapter.EpisodeViewHolder holder;
    final CacheEpisodeAdapter adapter;

    EpisodeOperateListener(CacheEpisodeAdapter.EpisodeViewHolder holder, CacheEpisodeAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.episode.getState() == 2) {

            Intent intent = new Intent(adapter.context, VideoTestActivity.class);
            intent.putExtra("sid", holder.episode.getSid());
            intent.putExtra("seriesNo", holder.episode.getSerialNo());
            adapter.context.startActivity(intent);

        } else if (holder.episode.getState() == 3
                || holder.episode.getState() == 4) {
            // failed or paused: queue the download again
            ContentValues values = new ContentValues();
            // State 1 is the value bindData shows as waiting or downloading.
            values.put("state", 1);

            // Both the database row and the in-memory item are changed, so a later bindData or a
            // reload of the list shows the same state.
            DataSupport.updateAll(DownloadCacheView.class, values, "pid=?", holder.episode.getPid());

            holder.episode.setState(1);

            if (holder.episode.getTotalLength() > 0 && holder.episode.getCacheLength() > 0) {
                holder.progressTv.setText("等待缓存：" + StringUtils.formatSize(holder.episode.getCacheLength())
                        + "/" + StringUtils.formatSize(holder.episode.getTotalLength()));
            } else {
                holder.progressTv.setText("等待缓存");
            }

            holder.progressTv.setVisibility(View.VISIBLE);
            holder.progressTv.setTextColor(0xFF787878);
            holder.progressView.setProgress(holder.episode.getCacheLength(), holder.episode.getTotalLength());
            holder.operateIv.setImageResource(R.mipmap.video_cache_downloading);

            // The cache service is started only after the row has been marked queued.
            CacheManager.startCacheService(adapter.context);

        } else {
            // waiting or downloading: pause it
            ContentValues values = new ContentValues();
            // State 4 is the value bindData shows as paused.
            values.put("state", 4);

            // The row is matched by pid, like the queue branch above.
            DataSupport.updateAll(DownloadCacheView.class, values, "pid=?", holder.episode.getPid());

            holder.episode.setState(4);

            if (holder.episode.getTotalLength() > 0 && holder.episode.getCacheLength() > 0) {
                holder.progressTv.setText("暂停缓存："
                        + StringUtils.formatSize(holder.episode.getCacheLength()) + "/"
                        + StringUtils.formatSize(holder.episode.getTotalLength()));
            } else {
                holder.progressTv.setText("暂停缓存");
            }

            holder.progressTv.setVisibility(View.VISIBLE);
            holder.progressTv.setTextColor(0xFF787878);
            holder.progressView.setProgress(holder.episode.getCacheLength(), holder.episode.getTotalLength());
            holder.operateIv.setImageResource(R.mipmap.video_cache_pause);

            // Only the episode the service is downloading right now needs stopping; a waiting one
            // is just marked paused.
            boolean isDown = StringUtils.isEqual(holder.episode.getPid(), VideoDownloadService.getDownloadingPid());
            if (isDown) {
                CacheManager.stopDownload(adapter.context, holder.episode.getSid(), holder.episode.getPid());
            }
        }
    }
}
