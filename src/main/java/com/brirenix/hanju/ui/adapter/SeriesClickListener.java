/*
 * Handles taps on a series row. In normal mode it opens VideoCacheItemActivity for the series; in
 * edit mode it toggles the series id in the adapter's selectedSids and swaps the tick icon.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.brirenix.hanju.R;
import com.brirenix.hanju.ui.activity.VideoCacheItemActivity;

class SeriesClickListener implements View.OnClickListener {
    final CachedSeriesAdapter.SeriesViewHolder holder;
    final CachedSeriesAdapter adapter;

    SeriesClickListener(CachedSeriesAdapter.SeriesViewHolder holder, CachedSeriesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        // A row with no episodes has no series id to act on, so the tap is ignored.
        if (holder.episodes == null || holder.episodes.size() <= 0) {
            return;
        }

        // The series id and name are both taken from the row's first episode.
        String sid = holder.episodes.get(0).getSid();

        if (adapter.editMode == 0) {
            Intent intent = new Intent(adapter.context, VideoCacheItemActivity.class);
            // Appending "" turns a null name into the text "null" instead of passing null.
            intent.putExtra("seriesName", holder.episodes.get(0).getSeriesName() + "");
            intent.putExtra("seriesId", sid);
            adapter.context.startActivity(intent);
            return;
        }

        if (adapter.selectedSids.contains(sid + "")) {
            adapter.selectedSids.remove(sid + "");
            holder.selectIv.setImageResource(R.mipmap.video_cache_unselect);
        } else {
            adapter.selectedSids.add(sid + "");
            holder.selectIv.setImageResource(R.mipmap.video_cache_select);
        }
    }
}
