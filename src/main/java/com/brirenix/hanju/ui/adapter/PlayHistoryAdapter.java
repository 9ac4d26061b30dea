/*
 * Shows the pursued play history as a RecyclerView list, with an edit mode for selecting and
 * deleting rows. The constructor loads rows from the local database and collapses them to one per
 * sid. It then asks the matching detail request or SeriesRefresher to refresh each series that is
 * already stored as a SeriesView. Binding reads the stored SeriesView again to decide the update
 * badge and, when a row has no thumb, its cover and total count. A tag on the cover view ties each
 * row to its latest image download. Selection state lives on each PlayHistoryItem; selectAll,
 * deselectAll and taps in edit mode report the new count through SelectionListener.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.BusEventHistoryVideoJump;
import com.brirenix.hanju.model.bean.PlayHistoryItem;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.cache.SeriesRefresher;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.BaiduDetailRequest;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.YoukuDetailRequest;
import com.brirenix.hanju.playback.SeriesNavigator;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.activity.HanjuDetailActivity;
import com.baoyun.common.stat.EventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.litepal.crud.DataSupport;

public class PlayHistoryAdapter extends RecyclerView.Adapter<PlayHistoryAdapter.PlayHistoryViewHolder>{

	/**
	 * One entry per distinct sid, in the order loadHistory builds; loadHistory replaces its
	 * contents and deleteSelected removes from it.
	 */
	List<PlayHistoryItem> items = new ArrayList<>();
	/**
	 * Holds the sids of the loaded history in row order. It is rebuilt on every load, loses the
	 * deleted sids, and is read by getSidsJoined.
	 */
	List<String> sids = new ArrayList<String>();

	/**
	 * Receives the number of selected rows after selectAll, deselectAll or a row tap in edit mode;
	 * deleteSelected does not call it.
	 */
	public interface SelectionListener{
		void onSelectionChanged(int selectedCount);
	}
	SelectionListener listener;

	public PlayHistoryAdapter() {
		// loadHistory must run first so that the refresh loop below sees the rows.
		loadHistory();

		// refresh the series info of every pursued series that is already stored locally
		try {
			for (PlayHistoryItem item : items) {
				String sid = item.getHistoryView().getSid();
				List<SeriesView> list = DataSupport.where("sid = ?", sid).find(SeriesView.class);
				if (list != null && list.size() > 0) {
					SeriesView series = list.get(0);
					if(sid.startsWith("baidu_search_")){
						BaiduDetailRequest.loadSeriesDetail(series, SvrSeriesDetail.TYPE_DETAIL);
					}else if(sid.startsWith("youku_search_")) {
                        YoukuDetailRequest.loadSeriesDetail(series, SvrSeriesDetail.TYPE_DETAIL);
                    }else {
						SeriesRefresher.startRefresh(sid);
					}
				}
			}
		} catch (Exception exp) { }
	}

	public void setListener(SelectionListener listener){
		this.listener = listener;
	}

	@Override
	public PlayHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(PlayHistoryViewHolder playHistoryViewHolder, int position) {
		bindHolder(playHistoryViewHolder, position);
	}

	/**
	 * 0 is normal mode, where a row tap opens the detail screen; 1 is edit mode, which shows the
	 * select icons and makes a tap toggle the row's selection.
	 */
	int editMode = 0;

	public PlayHistoryViewHolder createHolder(ViewGroup container, int viewType){
		// The layout is inflated with no parent, so the layout params on the item layout's root
		// are not applied against the RecyclerView.
		View view = View.inflate(container.getContext(), R.layout.hanju_play_record_item, null);
		return new PlayHistoryViewHolder(view);
	}

	public void bindHolder(final PlayHistoryViewHolder holder, final int position){
		final PlayHistoryView historyView = items.get(position).getHistoryView();
		holder.selectIcon.setImageResource(items.get(position).isSelected() ? R.mipmap.video_cache_select : R.mipmap.video_cache_unselect);
		holder.selectIcon.setVisibility(editMode == 0 ? View.GONE : View.VISIBLE);
		holder.nameText.setText(historyView.getName());

		holder.timeText.setText(formatPlayTime(historyView.getLastPlayEndTime()));

		// The badge takes room in the row, so the name is limited to 6 ems when the badge shows
		// and 11 ems when it does not.
		if(hasNewUpdate(historyView.getSid(), historyView.getLastClickTime())){
			holder.updateIcon.setVisibility(View.VISIBLE);
			holder.nameText.setMaxEms(6);
		}else{
			holder.updateIcon.setVisibility(View.GONE);
			holder.nameText.setMaxEms(11);
		}

		// The tag holds the SimpleTarget from this holder's last bind; clearing it cancels a
		// download still pending for an earlier row, so that download cannot land on this recycled
		// view.
		Object previousTarget = holder.coverImage.getTag(R.id.image_tag_position);
		if(null != previousTarget){
			Glide.clear((Target<?>)previousTarget);
			Glide.clear(holder.coverImage);
		}
		// Blank the cover so the previous row's picture does not show while the new download runs.
		holder.coverImage.setImageDrawable(null);
		SimpleTarget<File> simpleTarget = new SimpleTarget<File>() {
			@Override
			public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
				this.showImage(resource, glideAnimation);
			}

			public void showImage(File image, GlideAnimation<? super File> glideAnimation){
				// only show the image if the view has not been rebound to another target meanwhile
				Object tag = holder.coverImage.getTag(R.id.image_tag_position);
				if(tag == this){
                    Glide.with(holder.coverImage.getContext())
                            .load(image)
                            .into(holder.coverImage);
				}
			}
		};
		// The tag is set before the download starts, so the identity check in showImage can tell
		// this target apart from any later one.
		holder.coverImage.setTag(R.id.image_tag_position, simpleTarget);

        if (!StringUtils.isEmpty(historyView.getThumb())) {
            // Counts above 10000 get the "更新至N期" label instead of the watched-episode progress.
            if(historyView.getCount() > 10000){
                holder.recordText.setText("更新至" + historyView.getCount() + "期");
            } else {
                holder.recordText.setText("看至" + historyView.getSeriesItemId() + "集 | 共" + historyView.getCount() + "集");
            }
            // The file is only downloaded here; showImage loads it into the view if the tag still
            // points at this target.
            Glide.with(holder.coverImage.getContext())
                    .load(historyView.getThumb())
                    .downloadOnly(simpleTarget);
        } else {
            // A row without a thumb takes its cover and total count from the stored SeriesView for
            // the sid; with none stored it keeps its own count and shows no cover.
            List<SeriesView> list = DataSupport.where("sid = ?", historyView.getSid()).find(SeriesView.class);
            SeriesView series = list.size() > 0 ? list.get(0) : null;
            holder.recordText.setText("看至" + historyView.getSeriesItemId() + "集 | 共" + (null != series ? series.getCount() : historyView.getCount()) + "集");
            Glide.with(holder.coverImage.getContext())
                    .load(null != series ? series.getThumb() : null)
                    .downloadOnly(simpleTarget);
        }

		// Stamping and saving lastClickTime makes the update badge disappear on the next bind,
		// because hasNewUpdate needs the update time to be later than the last click.
		holder.continueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyView.setLastClickTime(System.currentTimeMillis());
				historyView.save();

                Context context = holder.itemView.getContext();
                // With play-on-page the series opens directly at the saved episode; otherwise the
                // jump is tracked and posted on the EventBus for a subscriber to handle.
                if (ConfigManager.isPlayOnPage()) {
                    SeriesNavigator.openSeries(context, historyView.getSid(), historyView.getSeriesItemId());
                } else {
					EventTracker.onEvent(context, "pursue_series");
					EventBus.getDefault().post(new BusEventHistoryVideoJump(historyView.getSid(), historyView.getSeriesItemId()));
				}
			}
		});

		// The tap also stamps lastClickTime in edit mode, where it only changes the selection.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				historyView.setLastClickTime(System.currentTimeMillis());
				historyView.save();

				String sid = historyView.getSid();
				if(editMode == 0){
					Intent intent = new Intent();
					intent.putExtra("seriesId", sid);
					intent.setClass(v.getContext(), HanjuDetailActivity.class);
					v.getContext().startActivity(intent);
				}else{
					// Flip the selection, rebind only this row so its icon updates, then report
					// the new total.
					items.get(position).reverseSelect();
					notifyItemChanged(position);
					if (listener != null){
						listener.onSelectionChanged(getSelectedCount());
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void selectAll(){
		for (PlayHistoryItem item : items){
			item.setIsSelected(true);
		}
		notifyDataSetChanged();
		if (listener != null){
			listener.onSelectionChanged(getSelectedCount());
		}
	}

	/**
	 * Flips between 0 and 1 and rebinds every row so the select icons show or hide; the selection
	 * flags are kept.
	 */
	public void toggleEditMode(){
		if(editMode == 0){
			editMode = 1;
		}else{
			editMode = 0;
		}
		notifyDataSetChanged();
	}

	public int getEditMode(){
		return editMode;
	}

	/**
	 * Deletes from the database all PlayHistoryView records with a selected row's sid, pursued or
	 * not. The selected items are collected first and removed after the loop, because removing
	 * from items while iterating over it would throw ConcurrentModificationException.
	 */
	public void deleteSelected(){
		if (items.size() == 0){
			return;
		}
		List<PlayHistoryItem> selectedItems = new ArrayList<>();
		for (PlayHistoryItem item : items){
			if (item.isSelected()){
				DataSupport.deleteAll(PlayHistoryView.class, "sid = ?", item.getHistoryView().getSid());
				sids.remove(item.getHistoryView().getSid());
				selectedItems.add(item);
			}
		}
		items.removeAll(selectedItems);

		notifyDataSetChanged();
	}

	/**
	 * Counts whole days by integer division of the elapsed milliseconds by 86,400,000. A play 50
	 * hours ago gives 2 and "前天", 4 days gives "3天前", and anything from 7 days up gives "7天前". A
	 * time in the future gives a negative count and falls into "今天".
	 */
	private String formatPlayTime(long millis){
		int daysGone = (int)((System.currentTimeMillis() - millis) / (1000 * 60 * 60 * 24));
		if(daysGone < 1){
			return "今天";
		}
		if(daysGone == 1){
			return "昨天";
		}
		if(daysGone == 2){
			return "前天";
		}
		if(daysGone < 7){
			return "3天前";
		}else{
			return "7天前";
		}
	}

	/**
	 * Counts rows whose selected flag is set; an empty list gives 0.
	 */
	final int getSelectedCount(){
		if (items.size() == 0){
			return 0;
		}
		int count = 0;
		for (PlayHistoryItem item : items){
			count = item.isSelected() ? count + 1 : count;
		}
		return count;
	}

	/**
	 * Loads only pursued rows (pursuit = 1), newest lastPlayEndTime first.
	 */
	private void loadHistory(){
		// Each call replaces items with new, unselected PlayHistoryItems, so earlier selections
		// are dropped.
		List<PlayHistoryView> views = DataSupport.where("pursuit = ?", String.valueOf(1)).order("lastPlayEndTime desc").find(PlayHistoryView.class);

		// Keeps the first row for each sid, which with the descending order is the most recently
		// played one, and rebuilds sids to match.
		views = distinctBySid(views);

		items.clear();
		if (views == null || views.size() == 0){
			return;
		}

		for (PlayHistoryView historyView : views){
			PlayHistoryItem item = new PlayHistoryItem();
			item.setHistoryView(historyView);
			item.setIsSelected(false);
			items.add(item);
		}
	}

	/**
	 * A null list is returned unchanged and leaves sids empty. Otherwise the first occurrence of
	 * each sid is kept in order: sids a, b, a give rows a and b, and sids becomes [a, b].
	 */
	private List<PlayHistoryView> distinctBySid(List<PlayHistoryView> list){
		List<PlayHistoryView> newList = new ArrayList<PlayHistoryView>();
		sids = new ArrayList<>();
		if(null != list){
			for(int i = 0; i < list.size(); i++){
				if(!sids.contains(list.get(i).getSid())){
					newList.add(list.get(i));
					sids.add(list.get(i).getSid());
				}
			}
			return newList;
		}else{
			return list;
		}

	}

	/**
	 * Re-reads the database and rebinds every row; unlike the constructor, it starts no series
	 * refresh.
	 */
	public void refresh(){
		loadHistory();
		notifyDataSetChanged();
	}

	/**
	 * Reports 0 directly instead of recounting.
	 */
	public void deselectAll(){
		for (PlayHistoryItem item : items){
			item.setIsSelected(false);
		}
		notifyDataSetChanged();
		if (listener != null){
			listener.onSelectionChanged(0);
		}
	}

	/**
	 * For sids [a, b, c] the loop builds "a,b,c," and the substring drops the trailing comma to
	 * give "a,b,c". The early return is needed because substring(0, -1) on the empty string would
	 * throw.
	 */
	public String getSidsJoined(){
		if(sids.size() == 0){
			return "";
		}
		String sidStr = "";
		for(String sid : sids){
			sidStr += sid + ",";
		}
		return sidStr.substring(0, sidStr.length() - 1);
	}

	private boolean hasNewUpdate(String sid, long lastClickTime){
		boolean result = false;
		// Without a stored SeriesView for the sid, no badge is shown.
		List<SeriesView> list = DataSupport.where("sid = ?", sid).find(SeriesView.class);
		if(null != list && list.size() > 0){
			long now = System.currentTimeMillis();
			SeriesView seriesView = list.get(0);
			long updateTime = seriesView.getUpdateTime();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			// Both times are formatted as dates in the default time zone, so "today" means the
			// same calendar date, not the last 24 hours. Updated at 09:00 today with the last
			// click at 08:00 gives true; a last click at 10:00 gives false.
			String nowDate = simpleDateFormat.format(now);
			String updateDate = simpleDateFormat.format(updateTime);

			// updated today and after the user last opened it
			result = StringUtils.isEqual(updateDate, nowDate) && updateTime > lastClickTime;
		}
		return result;
	}

	/**
	 * Caches the row's child views. When play-on-page is on, the continue button and the progress
	 * text stay hidden for the life of the holder.
	 */
	class PlayHistoryViewHolder extends RecyclerView.ViewHolder{
		ImageView selectIcon;
		ImageView updateIcon;
		TextView nameText;
		TextView timeText;
		TextView recordText;
		ImageView coverImage;
		RelativeLayout continueLayout;

		public PlayHistoryViewHolder(View v) {
			super(v);
			selectIcon = (ImageView)v.findViewById(R.id.select_iv);
			updateIcon = (ImageView)v.findViewById(R.id.update_iv);
			nameText = (TextView)v.findViewById(R.id.name_tv);
			timeText = (TextView)v.findViewById(R.id.time_tv);
			recordText = (TextView)v.findViewById(R.id.record_tv);
			coverImage = (ImageView)v.findViewById(R.id.icon_iv);
			continueLayout = (RelativeLayout)v.findViewById(R.id.continue_rl);

            if (ConfigManager.isPlayOnPage()) {
                continueLayout.setVisibility(View.GONE);
                recordText.setVisibility(View.GONE);
            }
		}
	}
}
