package com.brirenix.hanju.model.db.helper;

import android.content.ContentValues;

import com.brirenix.hanju.model.db.PlayHistoryView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 播放历史记录数据库辅助类
 */
public class PlayHistoryDataHelper {

    /**
     * The sid counts as tracked when any of its rows has the pursuit flag 1, and no rows means not
     * tracked.
     */
    public static boolean isInPursuit(String sid) {
        List<PlayHistoryView> list = DataSupport.where("sid = ? and pursuit = ?", String.valueOf(sid), "1")
                .find(PlayHistoryView.class);
        return list != null && list.size() > 0;
    }

    /**
     * 添加追番
     */
    public static void manuallyAddToPursuit(String sid, String name,
            String thumb, int count, int seriesItemId, int lastPlayTime) {
        // The rows already played are flagged too, so playing any episode keeps the pursuit.
        ContentValues values = new ContentValues();
        values.put("pursuit", 1);
        DataSupport.updateAll(PlayHistoryView.class, values, "sid = ?", sid);
        // A new object is saved, so this inserts a row. The pursuit flag of 1 set below is what
        // isInPursuit checks.
        PlayHistoryView playHistoryView = new PlayHistoryView();
        playHistoryView.setSid(sid);
        playHistoryView.setName(name);
        playHistoryView.setThumb(thumb);
        playHistoryView.setCount(count);
        playHistoryView.setSeriesItemId(seriesItemId);
        playHistoryView.setLastPlayTime(lastPlayTime);
        playHistoryView.setLastPlayEndTime(System.currentTimeMillis());
        playHistoryView.setLastClickTime(System.currentTimeMillis());
        playHistoryView.setPursuit(1);
        playHistoryView.save();
    }

    /**
     * 删除追番
     */
    public static void deletePursuit(String sid) {
        // Removes every row for the sid, so its play history goes along with the pursuit.
        DataSupport.deleteAll(PlayHistoryView.class, "sid = ?", sid);
    }
}
