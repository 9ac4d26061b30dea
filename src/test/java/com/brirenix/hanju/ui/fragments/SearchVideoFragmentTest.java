/*
 * Robolectric tests that host SearchVideoFragment in a bare Activity and drive it by hand: tapping
 * hot-word tags, typing into the search box, using the keyboard's search action, and tapping
 * history and suggestion rows. Each outcome is read back as the intent the fragment starts, whose
 * search_word extra must equal the expected word. History and suggestions reach the fragment as
 * events on the default EventBus, so setUp resets SearchHistory before every test.
 */
package com.brirenix.hanju.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.event.SearchWordEvent;
import com.brirenix.hanju.model.cache.SearchHistory;
import com.brirenix.hanju.model.net.bean.BaiduTipResult;
import com.brirenix.hanju.ui.activity.SearchResultActivity;
import com.brirenix.hanju.ui.activity.SearchResultActivityTest;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoFragmentTest {

    private ActivityController<Activity> host;
    private Activity activity;
    private SearchVideoFragment fragment;

    @Before
    public void setUp() {
        // Both calls run before the fragment is created, so the fragment starts from this state
        // rather than from what an earlier test left behind.
        TestServer.get();
        SearchHistory.clearHistory();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        fragment = new SearchVideoFragment();
        // commitNow builds the fragment's views at once, so view() finds them as soon as setUp
        // returns; a plain commit would leave the views pending.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * The cast is unchecked: the caller's variable type picks T, and a view of another class fails
     * with ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** The word the result screen was opened with, if it was. */
    private String searched() {
        // Robolectric removes the intent it returns, so each call checks the next start; with none
        // pending the result is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("search_word");
    }

    @Test
    public void hotWordsTheTypedWordAndTheKeyboardActionOpenTheResults() throws Exception {
        ViewGroup tags = view(R.id.flowlayout);
        // The tags fill in later, so the test waits until all 8 exist; clicking child 1 any
        // earlier would find no view.
        TestServer.await(() -> tags.getChildCount() == 8);
        tags.getChildAt(1).performClick();
        assertEquals("咖啡馆", searched());

        EditText box = view(R.id.search_et);
        // The padded " 医生 " must arrive as "医生", so the search word is trimmed before the result
        // screen opens.
        box.setText(" 医生 ");
        view(R.id.search_tv).performClick();
        assertEquals("医生", searched());
        // The earlier intent was already taken, so this checks that the keyboard action starts a
        // second search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("医生", searched());

        // With an empty box the search button closes the host rather than opening results.
        box.setText("");
        view(R.id.search_tv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyKeepsSixWordsEachRemovableAndAllClearable() throws Exception {
        // Seven words, w1 to w7, go in as events; row 0 then holds w7, the newest.
        for (int i = 1; i <= 7; i++) {
            SearchWordEvent event = new SearchWordEvent();
            event.setSearchWord("w" + i);
            EventBus.getDefault().post(event);
        }
        RecyclerView list = view(R.id.history_recyclerview);
        assertEquals(7, list.getAdapter().getItemCount());
        View first = SearchResultActivityTest.row(list, 0);
        first.performClick();
        assertEquals("w7", searched());
        first.findViewById(R.id.delete_rl).performClick();
        assertEquals(6, list.getAdapter().getItemCount());
        // After one delete six rows remain, and the clear control sits in row 5, the last of them.
        SearchResultActivityTest.row(list, 5).findViewById(R.id.clear).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void typingShowsSuggestionsOnlyNewerThanTheLastShownAndATapSearchesOne() throws Exception {
        SearchResultActivityTest.loadHostScript();
        EditText box = view(R.id.search_et);
        RecyclerView tips = view(R.id.search_tip_recyclerview);
        // Two words are typed 40 ms apart, and the first suggestion row must belong to the later
        // word "医生".
        box.setText("医");
        Thread.sleep(40);
        box.setText("医生");
        TestServer.await(() -> tips.getVisibility() == View.VISIBLE);
        SearchResultActivityTest.row(tips, 0).performClick();
        assertEquals("医生们的夏天", searched());

        // This returns true because the tips were showing, and it leaves them hidden.
        assertTrue(fragment.hideTipsIfShown());
        // The result is stamped one unit older than lastTipTime (with 1000 it would carry 999), so
        // the fragment drops it and the list stays GONE.
        EventBus.getDefault().post(new BaiduTipResult(fragment.lastTipTime - 1, SearchResultActivityTest.tips("旧")));
        assertEquals(View.GONE, tips.getVisibility());
    }
}
