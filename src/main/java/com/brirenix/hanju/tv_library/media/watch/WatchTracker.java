/*
 * Tracks watch time and a short list of recently watched ids in Prefs, and uses both to decide
 * whether a viewer counts as good. setVideoId decides once per video whether it may count, and
 * resets the session. saveSession adds the session time to the stored total and puts the id at the
 * front of the list, but only for a counted video and a long enough session. The limits come from
 * applyIntegrityConfig, and defaults apply when they are unset or not positive.
 */
package com.brirenix.hanju.tv_library.media.watch;

import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.StringUtils;

/**
 * Tracks total watch time and the recently watched videos for the integrity check.
 */

public class WatchTracker {

    /**
     * Set by shouldCount in setVideoId and read in saveSession; false until a video id is set.
     */
    private boolean accepted = false;
    private String videoId;
    private ProgressRecorder recorder = new ProgressRecorder(100, new WatchListener(this));
    int playedSeconds;
    int sessionTime = 0;
    int sessionCount = 0;

    /**
     * Once "is_good" is stored as true, it is returned at once and never worked out again.
     */
    public static boolean updateGoodFlag(boolean goodWatchDays) {
        boolean isGood = Prefs.get("is_good", false);
        if (isGood) {
            return isGood;
        }
        int totalSeconds = Prefs.get("watch_video_total_time", 0);
        String watchedVids = Prefs.get("watched_video_pid","");
        int watchedVCount = 0;
        if (!StringUtils.isEmpty(watchedVids)) {
            watchedVCount = watchedVids.split(" ").length;
        }
        // The count test uses a fixed 5 rather than getIntegrityMinCount.
        isGood = (totalSeconds > getIntegrityTotalTime() && watchedVCount >= 5) && goodWatchDays;
        if (isGood) {
            Prefs.put("is_good", true);
        }
        return isGood;
    }

    public static int getTotalWatchTime() {
        return Prefs.get("watch_video_total_time",0);
    }

    public static int getWatchedVideoCount() {
        String watchedVids = Prefs.get("watched_video_pid","");
        int watchedVCount = 0;
        if (!StringUtils.isEmpty(watchedVids)) {
            watchedVCount = watchedVids.split(" ").length;
        }
        return watchedVCount;
    }

    /**
     * Only a change of id resets the session, so calling it again with the same id keeps the time
     * gathered so far.
     */
    public void setVideoId(String vid) {
        if (!StringUtils.isEqual(videoId, vid)) {
            videoId = vid;
            accepted = shouldCount(videoId);
            resetSession();
        }
    }

    // Counts only a video not among the recent ones, unless both the time and count limits are reached.
    private boolean shouldCount(String vid) {
        boolean accepted = false;
        int totalWatchedSeconds = Prefs.get("watch_video_total_time", 0);
        String sWatchedVids = Prefs.get("watched_video_pid","");
        String[] vIds = sWatchedVids.split(" ");
        // Once both limits are passed, no further video is counted.
        if ((totalWatchedSeconds > getIntegrityTotalTime() && vIds.length >= getIntegrityMinCount())) {
            accepted = false;
        } else if (vIds.length > 0) {
            String[] ids = vIds;
            int count = ids.length;

            for(int i = 0; i < count; ++i) {
                String pId = ids[i];
                if (StringUtils.isEqual(pId, vid)) {
                    return false;
                }
            }

            accepted = true;
        } else {
            accepted = true;
        }

        return accepted;
    }

    /**
     * Stores whole seconds: 2500 ms gives 2.
     */
    public void setPlayPosition(int miliseconds) {
        playedSeconds = miliseconds / 1000;
        recorder.update();
    }

    private void resetSession() {
        sessionTime = 0;
        sessionCount = 0;
        recorder.reset();
    }

    public int getSessionTime() {
        return sessionTime;
    }

    /**
     * Short sessions and videos that are not counted leave Prefs unchanged.
     */
    public void saveSession() {
        if (accepted && sessionTime >= getIntegritySingleTime()) {
            int watchedTime = Prefs.get("watch_video_total_time", 0);
            Prefs.put("watch_video_total_time", watchedTime + sessionTime);
            String videoIds = Prefs.get("watched_video_pid", "");
            String[] vids = videoIds.split(" ");
            String newIds = videoId;

            // Keeps the new id plus at most getIntegrityMinCount older ones; with a count of 5, a
            // list "a b c d e f" and video g, the new list is "g a b c d e".
            for(int i = 0; i < getIntegrityMinCount(); ++i) {
                if (vids.length > i) {
                    newIds = newIds +  " " + vids[i];
                }
            }

            Prefs.put("watched_video_pid", newIds);
        }
    }

    // Config format: "totalTime|minCount|singleTime|oldDays"
    public static void applyIntegrityConfig(String configStr) {
        try {
            if (StringUtils.isEmpty(configStr)) {
                return;
            }

            // The bar sits in a character class because a bare | in a regex means alternation;
            // "200|5|20|3" gives four parts.
            String[] values = configStr.split("[|]");
            // Any other number of parts leaves every stored limit unchanged, and a parse failure
            // is caught, though setters that ran before it keep their values.
            if (values.length == 4) {
                setIntegrityTotalTime(Integer.parseInt(values[0]));
                setIntegrityMinCount(Integer.parseInt(values[1]));
                setIntegritySingleTime(Integer.parseInt(values[2]));
                setIntegrityOldDays(Integer.parseInt(values[3]));
            }
        } catch (Exception e) {
        }

    }

    private static void setIntegrityTotalTime(int totalTime) {
        Prefs.put("integrity_total_time", totalTime);
    }

    private static void setIntegrityMinCount(int minCount) {
        Prefs.put("integrity_min_count", minCount);
    }

    private static void setIntegritySingleTime(int singleTime) {
        Prefs.put("integrity_single_time", singleTime);
    }

    private static void setIntegrityOldDays(int oldDays) {
        Prefs.put("integrity_old_days", oldDays);
    }

    /**
     * The config is in minutes and the result in seconds: 100 gives 6000, and an unset value gives
     * 12000.
     */
    public static int getIntegrityTotalTime() {
        int totalTime = Prefs.get("integrity_total_time", 0);
        return totalTime <= 0 ? 12000 : totalTime * 60;
    }

    public static int getIntegrityMinCount() {
        int minCount = Prefs.get("integrity_min_count", 0);
        return minCount <= 0 ? 5 : minCount;
    }

    /**
     * Converts minutes to seconds like the total time, and falls back to the char literal's code
     * value when unset.
     */
    public static int getIntegritySingleTime() {
        int singleTime = Prefs.get("integrity_single_time", 0);
        return singleTime <= 0 ? '\u04b0' : singleTime * 60;
    }

    public static int getIntegrityOldDays() {
        int oldDays = Prefs.get("integrity_old_days", 0);
        return oldDays <= 0 ? 3 : oldDays;
    }

}
