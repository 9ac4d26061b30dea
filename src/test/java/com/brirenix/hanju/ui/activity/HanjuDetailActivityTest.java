/*
 * Exercises the series detail screen against the test server. Each test opens HanjuDetailActivity
 * with a series id and waits, through until, for the screen's posted work to land. It then checks
 * the header, tabs, episode grid, follow button, play and download actions, and the screens those
 * actions start. Some tests seed the database first (play history, bare episode or series rows,
 * finished downloads) or switch the server's modes, to reach the no-source, announcement,
 * play-on-page and cached-series cases. close tears down the screen every test opened, resets
 * play-on-page, and checks that no bus subscriber threw along the way.
 */
package com.brirenix.hanju.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.db.helper.PlayHistoryDataHelper;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.SeriesListRequest;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.model.provider.HanjuDetailManager;
import com.brirenix.hanju.ui.adapter.DetailPagerAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HanjuDetailActivityTest extends BusTest {

    /**
     * Set by open, which every test calls; close relies on it being set.
     */
    private ActivityController<HanjuDetailActivity> controller;
    private HanjuDetailActivity activity;

    @After
    public void close() throws Exception {
        controller.pause().stop().destroy();
        // Reset here because a test that turns play-on-page on would otherwise leave the server in
        // that mode for later tests.
        server.setPlayOnPage(false);
        // No subscriber of the screen failed on the way.
        assertEquals(0, count(SubscriberExceptionEvent.class));
    }

    /** Starts the screen as the app does. */
    private HanjuDetailActivity open(String sid) {
        controller = Robolectric.buildActivity(HanjuDetailActivity.class,
                new Intent().putExtra("seriesId", sid)).setup();
        return activity = controller.get();
    }

    /** Starts the screen and waits for the episodes (they enable the play button). */
    private HanjuDetailActivity loaded(String sid) throws Exception {
        open(sid);
        // The play button is enabled only once the episodes have arrived, so it serves as the sign
        // that loading is done.
        until(() -> view(R.id.play_rl).isEnabled());
        return activity;
    }

    /** Waits for the condition while the clock runs (the screen posts with delays). */
    private void until(Callable<Boolean> condition) throws Exception {
        TestServer.await(() -> {
            // Each poll first advances the main looper 50 ms, so posts the screen made with a
            // delay run while the test waits.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The fragment of tab i, as the pager holds it. */
    private Fragment tab(int i) {
        return ((DetailPagerAdapter) ((ViewPager) view(R.id.viewpager)).getAdapter()).getItem(i);
    }

    private TextView cell(int serialNo) {
        RecyclerView grid = (RecyclerView) tab(0).getView();
        // Serial numbers count from 1 and grid positions from 0, so episode 3 sits at position 2;
        // a cell that is not laid out returns null here.
        return (TextView) grid.getLayoutManager().findViewByPosition(serialNo - 1)
                .findViewById(R.id.series_no_tv);
    }

    private void tap(int serialNo) {
        ((View) cell(serialNo).getParent()).performClick();
    }

    private boolean marked(int serialNo) {
        // An episode counts as marked when its number is drawn in the selected theme color.
        return cell(serialNo).getCurrentTextColor() == activity.getResources().getColor(R.color.selected_theme_color);
    }

    private Intent started() throws Exception {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void history(String sid, int serialNo) {
        PlayHistoryView h = new PlayHistoryView();
        h.setSid(sid);
        h.setSeriesItemId(serialNo);
        // Ending the play now makes this the most recent play of the series.
        h.setLastPlayEndTime(System.currentTimeMillis());
        h.save();
    }

    @Test
    public void showsTheSeriesItsTabsAndEpisodesAndMovesTheLastPlayedMark() throws Exception {
        open("hj1001");
        // The loading dialog is up right after the screen starts and closes once the episodes are
        // in.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        until(() -> view(R.id.play_rl).isEnabled());
        assertFalse(loading.isShowing());
        assertEquals("星光下的约定", text(R.id.hanju_title_tv));
        // The bar shows 4.6 for a score of 9.2, which is half the score.
        assertEquals(4.6f, ((RatingBar) view(R.id.ratingbarId)).getRating(), 0.01);
        assertEquals("9.2", text(R.id.hanju_score_tv));
        assertEquals("16集 全", text(R.id.hanju_size_tv));
        assertEquals("来源 ： 优酷", text(R.id.hanju_source_tv));
        assertEquals("播放", text(R.id.play_tv));
        until(() -> ((ImageView) view(R.id.hanju_icon_iv)).getDrawable() != null
                && ((ImageView) view(R.id.background_iv)).getDrawable() != null);

        TabLayout tabs = (TabLayout) view(R.id.detail_activity_tab_layout);
        assertEquals("剧集 简介 短评", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(((TextView) ((android.view.ViewGroup) tab(1).getView()).getChildAt(0)).getText()
                .toString().startsWith("天文台研究员"));
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(2);
        until(() -> tab(2).getView() != null);
        assertEquals("暂无短评", ((TextView) tab(2).getView()).getText().toString());

        assertEquals(16, ((RecyclerView) tab(0).getView()).getAdapter().getItemCount());
        assertEquals("3", cell(3).getText().toString());
        // With no play history, the first episode carries the mark.
        assertTrue(marked(1));
        // The player records a play and says so.
        history("hj1001", 5);
        EventBus.getDefault().post(new UpdataDetailEvent());
        // The recorded play of episode 5 moves the mark there and puts the episode on the play
        // button.
        until(() -> marked(5));
        assertFalse(marked(1));
        assertEquals("第5集", text(R.id.play_tv));
    }

    @Test
    public void aSearchSourcedSeriesHasNoScoreAndAnUnfinishedOneShowsItsLastEpisode() throws Exception {
        // The host script builds the Baidu episode URL; the search screen stores the series it opens.
        ConfigManager.refreshConfigIfStale();
        // The host script must be loaded before a Baidu-sourced series can build its episode URLs.
        until(() -> TemplateProvider.getHost() != null);
        SeriesView s = new SeriesView();
        s.setSid("baidu_search_bd7003");
        s.setName("检察官外传");
        s.setIntro("检察官的秘密衍生短剧。");
        s.setCount(4);
        s.setIsFinished(false);
        s.saveBySid();
        loaded("baidu_search_bd7003");
        // A series stored from a search has no score, and as an unfinished series it shows its
        // latest episode instead of a total.
        assertEquals("暂无", text(R.id.hanju_score_tv));
        assertEquals("更新至第4集", text(R.id.hanju_size_tv));
        assertEquals(4, ((RecyclerView) tab(0).getView()).getAdapter().getItemCount());
    }

    @Test
    public void aSeriesWithoutIntroShowsItsPoster() throws Exception {
        SeriesView s = new SeriesView(); // as a Youku search result without a description
        s.setSid("youku_search_yk8001");
        s.setName("咖啡馆的春天");
        s.setThumb(server.baseUrl() + "/img/hj1001.png");
        s.saveBySid();
        open("youku_search_yk8001");
        // Without an intro, the test only waits for the poster image to load.
        until(() -> ((ImageView) view(R.id.hanju_icon_iv)).getDrawable() != null);
    }

    @Test
    public void theFollowButtonAddsAndRemovesTheSeries() throws Exception {
        loaded("hj1002");
        ImageView icon = (ImageView) view(R.id.pursue_iv);
        // Before following, the icon is built from pursue_icon.
        assertEquals(R.mipmap.pursue_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        view(R.id.pursue_rl).performClick();
        assertTrue(PlayHistoryDataHelper.isInPursuit("hj1002"));
        assertEquals(R.mipmap.pursued_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("已加入追剧列表", ShadowToast.getTextOfLatestToast());
        // Each toggle posts one UpdataDetailEvent; the count adds up, so it reads 1 and then 2.
        assertEquals(1, count(UpdataDetailEvent.class));

        view(R.id.pursue_rl).performClick();
        assertFalse(PlayHistoryDataHelper.isInPursuit("hj1002"));
        assertEquals(R.mipmap.pursue_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("已取消追剧", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(UpdataDetailEvent.class));
    }

    @Test
    public void playStartsTheLastPlayedOrFirstEpisodeAndATapThatOneAndTheDialogCloses() throws Exception {
        loaded("hj1003");
        view(R.id.play_rl).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent play = started();
        assertEquals(VideoTestActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("hj1003", play.getStringExtra("sid"));
        // With no history, Play starts episode 1.
        assertEquals(1, play.getIntExtra("seriesNo", 0));
        assertFalse(loading.isShowing());

        history("hj1003", 7);
        view(R.id.play_rl).performClick();
        assertEquals(7, started().getIntExtra("seriesNo", 0));
        // A tapped episode plays regardless of the last-played one.
        tap(4);
        assertEquals(4, started().getIntExtra("seriesNo", 0));

        // No answer from the server: the dialog closes and nothing starts.
        TestServer.down();
        tap(6);
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(failing.isShowing());
        // The dialog still closes on failure, and no screen starts.
        until(() -> !failing.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void episodesStoredWithoutTheirSeriesOpenAndPlay() throws Exception {
        PlayItemView item = new PlayItemView();
        item.setSid("hj1005");
        item.setPid("hj1005_1");
        item.setSerialNo(1);
        // stored a moment ago, without its series row
        item.setRefreshTime(System.currentTimeMillis());
        // Saved by pid with no series row, so the screen has to build its grid from the episode
        // alone.
        item.saveByPid();
        loaded("hj1005");
        tap(1);
        // The bare episode still plays from its cell.
        assertEquals(1, started().getIntExtra("seriesNo", 0));
    }

    @Test
    public void downloadOpensTheEpisodeChooserOfTheSeries() throws Exception {
        loaded("hj1004");
        view(R.id.download_rl).performClick();
        Intent chooser = started();
        assertEquals(VideoCacheMoreActivity.class.getName(), chooser.getComponent().getClassName());
        // The download chooser is given the series id, not an episode.
        assertEquals("hj1004", chooser.getStringExtra("seriesId"));
    }

    @Test
    public void aSeriesWithoutSourceHidesPlayAndDownloadAndSaysSo() throws Exception {
        open("hj1014");
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for the no-source text, since the loading dialog also closes once the answer
        // arrives.
        until(() -> shown(R.id.no_src_text));
        assertFalse(shown(R.id.play_rl));
        assertFalse(shown(R.id.download_rl));
        assertFalse(loading.isShowing());
        // It can still be followed, though no episode grid was built.
        view(R.id.pursue_rl).performClick();
        assertTrue(PlayHistoryDataHelper.isInPursuit("hj1014"));
    }

    @Test
    public void theAnnouncementShowsOnlyItsNotice() throws Exception {
        // Fetches the series list, which puts the announcement hj0000 into the detail manager
        // before the screen opens.
        SeriesListRequest.requestSeriesList(0, 48);
        until(() -> HanjuDetailManager.getInstance().findSeries("hj0000") != null);
        open("hj0000");
        // The announcement is already known, so no loading dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(R.id.notice) && shown(R.id.notice_tv));
        for (int id : new int[]{R.id.detail_activity_tab_layout, R.id.viewpager, R.id.play_rl,
                R.id.download_rl, R.id.hanju_size_tv}) {
            // Tabs, pager, play, download and episode count are all hidden for it.
            assertFalse(shown(id));
        }
        assertTrue(text(R.id.notice_tv).startsWith("本应用的剧集每周更新。"));
        assertEquals("来源 ： 某只产品经理", text(R.id.hanju_source_tv));
        // The server's answer (no episodes) comes too, and changes nothing.
        until(() -> count(HanjuDetailSourceEvent.class) == 2);
        assertTrue(shown(R.id.notice_tv) && !shown(R.id.play_rl));
    }

    @Test
    public void playOnPageFollowsWithThePlayButtonAndOpensEpisodePages() throws Exception {
        server.setPlayOnPage(true);
        ConfigManager.refreshConfigIfStale();
        // The config must be fetched and carry play-on-page before the screen opens, because the
        // screen reads the flag when it loads.
        until(ConfigManager::isPlayOnPage);
        loaded("hj1001");
        assertFalse(shown(R.id.download_rl));
        // In this mode, Play follows the series instead of playing, and download is hidden.
        assertEquals("追剧", text(R.id.play_tv));

        view(R.id.play_rl).performClick();
        assertTrue(PlayHistoryDataHelper.isInPursuit("hj1001"));
        // Following adds a left drawable to the play text.
        assertNotNull(((TextView) view(R.id.play_tv)).getCompoundDrawables()[0]);
        SweetAlertDialog told = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertEquals("追剧成功", told.getTitleText());
        told.dismiss();

        tap(3);
        Intent page = started();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("hj1001", page.getStringExtra("sid"));
        // Tapping episode 3 sends seriesNo 2, so the browser is given a zero-based index, while
        // its title still ends with episode 3.
        assertEquals(2, page.getIntExtra("seriesNo", -1));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertFalse(browser.isFinishing());
        assertTrue(((TextView) browser.findViewById(R.id.title_tv)).getText().toString().endsWith("第3集"));
    }

    @Test
    public void aCachedSeriesOpensOnTheReviewTabWithItsEpisodesLoaded() throws Exception {
        // Loads the detail once through the manager so its first play item exists to be marked as
        // downloaded.
        HanjuDetailManager.getInstance().requestDetail("hj1006", this);
        until(() -> !HanjuDetailManager.getInstance().findPlayItems("hj1006").isEmpty());
        DownloadCacheView done = new DownloadCacheView();
        done.setSid("hj1006");
        done.setPid(HanjuDetailManager.getInstance().findFirstPlayItem("hj1006").getPid());
        // A download row in state 2 for the first episode makes the screen open on its third tab.
        done.setState(2);
        done.save();
        loaded("hj1006");
        assertEquals(2, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals(2, ((TabLayout) view(R.id.detail_activity_tab_layout)).getSelectedTabPosition());
        // The episodes page got the episodes all the same.
        assertEquals(20, ((RecyclerView) tab(0).getView()).getAdapter().getItemCount());
    }
}
