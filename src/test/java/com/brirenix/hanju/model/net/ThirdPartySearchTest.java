/*
 * Checks the Baidu and Youku search and detail requests and the typing-suggestion report against
 * the test server. Each posts its result on the event bus, read through BusTest's first(). Before
 * each test the config is refreshed, and the host script it names must be loaded into
 * TemplateProvider. Search results get sids prefixed by their source. A Baidu detail is fetched
 * once and stored as PlayItemView rows, and a later load of the same sid is answered from the
 * database without any request.
 */
package com.brirenix.hanju.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.baidusearch.event.WordSearchEvent;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchEvent;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchItem;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.bean.BaiduTip;
import com.brirenix.hanju.model.net.bean.BaiduTipResult;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.Prefs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySearchTest extends BusTest {

    /** The config names the host script; the first use downloads it. */
    static void loadHostScript() throws Exception {
        ConfigManager.refreshConfigIfStale();
        // The search template must reach Prefs before the host script can be loaded, so the waits
        // run in this order.
        TestServer.await(() -> Prefs.getString("config_search_template", null) != null);
        TestServer.await(() -> TemplateProvider.getHost() != null);
    }

    @Before
    public void setUp() throws Exception {
        loadHostScript();
    }

    /**
     * A SeriesView with only its sid set, which is all the detail requests below are given.
     */
    private static SeriesView series(String sid) {
        SeriesView series = new SeriesView();
        series.setSid(sid);
        return series;
    }

    @Test
    public void baiduAndYoukuSearchesPostWhatTheScriptUrlsFind() throws Exception {
        // Both searches are started before either result is read; first() picks each result out by
        // its event class.
        BaiduSearchRequest.search("星光");
        YoukuSearchRequest.searchYoukuVideo("咖啡馆");
        WordSearchEvent baidu = first(WordSearchEvent.class);
        assertEquals("星光", baidu.getSearchWord());
        assertEquals(1, baidu.getSeriesViewList().size());
        // The single Baidu hit is stored under its source-prefixed sid.
        assertEquals("baidu_search_bd7001", baidu.getSeriesViewList().get(0).getSid());
        YoukuSearchEvent youku = first(YoukuSearchEvent.class);
        assertEquals("咖啡馆", youku.getSearchWord());
        YoukuSearchItem item = youku.getYoukuItemList().get(0);
        assertEquals("youku_search_yk8001", item.getSeriesView().getSid());
        // The Youku hit carries its three episodes with it, so no separate detail request is
        // needed.
        assertEquals(3, item.getPlayItemViewList().size());
    }

    @Test
    public void episodesOfSearchedSeriesAreFetchedOnceThenReadFromTheDatabase() throws Exception {
        // The second argument comes back as the detail's type: 2 here and 1 for the Baidu call
        // below.
        YoukuDetailRequest.loadSeriesDetail(series("youku_search_yk8002"), 2);
        SvrSeriesDetail youku = first(SvrSeriesDetail.class);
        assertEquals(2, youku.getType());
        // Episode pids are the series sid followed by an underscore and the episode number.
        assertEquals("youku_search_yk8002_1", youku.getPlayItems().get(0).getPid());
        assertTrue(youku.getSeries().getIntro().contains("花絮"));

        // Clearing the inherited event list makes first() return the Baidu detail rather than the
        // Youku one posted earlier.
        events.clear();
        BaiduDetailRequest.loadSeriesDetail(series("baidu_search_bd7003"), 1);
        assertEquals(1, first(SvrSeriesDetail.class).getType());
        List<PlayItemView> stored = DataSupport.where("sid = ?", "baidu_search_bd7003").find(PlayItemView.class);
        assertEquals(4, stored.size());
        // Stored Baidu episodes have a publish time of 0.
        assertEquals(0, stored.get(0).getPublishTime());

        events.clear();
        // With the request log cleared, an empty log after the next load shows that no network
        // request was sent.
        server.clearRequests();
        BaiduDetailRequest.loadSeriesDetail(series("baidu_search_bd7003"), 2);
        // All four episodes come back from the rows stored by the previous load.
        assertEquals(4, first(SvrSeriesDetail.class).getPlayItems().size());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void typingSuggestionsArePostedWithTheirTime() throws Exception {
        // The time passed in is echoed in the posted result, which lets suggestions be matched to
        // the keystroke that asked for them.
        SearchReporter.report("医生", 1234L);
        BaiduTipResult tips = first(BaiduTipResult.class);
        assertEquals(1234L, tips.getRequestTime());
        // The check passes if any suggestion in the list has this exact name.
        assertTrue(tips.getTipList().stream().map(BaiduTip::getTipName).anyMatch("医生们的夏天"::equals));
    }
}
