/*
 * Click handler for the detail screen's follow button, whose behavior depends on
 * ConfigManager.isPlayOnPage. In play-on-page mode it saves a pursued play-history row for the
 * current series, posts UpdataDetailEvent so registered screens refresh, marks the screen as
 * pursued and shows a confirmation dialog. Otherwise it resumes playback: the most recent history
 * row picks the episode, or the series' first serial number when there is no history.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.net.ConfigManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

class FollowClickListener implements View.OnClickListener {
    final HanjuDetailActivity activity;

    FollowClickListener(HanjuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ConfigManager.isPlayOnPage()) {
            // With no series loaded yet, the click does nothing in this mode.
            if (activity.series != null) {
                PlayHistoryView history = new PlayHistoryView();
                history.setCount(activity.series.getCount());
                history.setSid(activity.series.getSid());
                history.setName(activity.series.getName());
                history.setThumb(activity.series.getThumb());
                history.setSeriesItemId(0);
                history.setLastPlayEndTime(System.currentTimeMillis());
                history.setPursuit(1);
                history.saveBySid();

                EventBus.getDefault().post(new UpdataDetailEvent());

                activity.setPursueState(true);
                new SweetAlertDialog(activity).setTitleText("追剧成功")
                        .setContentText("追剧成功，该剧的最新动态，我们会第一时间提醒你关注")
                        .setConfirmText("朕知道了").show();
            }
        } else {
            // Rows are ordered newest lastPlayEndTime first, so index 0 is the last episode
            // watched. For example, of rows ending at 100 and 200, the one ending at 200 picks the
            // episode.
            List<PlayHistoryView> histories = DataSupport.where("sid = ?", activity.seriesId).order("lastPlayEndTime desc").find(PlayHistoryView.class);
            int playId;
            if (histories.size() == 0) {
                playId = activity.detailManager.getFirstSerialNo(activity.seriesId);
            } else {
                playId = histories.get(0).getSeriesItemId();
            }
            activity.jumpToPlay(activity.seriesId, playId);
        }
    }
}
