/*
 * Tests the search-result screen. Its list merges the server's own results with two third-party
 * searches, whose answers are posted on the event bus as BaoyunSearchVideoResult, WordSearchEvent
 * and YoukuSearchEvent. The tests also cover black-listed words, typed suggestions, and opening
 * the detail, player or browser screen. BusTest records posted events in events, which answered()
 * polls by search word. The third-party searches need the host script, so tests that expect them
 * call loadHostScript() first, while tests that pass false to answered() skip it. open() replaces
 * any current screen, and close() destroys it after each test, so every test must call open().
 */
package com.brirenix.hanju.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.baidusearch.event.WordSearchEvent;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchEvent;
import com.brirenix.hanju.model.cache.SearchHistory;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.SearchBlackWords;
import com.brirenix.hanju.model.net.bean.BaiduTip;
import com.brirenix.hanju.model.net.bean.BaiduTipResult;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.player.PlayerTest;
import com.brirenix.hanju.tv_library.Prefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest extends BusTest {

    private ActivityController<SearchResultActivity> screen;
    private SearchResultActivity activity;

    /** The config names the host script that builds the third-party URLs; the first use downloads it. */
    public static void loadHostScript() throws Exception {
        // Fetches the config if it is stale. The search-template pref appears once the config has
        // arrived, and the template host is set only after the script it names has been
        // downloaded.
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> Prefs.getString("config_search_template", null) != null);
        TestServer.await(() -> TemplateProvider.getHost() != null);
    }

    /** The row at pos, laid out and attached like a shown one. */
    public static View row(RecyclerView list, int pos) {
        // Lays the list out at 480x9000 px so that RecyclerView binds many rows. For a position
        // that still does not fit, findViewHolderForAdapterPosition returns null and this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * A one-item suggestion list for building a BaiduTipResult by hand.
     */
    public static List<BaiduTip> tips(String name) {
        List<BaiduTip> tips = new ArrayList<>();
        tips.add(new BaiduTip(name));
        return tips;
    }

    private void open(String word) {
        // Destroys the previous screen so that only one search screen is alive when a test
        // searches twice.
        if (screen != null) {
            screen.destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        // setup() creates, starts and resumes the screen, which searches for the word in the
        // extra.
        screen = Robolectric.buildActivity(SearchResultActivity.class, intent.putExtra("search_word", word)).setup();
        activity = screen.get();
    }

    @After
    public void close() {
        screen.destroy();
        server.setPlayOnPage(false);
    }

    private RecyclerView results() {
        return (RecyclerView) activity.findViewById(R.id.search_result_recyclerview);
    }

    private String name(int pos) {
        return ((TextView) row(results(), pos).findViewById(R.id.name)).getText().toString();
    }

    /** Waits for the server's answer to word and, unless censored, for both third-party ones. */
    private void answered(String word, boolean thirdParty) throws Exception {
        // Matches on the search word so that answers left over from an earlier search in the same
        // test do not count.
        TestServer.await(() -> events.stream().anyMatch(e -> e instanceof BaoyunSearchVideoResult
                && word.equals(((BaoyunSearchVideoResult) e).getSearchWord())));
        if (thirdParty) {
            TestServer.await(() -> events.stream().anyMatch(e -> e instanceof WordSearchEvent
                    && word.equals(((WordSearchEvent) e).getSearchWord())));
            TestServer.await(() -> events.stream().anyMatch(e -> e instanceof YoukuSearchEvent
                    && word.equals(((YoukuSearchEvent) e).getSearchWord())));
        }
        // Runs the UI work queued by those events so that the list is up to date before any
        // assertion.
        shadowOf(activity.getMainLooper()).idle();
    }

    private Intent started() throws Exception {
        // Peeks first so that the wait does not consume the intent, then takes it.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private int noResultImage() {
        return activity.findViewById(R.id.no_series_iv).getVisibility();
    }

    /** Taps the row's 播放 and plays the episode it opens until the play stat has part. */
    private void play(int row, String part) throws Exception {
        row(results(), row).findViewById(R.id.play).performClick();
        Intent intent = started();
        assertEquals(VideoTestActivity.class.getName(), intent.getComponent().getClassName());
        // Opens the player from the started intent and answers its loader. It waits until a play
        // stat containing part has been sent, then leaves the player.
        ActivityController<VideoTestActivity> player = PlayerTest.open(intent);
        PlayerTest.answerLoader(player.get());
        PlayerTest.awaitStat(part);
        PlayerTest.leave(player);
    }

    @Test
    public void resultsListTheServersThenBaidusThenYoukusAndNoMatchShowsTheEmptyImage() throws Exception {
        loadHostScript();
        open("的");
        answered("的", true);
        BaoyunSearchVideoResult own = first(BaoyunSearchVideoResult.class);
        int n = own.getSeriesList().size();
        // The list holds the own results, then one Baidu row, then Youku rows: n + 3 items, with
        // the Baidu row at n and the first Youku row at n + 1.
        assertEquals(n + 3, results().getAdapter().getItemCount());
        assertEquals(own.getSeriesList().get(0).getName(), name(0));
        assertEquals("星光下的约定 特别篇", name(n));
        assertEquals("咖啡馆的春天", name(n + 1));
        assertEquals(View.GONE, noResultImage());
        // The latest search word is stored at the head of the history.
        assertEquals("的", SearchHistory.getHistory().get(0));

        ((EditText) activity.findViewById(R.id.search_et)).setText("zzz");
        activity.findViewById(R.id.search_tv).performClick();
        // A second search typed into the box matches nothing anywhere, so the list is empty and
        // the empty image shows.
        answered("zzz", true);
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noResultImage());
    }

    @Test
    public void aBlackListedWordShowsNoResultsAndAsksNoThirdParty() throws Exception {
        loadHostScript();
        SearchBlackWords.requestSearchConfig();
        TestServer.await(() -> SearchBlackWords.getBlackWords() != null);
        // Cleared so the final assertion sees only requests made for the black-listed word.
        server.clearRequests();
        open("免费翻墙");
        // The empty image shows at once, before anything has been requested.
        assertEquals(View.VISIBLE, noResultImage());
        // Sleeping 300 ms and idling gives any request time to reach the server before the
        // assertion checks that neither the own search nor any third-party search was sent.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, results().getAdapter().getItemCount());
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("/api/search") || r.startsWith("/tp/")));
    }

    @Test
    public void typedTextShowsOnlySuggestionsAskedAfterTheLastSearch() throws Exception {
        loadHostScript();
        open("医生");
        EditText box = (EditText) activity.findViewById(R.id.search_et);
        View tips = activity.findViewById(R.id.search_tip_recyclerview);
        // The short sleep puts the typing measurably after the screen's first search.
        Thread.sleep(40);
        box.setText("咖啡");
        TestServer.await(() -> tips.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.search_tv).performClick();
        // Starting a search hides the suggestions.
        assertEquals(View.GONE, tips.getVisibility());
        // A suggestion result stamped with the last search's own time, not a later one, is
        // ignored, so the list stays hidden.
        EventBus.getDefault().post(new BaiduTipResult(activity.lastSearchTime, tips("旧")));
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void aTappedResultOpensItsDetail() throws Exception {
        open("咖啡馆");
        answered("咖啡馆", false);
        row(results(), 0).performClick();
        Intent detail = started();
        assertEquals(HanjuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hj1002", detail.getStringExtra("seriesId"));
        // Opening the detail stores the series as exactly one SeriesView row for hj1002.
        assertEquals(1, DataSupport.where("sid = ?", "hj1002").find(SeriesView.class).size());
    }

    @Test
    public void playShowsALoadingDialogAndPlaysTheFirstEpisodeOfThisSeries() throws Exception {
        // An episode of another series is stored first, so the test shows that play picks an
        // episode of the tapped series, hj1011, and not just any stored item.
        PlayItemView other = new PlayItemView();
        other.setSid("hj1002");
        other.setPid("hj1002_1");
        other.setSerialNo(1);
        other.save();
        open("奔跑");
        answered("奔跑", false);
        row(results(), 0).findViewById(R.id.play).performClick();
        // The loading dialog appears as soon as the button is clicked and is gone once the player
        // has been started.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent play = started();
        assertEquals(VideoTestActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("hj1011", play.getStringExtra("sid"));
        assertEquals(20240106, play.getIntExtra("seriesNo", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playResumesTheLastWatchedEpisodeFetchesEpisodesBySidPrefixAndOpensThePageInPlayOnPageMode()
            throws Exception {
        // A history row saying hj1002 was watched up to episode 3 makes play resume at 3 instead
        // of starting at the first episode.
        PlayHistoryView watched = new PlayHistoryView();
        watched.setSid("hj1002");
        watched.setSeriesItemId(3);
        watched.save();
        loadHostScript();
        open("咖啡馆");
        answered("咖啡馆", true);
        row(results(), 0).findViewById(R.id.play).performClick();
        assertEquals(3, started().getIntExtra("seriesNo", 0));

        // Row 1 of this search is a Youku result, so its play stat names the Youku pid and source.
        // For the next word, row 1 is a Baidu result with an iqiyi source.
        play(1, "pid=youku_search_yk8001_1&src=youku&level=2&success=1");
        open("检察官");
        answered("检察官", true);
        play(1, "pid=baidu_search_bd7003_1&src=iqiyi&level=2&success=1");

        // Turns on play-on-page and forces a config refresh before searching again.
        server.setPlayOnPage(true);
        Prefs.putLong("last_request_config_success_time", 0L);
        ConfigManager.refreshConfigIfStale();
        TestServer.await(ConfigManager::isPlayOnPage);
        open("星光");
        answered("星光", true);
        row(results(), 1).findViewById(R.id.play).performClick();
        Intent page = started();
        // In play-on-page mode a third-party row opens the browser screen with its sid and episode
        // 0 instead of the player.
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("baidu_search_bd7001", page.getStringExtra("sid"));
        assertEquals(0, page.getIntExtra("seriesNo", -1));
    }
}
