package com.brirenix.hanju.tv_library.media.record;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Storage of play records.
 * <p>
 * Whether or where the play record persists depends on its implementation.
 */
public interface PlayRecordStore {

    /**
     * Listener passed to setListener. Both methods carry the same init flag; the second also
     * hands over a Bundle of extra data.
     */
    public static interface Callback {
        public void onSourceLoaded(boolean init);

        public void onSourceFailed(boolean init, Bundle data);
    }

    public boolean isYoukuSource(int position, int sourceIndex);

    /**
     * The records become the levels of the source at position and sourceIndex.
     */
    public void setSourceLevels(int position, int sourceIndex, List<PlayRecord> records);

    public String getVid(int position, int sourceIndex);

    public String getPage(int position, int sourceIndex);

    public String getSrc(int position, int sourceIndex);

    public int getSerialNo(int position);

    public boolean[] getLevelFlags(int position, int sourceIndex, int level);

    public int getPositionBySerialNo(int serialNo);

    public boolean isBaiduyunSource(int position, int sourceIndex);

    public void updateProgress(int position, int sessionTime, int playTime);

    int count();

    int[] getNewFlags();

    int getDefaultLevel(String sid);

    String getPid(int position);

    void loadSeries(String sid);

    int[] getSerialNos();

    int getCurrentLevel();

    int getLastPlayTime(String sid, int position);

    boolean hasBaiduyunSource(int position);

    void requestSource(String sid, int position, boolean init);

    void setListener(PlayRecordStore.Callback listener);

    int findPlayablePosition(String sid, int position, boolean forward);

    boolean loadCachedFile(int position, int level);

    boolean hasSource(int position, int sourceIndex);

    boolean hasItem(int position);

    /**
     * Returns a whole PlayRecord, unlike the single-field getters above.
     */
    PlayRecord getRecord(int position, int sourceIndex, int level);

    int getCachedLevel(int position);

    Map<String, String> getSources(String sid);

}
