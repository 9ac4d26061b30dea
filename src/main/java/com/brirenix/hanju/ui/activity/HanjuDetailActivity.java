/*
 * Shows the detail screen for one series: header info, a three-page pager of episodes, intro and
 * short comments, and play, download and follow buttons. onCreate registers for EventBus, shows a
 * loading dialog and builds the views and listeners. It then either starts a thread for cached
 * play items or asks the detail manager for fresh data. The HanjuDetailSourceEvent handler
 * refreshes the header, enables play and download, and dismisses the dialog. Choosing an episode
 * goes through jumpToPlay, which either opens the series navigator or posts a jump event that this
 * activity handles by loading the video source.
 */
package com.brirenix.hanju.ui.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.app.BaseHJFragmentActivity;
import com.brirenix.hanju.event.BusEventVideoJump;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.event.NoSrcEvent;
import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.db.helper.PlayHistoryDataHelper;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.provider.HanjuDetailManager;
import com.brirenix.hanju.playback.SeriesNavigator;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.dialog.LoadingDialog.LoadingDialogBuilder;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;
import com.brirenix.hanju.ui.adapter.DetailPagerAdapter;
import com.brirenix.hanju.ui.fragments.DetailCommentFragment;
import com.brirenix.hanju.ui.fragments.DetailIntroFragment;
import com.brirenix.hanju.ui.fragments.DetailSeriesFragment;
import com.baoyun.common.player.PlayerEventHandler;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 韩剧详情页面.
 */
public class HanjuDetailActivity extends BaseHJFragmentActivity {

    private TextView noSrcTextView;
    // 顶部关闭，追剧按钮
    private RelativeLayout backLayout, pursueLayout;
    // 播放，下载按钮
    private RelativeLayout playLayout, downloadLayout;
    ImageView backgroundView, iconView;
    private ImageView playIconView;
    ImageView pursueIconView;
    // 标题，评分，大小，源，简介
    private TextView titleView, scoreView, sizeView, sourceView, introView, noticeView, playTextView;
    private RatingBar ratingBar;
    // 切换剧集滑动页
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private DetailPagerAdapter pagerAdapter;

    // 播放条目管理器
    HanjuDetailManager detailManager;
    SeriesView series;
    String seriesId;

    Handler handler = new Handler();
    // whether the detail data is being loaded for the first time
    private boolean firstLoad = true;
    /**
     * Null whenever no loading dialog is showing, because every dismiss also clears the field.
     * This is what lets the jump handler know when it must create a new dialog.
     */
    Dialog loadingDialog;
    private PlayerEventHandler playerEventHandler;

