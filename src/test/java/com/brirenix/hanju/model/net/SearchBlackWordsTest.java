/*
 * Checks that one search-config request stores the blocked words and posts the hot words, and that
 * SearchHotHelper turns the hot words into clickable TextViews in a FlowLayout. Clicking a view
 * passes its word to the callback. showKeywords later rebuilds the same eight views without being
 * given the result.
 */
package com.brirenix.hanju.model.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.model.cache.SearchHotHelper;
import com.brirenix.hanju.model.net.bean.HotSearchResult;
import com.brirenix.hanju.tv_library.view.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchBlackWordsTest extends BusTest {

    @Test
    public void theSearchConfigStoresTheBlackWordsAndShowsTheHotWords() throws Exception {
        SearchBlackWords.requestSearchConfig();
        HotSearchResult result = first(HotSearchResult.class);
        assertEquals(Arrays.asList("翻墙", "破解版"), SearchBlackWords.getBlackWords());

        Context context = RuntimeEnvironment.getApplication();
        List<String> clicked = new ArrayList<>();
        FlowLayout flow = new FlowLayout(context);
        // clicked::add is the click callback, so each tapped word is collected in the order it was
        // clicked.
        SearchHotHelper.showHotSearch(context, flow, result, clicked::add);
        assertEquals(8, flow.getChildCount());
        assertEquals("星光", ((TextView) flow.getChildAt(0)).getText().toString());
        // The second child's click hands its word, 咖啡馆, to the callback.
        flow.getChildAt(1).performClick();
        assertEquals(Arrays.asList("咖啡馆"), clicked);
        // the words are kept for the next time the search page opens
        FlowLayout again = new FlowLayout(context);
        SearchHotHelper.showKeywords(context, again, clicked::add);
        // Eight views come back from the stored words alone, because no result is passed to
        // showKeywords.
        assertEquals(8, again.getChildCount());
    }
}
