/*
 * Checks that refreshing a stored series by sid posts its detail on the event bus and rewrites the
 * series row with the fetched name. It also checks that twelve episode rows are stored and the
 * play-history rows of episodes already watched are kept. The detail is read through the first()
 * helper inherited from BusTest.
 */
package com.brirenix.hanju.model.cache;

import static org.junit.Assert.assertEquals;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesRefresherTest extends BusTest {

    /**
     * Saves one history row for hj1003, so the test can check that the episode number and the last
     * play time both survive the refresh.
     */
    private static void played(int episode, int time) {
        PlayHistoryView history = new PlayHistoryView();
        history.setSid("hj1003");
        history.setSeriesItemId(episode);
        history.setLastPlayTime(time);
        history.save();
    }

    @Test
    public void aRefreshStoresTheDetailAndKeepsEachPlayedEpisode() throws Exception {
        SeriesView series = new SeriesView();
        series.setSid("hj1003");
        // The series row is stored with only its sid, so the name asserted later can only come
        // from the refresh.
        series.saveBySid();
        played(2, 100);
        played(5, 200);
        SeriesRefresher.startRefresh("hj1003");
        assertEquals(4, first(SvrSeriesDetail.class).getType());
        assertEquals("雪花飘落的季节", DataSupport.where("sid = ?", "hj1003").find(SeriesView.class).get(0).getName());
        assertEquals(12, DataSupport.where("sid = ?", "hj1003").find(PlayItemView.class).size());
        // Ordering by seriesItemId puts episode 2 at index 0, whatever order the refresh leaves
        // the rows in.
        List<PlayHistoryView> rows = DataSupport.where("sid = ?", "hj1003").order("seriesItemId").find(PlayHistoryView.class);
        assertEquals(2, rows.get(0).getSeriesItemId());
        assertEquals(100, rows.get(0).getLastPlayTime());
        assertEquals(5, rows.get(1).getSeriesItemId());
        // The row for episode 5 now holds count 12, the episode total of the refreshed detail,
        // while episode 2 keeps its play time of 100.
        assertEquals(12, rows.get(1).getCount());
    }
}
