/*
 * Shows the saved search keywords from SearchHistory and, when there are any, a final row that
 * clears them all. Tapping a keyword row hands the keyword to SearchHistoryListener. The delete
 * button removes that one keyword and the clear row removes all of them; each is followed by
 * refresh, which reloads the list from SearchHistory and rebinds every row.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.cache.SearchHistory;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>{

	private Context context;
	private List<String> keywords;

	/**
	 * Optional; keyword taps are ignored while it is null.
	 */
	SearchHistoryListener listener;

	public interface SearchHistoryListener{
		void onKeywordClicked(String keyword);
	}

	public SearchHistoryAdapter(Context context){
		this.context = context;
		keywords = SearchHistory.getHistory();
	}

	public void refresh(){
		keywords = SearchHistory.getHistory();
		notifyDataSetChanged();
	}

	public void setListener(SearchHistoryListener listener){
		this.listener = listener;
	}

	@Override
	public SearchHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(SearchHistoryViewHolder searchHistoryViewHolder, int position) {
		bindHolder(searchHistoryViewHolder, position);
	}

	public SearchHistoryViewHolder createHolder(ViewGroup container, int viewType){
		View view = View.inflate(context, R.layout.item_search_history, null);
		return new SearchHistoryViewHolder(view);
	}

	public void bindHolder(SearchHistoryViewHolder holder, int position){
		// Positions below the keyword count are keyword rows, and the single position after them
		// is the clear row.
		if (position < (null == keywords ? 0 : keywords.size())){
			holder.keyword = keywords.get(position);
			holder.normalLayout.setVisibility(View.VISIBLE);
			holder.clearText.setVisibility(View.GONE);
			holder.nameText.setText(holder.keyword + "");
		}else{
			// last row: the "clear history" entry
			holder.keyword = null;
			holder.normalLayout.setVisibility(View.GONE);
			holder.clearText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		int count = null == keywords ? 0 : keywords.size();
		// one extra row for the "clear history" entry
		return count > 0 ? count + 1 : count;
	}

	class SearchHistoryViewHolder extends RecyclerView.ViewHolder{
		/**
		 * Null on the clear row, which makes the item tap below do nothing.
		 */
		String keyword;

		TextView nameText;
		RelativeLayout deleteLayout, normalLayout;
		TextView clearText;
		public SearchHistoryViewHolder(View v) {
			super(v);
			nameText = (TextView)v.findViewById(R.id.name);
			deleteLayout = (RelativeLayout)v.findViewById(R.id.delete_rl);
			normalLayout = (RelativeLayout)v.findViewById(R.id.normal_rl);
			clearText = (TextView)v.findViewById(R.id.clear);
			deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the keyword bound at tap time, then reloads the list from
					// SearchHistory.
					SearchHistory.removeHistory(keyword);
					refresh();
				}
			});
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(keyword) && listener != null){
						listener.onKeywordClicked(keyword);
					}
				}
			});
			clearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchHistory.clearHistory();
					refresh();
				}
			});
		}
	}
}
