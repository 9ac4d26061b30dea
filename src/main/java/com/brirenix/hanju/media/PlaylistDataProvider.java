/*
 * Supplies the player with episode data for one series: loadSeries reads the series' play items
 * from the local database into items and indexes them by serial number, and the query methods then
 * answer by list position (which) and source position (count). Source metadata is fetched through
 * VideoSourceManager, and SourceLoadCallback writes the result back into items and notifies
 * callback. getLevelFlags both reports the available quality levels and sets the level that
 * getCurrentLevel returns. updateProgress stores play history and the pursuit flag and posts a
 * detail-update event.
 */
package com.brirenix.hanju.media;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.SparseArray;

import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.db.bean.PlayItemSource;
import com.brirenix.hanju.model.db.bean.PlayItemSourceLevel;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.media.record.PlayRecordStore;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class PlaylistDataProvider implements PlayRecordStore {

    /**
     * Package-visible so SourceLoadCallback can report load results; SourceLoadCallback checks it
     * for null before each use.
     */
    Callback callback;
    /**
     * Level chosen by the latest getLevelFlags call; 0 until then.
     */
    private int currentLevel;
    /**
     * Maps a serial number to its position in items; rebuilt by each loadSeries call with a
     * non-empty sid.
     */
    private SparseArray<Integer> serialNoIndex = new SparseArray<>();
    /**
     * Null until loadSeries runs; SourceLoadCallback replaces entries in place.
     */
    List<PlayItemView> items;
    /**
     * Play time at or above this makes updateProgress mark the series as pursued.
     */
    private final int pursuitThreshold = 300;
    /**
     * Held in a field because VideoSourceManager keeps its callback only through a WeakReference;
     * without this strong reference the callback could be collected before the response arrives.
     */
    private VideoSourceManager.SourceCallback sourceLoadCallback = new SourceLoadCallback(this);
    private VideoSourceManager.SourceCallback noOpCallback = new NoOpLoadCallback(this);

    @Override
    public void loadSeries(String sid) {
        // An empty sid leaves items and the index untouched.
        if(!StringUtils.isEmpty(sid)) {
            items = DataSupport.where("sid = ?",sid).find(PlayItemView.class);
            this.serialNoIndex.clear();
            // If the list is empty or its first row is null, the index stays empty; otherwise null
            // rows are skipped, and for a repeated serial number the later position wins.
            if(hasItem(0)) {
                for(int i = 0;i < items.size(); i++) {
                    PlayItemView itemView = items.get(i);
                    if(itemView != null) {
                        this.serialNoIndex.put(itemView.getSerialNo(),i);
                    }
                }
            }
        }
    }

    @Override
    public boolean hasItem(int which) {
        return items != null && items.size() > which && items.get(which) != null;
    }

    @Override
    public boolean hasSource(int which, int count) {
        return items != null && items.size () > which && items.get (which) != null
             && items.get (which) .getSource (count) != null;
    }

    @Override
    public boolean hasBaiduyunSource(int which) {
        // Scans the item's whole source list, unlike isBaiduyunSource, which checks only the
        // source at one count; a null or empty list gives false.
        if(hasItem(which)) {
            List<PlayItemSource> sources = items.get(which).getSourceList();
            if(sources != null && sources.size() > 0){
                for(PlayItemSource source : sources) {
                    if(StringUtils.isEqual("baiduyun",source.getSrc())) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public int count() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PlayRecord getRecord(int which, int count, int level) {
        if(!hasSource(which, count)) {
            return null;
        }
        PlayItemSource source = items.get(which).getSource(count);
        if(source == null) {
            return null;
        }
        // When getTargetLevel returns null, a record with no fields set is returned rather than
        // null.
        PlayItemSourceLevel sourceLevel = source.getTargetLevel(level);
        PlayRecord record = new PlayRecord();
        if(sourceLevel != null) {
            record.setExtra(sourceLevel.getExtra());
            record.setPlayUrl(sourceLevel.getPlayUrl());
            record.setLevel(sourceLevel.getLevel());
            record.setM3U8(sourceLevel.getIsM3U8());
        }
        return record;
    }

    @Override
    public String getPage(int which, int count) {
        if(hasSource(which, count)) {
            PlayItemSource source = items.get(which).getSource(count);
            if(source != null) {
                return source.getPage();
            }
        }
        return null;
    }

    @Override
    public String getPid(int which) {
        return hasItem(which)?items.get(which).getPid():null;
    }

    @Override
    public String getVid(int which, int count) {
        if(hasSource(which, count)) {
            PlayItemSource source = items.get(which).getSource(count);
            if(source != null) {
                return source.getVid();
            }
        }
        return null;
    }

    @Override
    public String getSrc(int which, int count) {
        if(hasSource(which, count)) {
            PlayItemSource source = items.get(which).getSource(count);
            if(source != null) {
                return source.getSrc();
            }
        }
        return null;
    }

    @Override
    public void setSourceLevels(int which, int count, List<PlayRecord> records) {
        List<PlayItemSourceLevel> levels = new ArrayList<>();
        // Null or empty records leave the current levels in place; otherwise the source's level
        // list is replaced wholesale by copies of each record's fields.
        if(records == null || records.size() <= 0) {
            return;
        } else {
            for(PlayRecord record : records) {
                PlayItemSourceLevel level = new PlayItemSourceLevel();
                level.setLevel(record.getLevel());
                level.setPlayUrl(record.getPlayUrl());
                level.setExtra(record.getExtra());
                level.setIsBaiduYun(record.isBaiduYun());
                level.setIsM3U8(record.isM3U8());
                levels.add(level);
            }
            items.get(which).getSource(count).setLevels(levels);
        }
    }

    @Override
    public int[] getNewFlags() {
        // Reads items directly, so loadSeries must have loaded a list first. A flag is 1 when the
        // item was published less than 86400000 ms (24 hours) before now: published 2 hours ago
        // gives 1, 2 days ago gives 0.
        int[] serialNoIds = new int[items.size()];
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < items.size(); i++) {
            if ((currentTime - items.get(i).getPublishTime()) < 86400000L) {
                serialNoIds[i] = 1;
            } else {
                serialNoIds[i] = 0;
            }
        }
        return serialNoIds;
    }

    @Override
    public int[] getSerialNos() {
        // Positions match items, so ids[i] is the serial number of items[i].
        int[] ids = new int[items.size()];
        for(int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getSerialNo();
        }
        return ids;
    }

    @Override
    public boolean[] getLevelFlags(int which, int count, int level) {
        PlayItemSource source = items.get(which).getSource(count);
        boolean flags[] = {
                false, false, false
        };
        if(source != null && source.getLevels() != null) {
            boolean found = false;
            for(int j = 0; j < source.getLevels().size(); j++) {
                int sourceLevel = source .getLevels().get(j).getLevel();
                if(sourceLevel == level) {
                    found = true;
                }
                switch (sourceLevel) {
                    case 3:
                        flags[0] = true;
                        break;
                    case 2:
                        flags[1] = true;
                        break;
                    case 1:
                        flags[2] = true;
                        break;
                }
            }
            // Falls back to the first listed level when the requested one is absent: levels [1, 2]
            // with level 3 give flags {false, true, true} and currentLevel 1. An empty list keeps
            // the requested level.
            if(!found && !source.getLevels().isEmpty()) {
                currentLevel = source.getLevels().get(0).getLevel();
            } else {
                currentLevel = level;
            }
        } else {
            flags = null;
        }
        return flags;
    }

    @Override
    public int getCurrentLevel() {
        return currentLevel;
    }

    @Override
    public int findPlayablePosition(String sid, int index, boolean forward) {
        // Also ends the search with -1 when the recursion walks off either end of the list.
        if(index < 0 || items.size() <= index) {
            return -1;
        }
        // When the cache check fails for sid, nothing is skipped and index is returned as is.
        if(!PlayCacheChecker.isValid(sid)) {
            return index;
        }
        PlayItemView item = items.get(index);
        if(item == null) {
            return findPlayablePosition(sid, forward?index+1:index-1, forward);
        } else {
            PlayItemSource source = item.getSource(0);
            // An item is playable when its first source has a non-empty page or the src compared
            // here; otherwise the search steps once in the chosen direction. Forward from 2, with
            // no page on item 2 and one on item 3, gives 3.
            if(source != null && ((!StringUtils.isEmpty(source.getPage())) || StringUtils.isEqual(source.getSrc(),"baiduyun"))) {
                return index;
            } else {
                return findPlayablePosition(sid, forward?index+1:index-1, forward);
            }
        }
    }

    @Override
    public Map<String, String> getSources(String sid) {
        return null;
    }

    @Override
    public int getPositionBySerialNo(int serialNo) {
        // Every miss falls back to position 0: an empty index, an unknown serial number (get
        // returns -1) or a position not below the index's size. With serial numbers 1 to 10 at
        // positions 0 to 9, serial number 4 gives 3 and 12 gives 0.
        int returnValue = 0;
        if (serialNoIndex.size() > 0) {
            returnValue = serialNoIndex.get(serialNo, -1);
            if (returnValue < 0 || returnValue >= serialNoIndex.size()) {
                return 0;
            }
        }
        return returnValue;
    }

    @Override
    public int getCachedLevel(int index) {
        // Takes the level from the first download-cache row for the item's pid; 0 when the pid is
        // empty or no row exists.
        int progress = 0;
        String pid = getPid(index);
        if (!StringUtils.isEmpty(pid)) {
            List<DownloadCacheView> cacheViews = DataSupport.where("pid = ?", pid).find(DownloadCacheView.class);
            if (cacheViews.size() > 0) {
                DownloadCacheView downloadCache = cacheViews.get(0);
                if (downloadCache != null) {
                    progress = downloadCache.getLevel();
                }
            }
        }
        return progress;
    }

    @Override
    public boolean loadCachedFile(int index, int type) {
        boolean found = false;
        // True only when a cache file path exists for the item's pid; the item's source is then
        // replaced by a one-level source whose play url is that path and whose level is type.
        if (items != null && items.size() > 0) {
            PlayItemView item = items.get(index);
            if (item == null) {
                found = false;
            } else {
                String pid =  item.getPid();
                String videoPath = PlayItemView.getCacheFilePath(pid); // as play url;
                if (!StringUtils.isEmpty(videoPath)) {
                    PlayItemSource source = new PlayItemSource();
                    List<PlayItemSourceLevel> levels = new ArrayList<>();
                    PlayItemSourceLevel level = new PlayItemSourceLevel();
                    level.setIsM3U8(false);
                    level.setPlayUrl(videoPath);
                    level.setLevel(type);
                    level.setIsBaiduYun(false);
                    levels.add(level);
                    source.setLevels(levels);
                    // A non-empty page is what findPlayablePosition checks for when it stops at an item.
                    source.setPage("local");
                    // src is copied from the first download-cache row when one exists, otherwise
                    // left unset.
                    List<DownloadCacheView> cacheViews = DataSupport.where("pid = ?", pid).find(DownloadCacheView.class);
                    if (cacheViews.size() > 0) {
                        DownloadCacheView downLoadCache = cacheViews.get(0);
                        if(downLoadCache != null) {
                            source.setSrc(downLoadCache.getSrc());
                        }
                    }
                    item.setSource(source);
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    public boolean isBaiduyunSource(int which, int count) {
        // Checks only the source at count; a missing item or source gives false.
        if(hasSource(which, count)) {
            PlayItemSource item = items.get(which).getSource(count);
            if(item == null) {
                return false;
            } else {
                if(StringUtils.isEqual(item.getSrc(),"baiduyun")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isYoukuSource(int which, int count) {
        if(hasSource(which, count)) {
            PlayItemSource item = items.get(which).getSource(count);
            if(item == null) {
                return false;
            } else {
                if(StringUtils.isEqual(item.getSrc(),"youku")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void setListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void requestSource(String sid, int which, boolean init) {
        // which must be a valid position in the loaded items. The extras carry init, sid and pos,
        // which SourceLoadCallback reads back to know where to store the result and which flag to
        // report.
        String pid = items.get(which).getPid();
        Bundle extra = new Bundle();
        extra.putBoolean("init", init);
        extra.putString("sid", sid);
        extra.putInt("pos", which);
        VideoSourceManager.getInstance().requestSource(pid, extra, sourceLoadCallback);
    }

    @Override
    public void updateProgress(int index, int sessionTime, int playTime) {
        // Positions at or beyond the list size are ignored.
        if(index < items.size()) {
            PlayItemView view = items.get(index);
            boolean isPursuit = false;
            // Pursuit is true when this play reached pursuitThreshold or the series' first history
            // row already has pursuit 1.
            if(playTime >= pursuitThreshold) {
                isPursuit = true;
            }
            List<PlayHistoryView> history = DataSupport.where("sid = ?",
                    String.valueOf(view.getSid()))
                    .find(PlayHistoryView.class);
            if (history != null && history.size() > 0) {
                PlayHistoryView first = history.get(0);
                if(first.getPursuit() == 1) {
                    isPursuit = true;
                } else {
                    // A newly reached threshold sets pursuit 1 on every history row of the series,
                    // not only this episode's: playTime 320 with a first row at pursuit 0 sets all
                    // rows to 1.
                    if (isPursuit) {
                        ContentValues values = new ContentValues();
                        values.put("pursuit", 1);
                        DataSupport.updateAll(PlayHistoryView.class, values, "sid = ?",
                                String.valueOf(view.getSid()));
                    }
                }
            }

            List<PlayHistoryView> episodeRows = DataSupport.where("sid = ? and seriesItemId = ?",
                    String.valueOf(view.getSid()),
                    String.valueOf(getSerialNo(index)))
                    .find(PlayHistoryView.class);
            List<SeriesView> series = DataSupport.where("sid = ?", view.getSid()).
                    find(SeriesView.class);
            // Nothing is written and no event is posted unless a SeriesView row exists, since a
            // new history row copies name, thumb and count from it.
            if (series != null && series.size() > 0) {
                SeriesView target = series.get(0);
                // Inserts this episode's row on its first play; otherwise updates its play time,
                // end timestamp and pursuit flag.
                if (episodeRows == null || episodeRows.size() == 0) {
                    PlayHistoryView newRow = new PlayHistoryView();
                    newRow.setSid(view.getSid());
                    newRow.setName(target.getName());
                    newRow.setThumb(target.getThumb());
                    newRow.setCount(target.getCount());
                    newRow.setSeriesItemId(view.getSerialNo());
                    newRow.setLastPlayTime(playTime);
                    newRow.setLastPlayEndTime(System.currentTimeMillis());
                    newRow.setPursuit(isPursuit ? 1 : 0);
                    newRow.save();
                } else {
                    PlayHistoryView changes = new PlayHistoryView();
                    changes.setLastPlayEndTime (System.currentTimeMillis ());
                    changes.setLastPlayTime (playTime);
                    changes.setPursuit (isPursuit?1:0);
                    changes.updateAll ("sid = ? and seriesItemId = ?",
                            String.valueOf (items.get (index).getSid ()),
                            String.valueOf (view.getSerialNo ()));
                }
                EventBus.getDefault().post(new UpdataDetailEvent());
            }
        }
    }

    @Override
    public int getSerialNo(int position) {
        return hasItem(position)?items.get(position).getSerialNo():-1;
    }

    @Override
    public int getLastPlayTime(String sid, int position) {
        List<PlayHistoryView> result = DataSupport.where("sid = ? and seriesItemId = ?",
                String.valueOf(sid), String.valueOf(getSerialNo(position))).find(PlayHistoryView.class);
        // -1 when this episode has no history row; otherwise the lastPlayTime of the first match.
        if(result.size() > 0) {
            return result.get(0).getLastPlayTime();
        } else {
            return -1;
        }
    }

    @Override
    public int getDefaultLevel(String sid) {
        // Level 2 for every sid, the level getLevelFlags reports in flags[1].
        return 2;
    }
}
