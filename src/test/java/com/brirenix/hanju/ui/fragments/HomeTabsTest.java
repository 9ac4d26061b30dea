/*
 * Tests the home screen's recommend and history tabs. For recommend, the grid combines stored
 * series with the server's pages and pages further on scroll, and the continue bar sits above it.
 * For history, followed series show progress and update badges and can be edited, deleted or
 * refreshed through follow events. Rows are seeded through the LitePal models, by played() or
 * PlayHistoryDataHelper, before open() builds home and taps a tab, so seeding must come before
 * open(). Started screens are checked through the intents that next() and awaitNext() return.
 */
package com.brirenix.hanju.ui.fragments;

import static com.brirenix.hanju.ui.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.db.helper.PlayHistoryDataHelper;
import com.brirenix.hanju.ui.activity.HanjuDetailActivity;
import com.brirenix.hanju.ui.activity.HanjuHomeActivity;
import com.brirenix.hanju.ui.activity.VideoTestActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/** The recommend and history tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private final ApiServer server = TestServer.get();
    private ActivityController<HanjuHomeActivity> controller;
    private HanjuHomeActivity home;
    private RecyclerView list;

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Taps the tab, takes its list, and runs 100 ms so the first load is bound before assertions.
     */
    private void open(int tab, int listId) throws Exception {
        controller = home();
        home = controller.get();
        tap(home.findViewById(tab));
        list = home.findViewById(listId);
        run(100);
    }

    /**
     * Counts page requests at that offset. The trailing & stops offset 4 from also matching 48.
     */
    private long pages(int offset) {
        return server.requests().stream().filter(r -> r.startsWith("/api/series/indexV2?offset=" + offset + "&")).count();
    }

    /** The player screen opened on the episode. */
    private static void plays(String sid, int episode) throws Exception {
        Intent play = awaitNext();
        assertEquals(VideoTestActivity.class.getName(), play.getComponent().getClassName());
        // Compares sid and episode as one string so that a failure shows both.
        assertEquals(sid + " " + episode, play.getStringExtra("sid") + " " + play.getIntExtra("seriesNo", 0));
    }

    private static void opensDetail(String sid) {
        Intent detail = next();
        assertEquals(HanjuDetailActivity.class.getName() + " " + sid, detail.getComponent().getClassName() + " " + detail.getStringExtra("seriesId"));
    }

    /** The series was played up to the episode, whose source the app knows. */
    private void played(String sid, String name, int no) {
        // Stores a followed history row (pursuit 1) for a series of 8 episodes, watched up to no.
        // It also stores the play item for that episode under the pid sid_no, for example
        // hj1002_3.
        PlayHistoryView history = new PlayHistoryView();
        history.setSid(sid);
        history.setName(name);
        history.setThumb(server.baseUrl() + "/img/" + sid + ".png");
        history.setCount(8);
        history.setSeriesItemId(no);
        history.setPursuit(1);
        history.saveBySid();
        PlayItemView item = new PlayItemView();
        item.setSid(sid);
        item.setSerialNo(no);
        item.setPid(sid + "_" + no);
        item.saveByPid();
    }

    @Test
    public void theGridShowsStoredSeriesAPullBringsTheServersPageAndATapOpensTheDetail() throws Exception {
        SeriesView stored = new SeriesView(); // as the search screen keeps a Youku result: no isFinished
        stored.setSid("youku_search_yk8001");
        stored.setName("咖啡馆的春天");
        stored.setCount(3);
        stored.saveBySid();
        // With the server down, the first load can only show the stored series.
        TestServer.down();
        open(R.id.recommend_ll, R.id.recyclerview);
        SwipeRefreshLayout pull = home.findViewById(R.id.refresh_layout);
        TestServer.await(() -> list.getAdapter() != null && !pull.isRefreshing());
        run(100);
        assertEquals(1, list.getAdapter().getItemCount());
        // A count of 3 and no isFinished shows as the complete label "3集全".
        assertEquals("咖啡馆的春天 3集全", text(list.getChildAt(0), R.id.name_tv) + " " + text(list.getChildAt(0), R.id.info_tv));

        // a pull calls the layout's refresh listener
        TestServer.get().clearRequests();
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called the way a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The server's first page fills the grid with 17 items, replacing the single stored one.
        TestServer.await(() -> list.getAdapter().getItemCount() == 17);
        run(100);
        View cafe = (View) find(list, "首尔咖啡馆").getParent(), star = (View) find(list, "星光下的约定").getParent();
        // Among the results, the unfinished series shows its latest episode, its rank and the new
        // badge, while the finished one shows its total and no badge.
        assertEquals("更新至第8集 8.5", text(cafe, R.id.info_tv) + " " + text(cafe, R.id.rank_tv));
        assertEquals("16集全", text(star, R.id.info_tv));
        assertTrue(cafe.findViewById(R.id.new_iv).isShown() && !star.findViewById(R.id.new_iv).isShown());
        tap(cafe);
        opensDetail("hj1002");

        // scrolled to the end, the grid asks for the next page; once that comes back empty, for no more
        for (int i = 0; i < 4; i++) {
            drag(list, 0.5f, 0.9f, 0.5f, 0.1f);
        }
        // The four drags reach the end, and the next page is requested at offset 48.
        TestServer.await(() -> pages(48) == 1);
        run(500);
        drag(list, 0.5f, 0.9f, 0.5f, 0.1f);
        drag(list, 0.5f, 0.1f, 0.5f, 0.3f);
        // The sleep gives a stray request time to reach the server before the test counts offsets
        // 48 and 96 together.
        Thread.sleep(300);
        assertEquals(1, pages(48) + pages(96));
    }

    @Test
    public void theContinueBarPlaysTheLastSeriesAndTheSearchEntryOpensSearch() throws Exception {
        played("hj1001", "星光下的约定", 3);
        open(R.id.recommend_ll, R.id.recyclerview);
        View bar = home.findViewById(R.id.history_rl);
        // The bar shows once the last played series has been loaded from history.
        TestServer.await(() -> bar.getVisibility() == View.VISIBLE);
        String info = text(bar, R.id.history_info);
        assertTrue(info, info.contains("星光下的约定") && info.contains("3"));
        tap(bar);
        // Tapping the bar hides it and plays the last watched episode.
        assertEquals(View.GONE, bar.getVisibility());
        plays("hj1001", 3);

        tap(home.findViewById(R.id.search_rl));
        // The search entry hides the recommend fragment and shows the search fragment in its
        // place.
        assertFalse(home.getFragmentManager().findFragmentById(R.id.search_fragment).isHidden());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.recommend_fragment).isHidden());
    }

    /** Played hj1002 up to episode 3 before the server updated it today; followed hj1001 just now. */
    private void openHistory() throws Exception {
        played("hj1002", "首尔咖啡馆", 3);
        PlayHistoryDataHelper.manuallyAddToPursuit("hj1001", "星光下的约定", server.baseUrl() + "/img/hj1001.png", 16, 1, 0);
        server.clearRequests();
        open(R.id.history_ll, R.id.record_rv);
    }

    private boolean badge(int row) {
        // Runs 10 ms of queued UI work before each read, so this also works as an await condition.
        run(10);
        return list.getChildAt(row).findViewById(R.id.update_iv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyListsFollowedSeriesWithProgressAndBadgesAndOpensOrPlaysThem() throws Exception {
        openHistory();
        // hj1001, followed most recently, is listed first.
        assertEquals("2 星光下的约定", list.getAdapter().getItemCount() + " " + text(list.getChildAt(0), R.id.name_tv));
        View cafe = list.getChildAt(1);
        assertEquals("首尔咖啡馆 看至3集 | 共8集", text(cafe, R.id.name_tv) + " " + text(cafe, R.id.record_tv));
        // The history asks the server about every followed sid in one request.
        assertTrue(server.requests().contains("/api/series/list?sids=hj1001,hj1002"));
        // Only hj1002 gets the update badge, because the server updated it after the episode was
        // watched.
        TestServer.await(() -> badge(1));
        assertFalse(badge(0));

        tap(cafe);
        opensDetail("hj1002");
        // After the detail has been viewed, the resume refresh clears hj1002's badge.
        controller.pause().resume();
        TestServer.await(() -> !badge(1));

        // The row's continue button plays from the watched episode.
        tap(list.getChildAt(1).findViewById(R.id.continue_rl));
        plays("hj1002", 3);
    }

    @Test
    public void editSelectAllAndDeleteRemoveTheSeriesAndUnfollowingRefreshesTheList() throws Exception {
        openHistory();
        View edit = home.findViewById(R.id.top_edit_tv), delete = home.findViewById(R.id.delete_btn);
        tap(edit);
        run(100);
        // Edit mode relabels the button, shows the edit bar and selection marks, and keeps delete
        // disabled until something is selected.
        assertEquals("取消", text(edit, R.id.top_edit_tv));
        assertTrue(home.findViewById(R.id.edit_rl).isShown() && list.getChildAt(0).findViewById(R.id.select_iv).isShown());
        assertFalse(delete.isEnabled());
        tap(list.getChildAt(0));
        assertEquals("删除(1)", text(delete, R.id.delete_btn));
        // In edit mode a tap selects the row instead of opening its detail.
        assertTrue(next() == null && delete.isEnabled());
        tap(home.findViewById(R.id.all_select_btn));
        assertEquals("删除(2)", text(delete, R.id.delete_btn));
        tap(delete);
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting clears the follow flag of every history row in the database, and the list then
        // shows the empty image.
        assertEquals(0, DataSupport.where("pursuit = ?", "1").find(PlayHistoryView.class).size());
        assertEquals("编辑", text(edit, R.id.top_edit_tv));
        assertTrue(!home.findViewById(R.id.edit_rl).isShown() && home.findViewById(R.id.no_series_iv).isShown());

        // following and unfollowing on the detail screen (its follow button posts the event)
        PlayHistoryDataHelper.manuallyAddToPursuit("hj1003", "雪花飘落的季节", "", 12, 1, 0);
        // Each UpdataDetailEvent makes the history list reload from the database.
        EventBus.getDefault().post(new UpdataDetailEvent());
        assertEquals(1, list.getAdapter().getItemCount());
        PlayHistoryDataHelper.deletePursuit("hj1003");
        EventBus.getDefault().post(new UpdataDetailEvent());
        assertEquals(0, list.getAdapter().getItemCount());
        // a followed series with no thumb and no stored series row shows its own count
        PlayHistoryDataHelper.manuallyAddToPursuit("hj9001", "旧剧", "", 6, 2, 0);
        EventBus.getDefault().post(new UpdataDetailEvent());
        run(100);
        assertEquals("看至2集 | 共6集", text(list.getChildAt(0), R.id.record_tv));
    }
}
