/*
 * Checks that following a series through PlayHistoryDataHelper marks it followed even when an
 * unfollowed history row for that sid already exists, and that removing the follow deletes every
 * history row of the sid.
 */
package com.brirenix.hanju.model.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.model.db.PlayHistoryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryDataHelperTest {

    @Test
    public void aFollowedSeriesStaysFollowedForEveryEpisodeUntilRemoved() {
        // a briefly watched episode leaves a row that is not followed
        PlayHistoryView played = new PlayHistoryView();
        played.setSid("hj1002");
        played.setSeriesItemId(1);
        played.setPursuit(0);
        played.save();
        assertFalse(PlayHistoryDataHelper.isInPursuit("hj1002"));
        // The existing row has pursuit 0, so the check below proves the helper sets that first row
        // to 1 and does not just add a new followed row.
        PlayHistoryDataHelper.manuallyAddToPursuit("hj1002", "首尔咖啡馆", "t", 8, 2, 0);
        assertTrue(PlayHistoryDataHelper.isInPursuit("hj1002"));
        // the player reads the first row of the sid when it records a later episode
        assertEquals(1, DataSupport.where("sid = ?", "hj1002").find(PlayHistoryView.class).get(0).getPursuit());
        PlayHistoryDataHelper.deletePursuit("hj1002");
        assertFalse(PlayHistoryDataHelper.isInPursuit("hj1002"));
        // The row count is zero, so deletePursuit removes all rows of the sid, including the one
        // saved as unfollowed, and not only the follow flag.
        assertEquals(0, DataSupport.where("sid = ?", "hj1002").find(PlayHistoryView.class).size());
    }
}
