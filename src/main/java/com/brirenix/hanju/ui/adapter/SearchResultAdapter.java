/*
 * Merges three search sources into one list: Baoyun results first, then word-search series, then
 * Youku items. Each update method stores its source and makes that source's search word the
 * current one. It counts the other two sources only if their stored search word matches, so
 * results from an earlier query stay stored but show no rows. Taps hand off to worker threads that
 * call back through SearchResultListener, with one shared loading dialog.
 */
package com.brirenix.hanju.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.baidusearch.event.WordSearchEvent;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchEvent;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.bean.BaoyunSearchVideoResult;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.dialog.LoadingDialog.LoadingDialogBuilder;
import com.bumptech.glide.Glide;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
    Context context;

    /**
     * Row counts per source. They are reset on every update and set only for sources whose search
     * word matches the current one; bindItem's position ranges come from them.
     */
    private int baoyunCount = 0;
    private int wordSearchCount = 0;
    private int youkuCount = 0;

    private WordSearchEvent wordSearchEvent;
    /**
     * Package-visible because SearchPlayThread reads its Youku item list.
     */
    YoukuSearchEvent youkuEvent;
    private BaoyunSearchVideoResult baoyunResult;

    private Dialog loadingDialog;
    private String searchWord;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public interface SearchResultListener {
        void onSeriesSelected(SeriesView seriesView);

        void onSeriesPlay(SeriesView seriesView);
    }

    SearchResultListener listener;

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    public void updateFromWordSearch(WordSearchEvent event) {
        this.wordSearchEvent = event;
        // The event must be non-null. Its search word becomes the one the stored sources are
        // checked against.
        this.searchWord = wordSearchEvent.getSearchWord();
        // All counts start at zero, so a stored source whose search word differs contributes no
        // rows.
        wordSearchCount = 0;
        baoyunCount = 0;
        youkuCount = 0;
        if (wordSearchEvent.getSeriesViewList() != null) {
            wordSearchCount = wordSearchEvent.getSeriesViewList().size();
        }
        // Example: a Baoyun result kept from an earlier word stays stored, but baoyunCount stays 0
        // until a matching update arrives.
        if (baoyunResult != null && StringUtils.isSame(searchWord, baoyunResult.getSearchWord())) {
            baoyunCount = (baoyunResult.getSeriesList() == null ? 0 : baoyunResult.getSeriesList().size());
        }
        if (youkuEvent != null && StringUtils.isSame(searchWord, youkuEvent.getSearchWord())) {
            youkuCount = youkuEvent.getYoukuItemList() != null ? youkuEvent.getYoukuItemList().size() : 0;
        }
        notifyDataSetChanged();
    }

    public void updateFromYouku(YoukuSearchEvent event) {
        this.youkuEvent = event;
        // Same scheme as updateFromWordSearch, with Youku setting the current word.
        this.searchWord = youkuEvent.getSearchWord();
        wordSearchCount = 0;
        baoyunCount = 0;
        youkuCount = 0;
        if (youkuEvent.getYoukuItemList() != null) {
            youkuCount = youkuEvent.getYoukuItemList().size();
        }
        if (wordSearchEvent != null && StringUtils.isSame(searchWord, wordSearchEvent.getSearchWord())) {
            if (wordSearchEvent.getSeriesViewList() != null) {
                wordSearchCount = wordSearchEvent.getSeriesViewList().size();
            }
        }
        if (baoyunResult != null && StringUtils.isSame(searchWord, baoyunResult.getSearchWord())) {
            baoyunCount = (baoyunResult.getSeriesList() != null ? baoyunResult.getSeriesList().size() : 0);
        }
        notifyDataSetChanged();
    }

    public void updateFromBaoyun(BaoyunSearchVideoResult baoyunResult) {
        this.baoyunResult = baoyunResult;
        // Same scheme again, with the Baoyun result setting the current word.
        this.searchWord = baoyunResult.getSearchWord();
        wordSearchCount = 0;
        baoyunCount = 0;
        youkuCount = 0;
        // A null series list counts as zero rows.
        baoyunCount = (baoyunResult.getSeriesList() == null ? 0 : baoyunResult.getSeriesList().size());
        if (wordSearchEvent != null && StringUtils.isSame(searchWord, wordSearchEvent.getSearchWord())) {
            if (wordSearchEvent.getSeriesViewList() != null) {
                wordSearchCount = wordSearchEvent.getSeriesViewList().size();
            }
        }
        if (youkuEvent != null && StringUtils.isSame(searchWord, youkuEvent.getSearchWord())) {
            youkuCount = youkuEvent.getYoukuItemList() != null ? youkuEvent.getYoukuItemList().size() : 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public SearchResultViewHolder createHolder(ViewGroup parent, int viewType) {
        View childView = View.inflate(context, R.layout.item_search_result, null);
        return new SearchResultViewHolder(childView);
    }

    /**
     * 绑定item
     */
    public void bindItem(SearchResultViewHolder holder, int position) {
        // Example: with 2 Baoyun, 3 word-search and 4 Youku rows, position 1 is Baoyun item 1.
        // Position 4 is word-search item 2 (4-2), and position 6 is Youku item 1 (6-2-3).
        if (position < baoyunCount) {
            holder.series = baoyunResult.getSeriesList().get(position);
        } else if (position < baoyunCount + wordSearchCount) {
            holder.series = wordSearchEvent.getSeriesViewList().get(position - baoyunCount);
        } else {
            // Every position past the first two ranges is read from the Youku list. getItemCount
            // keeps positions below the sum of the three counts.
            holder.series = youkuEvent.getYoukuItemList().get(position - baoyunCount - wordSearchCount).getSeriesView();
        }

        holder.bindSeries();
    }

    /**
     * 展示的item数目
     */
    @Override
    public int getItemCount() {
        return baoyunCount + wordSearchCount + youkuCount;
    }

    /**
     * Dismisses any open dialog first, so the adapter holds at most one loading dialog at a time.
     */
    final void showLoading() {
        hideLoading();
        loadingDialog = new LoadingDialogBuilder(context)
                .build();
        loadingDialog.show();
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a repeated call does nothing.
            loadingDialog = null;
        }
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView nameText;
        TextView rankText;
        TextView stateText;
        LinearLayout playButton;
        /**
         * Set by bindItem before bindSeries. The click listeners read it at tap time and ignore
         * taps while it is null.
         */
        SeriesView series;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.poster);
            nameText = (TextView) itemView.findViewById(R.id.name);
            rankText = (TextView) itemView.findViewById(R.id.rank);
            stateText = (TextView) itemView.findViewById(R.id.state);
            playButton = (LinearLayout) itemView.findViewById(R.id.play);
            // Row taps and play-button taps go to separate listeners, both given the row view to
            // post back through.
            itemView.setOnClickListener(new SearchItemClickListener(this, SearchResultAdapter.this, itemView));
            playButton.setOnClickListener(new SearchPlayClickListener(this, SearchResultAdapter.this, itemView));
        }

        private void bindSeries() {
            // With a null series nothing is updated, so the row keeps whatever it showed before.
            if (series != null) {
                Glide.with(context)
                        .load(series.getThumb())
                        .into(poster);
                nameText.setText("" + series.getName());
                // A rank of 0 shows nothing; any other rank is divided by ten, so 85 shows as 8.5.
                if (series.getRank() == 0) {
                    rankText.setText("");
                } else {
                    rankText.setText(String.valueOf(series.getRank() / 10.0));
                }
                // Counts above 10000 use the "更新至…期" form. Otherwise a null or true isFinished
                // gives "N集 全", and false gives "更新至第N集".
                if (series.getCount() > 10000) {
                    stateText.setText("更新至" + series.getCount() + "期");
                } else {
                    if (series.getIsFinished() == null || series.getIsFinished()) {
                        stateText.setText(series.getCount() + "集 全");
                    } else {
                        stateText.setText("更新至第" + series.getCount() + "集");
                    }
                }

            }
        }
    }
}
