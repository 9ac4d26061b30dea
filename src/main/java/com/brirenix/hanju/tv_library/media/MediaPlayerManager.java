/*
 * Wraps an IjkMediaPlayer in an event-driven state machine. The public calls and most player
 * callbacks only post an event to StateHandler, which applies it to the current state on its
 * Looper thread and creates, prepares, starts, pauses or releases the player. Buffering, video
 * size, readiness, completion and errors are also passed straight to the PlayerListener. The
 * expected order is init, prepare, then start or attachSurfaceTexture. M3U8 sources are first
 * downloaded to a cache file through FileDownloader; other URLs go directly to setDataSource and
 * prepareAsync.
 */
package com.brirenix.hanju.tv_library.media;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.brirenix.hanju.tv_library.utils.StorageDirs;
import com.brirenix.hanju.tv_library.download.FileDownloader;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.media.player.PlayerListener;
import com.baoyun.common.config.AppConfig;
import com.baoyun.common.logger.MyLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayerManager implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener{
    private static final String TAG = "MediaPlayerManager";

    /**
     * Event codes posted through StateHandler.sendEvent. Each one only has meaning for the states
     * whose branch tests it.
     */
    private static final int MESSAGE_INIT = 10;
    private static final int MESSAGE_PREPARE = 11;
    private static final int MESSAGE_START = 12;
    private static final int MESSAGE_PREPARED = 13;
    private static final int MESSAGE_PAUSE = 14;
    private static final int MESSAGE_DESTROY = 15;
    private static final int MESSAGE_SLEEP = 16;
    private static final int MESSAGE_ERROR = 17;
    private static final int MESSAGE_COMPLETE = 18;
    
    /**
     * The state values are only ever compared for equality, so PLAYING being 4 and PAUSED being 5
     * (out of declaration order) has no effect.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_COMPLETE = 6;
    private static final int STATE_SLEEP = 7;
    
    /**
     * Assigned only in StateHandler.handleMessage and in reset. isPlaying and onCompletion read it
     * without posting an event.
     */
    private int state = STATE_IDLE;
    /**
     * Null until an INIT event runs createPlayer. releasePlayer sets it back to null once reset
     * and release succeed.
     */
    protected IjkMediaPlayer player = null;
    /**
     * Owned here: it is released when a different texture replaces it, or in reset.
     */
    private Surface surface = null;
    
    private PlayerListener playerListener;
    private StateHandler stateHandler = new StateHandler();
    /**
     * Set when a START event arrives while the source is still preparing. The PREPARED event
     * consumes it and starts playback at that point; releasing the player drops it.
     */
    private boolean startAfterPrepared = false;
    protected PlayRecord dataSource;
    /**
     * When false, getCurrentPosition reports seekPosition instead of asking the player.
     */
    private boolean autoPlay = true;
    
    /**
     * Last seek target in milliseconds. It is written by seekTo, by seekToPercent and from outside
     * through setSeekPosition.
     */
    private int seekPosition = 0;

    /**
     * The texture the current Surface was built from, compared by identity so the same texture is
     * not wrapped twice.
     */
    private SurfaceTexture surfaceTexture = null;
    
    public void setAutoPlay(boolean auto) {
        autoPlay = auto;
    }
    
    public void setSeekPosition(int position) {
        this.seekPosition = position;
    }
    
    
    /**
     * Replacing the listener first calls clearSurfaceReady on the old one, so it no longer counts
     * a surface as attached. Passing the current listener again does nothing, and null detaches
     * all callbacks.
     */
    public void setPlayerListener(PlayerListener l){
        MyLog.log(TAG, "mlistener = " + playerListener + ", l = " + l);
        if(playerListener != l){
            if(playerListener != null){
                playerListener.clearSurfaceReady();
            }
            playerListener = l;
        }
    }
    
    
    /**
     * Only buffering start and end reach the listener; every other info code is dropped.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int info, int extra) {
        switch (info) {
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
            if (playerListener != null) {
                playerListener.onBufferingStart();
            }
            break;
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
            if (playerListener != null) {
                playerListener.onBufferingEnd();
            }
            break;
        default:
            break;

        }
        return false;
    }

    /**
     * From IDLE this creates the player. From INIT, PREPARING, PREPARED, PLAYING, PAUSED and
     * COMPLETE it releases and recreates it. From SLEEP it re-enters PREPARING by calling
     * onPrepared on the existing player.
     */
    public void init(){
        stateHandler.sendEvent(MESSAGE_INIT);
    }
    
    /**
     * The record is stored at once but only opened when PREPARE reaches the handler in INIT. A
     * PREPARE arriving in PREPARING replays the listener callbacks instead of opening again; other
     * states ignore it.
     */
    public void prepare(PlayRecord record){
        this.dataSource = record;
        stateHandler.sendEvent(MESSAGE_PREPARE);
    }
    
    /**
     * A new Surface is wrapped only when the texture changes, so passing the same texture reuses
     * the existing Surface; the one it replaces is released. Each call still posts START, and
     * states that don't handle START ignore it.
     */
    public void attachSurfaceTexture(SurfaceTexture surface){
        if(surfaceTexture != surface) {
            if(this.surface != null) {
                this.surface.release();
            }
            this.surface = new Surface(surface);
            surfaceTexture = surface;
        }
        MyLog.log(TAG, "surface = " + surface + ", mSurface = " + this.surface);
        stateHandler.sendEvent(MESSAGE_START);
    }
    
    /**
     * PAUSE acts as a toggle: in PLAYING it pauses, and the same event in PAUSED resumes.
     */
    public void pause(){
        stateHandler.sendEvent(MESSAGE_PAUSE);
    }
    
    /**
     * DESTROY releases the player and returns to IDLE from INIT, PREPARING, PREPARED, PLAYING,
     * PAUSED and COMPLETE. The Surface is kept; only reset releases it.
     */
    public void destroy(){
        stateHandler.sendEvent(MESSAGE_DESTROY);
    }
    
    /**
     * START defers in PREPARING, starts in PREPARED and replays from zero in COMPLETE. In every
     * other state it is ignored.
     */
    public void start(){
        stateHandler.sendEvent(MESSAGE_START);
    }
    
    /**
     * Registers this object for all six player callbacks, so every player event comes back through
     * this class.
     */
    private void createPlayer(){
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnInfoListener(this);
        
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);  
        player.setScreenOnWhilePlaying(true);
    }
    
    /**
     * The deferred start is cleared before the player goes, so a START aimed at the old player
     * cannot start the next one. If reset or release throws, the exception is dropped and player
     * keeps its reference.
     */
    private void releasePlayer(){
        startAfterPrepared = false;
        if(null != player){
            try {
                player.reset();
                player.release();
                player = null;
            } catch (Exception e) {
                
            }
        }
    }
    
    /**
     * Any exception from openDataSource is routed through onError with what 1 and extra 0. That
     * posts ERROR, and since extra is not positive, the listener gets code 10004 with an empty
     * message.
     */
    private void prepareSafely(){
        if (playerListener != null) {
            playerListener.onPlayerPreparing();
        }
        try {
            openDataSource();
        } catch (Exception e) {
            MyLog.log(TAG, "IOException = " + e);
            onError(player, 1, 0);
        }

    }
    
    /**
     * Reached only when the handler moves to PLAYING. The Surface is set just before start so
     * frames go to the latest one. onPreroll lets the listener seek to a saved position.
     */
    private void startPlayback(){
        player.setSurface(surface);
        player.start();
        if (playerListener != null) {
            playerListener.onPreroll();
        }
    }
    
    /**
     * PREPARED is queued first and handled later by the state machine, while the listener is told
     * right away. A duration of 0 is reported as onUrlInvalid instead of onPlayerReady.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        stateHandler.sendEvent(MESSAGE_PREPARED);
        if (player.getDuration() == 0 && null != playerListener) {
            playerListener.onUrlInvalid();
        } else if (playerListener != null) {
            playerListener.onPlayerReady();
        }
    }
    
    /**
     * Resume path from PAUSED. It does nothing when no player exists.
     */
    private void resumePlayback(){
        if(null != player) {
            player.start();
            if (playerListener != null) {
                playerListener.onPlayerResumed();
            }
        }
    }
    
    /**
     * Used for PAUSE and SLEEP from PLAYING. It does nothing when no player exists.
     */
    private void pausePlayback(){
        if(null != player) {
            player.pause();
            if (playerListener != null) {
                playerListener.onPlayerPaused();
            }
        }
    }

    
    
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if(null != playerListener) playerListener.onBufferUpdate(percent);        
    }
    
    /**
     * Completion counts only in PAUSED or PLAYING. In any other state neither the state machine
     * nor the listener hears of it.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (state == STATE_PAUSED || state == STATE_PLAYING) {
            stateHandler.sendEvent(MESSAGE_COMPLETE);
            if (playerListener != null) {
                playerListener.onPlayComplete();
            }
        }
    }

    /**
     * ERROR releases the player and returns to IDLE from every state except SLEEP, which ignores
     * it. A positive extra becomes the message text: extra 5 gives "5".
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        stateHandler.sendEvent(MESSAGE_ERROR);
        MyLog.log(TAG, "what = " + what + ", mListener = " + playerListener);
        if(null != playerListener)  playerListener.showError(extra > 0 ? (extra + "") : "", 10004);
        return false;
    }
    
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen){
        if(null != playerListener) playerListener.adjustVideoSize(width, height);
    }
    
    /**
     * Returns 0 without a player. With autoPlay off it returns the last seek target, not the
     * player's clock.
     */
    public int getCurrentPosition() {
        return null != player ? (autoPlay ? (int) player.getCurrentPosition() : seekPosition) : 0;
    }

    /**
     * -1 without a player, so a missing player can be told apart from a zero-length source.
     */
    public int getDuration() {
        return null != player ? (int) player.getDuration() : -1;
    }
    
    /**
     * Percents of 100 or more are clamped to 99. For example, 100 on a 200000 ms source gives 0.99
     * * 200000 = 198000 ms. The target is also recorded in seekPosition.
     */
    public void seekToPercent(int percent){
        if(null != player) {
            if(percent >= 100){
                percent = 99;
            }
            float p = percent * 1.0f / 100;
            int msec = (int)(p * player.getDuration());
            seekPosition = msec;
            player.seekTo(msec);        
        }
    }
    
    /**
     * Records the target so getCurrentPosition can report it while autoPlay is off.
     */
    public void seekTo(int msec){
        if(null != player) {            
            seekPosition = msec;
            player.seekTo(msec);
        }
    }

    /**
     * Reflects the state machine rather than the player, so PAUSED, COMPLETE and a still-preparing
     * source all return false.
     */
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }
    
    /**
     * Unlike destroy, this releases at once on the calling thread, the Surface too. Events already
     * queued are still handled afterwards against IDLE, where only INIT and ERROR act.
     */
    public void reset(){
        releasePlayer();
        state = STATE_IDLE;
        if(surface != null) {
            surface.release();
            surface = null;
            surfaceTexture = null;
        }
    }
    
    
    /**
     * Bound to the Looper of the thread that constructed the manager. Messages are handled one at
     * a time in posting order, and any event a state does not test is ignored.
     */
    private class StateHandler extends Handler {
        
        @Override
        public void handleMessage(final Message msg) {
            MyLog.log(TAG, "mPlayerState = " + getStateName(state) + ", msg.what = " + MediaPlayerManager.this.getMessageName(msg.what));
            switch (state) {
            case STATE_IDLE:
                if (msg.what == MESSAGE_INIT) {
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                }

                break;

            case STATE_INIT:
                // A second INIT throws away the current player and starts over with a fresh one.
                if (msg.what == MESSAGE_INIT) {
                    releasePlayer();
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_PREPARE) {
                    // The state becomes PREPARING even when opening fails. The ERROR that onError
                    // queued is handled afterwards and moves it back to IDLE.
                    prepareSafely();
                    state = STATE_PREPARING;
                } else if (msg.what == MESSAGE_SLEEP) {
                    state = STATE_SLEEP;
                } else if (msg.what == MESSAGE_DESTROY) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                }

                break;

            case STATE_PREPARING:
                if (msg.what == MESSAGE_INIT) {
                    releasePlayer();
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_START) {
                    MyLog.log(TAG, "set true");
                    startAfterPrepared = true;
                } else if (msg.what == MESSAGE_PREPARED) {
                    state = STATE_PREPARED;
                    MyLog.log(TAG, "startAfterPrepared = " + startAfterPrepared);
                    player.pause();
                    if (startAfterPrepared) {
                        MyLog.log(TAG, "set false, mSurface = " + surface);
                        startAfterPrepared = false;
                        state = STATE_PLAYING;
                        startPlayback();
                    }
                } else if (msg.what == MESSAGE_SLEEP) {
                    state = STATE_SLEEP;
                } else if (msg.what == MESSAGE_PREPARE) {
                    if(null != playerListener && null != player){
                        playerListener.onPlayerPreparing();
                        playerListener.onPlayerReady();
                        playerListener.adjustVideoSize(player.getVideoWidth(), player.getVideoHeight());
                    }
                } else if (msg.what == MESSAGE_DESTROY) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                }

                break;

            case STATE_PREPARED:
                if (msg.what == MESSAGE_INIT) {
                    releasePlayer();
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_START) {
                    state = STATE_PLAYING;
                    startPlayback();
                } else if (msg.what == MESSAGE_SLEEP) {
                    state = STATE_SLEEP;
                } else if (msg.what == MESSAGE_DESTROY) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                }

                break;

            case STATE_PLAYING:
                if (msg.what == MESSAGE_INIT) {
                    releasePlayer();
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_PAUSE) {
                    pausePlayback();
                    state = STATE_PAUSED;
                } else if (msg.what == MESSAGE_SLEEP) {
                    pausePlayback();
                    state = STATE_SLEEP;
                } else if (msg.what == MESSAGE_DESTROY) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_COMPLETE) {
                    state = STATE_COMPLETE;
                }

                break;

            case STATE_PAUSED:
                if (msg.what == MESSAGE_INIT) {
                    releasePlayer();
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_PAUSE) {
                    resumePlayback();
                    state = STATE_PLAYING;
                } else if (msg.what == MESSAGE_SLEEP) {
                    state = STATE_SLEEP;
                } else if (msg.what == MESSAGE_DESTROY) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_COMPLETE) {
                    state = STATE_COMPLETE;
                }

                break;

            case STATE_COMPLETE:
                if (msg.what == MESSAGE_INIT) {
                    releasePlayer();
                    createPlayer();
                    state = STATE_INIT;
                } else if (msg.what == MESSAGE_SLEEP) {
                    state = STATE_SLEEP;
                } else if (msg.what == MESSAGE_DESTROY) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_ERROR) {
                    releasePlayer();
                    state = STATE_IDLE;
                } else if (msg.what == MESSAGE_START) {                         
                    player.seekTo(0);
                    player.start();//replay
                    state = STATE_PLAYING;                  
                }
                break;

            // SLEEP reacts only to INIT. It calls onPrepared directly, which queues PREPARED for
            // the PREPARING branch and notifies the listener again; DESTROY and ERROR are ignored
            // here.
            case STATE_SLEEP:
                if (msg.what == MESSAGE_INIT) {
                    state = STATE_PREPARING;

                    onPrepared(player);
                }

                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }

        /**
         * obtainMessage takes a pooled Message with the event as its what. Calls made in sequence
         * on one thread are handled in that sequence.
         */
        public void sendEvent(final int event) {
            sendMessage(this.obtainMessage(event));
        }

        
    }
    
    /**
     * Log label for an event code; unknown codes give an empty string.
     */
    private String getMessageName(int what) {
        String name = "";

        switch (what) {
        case MESSAGE_INIT:
            name = "MESSAGE_INIT";

            break;

        case MESSAGE_PREPARE:
            name = "MESSAGE_PREPARE";

            break;

        case MESSAGE_START:
            name = "MESSAGE_START";

            break;

        case MESSAGE_PREPARED:
            name = "MESSAGE_PREPARED";

            break;

        case MESSAGE_PAUSE:
            name = "MESSAGE_PAUSE";

            break;

        case MESSAGE_DESTROY:
            name = "MESSAGE_DESTROY";

            break;

        case MESSAGE_SLEEP:
            name = "MESSAGE_SLEEP";

            break;

        case MESSAGE_ERROR:
            name = "MESSAGE_ERROR";

            break;

        case MESSAGE_COMPLETE:
            name = "MESSAGE_COMPLETE";

            break;


        default:
            break;
        }

        return name;
    }

    /**
     * Log label for a state; unknown values give an empty string.
     */
    private String getStateName(int state) {
        String name = "";

        switch (state) {
        case STATE_IDLE:
            name = "IDLE";

            break;

        case STATE_INIT:
            name = "INIT";

            break;

        case STATE_PREPARING:
            name = "PREPARING";

            break;

        case STATE_PREPARED:
            name = "PREPARED";

            break;

        case STATE_PLAYING:
            name = "PLAYING";

            break;

        case STATE_PAUSED:
            name = "PAUSED";

            break;

        case STATE_COMPLETE:
            name = "COMPLETE";

            break;

        case STATE_SLEEP:
            name = "SLEEP";

            break;

        default:
            break;
        }

        return name;
    }
    
    /**
     * Non-M3U8 sources are prepared asynchronously and answer through onPrepared. M3U8 sources are
     * saved to the cache directory as the current millisecond time plus ".m3u8", and
     * DownloadCallback receives the result. If no cache directory exists, nothing is started and
     * no error is raised.
     */
    public void openDataSource() throws IOException {
        if(dataSource.isM3U8()){ 
            // the stream is first saved as a local m3u8 file
            FileDownloader downloader = new FileDownloader(AppConfig.getInstance().getContext(), dataSource.isBaiduYun());
            File file = StorageDirs.getCacheDir();
            if(file != null) {
                downloader.setSavePath(file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".m3u8");
                // For this source the extra field is JSON holding filePath and cookie. The path is
                // URL-encoded into a streaming request, and a random number is appended so each
                // request URL differs.
                if(dataSource.isBaiduYun()) {
                    try{
                        JSONObject json = new JSONObject(dataSource.getExtra());
                        String panPath = json.optString("filePath");  
                        String cookie = json.optString("cookie");
                        
                        String random = String.valueOf(Math.random());
                        downloader.setUrl("http://pcs.baidu.com/rest/2.0/pcs/file?method=streaming&path=" + URLEncoder.encode(panPath, "utf-8")
                                   + "&type=M3U8_AUTO_480&app_id=YOUR_APP_ID&t=" + random);
                        downloader.setCookie(cookie);
                    } catch (Exception e) {
                        // Bad extra JSON or a failed encode is reported as what=1, extra=0, and
                        // nothing is downloaded.
                        onError(player, 1, 0);
                        return;
                    }
                } else {
                    downloader.setUrl(dataSource.getPlayUrl());
                } 

                downloader.setCallback(new DownloadCallback(this));
                downloader.start();
            }
        } else {
            player.setDataSource(dataSource.getPlayUrl());            
            player.prepareAsync(); 
        }        
    }
    
    
}
