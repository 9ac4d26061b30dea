/*
 * Hosts the four home tabs (recommend, history, search and cache) as fragments declared in the
 * layout. The tabs are switched by hide and show transactions, while selectTab restyles the tab
 * bar. The activity listens on EventBus for app update results, server config arrival and history
 * play jumps, and it runs update, config and template checks on every resume. An update that
 * arrives while the activity is in the background is kept in pendingUpdate and shown on the next
 * onResume. Back never finishes the activity. Launch intents and new intents are both routed
 * through handleIntent.
 */
package com.brirenix.hanju.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.app.BaseHJFragmentActivity;
import com.brirenix.hanju.callback.RecommendHost;
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.common.update.ApkUpdateHandler;
import com.brirenix.hanju.event.BusEventHistoryVideoJump;
import com.brirenix.hanju.event.ServerConfigSuccessEvent;
import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.cache.CacheFlusher;
import com.brirenix.hanju.model.location.LocationProvider;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.Update.bean.ApkUpdateResult;
import com.brirenix.hanju.tv_library.view.ConfirmDialog;
import com.brirenix.hanju.ui.fragments.HanjuPlayRecordFragment;
import com.brirenix.hanju.ui.fragments.RecommendFragment;
import com.brirenix.hanju.ui.fragments.SearchVideoFragment;
import com.brirenix.hanju.ui.fragments.VideoCacheFragment;
import com.baoyun.common.helper.ActivityMonitor;
import com.baoyun.common.helper.ContextBinder;
import com.baoyun.common.logger.MyLog;

import de.greenrobot.event.EventBus;

/**
 * 首页.
 * <p/>
 * 四个子页面：推荐、历史、搜索、缓存
 */
