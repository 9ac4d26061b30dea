/*
 * Connects a PlayerView, a VideoParser and a MediaPlayerManager. The constructor builds the
 * parser, binds series data to the view and starts loading. Parser results come back as
 * LevelUpdateTask or ParseFailTask posted to handler, and LevelUpdateTask calls restartPlayer,
 * which re-initializes the manager, prepares the current source, then attaches the surface texture
 * or waits for setSurfaceTexture. As PlayerListener it turns manager callbacks into view updates,
 * a 100 ms progress loop, statistics and resume seeks; as PlayerControl it handles seeks, pause,
 * episode and level switches.
 */
package com.brirenix.hanju.tv_library.media;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.media.record.PlayRecordStore;
import com.brirenix.hanju.tv_library.media.record.PlaybackController;
import com.brirenix.hanju.tv_library.media.watch.WatchTracker;
import com.brirenix.hanju.tv_library.media.player.PlayerControl;
import com.brirenix.hanju.tv_library.media.player.PlayerListener;
import com.baoyun.common.player.PlayerEventHandler;
import com.baoyun.common.logger.MyLog;
import com.baoyun.common.ui.popup.OptionsPopup;

import java.lang.ref.WeakReference;
import java.util.Map;

public class VideoBridge implements PlayerListener, PlayerControl,
        VideoParser.ParseCallback {

    protected PlayerView view;
    MediaPlayerManager playerManager;
    protected VideoParser playlist;
    SurfaceTexture surfaceTexture = null;
    /**
     * True once a texture has been handed to the manager. The manager clears it through
     * clearSurfaceReady when this bridge stops being its listener. It gates pause and the teardown
     * in onSurfaceDestroyed.
     */
    boolean surfaceReady = false;
    /**
     * Set when restartPlayer ran with no texture; the next setSurfaceTexture then attaches it.
     */
    private boolean pendingPlay = false;
    /**
     * Guards the texture hand-off shared by restartPlayer and setSurfaceTexture.
     */
    private final Object lock = new Object();
    /**
     * While false, the next progress tick hides the bottom bar once. onSeekDrag sets it to keep
     * the bar up, and onBufferingEnd clears it.
     */
    protected boolean overlayShown = false;

    private boolean autoNext = false;
    
    /**
     * Set by releasePlayer. LevelUpdateTask checks it so a parse finishing after release does not
     * restart playback.
     */
    boolean released = false;
    
    protected WatchTracker progressTracker = new WatchTracker();

    VideoStatManager statistics = new VideoStatManager();
    PlayerEventHandler eventHandler;

    /**
     * A null playback or a missing source posts error 10002 and returns early, leaving
     * playerManager null, and playlist too when playback is null.
     */
    public VideoBridge(PlayerView view, PlayRecordStore store,
            PlaybackController playback) {
        this.view = view;
        if (playback == null) {
            MyLog.log("VideoBridge", "series is null");
            onParseFailed(10002, new Bundle());
            return;
        }

        statistics.setSeriesName(playback.getSeriesName());
        playlist = new VideoParser(playback.getSid(), playback.getEpisodeIndex(),
                new WeakReference<>(view.getWebView()), store,this);

        if (!playlist.hasSourceAt()) {
            MyLog.log("VideoBridge", "play source is null");
            onParseFailed(10002, new Bundle());
            return;
        }
        // The manager exists before the view gets this control, and loading starts last, so parser
        // callbacks find everything already set up.
        playerManager = new MediaPlayerManager();
        view.setPlayerControl(this);
        bindSeries(playback);
        if (view.getTexture() != null) {
            surfaceTexture = view.getTexture();
        }
        progressTracker.setVideoId(playlist.getPid());

        playlist.load(false);
    }

    /**
     * Posting moves the view work and the restart onto handler's thread.
     */
    @Override
    public void onParsed(boolean cached) {
        handler.post(new LevelUpdateTask(this, cached));
    }

    @Override
    public void onParseFailed(int code, Bundle bundle) {
        MyLog.log("VideoBridge", "onParseFailed");
        handler.post(new ParseFailTask(this, bundle, code));
    }

    protected int getUpdateInterval() {
        return 100;
    }

    /**
     * Duration in ms becomes seconds for the length label: 125000 gives 125. seekPosition moves
     * ahead 100 ms per tick, so with autoPlay off the reported position runs 0, 100, 200 across
     * ticks.
     */
    protected void updateProgress() {
        int total = playerManager.getDuration();
        view.setVideoLength(total / 1000);
        int play = playerManager.getCurrentPosition();
        view.updateProgress(play, total);
        playerManager.setSeekPosition(playerManager.getCurrentPosition() + 100);
        progressTracker.setPlayPosition(play);
    }

    /**
     * Fills titles, serial numbers, episode flags and the source selector from the series. It
     * returns early on null.
     */
    protected void bindSeries(PlaybackController data) {
        if (data == null) {
            MyLog.log("VideoBridge", "series bean is null");
            return;
        }
        view.setVideoInfo(data.getSeriesName(), data.getEpisodeIndex(),
                playlist.getDataSource().getSerialNo(data.getEpisodeIndex()));
        view.setEpisodeData(data.getSid(), playlist.getNewFlags());

        int[] serialNos = playlist.getSerialNos();
        view.setSeriesNoList(serialNos);
        view.setSourceData(data.getSid(), serialNos);

        Map<String, String> map = playlist.getDataSource().getSources(
                data.getSid());
        view.selectSource(map, data.getSid());
    }

    /**
     * Saves position and session time, then asks the view to restore its surface. It does nothing
     * before a manager exists.
     */
    public void reloadVideo() {
        if (playerManager != null) {

            playlist.savePlayPosition(playerManager
                    .getCurrentPosition(), progressTracker.getSessionTime());

            view.restoreSurface();
        }
    }

    public void setEventHandler(PlayerEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * The texture is kept even when nothing is pending, and the next restartPlayer uses it.
     * Sharing lock with restartPlayer means a texture arriving during a restart is either seen by
     * the restart or attached here.
     */
    @Override
    public void setSurfaceTexture(SurfaceTexture surface) {
        synchronized (lock) {
            this.surfaceTexture = surface;
            if (pendingPlay) {
                MyLog.log("VideoBridge", "onSurfaceAvailable play");
                surfaceReady = true;
                playerManager.attachSurfaceTexture(surfaceTexture);
                pendingPlay = false;
            }        
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        // Dropping the texture makes the restart below wait for a fresh one. Teardown happens only
        // if a surface was attached.
        surfaceTexture = null;
        // Loading is cancelled whether or not a surface was attached.
        playlist.cancelLoading();    
        if(surfaceReady){
            playerManager.destroy();

            playlist.savePlayPosition(playerManager
                    .getCurrentPosition(), progressTracker.getSessionTime());

            view.dismissError();
            restartPlayer();
        }
    }

    
    /**
     * Posts INIT, then PREPARE, then START (from attachSurfaceTexture), so the manager goes
     * through INIT to PREPARING and holds the start until PREPARED. INIT is posted even when the
     * source is unusable. Because && binds tighter, a record with an empty play URL is still
     * accepted when isBaiduYun is true.
     */
    public void restartPlayer() {
        synchronized (lock) {
            if(null != restartCallback){
                restartCallback.run();
            }
            playerManager.setPlayerListener(this);
            playerManager.init();

            PlayRecord record = playlist.getCurrentSource();
            // autoPlay is off only for a youku source, so the position then comes from
            // seekPosition.
            playerManager.setAutoPlay(!playlist.isYoukuSource());
            if (record == null || StringUtils.isEmpty(record.getPlayUrl()) && !record.isBaiduYun()) {
                showError("", 10003);
                MyLog.log("VideoBridge", "play item or" +
                        " its playUrl is null !");
            } else {
                playerManager.prepare(record);
                statistics.markPlayStart();
            }

            MyLog.log("VideoBridge", "restart player " +
                    "mSurfaceTexture = " + surfaceTexture);
            if (surfaceTexture == null) {
                pendingPlay = true;
            } else {
                surfaceReady = true;
                playerManager.attachSurfaceTexture(surfaceTexture);
                pendingPlay = false;
            }
        }
    }

    /**
     * Only after a surface was attached. The manager treats repeated pauses as pause and resume.
     */
    @Override
    public void pause() {
        if(surfaceReady){
            playerManager.pause();
        }
    }

    @Override
    public void toggleDlna() {
    }

    @Override
    public void onSeekDrag() {
        // Keeps the bottom bar visible by marking the overlay as shown, so the progress loop will
        // not hide it.
        overlayShown = true;
        view.setBottomLLVisibility(View.VISIBLE);
        view.setCenterRLVisibility(View.INVISIBLE);
    }

    /**
     * The value is a percent of the duration, not milliseconds.
     */
    @Override
    public void seekTo(int percents) {
        statistics.markTap();
        playerManager.seekToPercent(percents);
    }

    @Override
    public void setVolume(float vol) {
    }

    /**
     * Shows loading and reloads the current episode through the parser.
     */
    @Override
    public void reloadEpisode() {
        view.dismissError();
        view.setLoadingVisibility(View.VISIBLE);
        playlist.reloadEpisode();
        statistics.commitPlayCount();
    }
    
    /**
     * Optional hook run first in every restartPlayer, while the lock is held.
     */
    private Callback restartCallback;

    /**
     * Each option listener receives this bridge, the series id, the pid at the current position
     * and the dialog, so it can report and close the popup itself.
     */
    @Override
    public void showRetryPopup() {
        final OptionsPopup dialog = new OptionsPopup((Activity) view
                .getContext());
        final String sid = playlist.getSid();
        final String pid = playlist.getDataSource().getPid(playlist.getPosition());
        dialog.setOptionListeners(new NoPlayOptionClickListener(this,sid,pid,dialog),
                new StutterOptionClickListener(this,sid,pid,dialog),
                new BlurryOptionClickListener(this,sid,pid,dialog),
                new SoundOptionClickListener(this,sid,pid,dialog),
                new RetryOptionClickListener(this,sid,pid,dialog));
        dialog.setOnDismissListener(new PopupDismissListener(this,dialog));
        dialog.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public int findPlayablePosition(int position, boolean forward) {
        // A position past the source count returns -1 without touching the data source.
        if (position >= playlist.getSourceCount()) {
            return -1;
        }
        return playlist.getDataSource().findPlayablePosition(playlist.getSid(), position, forward);
    }

    /**
     * Stops the progress loop and the player, then reselects the current episode so the parser
     * loads it again.
     */
    public void refresh() {
        view.hideControls();
        view.dismissError();
        view.setLoadingVisibility(View.VISIBLE);
        handler.removeCallbacks(progressUpdater);
        playerManager.destroy();
        playlist.selectEpisode(playlist.getPosition());
    }

    @Override
    public void playEpisode(int position, int level) {
        // position at or past the source count closes the activity. Otherwise level other than
        // -1 switches level. With -1, the episode is switched if its serial number is known, else 10002
        // is reported.
        if (position >= playlist.getSourceCount()) {
            Toast.makeText(view.getContext(),"已经是最后一集", Toast.LENGTH_SHORT).show();
            ((Activity)view.getContext()).finish();
        } else if (level != -1) {
            // The level path saves the position and stops the player before the parser selects the
            // new level.
            stopPlayback();
            statistics.commitPauseStat(progressTracker
                    .getSessionTime());
            playlist.selectLevel(level);
        } else {
            int serialNo = playlist.getDataSource().getSerialNo(
                    position);
            if (serialNo != -1) {
                stopPlayback();
                playlist.selectEpisode(position);
                // The session is saved after selectEpisode, then the tracker takes the pid read
                // from the newly selected episode.
                progressTracker.saveSession();
                statistics
                        .commitPauseStat(progressTracker
                                .getSessionTime());
                progressTracker
                        .setVideoId(playlist
                                .getPid());
                view.setEpisodeTitle(position, serialNo);
                statistics.commitPlayCount();
            } else {
                showError("", 10002);
            }
        }
    }
    @Override
    public int getSerialNo(int position) {
        return playlist.getDataSource().getSerialNo(position);
    }

    /**
     * Field initializers run before the constructor body, so this Handler, tied to the
     * constructing thread's Looper, already exists when the constructor's early onParseFailed
     * calls post to it.
     */
    Handler handler = new Handler();

    @Override
    public void clearSurfaceReady() {
        surfaceReady = false;
    }

    /**
     * Starts the progress loop 100 ms after the player reports ready.
     */
    @Override
    public void onPlayerReady() {         
        view.hideLoadingAndUnlock();
        handler.postDelayed(progressUpdater, 100);
        statistics.markPlayEnd();
    }

    /**
     * A saved time other than -1 is sought to. Without one, the skip hint is shown while the
     * stored count is 0, 1 or 2, then never again once it reaches 3, and seekPosition restarts at
     * 0.
     */
    @Override
    public void onPreroll() {
        int playPos = playlist.getDataSource().getLastPlayTime(
                playlist.getSid(),
                playlist.getPosition());
        if (playPos != -1) {
            statistics.markTap();
            playerManager.seekTo(playPos);
        } else {
            int showCount = Prefs.getInt("skip_ad_hint_show_count", 0);
            if (showCount < 3) {
                view.showOverlay(true);
                Prefs.putInt("skip_ad_hint_show_count", ++showCount);
            }
            playerManager.setSeekPosition(0);
        }

        view.setLoadingVisibility(View.INVISIBLE);
        playlist.reportPlay(true, "");
    }

    /**
     * For a 1000x1000 layout and 1920x1080 video, 1000*1920 is not below 1000*1080, so width is
     * 1000 and height 1000*1080/1920 = 562. A portrait 720x1280 in 1920x1080 takes height 1080 and
     * width 607, since integer division truncates.
     */
    @Override
    public void adjustVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            MyLog.log("VideoBridge", "lp : width " + layoutParams.width + ", height" + layoutParams.height);
            int fitHeight;
            int fitWidth;
            // fit the video into the layout while keeping its aspect ratio
            if (layoutParams.height * width < layoutParams.width * height) {
                fitHeight = layoutParams.height;
                fitWidth = fitHeight * width / height;
            } else {
                fitWidth = layoutParams.width;
                fitHeight = fitWidth * height / width;
            }
            view.setVideoSize(fitWidth, fitHeight);
        } else {
            MyLog.log("VideoBridge", "invalid value : width " + width + ", height" + height);
        }
    }

    @Override
    public void onPlayerPaused() {
        // Pausing stops the progress loop; resuming restarts it.
        view.hideCenterPlay();
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPlayerResumed() {
        view.showCenterPlay();
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onBufferUpdate(int percent) {
        view.setCurrentBuffProgress(percent);
    }

    @Override
    public void onPlayerPreparing() {
        view.dismissError();
        view.setLoadingVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingStart() {
        // Each buffering start is counted in the statistics before the spinner shows.
        statistics.countTap();
        view.setCenterRLVisibility(View.VISIBLE);
        view.setBuffering(View.VISIBLE, true);    
    }

    @Override
    public void onBufferingEnd() {
        view.setBuffering(View.INVISIBLE, false);
        view.setCenterRLVisibility(View.VISIBLE);   
        overlayShown = false;
        // While playing, the loop is restarted, with removal first keeping a single pending run.
        // Otherwise the bar gets one update with the current position.
        if (playerManager.isPlaying()) {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 100);
        } else {
            int total = playerManager.getDuration();
            view.updateProgress(playerManager.getCurrentPosition(), total);
        }           
    }
    
    @Override
    public void showError(String msg, int errCode) {
        // A player error with a cached source reports code 10001 first. The original code is
        // reported in every case.
        if (errCode == 10004 && canRetry()) {
            playlist.onParseError(msg, 10001, new Bundle());
        }
        playlist.onParseError(msg, errCode, new Bundle());
    }

    @Override
    public void onPlayComplete() {
        // With autoNext the manager receives START, which in COMPLETE replays from zero; otherwise
        // the view moves to the next episode.
        if (autoNext) {
            playerManager.start();
        } else {
            view.dismissError();
            view.hideControls();
            view.playNextEpisode();
        }
    }

    @Override
    public void onUrlInvalid() {
        // Stops progress and the player, then reports code 10003 through the parser.
        MyLog.log("VideoBridge", "url invalid");
        handler.removeCallbacks(progressUpdater);
        playerManager.destroy();
        playlist.onParseError("", 10003, new Bundle());
    }

    /**
     * The released flag is set first so a queued LevelUpdateTask will not restart. Control and
     * listener are detached before the reset so no later callback reaches this bridge.
     */
    public void releasePlayer() {
        if(playerManager!=null){
            released = true;
            handler.removeCallbacks(progressUpdater);
            view.setPlayerControl(null);
            playerManager.setPlayerListener(null);
            playerManager.reset();
            progressTracker.saveSession();
            statistics.commitPauseStat(progressTracker.getSessionTime());
        }
    }

    /**
     * Both retrying and local playback are judged by whether the parser holds a cached source.
     */
    public boolean canRetry() {
        return playlist.hasCachedSource();
    }

    /**
     * Saves position and session time, stops progress and the player, and returns the current
     * episode index.
     */
    public int stopAndGetIndex() {
        playlist.savePlayPosition(
                playerManager.getCurrentPosition(),
                progressTracker.getSessionTime());
        handler.removeCallbacks(progressUpdater);
        playerManager.destroy();
        return playlist.getPosition();
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public int getCurrentPosition() {
        return playerManager == null ? 0 : playerManager.getCurrentPosition();
    }

    public boolean isPlaying() {
        return playerManager != null && playerManager.isPlaying();
    }

    /** True when the episode plays from a downloaded file. */
    public boolean isPlayingLocalFile() {
        return canRetry();
    }

    /**
     * Reschedules itself every getUpdateInterval ms, and removing itself first keeps at most one
     * run pending. The bottom bar is hidden once unless overlayShown, then left to the controls.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (!overlayShown) {
                view.setBottomLLVisibility(View.INVISIBLE);
                overlayShown = true;
            }
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(this, getUpdateInterval());
        };
    };

    /**
     * Saves position before destroy is posted, then stops the progress loop.
     */
    protected void stopPlayback() {
        playlist.savePlayPosition(playerManager
                .getCurrentPosition(), progressTracker.getSessionTime());
        handler.removeCallbacks(progressUpdater);
        playerManager.destroy();
    }
    
    /**
     * Hook type for restartCallback.
     */
    public interface Callback{
        void run();
    }
}
