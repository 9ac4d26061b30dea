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
     * Listener passed to setListener. Both methods carry the same loaded flag; the second also
     * hands over a Bundle of extra data.
     */
    public static interface Callback {
        public void onComplete(boolean loaded);

        public void onCompleteWithData(boolean loaded, Bundle data);
    }

    public boolean contains(int cid, int fid);

    /**
     * Results go into the caller's list rather than a return value, selected by start and limit.
     */
    public void loadRecords(int start, int limit, List<PlayRecord> records);

    public String getDescription(int cid, int fid);

    public String getTitle(int cid, int fid);

    public String getSummary(int cid, int fid);

    public int getPosition(int cid);

    public boolean[] getFlags(int cid, int duration, int position);

    public int getDuration(int cid);

    public boolean isComplete(int cid, int duration);

    public void updateProgress(int position, int duration, int rid);

    int count();

    int[] getIds();

    int getIndexByKey(String cid);

    String getJson(int cid);

    void removeRecord(String cid);

    int[] getAllIds();

    int getCurrentLevel();

    int findId(String key,int range);

    boolean isDeleted(int cid);

    void saveRecord(String cid, int range, boolean deleted);

    void setListener(PlayRecordStore.Callback listener);

    int insert(String cid, int rid, boolean deleted);

    boolean hasRecord(int rid, int duration);

    boolean isFinished(int rid, int duration);

    boolean isSynced(int rid);

    /**
     * Returns a whole PlayRecord, unlike the single-field getters above.
     */
    PlayRecord getRecord(int rid, int duration, int range);

    int getProgress(int rid);

    Map<String, String> getExtras(String cid);

}
