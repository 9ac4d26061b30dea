/*
 * Handles an episode tap in the detail view. If the stored series for the fragment's hanjuId has
 * result code 10301, its message is shown as a toast instead of playing; otherwise the tapped
 * index is played.
 */
package com.brirenix.hanju.ui.fragments;

import android.widget.Toast;

import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.adapter.SeriesAdapter;

class DetailSeriesClickListener implements SeriesAdapter.OnPlayListener {
    final DetailSeriesFragment fragment;

    DetailSeriesClickListener(DetailSeriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlay(PlayItemView playItem, int index) {
        // findSeries returns null when no series is stored for hanjuId; the episode then plays.
        SeriesView series = fragment.findSeries(fragment.hanjuId);
        if (null != series && series.getResCode() == 10301) {
            Toast.makeText(fragment.getActivity(), series.getShowMessage(), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(fragment.hanjuId) && fragment.getActivity() != null) {
            fragment.playSeries(fragment.hanjuId, index);
        }

    }
}
