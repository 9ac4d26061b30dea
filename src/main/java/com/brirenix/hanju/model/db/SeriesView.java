/*
 * LitePal-backed series record: sid, name, rank, finished flag, intro, thumb, episode count,
 * server result code and message, source, view count, extra data, and refresh and update times.
 * Rows are written as an update-or-insert keyed by sid, one at a time or as a batch in a single
 * transaction. needRefresh tells whether a series is due for a reload.
 */
package com.brirenix.hanju.model.db;

import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class SeriesView extends DataSupport {
	private String sid;
	private String name;
	private int rank;
	/**
	 * A Boolean, so null (unknown) stays distinct from false.
	 */
	private Boolean isFinished;
	private long publishTime;
	private String intro;
	private String thumb;
	private int count;

	/**
	 * Together with showMessage, written by SvrSeriesDetail.saveToDB through ContentValues keys of
	 * these exact names.
	 */
	private int resCode;
	
	private String showMessage;
	
	private String source;
	
	/**
	 * Held as text, not a number.
	 */
	private String viewCount;

	/** 更新时间 */
	private long refreshTime;
	/** 扩展数据或其他数据  */
	private String extData;
	
	/**
	 * 更新系列信息的时间
	 */
	private long updateTime;

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getShowMessage() {
		return showMessage;
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

	public int getResCode() {
		return resCode;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	public String getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	public Boolean getIsFinished() {
		return isFinished;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public String getIntro() {
		return intro;
	}

	public String getThumb() {
		return thumb;
	}

	public int getCount() {
		return count;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getViewCount() {
		return viewCount;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setIsFinished(Boolean isFinished) {
		this.isFinished = isFinished;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSource(String source) {
		this.source = source;
	}
	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public long getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
	
	/**
	 * Keeps the refresh time that the caller set (the recommend list orders by it). Updates all
	 * rows with this sid and inserts only when none matched; a null sid becomes the text "null".
	 */
	public void saveBySid() {
		int count = updateAll("sid = ?", "" + this.sid);
		if (count <= 0) {
			save();
		}
	}

	/**
	 * The whole list goes in one transaction with no chunking, unlike PlayItemView.saveAllByPid; a
	 * null or empty list does nothing.
	 */
	public static void saveAllBySid(List<SeriesView> seriesList) {
		if (seriesList != null && seriesList.size() > 0) {
			Connector.getDatabase().beginTransaction();
			for (SeriesView seriesView : seriesList) {
				seriesView.saveBySid();
			}
			Connector.getDatabase().setTransactionSuccessful();
			Connector.getDatabase().endTransaction();
		}
	}
	
	/**
	 * Same test as PlayItemView.needRefresh but with a five-minute window (300 000 ms). For
	 * example, a refreshTime four minutes old gives false.
	 */
	public boolean needRefresh() {
		return !StringUtils.isEmpty(sid) && !PlayCacheChecker.isCached(sid) && (System.currentTimeMillis() - refreshTime) > 5 * 60 * 1000L;
	}
}
