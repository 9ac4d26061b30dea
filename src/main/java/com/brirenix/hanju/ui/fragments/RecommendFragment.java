/*
 * Shows the recommended-series grid with pull-to-refresh and paging driven by EventBus replies.
 * The grid is first filled from a SeriesLocalData event; that handler then starts a network
 * refresh from offset 0 and loads the play history. Each SeriesViewResult reply replaces the grid
 * when its offset is 0 and appends otherwise, while hasMore and offset record where the next page
 * starts. The refresh spinner's flag doubles as the in-flight marker: it is set before each
 * request and cleared on each reply, and paging is refused while it is set.
 */
package com.brirenix.hanju.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.analytics.AnalyticsTracker;
import com.brirenix.hanju.callback.RecommendHost;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.SeriesListRequest;
import com.brirenix.hanju.model.net.bean.SeriesLocalData;
import com.brirenix.hanju.model.net.bean.SeriesViewResult;
import com.brirenix.hanju.ui.adapter.RecommendAdapter;

import de.greenrobot.event.EventBus;

public class RecommendFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    Activity activity;
    RecommendAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    RelativeLayout historyLayout;
    private RelativeLayout searchLayout;
    TextView historyInfo;
    private RelativeLayout historyCancelLayout;
    Handler handler = new Handler();
    private boolean hasMore = true;
    private int offset = 0;
    RecommendHost callback;

    private View searchContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement RecommendHost.
        this.callback = (RecommendHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRefreshAndClicks();
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy; EventBus calls the onEventMainThread methods
        // on the main thread, so they may touch views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        final int spanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        historyCancelLayout = (RelativeLayout) rootView.findViewById(R.id.history_cancel);
        historyInfo = (TextView) rootView.findViewById(R.id.history_info);
        historyLayout = (RelativeLayout) rootView.findViewById(R.id.history_rl);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_rl);

        searchContainer = rootView.findViewById(R.id.search_container);
        // Must run after searchContainer is found; it is public so the setting can be reapplied
        // later.
        updateSearchVisibility();
    }

    public void updateSearchVisibility() {
        boolean playOnPage = ConfigManager.isPlayOnPage();
        searchContainer.setVisibility(playOnPage ? View.GONE : View.VISIBLE);
    }

    private void setupRefreshAndClicks() {
        // Six opaque colours that the refresh spinner cycles through.
        refreshLayout.setColorSchemeColors(Color.argb(0xff, 0xff, 0, 0), Color.argb(0xff, 0x88, 0x88, 0),
                Color.argb(0xff, 0, 0xff, 0), Color.argb(0xff, 0, 0x88, 0x88), Color.argb(0xff, 0, 0, 0xff),
                Color.argb(0xff, 0x88, 0, 0x88));
        refreshLayout.setOnRefreshListener(this);
        setupScrollListener();
        searchLayout.setOnClickListener(new SearchEntryClickListener(this));
    }

    private void loadData() {
        SeriesListRequest.loadLocalSeries();
    }

    public void onEventMainThread(SeriesLocalData event) {
        // Local series fill the grid before any network reply; a new adapter is created on every
        // such event.
        adapter = new RecommendAdapter(activity, event.getSeriesViewList());
        recyclerView.setAdapter(adapter);
        // Setting the flag before onRefresh keeps tryLoadMore from paging while the first-page
        // request is pending; the SeriesViewResult handler clears it.
        refreshLayout.setRefreshing(true);
        onRefresh();
        historyCancelLayout.setOnClickListener(new HistoryClearListener(this));
        loadHistory();
    }

    /**
     * update history
     */
    private void loadHistory() {
        AnalyticsTracker.track("setHistory");
        new HistoryLoadTask(this).start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Asks for 48 items from offset 0, so the reply replaces the grid.
        SeriesListRequest.requestSeriesList(0, 48);
    }

    public void onEventMainThread(SeriesViewResult event) {
        // A null or empty list, or a reply before any adapter exists, stops paging; hasMore stays
        // false until a later non-empty reply, such as one from pull-to-refresh.
        if (adapter == null || (event.getSeriesList() == null || event.getSeriesList().size() <= 0)) {
            hasMore = false;
        } else {
            hasMore = true;
            // Keeps the offset this reply was for; loadNextPage adds 48 to it.
            offset = event.getOffset();
            if (event.getOffset() == 0) {
                adapter.setSeries(event.getSeriesList());
            } else {
                adapter.addSeries(event.getSeriesList());
            }
        }
        // Cleared on every reply, empty ones included, so the spinner stops and paging can resume.
        refreshLayout.setRefreshing(false);
    }

    public void loadNextPage() {
        adapter.getItemCount();
        if (hasMore) {
            refreshLayout.setRefreshing(true);
            // Example: once the reply for offset 48 has arrived, the next request asks for 48
            // items starting at 96.
            SeriesListRequest.requestSeriesList(offset + 48, 48);
        }
    }

    /**
     * Paging only starts when an adapter exists and no refresh or page load is running.
     */
    final void tryLoadMore() {
        if (adapter != null && !refreshLayout.isRefreshing()) {
            if (hasMore) {
                loadNextPage();
            }
        }
    }

    private void setupScrollListener() {
        // setOnScrollListener replaces any listener set before rather than adding another.
        recyclerView.setOnScrollListener(new RecommendScrollListener(this));

    }

}
