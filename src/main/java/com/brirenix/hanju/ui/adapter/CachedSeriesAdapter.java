/*
 * Binds groups of DownloadCacheView rows into holders that are not recycled and that it tracks
 * itself, so it can rebind them in place. Download events change episode states in memory and then
 * rebind every tracked holder. Edit mode shows the select icons, and deleteSelected removes the
 * selected series from the database, the list and the cache. selectedSids, editMode and seriesList
 * are shared by the holders and the adapter's methods.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.services.VideoDownloadService;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Lists downloaded series, one row per series. Each row's list holds episodes sharing a sid, and
 * its first episode supplies the sid, name and thumbnail.
 */
public class CachedSeriesAdapter extends RecyclerView.Adapter<CachedSeriesAdapter.SeriesViewHolder> {

	/**
	 * Used for inflation and for Glide; kept for the adapter's lifetime.
	 */
	Context context;

	/**
	 * Every holder in the list is kept here so that mode changes and download events can rebind
	 * rows directly. Holders are not recycled, so one leaves for good when its view leaves the list.
	 */
	private List<SeriesViewHolder> viewHolders = new ArrayList<CachedSeriesAdapter.SeriesViewHolder>();

	// 0: normal mode, 1: delete (select) mode
	int editMode = 0;

	/**
	 * Selection is keyed by series sid string, so it survives rebinding independently of row
	 * positions.
	 */
	List<String> selectedSids = new ArrayList<String>();

	/**
	 * Not copied: deleteSelected edits the caller's list object in place.
	 */
	private List<List<DownloadCacheView>> seriesList;

	/**
	 * Used only to post the stop of a deleted series' download.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public CachedSeriesAdapter(Context context, List<List<DownloadCacheView>> seriesList) {
		this.context = context;
		this.seriesList = seriesList;
	}

	@Override
	public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflated without a parent, so the RecyclerView's layout params are not applied at
		// inflation.
		View view = View.inflate(context, R.layout.list_item_video_cache, null);
		SeriesViewHolder holder = new SeriesViewHolder(view);
		
		// Registered before the holder is returned, so mode changes and events reach a new row at
		// once.
		viewHolders.add(holder);
		
		return holder;

	}

	@Override
	public void onViewDetachedFromWindow(SeriesViewHolder holder) {
		viewHolders.remove(holder);
	}

	@Override
	public void onBindViewHolder(SeriesViewHolder holder, int position) {
		// episodes must be set before bindData, which reads it for every text and icon.
		holder.episodes = seriesList.get(position);

		holder.bindData();
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return seriesList == null ? 0 : seriesList.size();
	}

	class SeriesViewHolder extends RecyclerView.ViewHolder {

		ImageView selectIv;

		ImageView thumbIv;

		private TextView nameTv;

		private TextView infoTv;

		private TextView stateTv;

		private TextView totalTv;

		/**
		 * Null until the first bind; updateSelectState and bindData both check for null or empty.
		 */
		List<DownloadCacheView> episodes;

		public SeriesViewHolder(View view) {
			super(view);

			// Opts out of view recycling, so a holder is not put back in the pool and reused for
			// another position.
			setIsRecyclable(false);

			selectIv = (ImageView) view.findViewById(R.id.select_iv);
			thumbIv = (ImageView) view.findViewById(R.id.img);

			nameTv = (TextView) view.findViewById(R.id.name_tv);
			infoTv = (TextView) view.findViewById(R.id.cache_info_tv);
			stateTv = (TextView) view.findViewById(R.id.cache_state_tv);
			totalTv = (TextView) view.findViewById(R.id.cache_total_tv);

			// The listener reads holder.episodes at click time, so it follows whatever series was
			// last bound.
			view.setOnClickListener(new SeriesClickListener(this, CachedSeriesAdapter.this));
		}

		public void updateSelectVisibility() {
			// Always resets to the unselected icon. Leaving edit mode also clears selectedSids, so
			// this matches the selection.
			selectIv.setVisibility(editMode == 0 ? View.GONE : View.VISIBLE);
			selectIv.setImageResource(R.mipmap.video_cache_unselect);
		}

		public void updateSelectState() {
			// Unlike bindData, this touches only the icon, and only for a non-empty series.
			if (episodes != null && episodes.size() > 0) {
				String sid = episodes.get(0).getSid();
				// Concatenating with "" turns a null sid into the string "null", the same form the
				// click listener stores.
				selectIv.setImageResource(selectedSids.contains("" + sid) ? R.mipmap.video_cache_select
						: R.mipmap.video_cache_unselect);
			}
		}

