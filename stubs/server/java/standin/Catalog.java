/*
 * Stand-in for the app's API server (a plain stand-in, not the real one): the data files and the
 * JSON built from them. URLs in the data use the placeholder ${base}; the server replaces it with
 * its own base URL when it answers.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads series.json, app.json and thirdparty.json when constructed and turns each series' pid list
 * into episode objects. It indexes series by sid and episodes by pid, so later lookups are map
 * reads. seriesView, playItem and sources shape these objects into the JSON the app reads. resolve
 * maps a page URL back to one source's play URLs, including the Baidu and Youku entries of
 * thirdparty.json. A data file that can't be read fails construction with IllegalStateException.
 */
final class Catalog {
    private static final long DAY = 86400000L;

    final long startMs = System.currentTimeMillis();
    final List<JSONObject> series = new ArrayList<>();
    final JSONObject app = parse("app.json");
    final JSONObject thirdParty = parse("thirdparty.json");
    private final Map<String, JSONObject> bySid = new HashMap<>();
    private final Map<String, JSONObject> byPid = new HashMap<>();

    Catalog() {
        for (Object o : parse("series.json").getJSONArray("series")) {
            JSONObject s = (JSONObject) o;
            series.add(s);
            bySid.put(s.getString("sid"), s);
            JSONArray eps = new JSONArray();
            for (Object pid : s.getJSONArray("episodes")) {
                JSONObject ep = episodeOf(s, (String) pid, eps.size());
                eps.add(ep);
                byPid.put(ep.getString("pid"), ep);
            }
            s.put("episodes", eps);
        }
    }

