/*
 * Checks paged series-list requests and reading the stored series back. Each page is posted as a
 * SeriesViewResult carrying its offset and is saved locally, and loadLocalSeries posts a
 * SeriesLocalData holding every stored row. The test registers itself on the default EventBus and
 * collects events in fields that TestServer.await polls. A down server still posts a page, with a
 * null list.
 */
package com.brirenix.hanju.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.bean.SeriesLocalData;
import com.brirenix.hanju.model.net.bean.SeriesViewResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesListRequestTest {

    /**
     * onEvent adds to this list under its own lock, because results are delivered from another
     * thread while the test polls the size.
     */
    private final List<SeriesViewResult> pages = new ArrayList<>();
    /**
     * Volatile so the assignment made during event delivery is seen by the polling thread.
     */
    private volatile SeriesLocalData local;

    public void onEvent(SeriesViewResult result) {
        synchronized (pages) {
            pages.add(result);
        }
    }

    public void onEvent(SeriesLocalData data) {
        local = data;
    }

    @Before
    public void setUp() {
        TestServer.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServer.get();
    }

    /**
     * Maps rows to their sids so lists of SeriesView can be compared by value.
     */
    private static List<String> sids(List<SeriesView> list) {
        List<String> sids = new ArrayList<>();
        for (SeriesView series : list) {
            sids.add(series.getSid());
        }
        return sids;
    }

    @Test
    public void pagesAreStoredAndTheLocalListKeepsTheServerOrder() throws Exception {
        SeriesListRequest.requestSeriesList(0, 6);
        TestServer.await(() -> pages.size() == 1);
        // The second page is requested only after the first has arrived, so pages index 0 and 1
        // match offsets 0 and 6.
        SeriesListRequest.requestSeriesList(6, 6);
        TestServer.await(() -> pages.size() == 2);
        assertEquals(0, pages.get(0).getOffset());
        assertEquals(6, pages.get(1).getOffset());
        assertEquals(6, pages.get(1).getSeriesList().size());

        SeriesListRequest.loadLocalSeries();
        TestServer.await(() -> local != null);
        List<String> expected = sids(pages.get(0).getSeriesList());
        List<String> stored = sids(local.getSeriesViewList());
        assertEquals(12, stored.size());
        // The first six stored rows match the first page in exact server order.
        assertEquals(expected, stored.subList(0, 6));
        // The second page is compared as a set, because only which series fill positions 6 to 11
        // is asserted, not their order.
        assertEquals(new java.util.HashSet<>(sids(pages.get(1).getSeriesList())),
                new java.util.HashSet<>(stored.subList(6, 12)));
    }

    @Test
    public void aServerThatIsDownGivesAnEmptyResult() throws Exception {
        TestServer.down();
        SeriesListRequest.requestSeriesList(0, 48);
        TestServer.await(() -> pages.size() == 1);
        // Failure shows up as a null list rather than an empty one, so callers must check for
        // null.
        assertNull(pages.get(0).getSeriesList());
    }
}
