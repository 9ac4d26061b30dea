/*
 * Runs the search screen, where search() trims and stores the word, starts the service search,
 * records history and posts a SearchWordEvent. Results come back as EventBus events on the main
 * thread, and each is applied only when its word equals the current searchWord, so replies to
 * earlier searches are dropped. The service result also starts the Baidu and Youku searches unless
 * its censored flag is 1. Tip results are kept only when requested after lastSearchTime. Playing a
 * series shows a loading dialog and requests details by sid prefix; the matching SvrSeriesDetail
 * event then picks an episode and plays it.
 */
package com.brirenix.hanju.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.SearchWordEvent;
import com.brirenix.hanju.event.TipItemEvent;
import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.baidusearch.event.WordSearchEvent;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchEvent;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.cache.SearchHistory;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.BaiduDetailRequest;
import com.brirenix.hanju.model.net.BaiduSearchRequest;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.SeriesDetailRequest;
import com.brirenix.hanju.model.net.VideoSearchRequest;
import com.brirenix.hanju.model.net.YoukuDetailRequest;
import com.brirenix.hanju.model.net.YoukuSearchRequest;
import com.brirenix.hanju.model.net.bean.BaiduTipResult;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;
import com.brirenix.hanju.playback.SeriesNavigator;
import com.brirenix.hanju.tv_library.dialog.LoadingDialog;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.adapter.SearchResultAdapter;
import com.brirenix.hanju.ui.adapter.SearchTipAdapter;
import com.baoyun.common.image.BitmapUtils;
import com.baoyun.common.stat.EventTracker;
import com.baoyun.common.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Serves as the listener for clicks, result rows and tip rows, and as the SearchBox that
 * SearchTextWatcher reads the search button, tip list and tip timestamp from.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, SearchResultAdapter.SearchResultListener, SearchTipAdapter.SearchTipListener, SearchTextWatcher.SearchBox {
	EditText searchEdit;
	TextView searchButton;
	private RelativeLayout clearLayout;
	private RelativeLayout backLayout;
	private RecyclerView resultRecycler;
	private ImageView clearIcon;
	private ImageView noResultIcon;
	private Dialog loadingDialog;
	/**
	 * Built with this activity, so the source loader can report back here while the loading dialog
	 * is still up.
	 */
	private VideoSourceManager.SourceCallback playListener = new SearchPlayerListener(this);
	private SearchResultAdapter resultAdapter;
	private SearchTipAdapter tipAdapter;
	/**
	 * The trimmed word of the latest search. Every result handler compares incoming words against
	 * it.
	 */
	private String searchWord;
	RecyclerView tipRecycler;
	/**
	 * A timestamp shared by button clicks, tip taps, tip results and the text watcher through
	 * getLastTipTime and setLastTipTime. Tips requested at or before it are ignored.
	 */
	long lastSearchTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		setImmerseLayout(findViewById(R.id.top_fl));
		
		initViews();
		initListeners();
		// Registered before initData, so the censored result that the initial search posts at once
		// reaches this activity.
		EventBus.getDefault().register(this);
		initData();
	}
	
	@Override
	protected void onDestroy() {
	    EventBus.getDefault().unregister(this);
	    super.onDestroy();
	}
	
	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.search_et);
		searchButton = (TextView) findViewById(R.id.search_tv);
		clearIcon = (ImageView) findViewById(R.id.clear_iv);
		clearLayout = (RelativeLayout) findViewById(R.id.clear_rl);
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		noResultIcon = (ImageView) findViewById(R.id.no_series_iv);
		resultRecycler = (RecyclerView) findViewById(R.id.search_result_recyclerview);
		tipRecycler = (RecyclerView) findViewById(R.id.search_tip_recyclerview);
		resultRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		
		noResultIcon.setImageBitmap(BitmapUtils.decodeResource(this, R.mipmap.search_no_result));
		
        tipRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
	}
	
	private void initListeners() {
		searchButton.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		
		// Both helpers receive this activity, and the text watcher works through the SearchBox
		// methods at the end of the class.
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	private void initData() {
		resultAdapter = new SearchResultAdapter(this);
		resultAdapter.setListener(this);
		resultRecycler.setAdapter(resultAdapter);

        // An intent without "search_word" makes search return at once, so the screen opens with an
        // empty list.
        String searchWord = getIntent().getStringExtra("search_word");
        search(searchWord);
        
        tipAdapter = new SearchTipAdapter(this);
        tipAdapter.setListener(this);
        tipRecycler.setAdapter(tipAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_rl:
			finish();
			break;
		case R.id.search_tv: {
			String searchWord = searchEdit.getText().toString();
			// Moving the tip timestamp to now makes tip replies requested before this click fail
			// the time check, so the hidden tip list does not pop back up.
			lastSearchTime = System.currentTimeMillis();
            tipRecycler.setVisibility(View.GONE);
			search(searchWord);
			break;
		}
		case R.id.clear_rl:
			searchEdit.setText("");
			break;
		}
	}
	
	private void search(String searchWord) {
		// An empty word changes nothing: no request is sent, no history is added and the previous
		// results stay.
		if(StringUtils.isEmpty(searchWord)) {
			return;
		}
		
		this.searchWord = searchWord.trim();
		// Writes the trimmed word back into the box. setText also fires the TextWatcher added in
		// initListeners.
		searchEdit.setText(this.searchWord);
		EventTracker.onEvent(this, "search_hanju_count");
		// Its BaoyunSearchVideoResult reply is the step that decides whether the Baidu and Youku
		// searches run as well.
		VideoSearchRequest.search(this.searchWord);
		backLayout.setVisibility(View.VISIBLE);
		
		SearchHistory.addHistory(this.searchWord);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

		// Posted for any other subscriber that follows the current search word.
		SearchWordEvent event = new SearchWordEvent();
        event.setSearchWord(this.searchWord);
        EventBus.getDefault().post(event);
	}

	@Override
	public void onSeriesSelected(SeriesView series) {
		Intent intent = new Intent(this, HanjuDetailActivity.class);
        intent.putExtra("seriesId", series.getSid());
		startActivity(intent);
	}

	@Override
	public void onSeriesPlay(SeriesView series) {
		String sid = series.getSid();
		// A series without an id returns before a dialog is created, so no dialog is left open.
		if (StringUtils.isEmpty(sid)) {
			return;
		}
		// Kept in a field so dismissLoading can close it from the detail handler, the on-page
		// branch of playSeries or the source callback.
		loadingDialog = new LoadingDialog.LoadingDialogBuilder(this).build();
        loadingDialog.show();
        // play detail series.
		if (sid.startsWith("baidu_search_")) {
			BaiduDetailRequest.loadSeriesDetail(series, SvrSeriesDetail.TYPE_SEARCH_RESULT);
        } else if (sid.startsWith("youku_search_")) {
            YoukuDetailRequest.loadSeriesDetail(series, SvrSeriesDetail.TYPE_SEARCH_RESULT);
		} else {
			SeriesDetailRequest.requestSeriesDetail(series, SvrSeriesDetail.TYPE_SEARCH_RESULT);
		}
	}

	/**
	 * Details of other types answer other screens and leave the dialog up. Every other early exit
	 * dismisses the loading dialog so it is not left on screen when nothing can be played.
	 */
	public void onEventMainThread(SvrSeriesDetail detail) {
		if (detail == null || detail.getType() != SvrSeriesDetail.TYPE_SEARCH_RESULT) {
			return;
		}
		if (detail.getPlayItems() == null || detail.getPlayItems().size() <= 0) {
			dismissLoading();
			return;
		}
		
		SeriesView series = detail.getSeries();
		if (series == null) {
			dismissLoading();
			return;
		}
		// The detail has play items and a series, so playback starts from the series id in the
		// detail.
		playSeries(series.getSid());
	}
	
	private void playSeries(String sid) {
        // Play history for this sid, newest first by lastPlayEndTime. The first row is the episode
        // to resume.
        List<PlayHistoryView> playHistory = DataSupport.where("sid = ?", sid).order("lastPlayEndTime desc")
                .find(PlayHistoryView.class);
        int serialNo;
        if (playHistory.size() == 0) {
            // With no history, playback starts at the lowest stored serial number, or at 1.
            serialNo = findFirstSerialNo(sid);
        } else {
        	serialNo = playHistory.get(0).getSeriesItemId();
        }
        // When play-on-page is set, the dialog is closed and the series page opens. Otherwise the
        // dialog stays up while the source loads through playListener.
        if (ConfigManager.isPlayOnPage()) {
        	dismissLoading();
            SeriesNavigator.openSeries(this, sid, serialNo);
        } else {
            VideoSourceManager.getInstance().loadSource(sid, serialNo, playListener);
        }
	}
	
    public void onEventMainThread(WordSearchEvent searchEvent) {
        // Drops word-search replies whose word no longer matches the current search.
        if (StringUtils.isEqual(this.searchWord, searchEvent.getSearchWord())) {
            resultAdapter.updateFromWordSearch(searchEvent);
            updateEmptyView();
        }
    }
    
    public void onEventMainThread(YoukuSearchEvent searchEvent) {
        if (searchEvent != null
                && StringUtils.isEqual(this.searchWord, searchEvent
                        .getSearchWord())) {
            resultAdapter.updateFromYouku(searchEvent);
            updateEmptyView();
        }
    }

    /**
     * The service result for the current word, which is shown first and then decides whether other
     * sources are searched.
     */
    public void onEventMainThread(BaoyunSearchVideoResult videoResult) {
        if (StringUtils.isEqual(this.searchWord, videoResult.getSearchWord())) {
            resultAdapter.updateFromBaoyun(videoResult);
            updateEmptyView();
            Log.d("search", "censored:" + videoResult.getCensored());
            // Any censored value other than 1 also queries Baidu and Youku for the same word. A
            // value of 1 keeps only the service results.
            if (videoResult.getCensored() != 1) {
                BaiduSearchRequest.search(this.searchWord);
                YoukuSearchRequest.searchYoukuVideo(this.searchWord);
            }
        }
    }
    
    public void onEventMainThread(TipItemEvent tipItemEvent) {
        // Redraws the tips only while the list is visible. Hidden tips refresh when they are next
        // shown.
        if(tipRecycler.getVisibility() == View.VISIBLE) {
            tipAdapter.notifyDataSetChanged();
        }
    }
    
    public void onEventMainThread(BaiduTipResult tipResult) {
        // Example: a search click at 1000 ms sets lastSearchTime to 1000, so tips requested at 900
        // are dropped. Tips requested at 1200 are accepted and move the mark to 1200, so a slower
        // reply requested at 1100 is dropped afterwards.
        if (tipResult == null || !tipResult.hasData() || tipResult.getRequestTime() <= this.lastSearchTime) {
            return;
        }
        // Tips are still stored when the box is empty, but the list is only made visible while it
        // holds text.
        if (!StringUtils.isEmpty(searchEdit.getText().toString())) {
            tipRecycler.setVisibility(View.VISIBLE);
        }
        this.lastSearchTime = tipResult.getRequestTime();
        tipAdapter.setTips(tipResult.getTipList());
    }
    
    private void updateEmptyView() {
        // The empty-state icon follows the adapter's total count after each merge, so it hides as
        // soon as any source returns a row.
        if (resultAdapter.getItemCount() > 0) {
            noResultIcon.setVisibility(View.GONE);
        } else {
            noResultIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the lowest stored serial number of the series, or 1 if none is stored.
     */
    public int findFirstSerialNo(String sid) {
        // The query is ordered by serialNo and limited to one row, so the loop below runs at most
        // once. Example: stored serials 3, 4 and 5 give 3.
        List<PlayItemView> items = DataSupport.where("sid = ?", sid)
                .order("serialNo").limit(1).find(PlayItemView.class);
        
        int count = 0;
        int serialNo = -1;
        for (Iterator<PlayItemView> iterator = items.iterator(); iterator.hasNext();) {
            PlayItemView playItemView = iterator.next();
            serialNo = playItemView.getSerialNo();
            count++;
        }
        if (count == 0) {
            serialNo = 1;
        }
        return serialNo;
    }
    
    /**
	 * Back key hides the tip list first when it is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && tipRecycler.getVisibility() == View.VISIBLE) {
            tipRecycler.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    public void onTipClicked(String searchWord) {
        // Moves the tip timestamp to now for the same reason as the search button, so older tip
        // replies cannot show the list again.
        lastSearchTime = System.currentTimeMillis();
        tipRecycler.setVisibility(View.GONE);
        search(searchWord);
    }
    
    /**
     * Accessors for the text watcher. setLastTipTime moves the same timestamp that the tip handler
     * checks.
     */
    @Override public TextView getSearchButton() { return searchButton; }
    @Override public View getTipList() { return tipRecycler; }
    @Override public long getLastTipTime() { return lastSearchTime; }
    @Override public void setLastTipTime(long time) { lastSearchTime = time; }

    /**
     * Clears the field after dismissing, so repeated calls from different paths do nothing.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
