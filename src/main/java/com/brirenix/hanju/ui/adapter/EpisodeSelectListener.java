/*
 * Toggles a row's pid in the adapter's shared selection while the adapter is in edit mode, and
 * swaps the tick icon to match; outside edit mode a row tap does nothing.
 */
package com.brirenix.hanju.ui.adapter;

import android.view.View;

import com.brirenix.hanju.R;

class EpisodeSelectListener implements View.OnClickListener {
    final CacheEpisodeAdapter.EpisodeViewHolder holder;
    final CacheEpisodeAdapter adapter;

    EpisodeSelectListener(CacheEpisodeAdapter.EpisodeViewHolder holder, CacheEpisodeAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String pid = holder.episode.getPid();
        if (adapter.editMode != 0) {
            // Keys are stored as pid + "", the same form the adapter checks.
            if (adapter.selectedPids.contains(pid + "")) {
                adapter.selectedPids.remove(pid + "");
                holder.selectIv.setImageResource(R.mipmap.video_cache_unselect);
            } else {
                adapter.selectedPids.add(pid + "");
                holder.selectIv.setImageResource(R.mipmap.video_cache_select);
            }
        }
    }
}
