/*
 * Lists the cached episodes of one series, using the seriesId and seriesName passed in the intent.
 * Loading runs on CacheItemLoadThread with this activity, and the package-visible fields are left
 * for such helpers. Download progress events go to the adapter, and an add event for the same
 * series starts a reload thread. Edit mode shows the select-all and delete menu, and delete asks
 * for confirmation before running CacheDeleteRunnable.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.VideoCacheItemAddEvent;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.view.ConfirmDialog;
import com.brirenix.hanju.ui.adapter.CacheEpisodeAdapter;
import com.baoyun.common.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class VideoCacheItemActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backLayout;
	private RelativeLayout menuLayout;
	private TextView titleView;
	private TextView editButton;
	private TextView selectAllButton;
	private TextView deleteButton;
	private LinearLayout cacheMoreLayout;
	RecyclerView recyclerView;
	CacheEpisodeAdapter cacheAdapter;
	String seriesId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_download_manager);
		setImmerseLayout(findViewById(R.id.top_fl));
		initViews();
		bindListeners();
		loadData();
		// Registration comes after the load thread starts. Events that arrive before cacheAdapter
		// exists are skipped by the null checks in the handlers.
		EventBus.getDefault().register(this);
	}
	
	@Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	
	public void onEventMainThread(VideoDownEvent event) {
	    if (cacheAdapter != null) {
	        cacheAdapter.onDownloadEvent(event);
	    }
	}
	
	public void onEventMainThread(VideoCacheItemAddEvent event) {
	    // Reloads only for this screen's series, for example after the cache-all button on the
	    // cache-more screen adds episodes.
	    if (StringUtils.isEqual(event.getSeriesId(), seriesId)
	            && cacheAdapter != null) {
	        new CacheItemReloadThread(this).start();
	    }
	}
	
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		editButton = (TextView) findViewById(R.id.edit_tv);
		menuLayout = (RelativeLayout) findViewById(R.id.menu_rl);
		selectAllButton = (TextView) findViewById(R.id.select_all_tv);
		deleteButton = (TextView) findViewById(R.id.delete_tv);
		titleView = (TextView) findViewById(R.id.title_tv);
		cacheMoreLayout = (LinearLayout) findViewById(R.id.cache_more_ll);

		LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
	}
	
	private void bindListeners() {
	    backLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cacheMoreLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_rl:
			finish();
			break;
		case R.id.edit_tv:
			toggleEditMode();
			break;
		case R.id.select_all_tv:
			cacheAdapter.selectAll();
			break;
		case R.id.delete_tv:
			// The cancel action is null and the confirm action runs CacheDeleteRunnable with this
			// activity.
			ConfirmDialog.create(this, "删除缓存", "删除后，恢复数据需要重新缓存，是否删除？", "以后再说", "果断删了",
            		null, new CacheDeleteRunnable(this), false).show();
			break;
		case R.id.cache_more_ll: {
			// Opens the episode picker for the same series.
			Intent intent = new Intent(this, VideoCacheMoreActivity.class);
			intent.putExtra("seriesId", seriesId);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
    }
	
	final void toggleEditMode() {
		if (cacheAdapter == null) {
			return;
		}
		cacheAdapter.toggleEditMode();
		// Mode 0 hides the menu and shows the edit label. Any other mode shows the menu and the
		// cancel label.
		menuLayout.setVisibility(cacheAdapter.getMode() == 0 ? View.GONE : View.VISIBLE);
		editButton.setText(cacheAdapter.getMode() == 0 ? "编辑" : "取消");
	}
	
	private void loadData() {
	    seriesId = getIntent().getStringExtra("seriesId");
        titleView.setText("" + getIntent().getStringExtra("seriesName"));
        // Defaults to true. The cache-more screen passes false when it opens this one, which hides
        // the link back to it.
        boolean showCacheMore = getIntent().getBooleanExtra("cacheMore", true);
        if (!showCacheMore) {
            cacheMoreLayout.setVisibility(View.GONE);
        }
        new CacheItemLoadThread(this).start();
	}
}
