/*
 * Runs the search screen: a text box with live suggestions, a hot-keyword flow layout and a
 * search-history list. Pressing search, tapping a hot keyword and tapping a suggestion all end in
 * onKeywordClicked, which hides the keyboard and opens SearchResultActivity with the trimmed word.
 * Suggestions and hot keywords arrive as EventBus events handled on the main thread. lastTipTime,
 * shared with the text watcher through the SearchBox methods, lets the suggestion handler drop
 * replies older than the last list shown or the last time it was hidden.
 */
package com.brirenix.hanju.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.SearchWordEvent;
import com.brirenix.hanju.model.cache.SearchHistory;
import com.brirenix.hanju.model.cache.SearchHotHelper;
import com.brirenix.hanju.model.net.SearchBlackWords;
import com.brirenix.hanju.model.net.bean.BaiduTipResult;
import com.brirenix.hanju.model.net.bean.HotSearchResult;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.view.FlowLayout;
import com.brirenix.hanju.ui.activity.SearchEditorActionListener;
import com.brirenix.hanju.ui.activity.SearchResultActivity;
import com.brirenix.hanju.ui.activity.SearchTextWatcher;
import com.brirenix.hanju.ui.adapter.SearchHistoryAdapter;
import com.brirenix.hanju.ui.adapter.SearchTipAdapter;

import de.greenrobot.event.EventBus;

public class SearchVideoFragment extends Fragment implements View.OnClickListener,
        SearchHotHelper.OnKeywordClickListener, SearchHistoryAdapter.SearchHistoryListener,
        SearchTipAdapter.SearchTipListener, SearchTextWatcher.SearchBox {
    private Activity activity;
    EditText searchEditText;
    TextView searchButton;
    private FlowLayout flowLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout clearLayout;
    private RecyclerView historyRecyclerView;
    RecyclerView tipRecyclerView;
    private ImageView clearIcon;
    private SearchHistoryAdapter historyAdapter;
    private SearchTipAdapter tipAdapter;
    /**
     * Request time of the last suggestion list shown, or the time the list was last hidden;
     * starting at 0, any reply with a positive request time can be accepted first.
     */
    long lastTipTime = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and adapters are set here, after onCreateView has found every view they use.
        initListeners();
        initAdapters();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before teardown so no handler runs on a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews(View rootView) {
        searchEditText = (EditText) rootView.findViewById(R.id.search_et);
        searchButton = (TextView) rootView.findViewById(R.id.search_tv);
        clearIcon = (ImageView) rootView.findViewById(R.id.clear_iv);
        flowLayout = (FlowLayout) rootView.findViewById(R.id.flowlayout);
        clearLayout = (RelativeLayout) rootView.findViewById(R.id.clear_rl);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.search_result_rl);
        historyRecyclerView = (RecyclerView) rootView.findViewById(R.id.history_recyclerview);
        tipRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_tip_recyclerview);
        // Each RecyclerView gets its own LayoutManager, because one instance cannot be attached to
        // two lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        historyRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager tipLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        tipRecyclerView.setLayoutManager(tipLayoutManager);
    }

    private void initListeners() {
        searchButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void initAdapters() {
        historyAdapter = new SearchHistoryAdapter(activity);
        historyAdapter.setListener(this);
        historyRecyclerView.setAdapter(historyAdapter);
        tipAdapter = new SearchTipAdapter(activity);
        tipAdapter.setListener(this);
        tipRecyclerView.setAdapter(tipAdapter);

        // Fills flowLayout through SearchHotHelper; HotSearchResult events redraw it later through
        // showHotSearch.
        SearchHotHelper.showKeywords(activity, flowLayout, this);
        SearchBlackWords.requestSearchConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_rl:
                searchEditText.setText("");
                break;
            case R.id.search_tv:
                String text = searchEditText.getText().toString();
                // An empty box closes the screen; onKeywordClicked then does nothing because the
                // word is empty.
                if (StringUtils.isEmpty(text)) {
                    activity.finish();
                }
                onKeywordClicked(text);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(HotSearchResult result) {
        SearchHotHelper.showHotSearch(activity, flowLayout, result, this);
    }

    public void onEventMainThread(SearchWordEvent event) {
        // After a search the box is emptied, suggestions are hidden and the word is stored before
        // the history list is refreshed to show it.
        searchEditText.setText("");
        tipRecyclerView.setVisibility(View.GONE);
        SearchHistory.addHistory(event.getSearchWord());
        historyAdapter.refresh();
    }

    public void onEventMainThread(BaiduTipResult result) {
        // Example: with lastTipTime 1000, replies requested at 900 or 1000 are dropped, while one
        // requested at 1200 is shown and moves lastTipTime to 1200.
        if (result == null || !result.hasData() || result.getRequestTime() <= lastTipTime) {
            return;
        }
        String text = searchEditText.getText().toString();
        // If the box was emptied meanwhile, the reply is ignored and lastTipTime is left
        // unchanged, so the list stays hidden.
        if (!StringUtils.isEmpty(text)) {
            tipRecyclerView.setVisibility(View.VISIBLE);
            lastTipTime = result.getRequestTime();
            tipAdapter.setTips(result.getTipList());
        }
    }

    @Override
    public void onKeywordClicked(String keyword) {
        if (!StringUtils.isEmpty(keyword)) {
            // Trimming comes after the emptiness check; the trimmed word goes into the search_word
            // extra.
            keyword = keyword.trim();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            Intent intent = new Intent(activity, SearchResultActivity.class);
            intent.putExtra("search_word", keyword);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onKeywordClick(String keyword) {
        onKeywordClicked(keyword);
    }

    @Override
    public void onTipClicked(String keyword) {
        onKeywordClicked(keyword);
    }

    /**
     * These SearchBox methods let SearchTextWatcher read and update the button, the suggestion
     * list and lastTipTime.
     */
    @Override public TextView getSearchButton() { return searchButton; }
    @Override public View getTipList() { return tipRecyclerView; }
    @Override public long getLastTipTime() { return lastTipTime; }
    @Override public void setLastTipTime(long time) { lastTipTime = time; }

    /**
     * Returns true only when it actually hid the list; stamping lastTipTime with the current time
     * makes the BaiduTipResult handler drop any reply requested earlier, so a late reply cannot
     * reopen the list.
     */
    public boolean hideTipsIfShown() {
        if (tipRecyclerView.getVisibility() == View.VISIBLE) {
            tipRecyclerView.setVisibility(View.GONE);
            lastTipTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
