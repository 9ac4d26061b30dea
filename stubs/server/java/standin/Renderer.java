/*
 * Stand-in for a TV that plays what it is sent (a UPnP AV media renderer; no such device can be had
 * here). A plain stand-in, all on 127.0.0.1: answers an SSDP M-SEARCH on its own UDP socket, serves
 * its device description and the SOAP control URLs of AVTransport and RenderingControl (JDK HTTP
 * server), keeps a transport state, a volume and a position that runs with the clock while playing,
 * and records the actions it got. SetAVTransportURI fetches the URI as a TV opens it and takes the
 * duration from it as the player stand-in does (#EXTINF seconds of an m3u8 playlist, else one minute
 * per 10 KB); a URI it can't fetch, or any while refuse(true), answers UPnP error 716.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an SSDP answer loop on a daemon thread next to a JDK HTTP server. handle sends SOAP POSTs
 * to act, which is synchronized so the transport fields change one action at a time, while the
 * actions list has its own lock for readers.
 */
public final class Renderer {
    private static final String AV = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final DatagramSocket ssdp;
    private final HttpServer http;
    private final List<String> actions = new ArrayList<>();
    private volatile boolean refusing;
    private String uri;
    private String state = "NO_MEDIA_PRESENT";
    private long duration;
    private long position;
    private long startedAt = -1;
    private int volume = 30;

