/*
 * Checks that requesting a comma-joined list of sids fetches those series, stores each as a
 * SeriesView row and posts them together as one HistoryUpdateResult.
 */
package com.brirenix.hanju.model.net;

import static org.junit.Assert.assertEquals;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.bean.HistoryUpdateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryListRequestTest extends BusTest {

    @Test
    public void theFollowedSeriesAreFetchedStoredAndPosted() throws Exception {
        HistoryListRequest.request("hj1001,hj1007");
        HistoryUpdateResult result = first(HistoryUpdateResult.class);
        assertEquals(2, result.getSeriesList().size());
        // Index 1 holds hj1007, the second sid in the request string, so the list keeps the
        // requested order.
        assertEquals("hj1007", result.getSeriesList().get(1).getSid());
        assertEquals("恋爱进行时", DataSupport.where("sid = ?", "hj1007").find(SeriesView.class).get(0).getName());
    }
}
