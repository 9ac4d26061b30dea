/*
 * Checks the video search through the event bus that BusTest provides: a search is started, then
 * the posted BaoyunSearchVideoResult is read back. One test checks that an ordinary word returns
 * its one matching series, not censored. The other loads the host script and the black-word config
 * first, then checks that a word holding a black word comes back censored and that none of the
 * three searches reaches the search or third-party paths.
 */
package com.brirenix.hanju.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSearchRequestTest extends BusTest {

    @Test
    public void theServerSearchPostsTheMatchingSeriesWithTheWord() throws Exception {
        VideoSearchRequest.search("咖啡馆");
        BaoyunSearchVideoResult result = first(BaoyunSearchVideoResult.class);
        assertEquals("咖啡馆", result.getSearchWord());
        assertEquals(0, result.getCensored());
        assertEquals(1, result.getSeriesList().size());
        assertEquals("hj1002", result.getSeriesList().get(0).getSid());
    }

    @Test
    public void aWordHoldingABlackWordIsSentNowhereAndAnsweredCensored() throws Exception {
        ThirdPartySearchTest.loadHostScript();
        SearchBlackWords.requestSearchConfig();
        // The censor check needs the black-word list, so the searches must not start until it has
        // loaded.
        TestServer.await(() -> SearchBlackWords.getBlackWords() != null);
        // Requests made while loading the config are dropped, so the last check sees only what the
        // three searches sent.
        server.clearRequests();
        VideoSearchRequest.search("免费翻墙");
        BaiduSearchRequest.search("免费翻墙");
        YoukuSearchRequest.searchYoukuVideo("免费翻墙");
        assertEquals(1, first(BaoyunSearchVideoResult.class).getCensored());
        // The pause gives any request the searches might still send time to reach the server
        // before its log is read.
        Thread.sleep(300);
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("/api/search") || r.startsWith("/tp/")));
    }
}