    private Renderer() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(new InetSocketAddress(local, 0));
        http = HttpServer.create(new InetSocketAddress(local, 0), 10);
        http.createContext("/", this::handle);
        http.start();
        Thread t = new Thread(this::answerSearches, "standin-ssdp");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a renderer on free ports of 127.0.0.1. */
    public static Renderer start() {
        try {
            return new Renderer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The UDP port that answers M-SEARCH. */
    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    /** The actions so far, in order: the name, then the URI, seek target or volume it was given. */
    public List<String> actions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    public void clearActions() {
        synchronized (actions) {
            actions.clear();
        }
    }

    /** While set, SetAVTransportURI answers UPnP error 716, as a TV that can't open the media. */
    public void refuse(boolean on) {
        refusing = on;
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(msg);
                if (msg.startsWith("M-SEARCH") && msg.contains("\"ssdp:discover\"") && st.find() && (st.group(1).equals(AV)
                        || st.group(1).equals("ssdp:all") || st.group(1).startsWith("urn:schemas-upnp-org:device:MediaRenderer:"))) {
                    byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base()
                            + "/description.xml\r\nSERVER: standin/1.0 UPnP/1.0\r\nST: " + st.group(1)
                            + "\r\nUSN: uuid:standin-renderer::" + st.group(1) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        int code = 200;
        String answer;
        if (path.equals("/description.xml")) {
            answer = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                    + "<minor>0</minor></specVersion><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1"
                    + "</deviceType><friendlyName>Stand-in TV</friendlyName><UDN>uuid:standin-renderer</UDN><serviceList>"
                    + service(AV, "AVTransport") + service(RC, "RenderingControl") + "</serviceList></device></root>";
        } else if (path.endsWith("/control") && ex.getRequestMethod().equals("POST")) {
            String soapAction = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
            String action = soapAction.substring(soapAction.indexOf('#') + 1);
            try {
                answer = envelope("<u:" + action + "Response xmlns:u=\"" + soapAction.split("#")[0] + "\">"
                        + act(action, body) + "</u:" + action + "Response>");
            } catch (Fault f) {
                code = 500;
                answer = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f.code + "</errorCode>"
                        + "<errorDescription>" + f.getMessage() + "</errorDescription></UPnPError></detail></s:Fault>");
            }
        } else {
            // The SCPDURL and eventSubURL paths in the description end here with 404, whereas a
            // UPnP device serves each service description and accepts event subscriptions at those
            // paths.
            code = 404;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
                + "</serviceId><SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name + "/control</controlURL>"
                + "<eventSubURL>/" + name + "/event</eventSubURL></service>";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private synchronized String act(String action, String body) throws Fault {
        // InstanceID, Channel and Seek's Unit are never read, so every Target is taken as h:mm:ss,
        // though AVTransport also defines other seek units.
        String arg = arg(body, action.equals("SetAVTransportURI") ? "CurrentURI" : action.equals("Seek") ? "Target"
                : action.equals("SetVolume") ? "DesiredVolume" : "-");
        synchronized (actions) {
            actions.add(arg.isEmpty() ? action : action + " " + arg);
        }
        switch (action) {
            case "SetAVTransportURI":
                long found = refusing ? -1 : probe(arg);
                if (found < 0) {
                    throw new Fault(716, "Resource not found");
                }
                uri = arg;
                duration = found;
                position = 0;
                startedAt = -1;
                state = "STOPPED";
                return "";
            case "Play":
                need(uri != null);
                if (startedAt < 0) {
                    startedAt = System.currentTimeMillis();
                }
                state = "PLAYING";
                return "";
            case "Pause":
                need(state.equals("PLAYING"));
                position = now();
                startedAt = -1;
                state = "PAUSED_PLAYBACK";
                return "";
            case "Stop":
                position = 0;
                startedAt = -1;
                state = uri == null ? state : "STOPPED";
                return "";
            case "Seek":
                need(uri != null);
                Matcher t = Pattern.compile("(\\d+):(\\d+):(\\d+)").matcher(arg);
                need(t.find());
                position = Math.min(duration, 1000L * (Long.parseLong(t.group(1)) * 3600
                        + Long.parseLong(t.group(2)) * 60 + Long.parseLong(t.group(3))));
                startedAt = startedAt < 0 ? -1 : System.currentTimeMillis();
                return "";
            case "GetPositionInfo":
                return "<Track>1</Track><TrackDuration>" + time(duration) + "</TrackDuration><TrackMetaData></TrackMetaData>"
                        + "<TrackURI>" + (uri == null ? "" : uri.replace("&", "&amp;")) + "</TrackURI><RelTime>"
                        + time(now()) + "</RelTime><AbsTime>" + time(now()) + "</AbsTime><RelCount>2147483647</RelCount>"
                        + "<AbsCount>2147483647</AbsCount>";
            case "GetVolume":
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            case "SetVolume":
                volume = Integer.parseInt(arg);
                return "";
            // GetTransportInfo, GetMediaInfo and GetTransportSettings, which AVTransport requires,
            // end here with 401.
            default:
                throw new Fault(401, "Invalid Action");
        }
    }

    private static void need(boolean ok) throws Fault {
        if (!ok) {
            throw new Fault(701, "Transition not available");
        }
    }

    /** The position in ms; it runs while playing and stops at the end. */
    private long now() {
        // At the end the position stops at the duration but state stays PLAYING, where a renderer
        // moves to STOPPED when the media ends.
        return Math.min(duration, position + (startedAt < 0 ? 0 : System.currentTimeMillis() - startedAt));
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    /** The duration in ms of the media at the URI, or -1 when it can't be fetched. */
    private static long probe(String uri) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            if (c.getResponseCode() / 100 != 2) {
                return -1;
            }
            String data = read(c.getInputStream());
            if (!uri.split("\\?")[0].endsWith(".m3u8")) {
                // The byte count sets the duration rather than the media itself: the 614 400-byte
                // mp4 gives 614400 × 60000 / 10240 = 3 600 000 ms, one hour.
                return data.getBytes(StandardCharsets.ISO_8859_1).length * 60000L / 10240;
            }
            double seconds = 0;
            Matcher m = Pattern.compile("#EXTINF:([0-9.]+)").matcher(data);
            while (m.find()) {
                seconds += Double.parseDouble(m.group(1));
            }
            return (long) (seconds * 1000);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("ISO-8859-1");
    }

    private static final class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
