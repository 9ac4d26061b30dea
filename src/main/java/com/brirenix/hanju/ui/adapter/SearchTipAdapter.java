/*
 * Shows BaiduTip suggestions as a list and passes a tapped tip's name to SearchTipListener. The
 * list is empty until setTips supplies tips, and each setTips call replaces it and rebinds every
 * row.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.net.bean.BaiduTip;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import java.util.List;

public class SearchTipAdapter extends RecyclerView.Adapter<SearchTipAdapter.SearchTipViewHolder>{

	public interface SearchTipListener{
		void onTipClicked(String keyword);
	}

	private Context context;
	/**
	 * Null until setTips is called; getItemCount treats null as no rows.
	 */
	private List<BaiduTip> tips;

	SearchTipListener listener;

	public SearchTipAdapter(Context context){
		this.context = context;
	}

	public void setTips(List<BaiduTip> tips){
		this.tips = tips;
		notifyDataSetChanged();
	}

	@Override
	public SearchTipViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(SearchTipViewHolder searchTipViewHolder, int position) {
		bindHolder(searchTipViewHolder, position);
	}

	public SearchTipViewHolder createHolder(ViewGroup container, int viewType){
		View view = View.inflate(context, R.layout.item_search_tip, null);
		return new SearchTipViewHolder(view);
	}

	public void bindHolder(SearchTipViewHolder holder, int position){
		// The name is kept on the holder, so a tap sends the tip that this row shows now.
		holder.tipName = tips.get(position).getTipName();
		holder.nameText.setText(holder.tipName + "");
	}

	@Override
	public int getItemCount() {
		return tips == null ? 0 : tips.size();
	}

	public void setListener(SearchTipListener listener){
		this.listener = listener;
	}

	class SearchTipViewHolder extends RecyclerView.ViewHolder{
		String tipName;

		TextView nameText;
		public SearchTipViewHolder(View v) {
			super(v);
			nameText = (TextView)v.findViewById(R.id.name);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty name or a missing listener makes the tap do nothing.
					if (!StringUtils.isEmpty(tipName) && listener != null){
						listener.onTipClicked(tipName);
					}
				}
			});
		}
	}
}
