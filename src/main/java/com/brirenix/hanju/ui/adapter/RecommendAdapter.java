/*
 * Lists SeriesView entries as RecyclerView cards with cover, name, episode info and rating, and
 * opens the detail screen for a tapped card. The list is the caller's object: setSeries replaces
 * it and addSeries appends to it in place, each followed by a full rebind. Each bind stores the
 * series on its holder, where both bindData and the click listener read it, and sets the
 * updated-today badge. Covers are first downloaded to a file, then drawn center-cropped with
 * rounded corners, but only if the view's tag still names that download.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.tv_library.image.RoundedCornersTransformation;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.activity.HanjuDetailActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

	/**
	 * Used for inflation, Glide requests and starting the detail activity.
	 */
	Context context;
	private List<SeriesView> series;

	@Override
	public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecommendViewHolder recommendViewHolder, int position) {
		bindHolder(recommendViewHolder, position);
	}

	public RecommendAdapter(Context context, List<SeriesView> series) {
		this.context = context;
		this.series = series;
	}

	public RecommendViewHolder createHolder(ViewGroup container, int viewType) {
		View view = View.inflate(context, R.layout.item_recommend, null);
		return new RecommendViewHolder(view);
	}

	public void bindHolder(RecommendViewHolder holder, int position) {
		// The holder keeps this series, so a later tap opens whatever the row shows now, not the
		// series it was created for.
		holder.series = series.get(position);

		holder.newIcon.setVisibility(isUpdatedToday(holder.series.getUpdateTime()) ? View.VISIBLE : View.GONE);

		holder.bindData();
	}

	@Override
	public int getItemCount() {
		return series == null ? 0 : series.size();
	}

	public void setSeries(List<SeriesView> series) {
		this.series = series;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the same list object that came in through the constructor or setSeries, so the
	 * caller's list grows as well.
	 */
	public void addSeries(List<SeriesView> series) {
		this.series.addAll(series);
		notifyDataSetChanged();
	}

	/**
	 * True when updateTime falls on today's calendar date in the default time zone: 00:05 today
	 * counts, while 23:59 yesterday does not.
	 */
	private boolean isUpdatedToday(long updateTime) {
		long now = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		String nowDate = simpleDateFormat.format(now);
		String updateDate = simpleDateFormat.format(updateTime);

		return StringUtils.isEqual(updateDate, nowDate);
	}

	class RecommendViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set by bindHolder before bindData runs; null until the first bind.
		 */
		SeriesView series;

		LinearLayout itemLayout;
		ImageView coverImage;
		private ImageView newIcon;
		TextView nameText;
		TextView infoText;
		TextView rankText;

		public RecommendViewHolder(View v) {
			super(v);

			itemLayout = (LinearLayout) v.findViewById(R.id.item_ll);
			coverImage = (ImageView) v.findViewById(R.id.imageview);
			newIcon = (ImageView) v.findViewById(R.id.new_iv);
			nameText = (TextView) v.findViewById(R.id.name_tv);
			infoText = (TextView) v.findViewById(R.id.info_tv);
			rankText = (TextView) v.findViewById(R.id.rank_tv);

			// Reads the holder's series field at tap time.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, HanjuDetailActivity.class);
					intent.putExtra("seriesId", series.getSid());
					context.startActivity(intent);
				}
			});
		}

		public void bindData() {
			nameText.setText("" + series.getName());

			// A finished series shows its total as "N集全", as does one whose state is unknown (a stored
			// search result), like the other screens. Otherwise the label reads "更新至第N集".
			String infoStr = !Boolean.FALSE.equals(series.getIsFinished()) ? String.format("%s集全", series.getCount()) : String.format("更新至第%s集", series.getCount());
			infoText.setText(infoStr);
			// The rank is divided by 10.0, so a stored 85 shows as 8.5.
			rankText.setText("" + series.getRank() / 10.0);

			// Cancel any download still pending from the holder's previous bind and blank the
			// cover before starting a new one.
			Object previousTarget = coverImage.getTag(R.id.image_tag_position);
			if (null != previousTarget) {
				Glide.clear((Target<?>) previousTarget);
				Glide.clear(coverImage);
			}
			coverImage.setImageDrawable(null);
			SimpleTarget<File> simpleTarget = new SimpleTarget<File>() {
				@Override
				public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
					this.showImage(resource, glideAnimation);
				}

				public void showImage(File image, GlideAnimation<? super File> glideAnimation) {
					// only show the image if the view has not been rebound to another target meanwhile
					Object tag = coverImage.getTag(R.id.image_tag_position);
					if (tag == this) {
						Glide.with(context)
								.load(image)
								.bitmapTransform(new CenterCrop(context),
										new RoundedCornersTransformation(context, 10, 0))
								.into(coverImage);
					}
				}
			};
			// Tag the view with the new target before the download starts, so that showImage can
			// recognise it.
			coverImage.setTag(R.id.image_tag_position, simpleTarget);
			Glide.with(context)
					.load(series.getThumb())
					.downloadOnly(simpleTarget);
		}
	}
}
