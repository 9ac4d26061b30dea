/*
 * Toggles the shown series in the pursuit list on a click. It checks the stored state and adds or
 * deletes the entry through PlayHistoryDataHelper. It then swaps the icon, posts an
 * UpdataDetailEvent and shows a toast.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.db.helper.PlayHistoryDataHelper;

import de.greenrobot.event.EventBus;

class PursuitClickListener implements View.OnClickListener {
    final HanjuDetailActivity activity;

    PursuitClickListener(HanjuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A click before the series has loaded does nothing.
        if (activity.series != null) {
            boolean isInPursuit = PlayHistoryDataHelper.isInPursuit(activity.series.getSid());
            if (!isInPursuit) {
                // The new entry records the sid, name, thumb, count and the last series number
                // from the detail manager.
                PlayHistoryDataHelper.manuallyAddToPursuit(activity.series.getSid(),
                        activity.series.getName(), activity.series.getThumb(),
                        activity.series.getCount(), activity.detailManager.getLastSeriesNo(activity.seriesId), 0);

                activity.pursueIconView.setImageResource(R.mipmap.pursued_icon);
                // Both branches post the same data-less event, so it does not say which way the
                // state changed.
                EventBus.getDefault().post(new UpdataDetailEvent());

                Toast.makeText(activity, "已加入追剧列表", Toast.LENGTH_SHORT).show();
            } else {
                PlayHistoryDataHelper.deletePursuit(activity.series.getSid());

                activity.pursueIconView.setImageResource(R.mipmap.pursue_icon);
                EventBus.getDefault().post(new UpdataDetailEvent());

                Toast.makeText(activity, "已取消追剧", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