		/**
		 * Recomputes every text from episodes. A null or empty list blanks all four text fields
		 * and leaves the thumbnail and select icon unchanged.
		 */
		void bindData() {

			// Visibility is set even for an empty series, unlike the icon image below.
			selectIv.setVisibility(editMode == 0 ? View.GONE : View.VISIBLE);

			String sid = null;
			if (episodes != null && episodes.size() > 0) {

				sid = episodes.get(0).getSid();

				// Glide first downloads the thumbnail to a file, then ThumbnailTarget loads that
				// file into thumbIv.
				Glide.with(context).load(episodes.get(0).getThumb()).downloadOnly(new ThumbnailTarget(this, CachedSeriesAdapter.this));

				selectIv.setImageResource(selectedSids.contains("" + sid) ? R.mipmap.video_cache_select
						: R.mipmap.video_cache_unselect);
			}

			if (episodes != null && episodes.size() > 0) {
				String name = null;
				int totalNum = 0;
				int downNum = 0;
				long cachedLength = 0;
				boolean isCompleted = true;
				// isCompleted stays true only if every episode is state 2. isFailure stays true
				// only if every episode is 2 or 3, so a mix of finished and failed episodes shows
				// as failed.
				boolean isFailure = true;
				int count = episodes.size();
				for (int i = 0; i < count; i++) {
					DownloadCacheView e = episodes.get(i);
					// Takes the first positive serial total; episodes reporting 0 or less are
					// skipped until one is found.
					if (totalNum <= 0) {
						// E.g. totals 0, 0, 24 give 24. The first positive total is kept even if
						// later episodes report a different one.
						totalNum = e.getSerialTotalNo();
					}

					// state 2: downloaded, state 3: failed
					if (e.getState() != 2) {
						isCompleted = false;
						if (e.getState() != 3) {
							isFailure = false;
						}
					}

					if (i == 0) {
						// The "" + name turns a null series name into the text null.
						name = "" + e.getSeriesName();
					}

					if (e.getState() == 2) {
						// Only finished episodes count toward size and number. For example, two
						// done episodes of 300 MB each give 600 MB, and partial progress adds
						// nothing.
						cachedLength += e.getTotalLength();
						downNum += 1;
					}
				}

				nameTv.setText(name);
				// E.g. a 10-episode series with 3 finished episodes shows 共10集 已缓存3集.
				infoTv.setText(String.format("共%s集 已缓存%s集", totalNum, downNum));

				// Blank until at least one episode has finished with a positive length.
				totalTv.setText(cachedLength <= 0 ? "" : String.format(StringUtils.formatSize(cachedLength)));

				// E.g. states 2 and 3 read 缓存失败; states 2 and 1 fall through to the downloading or
				// waiting label; all 2s show no state.
				if (isCompleted) {
					stateTv.setText("");
				} else if (isFailure) {
					stateTv.setText("缓存失败");
				} else {

					// Only the series the service is downloading now reads 正在缓存. Others with
					// unfinished episodes read 等待缓存.
					stateTv.setText(StringUtils.isEqual(VideoDownloadService.getDownloadingSid(), sid) ? "正在缓存" : "等待缓存");
				}

			} else {
				nameTv.setText("");
				infoTv.setText("");
				stateTv.setText("");
				totalTv.setText("");
			}

		}

	}

	/**
	 * Maps event states to stored states: 1 becomes 3 (failed), 2 stays 2, and 5 becomes 4
	 * (paused). Anything else becomes 1, with progress lengths copied from the event.
	 */
	public void onDownloadEvent(VideoDownEvent event) {
		if (event == null || seriesList == null) {
			return;
		}

		int holderCount = viewHolders.size();
		// A series is found by the sid of its first episode; a null sid matches only a null event
		// sid.
		for (List<DownloadCacheView> episodes : seriesList) {
			// Only the first series whose sid matches is updated, bound to a holder or not. Within
			// it, only the first episode with the event's pid is updated.
			if (episodes == null || episodes.size() == 0 || !StringUtils.isEqual(episodes.get(0).getSid(), event.getSid())) {
				continue;
			}

			int epCount = episodes.size();

			for (int j = 0; j < epCount; j++) {

				DownloadCacheView cacheItem = episodes.get(j);
				if (!StringUtils.isEqual(cacheItem.getPid(), event.getPid())) {
					continue;
				}

				// The change applies only to the in-memory row; nothing is written to the database
				// here.
				if (event.getState() == 1) {
					cacheItem.setState(3);
				} else if (event.getState() == 2) {
					cacheItem.setState(2);
				} else if (event.getState() == 5) {
					cacheItem.setState(4);
				} else {
					// Only this branch copies lengths, so a finished row keeps the last total it
					// was sent, and bindData sums that total.
					cacheItem.setState(1);
					cacheItem.setCacheLength(event.getCurrentLength());
					cacheItem.setTotalLength(event.getTotalLength());
				}
				break;

			}
			break;

		}

		// Afterwards every holder is rebound, so the downloading/waiting labels of other series
		// follow the service's current sid.
		for (int i = 0; i < holderCount; i++) {
			// Rebinding also restarts each row's thumbnail load through Glide.
			viewHolders.get(i).bindData();
		}

	}

	/**
	 * Flips between 0 and 1 and updates only the tracked holders' select icons, without a notify.
	 */
	public void toggleEditMode() {
		// Entering edit mode keeps the selection; only leaving it clears the selection.
		if (editMode == 0) {
			editMode = 1;
		} else {
			editMode = 0;
			selectedSids.clear();
		}

		int count = viewHolders.size();
		for (int i = 0; i < count; i++) {
			viewHolders.get(i).updateSelectVisibility();
		}
	}

	/**
	 * Replaces the selection with every non-empty series. Only existing holders' icons are
	 * refreshed; no notify is sent.
	 */
	public void selectAll() {
		if (seriesList != null) {
			selectedSids.clear();

			int count = seriesList.size();
			for (int i = 0; i < count; i++) {
				if (seriesList.get(i) != null && seriesList.get(i).size() > 0) {
					selectedSids.add(seriesList.get(i).get(0).getSid());
				}
			}

			for (int i = 0; i < viewHolders.size(); i++) {
				viewHolders.get(i).updateSelectState();
			}
		}
	}

	public int getEditMode() {
		return editMode;
	}

	/**
	 * Drops the selected series from the list, deletes their rows by sid, and stops the active
	 * download if its series is selected. It then deletes cached files for the collected pids and
	 * clears the selection.
	 */
	public void deleteSelected() {
		// Nothing happens without a list or a selection.
		if (seriesList == null || selectedSids.size() <= 0) {
			return;
		}

		List<String> deletePids = new ArrayList<String>();

		int sidCount = selectedSids.size();
		for (int i = 0; i < sidCount; i++) {

			String sid = selectedSids.get(i);

			// LitePal deletes every stored row whose sid column equals this sid, passed as a query
			// argument.
			DataSupport.deleteAll(DownloadCacheView.class, "sid=?", sid);

			// Compared with the service's current sid, so only the series being downloaded right
			// now is stopped.
			if (StringUtils.isEqual(sid, VideoDownloadService.getDownloadingSid())) {
				// Posted to the main looper, so the stop runs on the main thread after this method
				// returns.
				mainHandler.post(new StopSeriesRunnable(this, sid));
			}

			// Only the first list entry with this sid supplies its pids.
			for (int j = 0; j < seriesList.size(); j++) {
				List<DownloadCacheView> episodes = seriesList.get(j);
				if (episodes == null || episodes.size() <= 0) {
					continue;
				}
				if (StringUtils.isEqual(episodes.get(0).getSid(), sid)) {
					int jCount = episodes.size();
					for (int k = 0; k < jCount; k++) {
						deletePids.add(episodes.get(k).getPid());
					}
					break;
				}
			}
		}

		// The pids are collected above, before their series leave the list.
		for (int i = 0; i < seriesList.size(); i++) {
			List<DownloadCacheView> episodes = seriesList.get(i);
			if (episodes.size() <= 0) {
				continue;
			}

			if (selectedSids.contains(episodes.get(0).getSid() + "")) {
				seriesList.remove(i);
				// Steps back so the element shifted into index i is not skipped.
				i--;
			}
		}

		// Receives the pids of every selected series found in the list.
		CacheManager.deleteCache(deletePids);
		selectedSids.clear();

		// A full refresh, since several rows may have gone.
		notifyDataSetChanged();
	}

	/**
	 * The adapter keeps this list reference and removes entries from it in deleteSelected.
	 */
	public void setData(List<List<DownloadCacheView>> seriesList) {
		this.seriesList = seriesList;
		notifyDataSetChanged();
	}

}