    /** An episode "<sid>_<serialNo>"; a date-numbered (yyyymmdd) one is published on that date (UTC). */
    private static JSONObject episodeOf(JSONObject s, String pid, int index) {
        int no = Integer.parseInt(pid.substring(pid.lastIndexOf('_') + 1));
        long published = s.getLongValue("publishTime") + index * DAY * 7 / 2;
        if (no > 10000) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(no / 10000, no / 100 % 100 - 1, no % 100);
            published = c.getTimeInMillis();
        }
        JSONObject broken = s.getJSONObject("broken");
        return obj("pid", pid, "sid", s.getString("sid"), "serialNo", no, "publishTime", published,
                "broken", broken == null ? null : broken.getJSONArray(pid));
    }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    /** A data file from the class path (server-data/), else from stubs/server/data/ under the working directory. */
    static String text(String name) {
        InputStream res = Catalog.class.getResourceAsStream("/server-data/" + name);
        try (InputStream in = res != null ? res : new FileInputStream(new File("stubs/server/data", name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read data file " + name, e);
        }
    }

    private static JSONObject parse(String name) {
        return JSON.parseObject(text(name), Feature.OrderedField);
    }

    JSONObject series(String sid) {
        return sid == null ? null : bySid.get(sid);
    }

    JSONObject episode(String pid) {
        return pid == null ? null : byPid.get(pid);
    }

    /** The series of a pid "<sid>_<n>", whether or not that episode exists. */
    JSONObject seriesOfPid(String pid) {
        int cut = pid == null ? -1 : pid.lastIndexOf('_');
        return cut > 0 ? series(pid.substring(0, cut)) : null;
    }

    long updateTime(JSONObject s) {
        return s.containsKey("updatedDaysAgo") ? startMs - s.getLongValue("updatedDaysAgo") * DAY : s.getLongValue("updateTime");
    }

    JSONObject seriesView(JSONObject s) {
        JSONObject v = copy(s, "sid", "name", "rank", "isFinished", "publishTime", "intro", "thumb", "count",
                "source", "viewCount");
        v.put("updateTime", updateTime(s));
        v.put("resCode", s.getIntValue("rescode"));
        v.put("showMessage", s.getString("showMsg"));
        return v;
    }

    JSONArray seriesViews(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject s : list) {
            a.add(seriesView(s));
        }
        return a;
    }

    static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            if (from.get(k) != null) {
                o.put(k, from.get(k));
            }
        }
        return o;
    }

    /** The PlayItemView of an episode; sources is a JSON string. */
    JSONObject playItem(JSONObject ep) {
        JSONObject s = series(ep.getString("sid"));
        String pid = ep.getString("pid");
        return obj("pid", pid, "sid", s.getString("sid"), "thumb", s.getString("thumb"), "serialName", s.getString("name"),
                "serialNo", ep.getIntValue("serialNo"), "count", s.getIntValue("count"),
                "publishTime", ep.getLongValue("publishTime"), "refreshTime", updateTime(s),
                "srcUrl", "${base}/page/" + pid, "sources", JSON.toJSONString(sources(ep)));
    }

    JSONArray playItems(JSONObject s) {
        JSONArray a = new JSONArray();
        for (Object ep : s.getJSONArray("episodes")) {
            a.add(playItem((JSONObject) ep));
        }
        return a;
    }

    /**
     * The PlayItemSource list of an episode: one source per site of the series, each with its levels;
     * m3u8Level is served as m3u8, the others as mp4. The episode's broken sites get
     * /media/missing_... URLs, which answer 404.
     */
    JSONArray sources(JSONObject ep) {
        JSONObject s = series(ep.getString("sid"));
        List<String> sites = list(s, "sites", String.class, Arrays.asList("youku"));
        List<Integer> levels = list(s, "levels", Integer.class, Arrays.asList(1, 2));
        int m3u8Level = s.containsKey("m3u8Level") ? s.getIntValue("m3u8Level") : levels.get(levels.size() - 1);
        List<String> broken = list(ep, "broken", String.class, new ArrayList<String>());
        String pid = ep.getString("pid");
        JSONArray a = new JSONArray();
        for (int i = 0; i < sites.size(); i++) {
            String site = sites.get(i);
            a.add(source(site, "${base}/page/" + pid + (i == 0 ? "" : "?src=" + site), pid, levels, m3u8Level,
                    (broken.contains(site) ? "missing_" : "") + pid, i == 0 ? "" : "_" + site));
        }
        return a;
    }

    private static <T> List<T> list(JSONObject o, String key, Class<T> type, List<T> dflt) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? dflt : a.toJavaList(type);
    }

    /** One PlayItemSource; its play URLs are ${base}/media/<media>_<level><suffix>.mp4|.m3u8. */
    private static JSONObject source(String site, String page, String key, List<Integer> levels, int m3u8Level,
                                     String media, String suffix) {
        JSONArray ls = new JSONArray();
        for (int level : levels) {
            boolean m3u8 = level == m3u8Level;
            ls.add(obj("level", level, "playUrl", "${base}/media/" + media + "_" + level + suffix + (m3u8 ? ".m3u8" : ".mp4"),
                    "extra", "", "isM3U8", m3u8));
        }
        String vid = "X" + Integer.toString((key + site).hashCode() & 0x7fffffff, 36).toUpperCase();
        return obj("src", site, "page", page, "vid", vid, "type", 0, "levels", ls);
    }

    /**
     * The play URLs [{level, url, m3u8}] behind a source page: ${base}/page/<pid>[?src=site] for a
     * catalogue or Baidu episode, ${base}/page/youku_<videoid> or a Youku "id_<videoid>.html" page for
     * a Youku video. The page's src= wins over the site parameter; an unknown site gives the first source.
     */
    JSONArray resolve(String page, String site) {
        JSONArray out = new JSONArray();
        String name = null;
        int at = page == null ? -1 : page.indexOf("/page/");
        if (at >= 0) {
            name = page.substring(at + "/page/".length());
            int q = name.indexOf('?');
            if (q >= 0) {
                Matcher m = Pattern.compile("(?:^|&)src=([^&]*)").matcher(name.substring(q + 1));
                site = m.find() ? m.group(1) : site;
                name = name.substring(0, q);
            }
        } else if (page != null) {
            Matcher m = Pattern.compile("id_([A-Za-z0-9=]+)\\.html").matcher(page);
            name = m.find() ? "youku_" + m.group(1) : null;
        }
        JSONArray sources = new JSONArray();
        if (episode(name) != null) {
            sources = sources(episode(name));
        } else if (name != null && (baiduOf(name) != null || youkuVideo(name) != null)) {
            sources.add(thirdPartySource(name, page));
        }
        JSONObject chosen = sources.isEmpty() ? null : sources.getJSONObject(0);
        for (int i = 0; i < sources.size(); i++) {
            chosen = sources.getJSONObject(i).getString("src").equals(site) ? sources.getJSONObject(i) : chosen;
        }
        for (Object o : chosen == null ? new JSONArray() : chosen.getJSONArray("levels")) {
            JSONObject l = (JSONObject) o;
            out.add(obj("level", l.get("level"), "url", l.get("playUrl"), "m3u8", l.get("isM3U8")));
        }
        return out;
    }

    /** The one source of a Baidu (site iqiyi) or Youku page named name; media levels 1 (mp4) and 2 (m3u8). */
    private static JSONObject thirdPartySource(String name, String page) {
        return source(name.startsWith("youku_") ? "youku" : "iqiyi", page, name, Arrays.asList(1, 2), 2, name, "");
    }

    /**
     * The PlayItemView of a Baidu episode "baidu_search_<id>_<n>" or a Youku one
     * "youku_search_<showid>_<seq>", with the page the search answers gave it; null for any other pid.
     */
    JSONObject thirdPartyItem(String pid) {
        JSONObject b = pid == null ? null : baiduOf(pid);
        if (b != null) {
            return thirdPartyItem(pid, b.getString("name"), b.getString("thumb"), b.getIntValue("count"), pid);
        }
        for (Object o : thirdParty.getJSONArray("youku")) {
            JSONObject show = (JSONObject) o;
            for (Object v : show.getJSONArray("videos")) {
                JSONObject video = (JSONObject) v;
                if (("youku_search_" + show.getString("showid") + "_" + video.getIntValue("seq")).equals(pid)) {
                    return thirdPartyItem(pid, show.getString("title"), show.getString("thumb"),
                            show.getIntValue("episode_total"), "youku_" + video.getString("videoid"));
                }
            }
        }
        return null;
    }

    private static JSONObject thirdPartyItem(String pid, String name, String thumb, int count, String page) {
        String url = "${base}/page/" + page;
        return obj("pid", pid, "sid", pid.substring(0, pid.lastIndexOf('_')), "thumb", thumb, "serialName", name,
                "serialNo", Integer.parseInt(pid.substring(pid.lastIndexOf('_') + 1)), "count", count, "srcUrl", url,
                "sources", JSON.toJSONString(Arrays.asList(thirdPartySource(page, url))));
    }

    JSONObject baidu(String id) {
        for (Object o : thirdParty.getJSONArray("baidu")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The Baidu entry of "baidu_search_<id>_<n>" when it has episode n, else null. */
    JSONObject baiduOf(String pid) {
        int cut = pid.lastIndexOf('_');
        if (!pid.startsWith("baidu_search_") || cut <= "baidu_search_".length()) {
            return null;
        }
        JSONObject b = baidu(pid.substring("baidu_search_".length(), cut));
        String n = pid.substring(cut + 1);
        return b != null && n.matches("[1-9][0-9]{0,5}") && Integer.parseInt(n) <= b.getIntValue("count") ? b : null;
    }

    /** The Youku video {videoid, title, seq} named "youku_<videoid>", or null. */
    JSONObject youkuVideo(String name) {
        for (Object show : thirdParty.getJSONArray("youku")) {
            for (Object v : ((JSONObject) show).getJSONArray("videos")) {
                if (("youku_" + ((JSONObject) v).getString("videoid")).equals(name)) {
                    return (JSONObject) v;
                }
            }
        }
        return null;
    }
}
