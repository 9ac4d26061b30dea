/*
 * Every public call except setListener and reportError queues a Task on one worker thread. Calls
 * therefore run in the order they were made, and the control URLs, pending media and started flag
 * are touched only by that thread. Results and failures reach the listener through post, which
 * hops to the main looper. Tasks queued with report set turn any exception into onPlayError, while
 * the others only log it. connect must be queued before startPlayback and playRemote or playLocal:
 * cast only runs from those calls, and it returns at once while no AVTransport control URL is
 * known.
 */
package com.brirenix.hanju.tv_library.dlna.controller;

import android.os.Handler;
import android.os.Looper;

import com.baoyun.common.config.AppConfig;
import com.baoyun.common.logger.MyLog;
import com.baoyun.common.stat.EventTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The control point that casts to a TV (UPnP AV). connect() finds a renderer by an SSDP search, sent
 * to the setting hanju.ssdp.host:hanju.ssdp.port (system properties; by default the standard
 * multicast 239.255.255.250:1900), and reads the control URLs from its description; the other calls
 * drive it by SOAP over HTTP. playLocal serves the file from this phone over HTTP. The calls run in
 * order on one worker thread, and the listener hears the results on the main thread.
 */
public class DlnaController {

    /**
     * Callbacks arrive on the main thread through post. The one exception is the onProgressUpdate
     * that stop makes, which runs on the thread calling stop.
     */
    public interface DlnaListener {
        void onUrlError();

        void onUrlParseError();

        void onStarted();

        void onPlayError();

        /** Position and duration in seconds. */
        void onProgressUpdate(int position, int duration);

        void onVolumeMaxChanged(int volume);

        void onVolumeChanged(int volume);

        void onPlaying();

        void onPaused();

        void onCompleted();

        /** The TV paused. */
        void onRendererPaused();

        /** The TV resumed. */
        void onRendererResumed();
    }

    private static final String TAG = "DlnaController";
    private static final String AV = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    /** RenderingControl's usual volume range is 0..100. */
    private static final int VOLUME_MAX = 100;
    /**
     * Event codes that post turns into listener calls. fail treats 0 as no event, so none of these
     * may be 0.
     */
    private static final int URL_ERROR = 1, URL_PARSE_ERROR = 2, PLAY_ERROR = 3, STARTED = 4,
            PROGRESS = 5, VOLUME = 6, PAUSED = 7, RESUMED = 8;

    /**
     * One thread runs every Task in order, which is why the worker-state fields need no locks. It
     * is a daemon thread, so it does not keep the process from exiting.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a GetPositionInfo task is queued or running. getPositionInfo skips new asks until
     * the finally block clears it.
     */
    private final AtomicBoolean polling = new AtomicBoolean();
    private DlnaListener listener;

    // Worker-thread state: the renderer's control URLs (null until found), the media waiting to be
    // cast (a URL, or a File to serve), and whether playback was asked for.
    private volatile String avControl;
    /**
     * Stays null when the renderer offers no RenderingControl. In that case setVolume fails with
     * "no renderer" and connect skips the volume read.
     */
    private String rcControl;
    /**
     * Only the newest media counts: each play call overwrites it, cast clears it when it sends it,
     * and stop drops it.
     */
    private Object pending;
    /**
     * Set by startPlayback and never cleared here, so after it any later play call casts straight
     * away.
     */
    private boolean started;
    /**
     * Created on the first local cast and reused for all later files.
     */
    private ServerSocket fileServer;
    /**
     * Volatile because the file-serving threads read it. Switching to another file makes earlier
     * URLs answer 404 unless the file names match.
     */
    private volatile File served;

    /** The last position the renderer reported (-1: none since the last stop), in seconds. */
    private volatile int position = -1;
    /**
     * Seconds, taken from the same GetPositionInfo answer as position.
     */
    private volatile int duration;
    /**
     * Text of the latest failure from fail, null until one happens. It is volatile because
     * reportError may read it from any thread.
     */
    private volatile String lastError;

