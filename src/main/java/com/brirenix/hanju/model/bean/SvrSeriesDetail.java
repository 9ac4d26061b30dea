/*
 * Holds one series-detail response (result code, message, series, its episodes, a ts value and a
 * type tag) and writes it to the local database through saveToDB. The type field starts at 0,
 * which matches none of the TYPE_ constants until setType is called.
 */
package com.brirenix.hanju.model.bean;

import android.content.ContentValues;

import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SvrSeriesDetail {
	private String showMsg;

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	private int rescode;
	
	
	public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}

	private List<PlayItemView> playItems;
	
	public List<PlayItemView> getPlayItems() {
		return playItems;
	}

	public void setPlayItems(List<PlayItemView> playItems) {
		this.playItems = playItems;
	}

	private SeriesView series;

	public SeriesView getSeries() {
		return series;
	}

	public void setSeries(SeriesView series) {
		this.series = series;
	}
	
	private long ts;
	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
	
	private int type = 0;
	/**
	 * 详情类型
	 */
	public static final int TYPE_DETAIL = 1;
	
	/**
	 * 搜索结果
	 */
	public static final int TYPE_SEARCH_RESULT = 2;
	
	/**
	 * 添加到播放
	 */
	public static final int TYPE_VIDEO_PLAY = 3;
	
	/**
	 * 添加到播放历史
	 */
	public static final int TYPE_PLAY_RECORD = 4;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void saveToDB() {
		if (series != null) {
			
			// Copies the response code and message onto every stored SeriesView row with this sid;
			// the keys must stay equal to SeriesView's resCode and showMessage fields.
			ContentValues values = new ContentValues();
			values.put("resCode", rescode);
			values.put("showMessage", showMsg);
			DataSupport.updateAll(SeriesView.class, values, "sid= ?", series.getSid());
			
			series.saveBySid();
			
			// For sids with this prefix, every episode is stored with publishTime 0.
			boolean isBdSearch = series.getSid() != null && series.getSid().startsWith("baidu_search_");
			if (playItems != null) {
				// Each episode takes count, sid, thumb and name from the series, and the current
				// time as refreshTime, so their needRefresh waits a minute from now.
				for (PlayItemView playItemView : playItems) {
					playItemView.setCount(series.getCount());
					playItemView.setSid(series.getSid());
					playItemView.setThumb(series.getThumb());
					playItemView.setRefreshTime(System.currentTimeMillis());
					if (isBdSearch) {
						playItemView.setPublishTime(0);
					}
					playItemView.setSerialName(series.getName());
				}
				PlayItemView.saveAllByPid(playItems);
			}
		}
	}
}