public class HanjuHomeActivity extends BaseHJFragmentActivity implements View.OnClickListener,
        RecommendHost {

  //四个子页面
  private HanjuPlayRecordFragment historyFragment;
  private SearchVideoFragment searchFragment;
  private RecommendFragment recommendFragment;
  private VideoCacheFragment cacheFragment;

  private FragmentManager fragmentManager;

  // 四个选项标签的图标和文字
  private ImageView recommendIcon, historyIcon, searchIcon, cacheIcon;
  private TextView recommendText, historyText, searchText, cacheText;
  // 四个选项标签
  private LinearLayout recommendLayout, historyLayout, searchLayout, cacheLayout;
  private ApkUpdateResult pendingUpdate;

  private int selectedTab = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home_2);
    setImmerseLayout(findViewById(R.id.top_fl));

    initViews();

    fragmentManager = getFragmentManager();
    // 初始化四个子页面
    searchFragment = (SearchVideoFragment) getFragmentManager()
            .findFragmentById(R.id.search_fragment);
    historyFragment = (HanjuPlayRecordFragment) getFragmentManager()
            .findFragmentById(R.id.history_fragment);
    recommendFragment = (RecommendFragment) getFragmentManager()
            .findFragmentById(R.id.recommend_fragment);
    cacheFragment = (VideoCacheFragment) getFragmentManager()
            .findFragmentById(R.id.cache_fragment);

    bindClicks();

    // 初始化选项卡和碎片
    selectTab(0);
    // commitAllowingStateLoss lets the switch run even after state has been saved, at the cost of
    // that change possibly not being restored.
    fragmentManager.beginTransaction()
            .hide(historyFragment)
            .hide(searchFragment)
            .hide(cacheFragment)
            .show(recommendFragment)
            .commitAllowingStateLoss();

    EventBus.getDefault().register(this);

    ContextBinder.getInstance().bind(this);
    ActivityMonitor.getInstance().attach(this);

    // 处理内本app跳转功能
    handleIntent();

    // 定位
    initModel();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent is needed so that handleIntent, which reads getIntent, sees the new extras rather
    // than those of the launch intent.
    setIntent(intent);

    // 处理内本app跳转功能
    handleIntent();
  }

  private void initModel() {
    new LocationProvider(this).locate();
  }

  private void initViews() {
    recommendIcon = (ImageView) findViewById(R.id.recommend_iv);
    recommendText = (TextView) findViewById(R.id.recommend_tv);

    searchIcon = (ImageView) findViewById(R.id.search_iv);
    cacheIcon = (ImageView) findViewById(R.id.cache_iv);
    historyIcon = (ImageView) findViewById(R.id.history_iv);
    historyText = (TextView) findViewById(R.id.history_tv);

    searchText = (TextView) findViewById(R.id.search_tv);
    cacheText = (TextView) findViewById(R.id.cache_tv);

    recommendLayout = (LinearLayout) findViewById(R.id.recommend_ll);
    historyLayout = (LinearLayout) findViewById(R.id.history_ll);
    searchLayout = (LinearLayout) findViewById(R.id.search_ll);
    cacheLayout = (LinearLayout) findViewById(R.id.cache_ll);

    // The search tab is hidden in every mode. Play-on-page mode hides the cache tab as well.
    searchLayout.setVisibility(View.GONE);
    if (ConfigManager.isPlayOnPage()) {
      searchLayout.setVisibility(View.GONE);
      cacheLayout.setVisibility(View.GONE);
    }
  }

  private void bindClicks() {
    recommendLayout.setOnClickListener(this);
    historyLayout.setOnClickListener(this);
    searchLayout.setOnClickListener(this);
    cacheLayout.setOnClickListener(this);
  }

  @Override
  public void onClick(View clickView) {
    switch (clickView.getId()) {
      case R.id.recommend_ll:
        // Tab indices follow the arrays in selectTab: 0 recommend, 1 history, 2 search, 3 cache.
        selectTab(0);
        fragmentManager.beginTransaction()
                .hide(historyFragment)
                .hide(searchFragment)
                .hide(cacheFragment)
                .show(recommendFragment)
                .commitAllowingStateLoss();
        break;
      case R.id.search_ll:
        selectTab(2);
        fragmentManager.beginTransaction()
                .hide(historyFragment)
                .hide(recommendFragment)
                .hide(cacheFragment)
                .show(searchFragment)
                .commitAllowingStateLoss();
        break;
      case R.id.history_ll:
        selectTab(1);
        fragmentManager.beginTransaction()
                .hide(searchFragment)
                .hide(recommendFragment)
                .hide(cacheFragment)
                .show(historyFragment)
                .commitAllowingStateLoss();
        break;
      case R.id.cache_ll:
        selectTab(3);
        fragmentManager.beginTransaction()
                .hide(historyFragment)
                .hide(recommendFragment)
                .hide(searchFragment)
                .show(cacheFragment)
                .commitAllowingStateLoss();
        break;
    }
  }

  private void selectTab(int tabIndex) {
    // Re-selecting the current tab returns early. Because selectedTab starts at -1, the first call
    // from onCreate always applies.
    if (selectedTab == tabIndex) {
      return;
    }

    selectedTab = tabIndex;

    ImageView icons[] = {recommendIcon, historyIcon, searchIcon, cacheIcon};

    TextView texts[] = {recommendText, historyText, searchText, cacheText};

    int selectIcons[] = new int[]{
            R.mipmap.home_recommend_select,
            R.mipmap.home_history_select,
            R.mipmap.search_icon_selected,
            R.mipmap.home_cache_select};

    int unselectIcons[] = new int[]{
            R.mipmap.home_recomment_unselect,
            R.mipmap.home_history_unselect,
            R.mipmap.search_icon_unselect,
            R.mipmap.home_cache_unselect};

    // Exactly one tab gets its selected icon and colour. The others get their unselected icons and
    // a fixed grey.
    for (int i = 0; i < 4; i++) {
      icons[i].setImageResource(selectedTab == i ? selectIcons[i]
              : unselectIcons[i]);
      texts[i].setTextColor(selectedTab == i ? getResources().getColor(
              R.color.selected_tab_text_color)
              : 0xffafafaf);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A deferred update is shown once and then cleared. A new check starts only when none is
    // pending.
    if (null != pendingUpdate) {
      showUpdateDialog(pendingUpdate);
      pendingUpdate = null;
    } else {
      ApkUpdateHandler.checkUpdate();
    }
    ConfigManager.refreshConfigIfStale();
    TemplateProvider.getHost();
    TemplateProvider.getBaseScript();
    CacheManager.init(this);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  public void onEventMainThread(ApkUpdateResult result) {
    // 通过脱机更新的EventBus对更新请求和数据进行监听

    if (result.getVersionCode() > ApkUpdateHandler.getLocalVersionCode()) {
      if (this.isForeground) {
        showUpdateDialog(result);
      } else {
        // Kept for onResume. A later result replaces an earlier pending one.
        pendingUpdate = result;
      }
    }
  }

  public void onEventMainThread(ServerConfigSuccessEvent event) {
    // 对拉取网络配置信息的事件进行处理

    cacheLayout.setVisibility(ConfigManager.isPlayOnPage() ? View.GONE : View.VISIBLE);
    recommendFragment.updateSearchVisibility();
  }

  /**
   * 展示更新对话框
   *
   * @param result 更新结果
   */
  private void showUpdateDialog(ApkUpdateResult result) {
    // Returns early when the activity is finishing, so no dialog is attached to a closing window.
    if (result == null || isFinishing()) {
      return;
    }

    ConfirmDialog.create(this, String.format("新版本更新(%s)", result.getVersionName()),
            result.getContent() + "", "以后再说", "立即更新", null,
            new ApkUpdateRunnable(this, result), false).show();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed. If the search fragment had tips to hide, hiding them is all that
    // happens. Otherwise the cache is flushed and the task moves to the back, which keeps this
    // activity alive.
    boolean result = true;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (!searchFragment.hideTipsIfShown()) {
          CacheFlusher.flush();
          moveTaskToBack(true);
        }
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  public void handleIntent() {
    // Type defaults to 0, which matches no case, so ordinary launches do nothing here. Type 1
    // opens the detail screen for the sid extra.
    int type = getIntent().getIntExtra("type", 0);
    switch (type) {
      case 1:
          // 打开指定剧集的详情页
        String sid = getIntent().getStringExtra("sid");
        Intent intent = new Intent(this, HanjuDetailActivity.class);
        // The detail screen reads its id from the seriesId key, not from sid.
        intent.putExtra("seriesId", sid);
        startActivity(intent);
        break;
    }

  }

  // 使无法回退
  @Override
  public void onBackPressed() {

  }

  /**
   * Created along with the activity, so the history jump handler below passes the same callback to
   * every source load.
   */
  private VideoSourceManager.SourceCallback playListener = new HomePlayerListener(this);

  public void onEventMainThread(BusEventHistoryVideoJump jump) {
    VideoSourceManager.getInstance().loadSource(jump.sid, jump.seriesNo,
            playListener);
    MyLog.log("qqq", "loading start");
  }
}