    /**
     * Like Runnable but allowed to throw, so tasks can call soap directly and let run catch the
     * failure.
     */
    private interface Task {
        void run() throws Exception;
    }

    public void setListener(DlnaListener listener) {
        this.listener = listener;
    }

    /** Finds a renderer (once) and reads its volume. */
    public void connect() {
        run(() -> {
            // Searches only while no AVTransport URL is known, so later connects just reread the
            // volume.
            if (avControl == null) {
                find();
            }
            if (rcControl != null) {
                String answer = soap(rcControl, RC, "GetVolume", "InstanceID", "0", "Channel", "Master");
                // Reports the fixed maximum of 100 with the level read. A missing CurrentVolume
                // makes value return "" and parseInt throw, which run turns into onPlayError.
                post(VOLUME, VOLUME_MAX, Integer.parseInt(value(answer, "CurrentVolume")));
            }
        }, true);
    }

    /** Casts what playRemote or playLocal gave, now or as soon as they give it. */
    public void startPlayback() {
        run(() -> {
            // cast only proceeds with this flag set, so media given earlier waits in pending until
            // now.
            started = true;
            cast();
        }, true);
    }

    public void playRemote(final String url) {
        run(() -> {
            // Replaces any media not yet cast, so the newest URL wins.
            pending = url;
            cast();
        }, true);
    }

    public void playLocal(final String path) {
        run(() -> {
            // The file is checked and served only when cast runs, not here.
            pending = new File(path);
            cast();
        }, true);
    }

    public void pause() {
        run(() -> {
            // With no renderer, soap throws "no renderer" and the listener gets onPlayError
            // instead of onRendererPaused.
            soap(avControl, AV, "Pause", "InstanceID", "0");
            post(PAUSED, 0, 0);
        }, true);
    }

    /** Goes on from the position in seconds; the renderer keeps its place while paused. */
    public void resume(int position) {
        run(() -> {
            soap(avControl, AV, "Play", "InstanceID", "0", "Speed", "1");
            post(RESUMED, 0, 0);
        }, true);
    }

    public void seekTo(final int seconds) {
        run(() -> {
            // Builds a REL_TIME target as H:MM:SS. For 3725 seconds: 3725/3600 = 1, 3725/60 % 60 =
            // 2 and 3725 % 60 = 5, giving "1:02:05".
            String target = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            soap(avControl, AV, "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", target);
        }, true);
    }

    public void setVolume(final int volume) {
        run(() -> {
            soap(rcControl, RC, "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume",
                    String.valueOf(volume));
            // Echoes the requested level rather than reading it back from the renderer.
            post(VOLUME, VOLUME_MAX, volume);
        }, true);
    }

    /** Asks the renderer where it is; the answer comes to onProgressUpdate. One ask at a time. */
    public void getPositionInfo() {
        // avControl is volatile, so this check works off the worker. With no renderer, or an ask
        // already out, the call is dropped and nothing is posted.
        if (avControl == null || !polling.compareAndSet(false, true)) {
            return;
        }
        run(() -> {
            // Queued with report off, so a failed poll is only logged and playback is not declared
            // failed.
            try {
                String answer = soap(avControl, AV, "GetPositionInfo", "InstanceID", "0");
                // Example: TrackDuration "0:45:10" and RelTime "0:01:30" post position 90 and
                // duration 2710.
                duration = seconds(value(answer, "TrackDuration"));
                position = seconds(value(answer, "RelTime"));
                post(PROGRESS, position, duration);
            } finally {
                // Cleared even when soap throws, so a failed ask does not block later polls.
                polling.set(false);
            }
        }, false);
    }

    /**
     * Hands the listener the position reached (the last one the renderer reported), so it can be
     * kept before anything else plays, then stops the renderer.
     */
    public void stop() {
        // Runs on the caller's thread before the Stop is queued, so the listener can save the
        // place synchronously. A -1 means nothing has been reported since the last stop.
        if (position >= 0 && listener != null) {
            listener.onProgressUpdate(position, duration);
        }
        // Reset at once, so a second stop reports nothing, and a poll result arriving later sets
        // it again.
        position = -1;
        run(() -> {
            // Media not yet cast is dropped even when no renderer is known. A failed Stop is only
            // logged.
            pending = null;
            if (avControl != null) {
                soap(avControl, AV, "Stop", "InstanceID", "0");
            }
        }, false);
    }

