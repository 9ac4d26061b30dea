/*
 * Opens VideoCacheMoreActivity for the current series, passing the detail activity's seriesId
 * under the extra key "seriesId". The target screen must read it by that name.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Intent;
import android.view.View;

class SeriesCacheClickListener implements View.OnClickListener {
    final HanjuDetailActivity activity;

    SeriesCacheClickListener(HanjuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, VideoCacheMoreActivity.class);
        intent.putExtra("seriesId", activity.seriesId);
        activity.startActivity(intent);
    }
}
