/*
 * Checks that search history keeps at most six distinct words, newest first, and stores them in
 * Prefs as one string joined by a fixed separator. It also checks that one word can be removed and
 * that clearing empties both the list and the stored string.
 */
package com.brirenix.hanju.model.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.tv_library.Prefs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void atMostSixWordsAreKeptNewestFirstInPrefs() {
        // Clearing first means words left in Prefs by an earlier run cannot shift the expected
        // order.
        SearchHistory.clearHistory();
        for (int i = 1; i <= 7; i++) {
            SearchHistory.addHistory("w" + i);
        }
        SearchHistory.addHistory("w4");
        // Adding w1 to w7 leaves w7 down to w2, because w1 is dropped as the seventh word arrives;
        // adding w4 again moves it to the front instead of storing a duplicate.
        List<String> expected = Arrays.asList("w4", "w7", "w6", "w5", "w3", "w2");
        assertEquals(expected, SearchHistory.getHistory());
        assertEquals(String.join("_oh_shit_i_am_spilt_", expected),
                Prefs.getString("search_hitory_key_hanju_aaaaa", null));
        SearchHistory.removeHistory("w7");
        assertEquals(Arrays.asList("w4", "w6", "w5", "w3", "w2"), SearchHistory.getHistory());
        SearchHistory.clearHistory();
        assertTrue(SearchHistory.getHistory().isEmpty());
        // Clearing stores an empty string rather than removing the key, since the null default is
        // not what comes back.
        assertEquals("", Prefs.getString("search_hitory_key_hanju_aaaaa", null));
    }
}