    /** Counts the last failure for the analytics, with what went wrong. */
    public void reportError() {
        Map<String, String> values = new HashMap<String, String>();
        // String.valueOf gives "null" when nothing has failed yet.
        values.put("error", String.valueOf(lastError));
        EventTracker.onEvent(AppConfig.getInstance().getContext(), "DlnaPlayFailedCount", values);
    }

    private void run(final Task task, final boolean report) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // report picks the event: PLAY_ERROR for the play-related calls, or 0 (log only)
                // for polling and stop.
                fail(report ? PLAY_ERROR : 0, e);
            }
        });
    }

    private void fail(int event, Exception e) {
        // Example: soap with no renderer leaves "IOException: no renderer".
        lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
        MyLog.log(TAG, lastError);
        if (event != 0) {
            post(event, 0, 0);
        }
    }

    private void post(final int event, final int a, final int b) {
        handler.post(() -> {
            // Checked when the event is delivered, so events still queued after setListener(null)
            // are dropped.
            if (listener == null) {
                return;
            }
            switch (event) {
                case URL_ERROR: listener.onUrlError(); break;
                case URL_PARSE_ERROR: listener.onUrlParseError(); break;
                case PLAY_ERROR: listener.onPlayError(); break;
                case STARTED: listener.onStarted(); break;
                case PROGRESS: listener.onProgressUpdate(a, b); break;
                // One VOLUME event fires two callbacks: a carries the maximum and b the level.
                case VOLUME: listener.onVolumeMaxChanged(a); listener.onVolumeChanged(b); break;
                case PAUSED: listener.onRendererPaused(); break;
                case RESUMED: listener.onRendererResumed(); break;
            }
        });
    }

    /** Sends the pending media to the renderer and plays it, once both are known and play was asked. */
    private void cast() throws Exception {
        // Returns quietly until playback was asked for, media is pending and the renderer is
        // known. Whichever of those calls comes last does the cast.
        if (!started || pending == null || avControl == null) {
            return;
        }
        Object media = pending;
        // Cleared before sending, so a failed cast is not retried by a later call and the media
        // has to be given again.
        pending = null;
        String uri;
        try {
            // A File is served from this phone first; a String is used as the URL as it is.
            uri = media instanceof File ? serve((File) media) : (String) media;
        } catch (IOException e) {
            // A missing file, or a server that cannot start, maps to onUrlParseError.
            fail(URL_PARSE_ERROR, e);
            return;
        }
        try {
            // Sends an empty CurrentURIMetaData, so the URI goes without a description. Any
            // IOException here, such as a UPnP error answer, maps to onUrlError.
            soap(avControl, AV, "SetAVTransportURI", "InstanceID", "0", "CurrentURI", uri, "CurrentURIMetaData", "");
        } catch (IOException e) {
            fail(URL_ERROR, e);
            return;
        }
        // A failure of Play is not caught here, so it propagates to run and arrives as
        // onPlayError.
        soap(avControl, AV, "Play", "InstanceID", "0", "Speed", "1");
        post(STARTED, 0, 0);
    }

    /** Sends an SSDP search and reads the description of the first renderer that answers. */
    private void find() throws IOException {
        String host = System.getProperty("hanju.ssdp.host", "239.255.255.250");
        int port = Integer.getInteger("hanju.ssdp.port", 1900);
        // ST asks only for AVTransport devices. MX 1 lets them answer within a second, which the
        // 1500 ms timeout below covers.
        byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port + "\r\nMAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\nST: " + AV + "\r\n\r\n").getBytes("UTF-8");
        byte[] buf = new byte[2048];
        DatagramPacket answer = new DatagramPacket(buf, buf.length);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(1500);
            socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), port));
            // Only the first answer is read. Other renderers that reply are ignored, and an answer
            // longer than 2048 bytes is cut off.
            socket.receive(answer);
        } catch (SocketTimeoutException e) {
            // A timeout becomes an IOException, so callers handle it like any other network
            // failure.
            throw new IOException("no renderer answered");
        } finally {
            socket.close();
        }
        // Case-insensitive and multiline, so a "Location:" header on any line matches. The value
        // runs up to the first whitespace.
        Matcher m = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)").matcher(new String(buf, 0, answer.getLength(), "UTF-8"));
        if (!m.find()) {
            throw new IOException("no renderer location");
        }
        URL location = new URL(m.group(1));
        String description = read(location.openStream());
        Matcher service = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(description);
        while (service.find()) {
            String type = value(service.group(1), "serviceType");
            // controlURL may be relative, so it is resolved against the description's URL: a
            // relative "/ctl/AV" keeps that URL's scheme, host and port and replaces its path.
            String control = new URL(location, value(service.group(1), "controlURL")).toString();
            // Matched by prefix, so any version of the service type is taken. A later service of
            // the same type replaces an earlier one.
            if (type.startsWith("urn:schemas-upnp-org:service:AVTransport:")) {
                avControl = control;
            } else if (type.startsWith("urn:schemas-upnp-org:service:RenderingControl:")) {
                rcControl = control;
            }
        }
        // RenderingControl is optional, but nothing can play without AVTransport. find therefore
        // fails, and avControl stays null for the next connect to retry.
        if (avControl == null) {
            throw new IOException("the renderer has no AVTransport");
        }
    }

    /** Calls a SOAP action; a UPnP error answer throws with its code. */
    private String soap(String control, String service, String action, String... args) throws IOException {
        // Calls made before connect found a renderer fail here and reach the listener through run.
        if (control == null) {
            throw new IOException("no renderer");
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/"
                + "encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + service + "\">");
        // args alternate argument name and value, so the count must be even.
        for (int i = 0; i < args.length; i += 2) {
            // & is escaped first so the &lt; and &gt; made next are not escaped again. A URL with
            // & in its query therefore reaches the renderer intact.
            String v = args[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            body.append('<').append(args[i]).append('>').append(v).append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        HttpURLConnection c = (HttpURLConnection) new URL(control).openConnection();
        // Connects within 3 s and waits at most 5 s for the answer, so a silent renderer holds the
        // worker for a bounded time.
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // UPnP expects SOAPACTION to be the quoted service type, a # and the action name.
        c.setRequestProperty("SOAPACTION", "\"" + service + "#" + action + "\"");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        int code = c.getResponseCode();
        // Error answers come on the error stream, which read handles even when it is null.
        String answer = read(code == 200 ? c.getInputStream() : c.getErrorStream());
        if (code != 200) {
            // Non-200 answers, such as a UPnP fault sent with HTTP 500, throw with the fault's
            // errorCode and errorDescription, each "" when absent.
            throw new IOException(action + ": UPnP error " + value(answer, "errorCode") + " "
                    + value(answer, "errorDescription"));
        }
        return answer;
    }

    private static String value(String xml, String tag) {
        // Matches the tag with or without a namespace prefix and attributes, and takes the text up
        // to the next '<'. For example, "<u:CurrentVolume>30</u:CurrentVolume>" read with
        // CurrentVolume gives "30". Missing tags and null xml give "".
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>([^<]*)<").matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1).trim() : "";
    }

    /** "H:MM:SS[.fff]" to whole seconds; anything else is 0. */
    private static int seconds(String time) {
        // Reads only the H:MM:SS part, so "1:02:05.500" is 3725 and "NOT_IMPLEMENTED" is 0.
        Matcher m = Pattern.compile("(\\d+):(\\d+):(\\d+)").matcher(time);
        return m.find() ? Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Integer.parseInt(m.group(3)) : 0;
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when no body came, so a null stream reads as empty.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Collects every chunk before decoding, so a multi-byte UTF-8 character split across two
        // reads stays whole.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Serves the file on a small HTTP server of this phone, bound to the address it reaches the
     * renderer from, and returns its URL.
     */
    private String serve(File file) throws IOException {
        // Checked before anything starts, so a bad path fails without opening a server.
        if (!file.isFile()) {
            throw new IOException("no file " + file);
        }
        // Set even when the server is already running, so the newest file replaces the old one for
        // all requests.
        served = file;
        if (fileServer == null) {
            URL renderer = new URL(avControl);
            // Connecting a UDP socket sends nothing, but it makes the system choose the local
            // address that routes to the renderer. The server binds there, so the URL handed to
            // the TV names an address the TV can reach.
            DatagramSocket probe = new DatagramSocket();
            probe.connect(InetAddress.getByName(renderer.getHost()), renderer.getPort());
            // Port 0 takes any free port, and 8 is the backlog of waiting connections.
            final ServerSocket server = new ServerSocket(0, 8, probe.getLocalAddress());
            probe.close();
            Thread accept = new Thread(() -> {
                // Loops until the server socket closes. Each accepted connection gets its own
                // thread, so a long transfer does not block range requests.
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(() -> answerFile(socket), TAG + "-file").start();
                    } catch (IOException e) {
                        MyLog.log(TAG, "file server: " + e);
                    }
                }
            }, TAG + "-files");
            accept.setDaemon(true);
            accept.start();
            fileServer = server;
        }
        // Example: a file named "ep 1.mp4" is served under the path "/ep+1.mp4", since URLEncoder
        // turns spaces into +.
        return "http://" + fileServer.getInetAddress().getHostAddress() + ":" + fileServer.getLocalPort() + "/"
                + URLEncoder.encode(file.getName(), "UTF-8");
    }

    /** Answers one GET or HEAD of the served file, or the byte range of it asked for. */
    private void answerFile(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads the request one byte at a time up to the blank line that ends the headers, or
            // to end of stream. Any body is ignored.
            for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
                head.append((char) c);
            }
            // Read once, so one request uses one file even if served changes meanwhile.
            File file = served;
            // Splits into at most three parts: the method, the path, and the protocol plus
            // headers.
            String[] line = head.toString().split(" ", 3);
            OutputStream out = socket.getOutputStream();
            // The path must equal the encoded name that serve put in the URL. Any other path, or a
            // malformed request line, gets an empty 404.
            if (line.length < 3 || !line[1].equals("/" + URLEncoder.encode(file.getName(), "UTF-8"))) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            long length = file.length();
            long from = 0;
            long to = length - 1;
            Matcher range = Pattern.compile("(?i)\\r\\nRange:\\s*bytes=(\\d+)-(\\d*)").matcher(head);
            // Only the first bytes=from-to form is honoured. With no Range header, the whole file
            // is sent with 200.
            boolean partial = range.find();
            if (partial) {
                from = Long.parseLong(range.group(1));
                // An open end means up to the last byte, and a larger end is cut down to it. For a
                // 1000-byte file, "bytes=0-99" sends bytes 0..99 with Content-Length 100 and
                // Content-Range 0-99/1000, and "bytes=900-" sends bytes 900..999.
                to = range.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(range.group(2)));
            }
            String name = file.getName();
            // The type is chosen by file extension only; any other name goes out as generic
            // binary.
            String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            out.write(((partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/"
                    + length : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + (to - from + 1) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            // HEAD gets the same headers but no body.
            if (line[0].equals("GET")) {
                FileInputStream data = new FileInputStream(file);
                data.skip(from);
                byte[] buf = new byte[8192];
                // Reads no more than the bytes left in the range, so the body matches the
                // announced Content-Length unless the file ends early.
                for (long left = to - from + 1, n; left > 0 && (n = data.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                    out.write(buf, 0, (int) n);
                }
                data.close();
            }
            out.flush();
        } catch (IOException e) {
            MyLog.log(TAG, "serving: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
