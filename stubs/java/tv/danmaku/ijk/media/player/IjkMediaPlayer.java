/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, a native video player that
 * no registry serves). It decodes nothing: prepareAsync checks the source on a thread (an http URL
 * must answer 2xx, a file must exist) and takes its duration from it - the #EXTINF seconds of an
 * m3u8 playlist, else one minute per 10 KB of the file - then the position runs with the clock while
 * started and completion comes at the end. Listeners are called on the looper of the thread that
 * built the player.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnErrorListener onError;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private String source;
    private volatile int generation;
    private long duration;
    private long position;
    private long startedAt = -1;
    private int width;
    private int height;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            if (onCompletion != null) {
                onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnInfoListener(OnInfoListener l) { }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    public void setAudioStreamType(int streamType) { }
    public void setScreenOnWhilePlaying(boolean screenOn) { }
    public void setSurface(Surface surface) { }

    public void setDataSource(String path) throws IOException {
        source = path;
    }

    public void prepareAsync() {
        final String path = source;
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long d;
                try {
                    d = probe(path);
                } catch (Exception e) {
                    d = -1;
                }
                final long found = d;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (found < 0) {
                            if (onError != null) {
                                onError.onError(IjkMediaPlayer.this, 1, -1004);
                            }
                            return;
                        }
                        duration = found;
                        width = 1280;
                        height = 720;
                        if (onPrepared != null) {
                            onPrepared.onPrepared(IjkMediaPlayer.this);
                        }
                        if (onVideoSizeChanged != null && generation == gen) {
                            onVideoSizeChanged.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
                        }
                        if (onBufferingUpdate != null && generation == gen) {
                            onBufferingUpdate.onBufferingUpdate(IjkMediaPlayer.this, 100);
                        }
                    }
                });
            }
        }, "ijk-standin-prepare").start();
    }

    /** The duration in ms: #EXTINF seconds of a playlist, else 60 s per 10240 bytes. */
    private static long probe(String path) throws IOException {
        boolean playlist = path.split("\\?")[0].endsWith(".m3u8");
        InputStream in;
        long size;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            if (!playlist) {
                conn.setRequestMethod("HEAD");
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            size = conn.getContentLength();
            in = playlist ? conn.getInputStream() : null;
        } else {
            File file = new File(path);
            if (!file.isFile()) {
                throw new IOException("no file " + path);
            }
            size = file.length();
            in = playlist ? new FileInputStream(file) : null;
        }
        if (in == null) {
            return size * 60000 / 10240;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        double seconds = 0;
        Matcher m = Pattern.compile("#EXTINF:([0-9.]+)").matcher(out.toString("UTF-8"));
        while (m.find()) {
            seconds += Double.parseDouble(m.group(1));
        }
        return (long) (seconds * 1000);
    }

    public void start() {
        if (startedAt < 0 && duration > 0) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(completion);
    }

    public void seekTo(long msec) {
        boolean playing = startedAt >= 0;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (playing) {
            start();
        }
    }

    public long getCurrentPosition() {
        return startedAt < 0 ? position : Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        source = null;
        duration = position = 0;
        startedAt = -1;
        width = height = 0;
    }

    public void release() {
        reset();
    }
}