    // 播放资源监听器
    private VideoSourceManager.SourceCallback playListener = new DetailPlayerListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hanju_detail_activity);
        // Registered before either load starts below, so the events those loads post reach this
        // activity's handlers.
        EventBus.getDefault().register(this);

        seriesId = getIntent().getStringExtra("seriesId");
        detailManager = HanjuDetailManager.getInstance();
        // May be null when nothing is stored yet. refreshDetail reads it again once data arrives.
        series = detailManager.findSeries(seriesId);

        // Shown before the views exist. It is dismissed by the detail event handler, or straight
        // away in initListeners for a rank 1000 series.
        loadingDialog = new LoadingDialogBuilder(this).build();
        loadingDialog.show();

        initViews();
        // 根据配置信息是否显示下载按钮
        boolean playOnPage = ConfigManager.isPlayOnPage();
        // This must run after initViews, which always makes the download button visible; the
        // config decides, and initListeners then hides it for the rank 1000 announcement.
        downloadLayout.setVisibility(playOnPage ? View.GONE : View.VISIBLE);
        initListeners();

        PlayItemView firstItem = detailManager.findFirstPlayItem(seriesId);
        // Cached items are used only when a first item exists, does not need a refresh, and the
        // series (if one is stored) has a result code other than 10301. Otherwise the detail is
        // requested again.
        if (null != firstItem && !firstItem.needRefresh() && (null == series || series.getResCode() != 10301)) {
            // Cached items are read on a separate thread. The other branch passes this activity to
            // the manager with the request.
            new PlayItemLoaderThread(this).start();

        } else {
            detailManager.requestDetail(seriesId, this);
        }

        playerEventHandler = new PlayerEventHandler(this, false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.hanju_title_tv);
        scoreView = (TextView) findViewById(R.id.hanju_score_tv);
        sourceView = (TextView) findViewById(R.id.hanju_source_tv);
        sizeView = (TextView) findViewById(R.id.hanju_size_tv);
        introView = (TextView) findViewById(R.id.notice_tv);

        noticeView = (TextView) findViewById(R.id.notice);
        playTextView = (TextView) findViewById(R.id.play_tv);
        noSrcTextView = (TextView) findViewById(R.id.no_src_text);
        ratingBar = (RatingBar) findViewById(R.id.ratingbarId);

        backgroundView = (ImageView) findViewById(R.id.background_iv);
        iconView = (ImageView) findViewById(R.id.hanju_icon_iv);
        playIconView = (ImageView) findViewById(R.id.play_iv);
        pursueIconView = (ImageView) findViewById(R.id.pursue_iv);

        tabLayout = (TabLayout) findViewById(R.id.detail_activity_tab_layout);

        backLayout = (RelativeLayout) findViewById(R.id.back_rl);
        pursueLayout = (RelativeLayout) findViewById(R.id.pursue_rl);
        playLayout = (RelativeLayout) findViewById(R.id.play_rl);
        downloadLayout = (RelativeLayout) findViewById(R.id.download_rl);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        downloadLayout.setVisibility(View.VISIBLE);

        // series may still be null here, in which case refreshPursueIcon changes nothing.
        refreshPursueIcon();
    }

    private void initListeners() {
        setImmerseLayout(findViewById(R.id.hanju_detail_title_fl));
        // 返回按钮
        backLayout.setOnClickListener(new DetailCloseClickListener(this));
        // 追剧按钮
        pursueLayout.setOnClickListener(new PursuitClickListener(this));
        // 开始播放按钮
        playLayout.setEnabled(false);
        // Both buttons stay disabled until a detail event brings at least one episode item.
        downloadLayout.setEnabled(false);
        playLayout.setOnClickListener(new FollowClickListener(this));
        // 下载按钮
        downloadLayout.setOnClickListener(new SeriesCacheClickListener(this));

        // 初始化viewpager
        if (viewPager != null) {
            setupPager(viewPager);
        }

        // 检查启动页面显示哪一个选项卡
        if (PlayCacheChecker.isCached(seriesId)) {
            // The pager gets its adapter in setupPager just above. A cached series opens on page 2,
            // but the play-on-page check below runs later and resets it to page 0.
            viewPager.setCurrentItem(2);
        }

        // In play-on-page mode the follow state comes from whether any play history row exists for
        // this series. A single row is enough to show the full icon.
        if (ConfigManager.isPlayOnPage()) {
            viewPager.setCurrentItem(0);
            List<PlayHistoryView> histories = DataSupport.where("sid = ?", seriesId).find(PlayHistoryView.class);
            setPursueState(histories.size() != 0);
        }

        // rank 为 1000 的条目调整界面
        if (series != null && series.getRank() == 1000) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            introView.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);

            // Closing the dialog here means a later detail event finds the field null and skips
            // its own dismiss.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            // Linking the tabs after setupPager gives them the adapter's three titles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    // 刷新详情页面信息
    private void refreshDetail() {
        // Read from the manager again each time, since the event may have just stored the series.
        series = detailManager.findSeries(seriesId);

        //刷新播放按钮文字和追剧图标
        refreshPlayText();
        refreshPursueIcon();

        if (null != series) {
            titleView.setText(series.getName());
            // Rank drives both the stars and the score. For example, rank 80 gives a rating of 4.0
            // and a score text of 8.0.
            ratingBar.setRating((float) (series.getRank() / 20.0));
            scoreView.setText(seriesId.startsWith("baidu_search_") ? "暂无"
                    : String.valueOf(series.getRank() / 10.0));
            // A null finished flag counts as finished, so the text shows the full count. Only an
            // explicit false shows the updated-to-episode form.
            sizeView.setText(null == series.getIsFinished() || series.getIsFinished() ? series.getCount() + "集 全"
                    : "更新至第" + series.getCount() + "集");
            sourceView.setText(StringUtils.isEmpty(series.getSource()) ? "" : "来源 ： " + series.getSource());
            introView.setText(Html.fromHtml(null == series.getIntro() ? "" : series.getIntro()));

            // rank 为 1000 时的来源显示
            if (series.getRank() == 1000) {
                // This replaces the source text set a few lines above.
                sourceView.setText("来源 ： 某只产品经理");
            }

            PosterLoadTarget posterTarget = new PosterLoadTarget(this);
            // downloadOnly fetches the image file without binding it to a view, and the target
            // receives the result.
            Glide.with(this).load(series.getThumb()).downloadOnly(posterTarget);
        }

    }

    /**
     * 处理详情数据事件
     */
    public void onEventMainThread(HanjuDetailSourceEvent event) {
        // A null series skips the header refresh, but the item checks below still run.
        if (null != event.series) {
            refreshDetail();
        }

        // 有剧集条目时启用播放和下载按钮
        if (null != event.items && event.items.size() > 0) {
            playLayout.setEnabled(true);
            downloadLayout.setEnabled(true);
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

        } else if (!firstLoad || null != event.items) {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        // Cleared after every event, so only a first event without the server's list keeps the
        // dialog open.
        firstLoad = false;
    }

    /**
     * 无资源提示
     */
    public void onEventMainThread(NoSrcEvent event) {
        // Hides both action buttons and shows the no-source text. Nothing in this activity shows
        // the buttons again.
        downloadLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        noSrcTextView.setVisibility(View.VISIBLE);

    }

    /**
     * 显示播放进度
     */
    public void onEventMainThread(UpdataDetailEvent updataDetailEvent) {
        boolean playOnPage = ConfigManager.isPlayOnPage();
        // In play-on-page mode nothing changes, so the label set by refreshPlayText stays.
        if (!playOnPage) {
            List<PlayHistoryView> views = DataSupport.where("sid = ?", seriesId)
                    .order("lastPlayEndTime desc").find(PlayHistoryView.class);
            int serialNo;
            // With no history the label is 播放 whatever the first serial number is. With history it
            // shows the newest row's item id, so an id of 5 gives 第5集.
            if (views.size() == 0) {
                serialNo = detailManager.getFirstSerialNo(seriesId);
            } else {
                serialNo = views.get(0).getSeriesItemId();
            }
            playTextView.setText(views.size() > 0 ? "第" + serialNo + "集" : "播放");
        }
    }

    /**
     * 刷新播放按钮文字
     */
    private void refreshPlayText() {
        boolean playOnPage = ConfigManager.isPlayOnPage();
        if (playOnPage) {
            playTextView.setText("追剧");
        } else {
            // A long series always reads 播放, without consulting play history.
            boolean isLong = detailManager.isLongSeries(seriesId);
            if (isLong) {
                playTextView.setText("播放");
            } else {
                List<PlayHistoryView> views = DataSupport.where("sid = ?", seriesId)
                        .order("lastPlayEndTime desc").find(PlayHistoryView.class);
                int serialNo;
                if (views.size() == 0) {
                    serialNo = detailManager.getFirstSerialNo(seriesId);
                } else {
                    serialNo = views.get(0).getSeriesItemId();
                }
                playTextView.setText(views.size() > 0 ? "第" + serialNo + "集" : "播放");
            }
        }
    }

    //根据当前的追剧状态显示对应的图标
    private void refreshPursueIcon() {
        if (null != series) {
            // The lookup uses the stored series' own sid rather than the intent's id.
            if (PlayHistoryDataHelper.isInPursuit(series.getSid())) {
                pursueIconView.setImageResource(R.mipmap.pursued_icon);
            } else {
                pursueIconView.setImageResource(R.mipmap.pursue_icon);
            }
        }
    }

    /**
     * 播放选集中的指定资源
     *
     * @param sid      selected series
     * @param serialNo selected series number
     */
    public void jumpToPlay(String sid, int serialNo) {
        // The config is read on every call, so a config change takes effect on the next episode
        // tap.
        boolean playOnPage = ConfigManager.isPlayOnPage();
        if (playOnPage) {
            SeriesNavigator.openSeries(this, sid, serialNo);
        } else {
            EventBus.getDefault().post(new BusEventVideoJump(sid, serialNo));
        }

    }

    /**
     * 根据追剧状态设置播放按钮图标
     */
    public void setPursueState(boolean state) {
        // The play icon is hidden and the follow drawable takes its place at the left of the
        // label.
        playIconView.setVisibility(View.GONE);
        // 根据追剧情况改变追剧状态
        Drawable playButtonDraw = getResources().getDrawable(state ? R.mipmap.zhuiju_full
                : R.mipmap.zhuiju_empty);
        // setCompoundDrawables uses the bounds already set on the drawable, so they are set from
        // its minimum size first.
        playButtonDraw.setBounds(0, 0, playButtonDraw.getMinimumWidth(),
                playButtonDraw.getMinimumHeight());
        playTextView.setCompoundDrawables(playButtonDraw, null, null, null);
    }

    /**
     * 设置三张滑动卡：剧集，简介，短评
     *
     * @param pager Viewpager
     */
    private void setupPager(ViewPager pager) {
        // Uses the support fragment manager. The episodes and comments pages receive the series id
        // under hanjuId.
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putString("hanjuId", seriesId);
        DetailSeriesFragment seriesFragment = new DetailSeriesFragment();
        seriesFragment.setArguments(bundle);
        DetailIntroFragment introFragment = new DetailIntroFragment();
        DetailCommentFragment commentFragment = new DetailCommentFragment();
        commentFragment.setArguments(bundle);

        pagerAdapter.addFragment(seriesFragment, "剧集");
        pagerAdapter.addFragment(introFragment, "简介");
        pagerAdapter.addFragment(commentFragment, "短评");
        // All three pages are kept, so the episodes page exists to take the episodes even when the
        // screen opens on another page.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Handles the event that jumpToPlay posts. The source result goes to playListener, and a
     * dialog is created only when none is showing.
     */
    public void onEventMainThread(BusEventVideoJump jump) {
        VideoSourceManager.getInstance().loadSource(jump.sid, jump.seriesNo,
                playListener);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(this).build();
            loadingDialog.show();
        }

    }
}
