/*
 * Checks HanjuDetailManager's detail requests through the events posted on the bus. A new series
 * is fetched, stored and posted with its episodes; a second request first posts the stored series
 * without episodes, then the fetched one. The other tests cover the extra NoSrcEvent for a series
 * without a source, the type that a series detail request carries, and how many retries follow,
 * and how far apart, while the server is down.
 */
package com.brirenix.hanju.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.event.NoSrcEvent;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.net.SeriesDetailRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HanjuDetailManagerTest extends BusTest {

    private final Object owner = new Object();
    private final HanjuDetailManager manager = HanjuDetailManager.getInstance();

    /** The first detail event that carries episodes. */
    private HanjuDetailSourceEvent withItems() throws Exception {
        // Events arrive asynchronously, so the test waits first; the filter then takes the
        // earliest event with items and skips those posted without them.
        TestServer.await(() -> events.stream().anyMatch(this::hasItems));
        return (HanjuDetailSourceEvent) events.stream().filter(this::hasItems).findFirst().get();
    }

    private boolean hasItems(Object e) {
        return e instanceof HanjuDetailSourceEvent && ((HanjuDetailSourceEvent) e).items != null;
    }

    @Test
    public void aNewSeriesIsFetchedStoredAndPostedThenTheStoredOneComesFirst() throws Exception {
        manager.requestDetail("hj1001", owner);
        assertEquals("hj1001", withItems().series.getSid());
        assertEquals(16, withItems().items.size());
        assertEquals(16, manager.findPlayItems("hj1001").size());
        assertEquals(1, manager.getFirstSerialNo("hj1001"));
        // With no play history the last episode number is 1; once a history row with item 5 is
        // saved it reads 5.
        assertEquals(1, manager.getLastSeriesNo("hj1001"));
        PlayHistoryView history = new PlayHistoryView();
        history.setSid("hj1001");
        history.setSeriesItemId(5);
        history.save();
        assertEquals(5, manager.getLastSeriesNo("hj1001"));

        events.clear();
        manager.requestDetail("hj1001", owner);
        // After a repeated request the first event is the stored copy: it has the series name but
        // null items, and a later event brings the 16 episodes.
        HanjuDetailSourceEvent stored = (HanjuDetailSourceEvent) events.get(0);
        assertEquals("星光下的约定", stored.series.getName());
        assertNull(stored.items);
        assertEquals(16, withItems().items.size());
    }

    @Test
    public void aSeriesWithoutSourceAlsoPostsNoSrcAndTheSearchListGetsItsType() throws Exception {
        manager.requestDetail("hj1014", owner);
        first(NoSrcEvent.class);
        assertEquals("hj1014", withItems().series.getSid());

        SeriesDetailRequest.requestSeriesDetail(manager.findSeries("hj1014"), 2);
        SvrSeriesDetail detail = first(SvrSeriesDetail.class);
        assertEquals(2, detail.getType());
        assertEquals(10301, detail.getRescode());
    }

    @Test
    public void aFailedRequestIsRetriedThreeTimesTwoSecondsApart() throws Exception {
        TestServer.down();
        long start = System.currentTimeMillis();
        manager.requestDetail("hj1003", owner);
        // One first attempt plus three retries makes four request events, and two-second spacing
        // makes the total at least 6000 ms.
        TestServer.await(() -> count(HanjuDetailManager.BusEvent_RequestDetail.class) == 4);
        assertTrue(System.currentTimeMillis() - start >= 6000);
        // After waiting longer than one more retry interval the count must still be four, so no
        // further retry follows.
        Thread.sleep(2500);
        TestServer.await(() -> true);
        assertEquals(4, count(HanjuDetailManager.BusEvent_RequestDetail.class));
    }
}
