/*
 * LitePal-backed record of a watched series: its sid, name, thumb and count, the last episode and
 * position played, the end time, the last click time and a pursuit flag whose column defaults to
 * 1. saveBySid writes it as an update-or-insert keyed by sid.
 */
package com.brirenix.hanju.model.db;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class PlayHistoryView extends DataSupport {
	private int id;
	private String sid;
	private String name;
	private String thumb;
	private int count;
	private int seriesItemId; //最后播放的剧集id
	private int lastPlayTime;//最后播放时间点
	private long lastPlayEndTime; //播放结束时间
	private long lastClickTime;
	@Column(defaultValue = "1")
	private int pursuit;//追剧
	public long getLastClickTime() {
		return lastClickTime;
	}
	public void setLastClickTime(long lastClickTime) {
		this.lastClickTime = lastClickTime;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public int getSeriesItemId() {
		return seriesItemId;
	}
	public int getLastPlayTime() {
		return lastPlayTime;
	}
	public long getLastPlayEndTime() {
		return lastPlayEndTime;
	}
	public int getPursuit() {
		return pursuit;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setSeriesItemId(int seriesItemId) {
		this.seriesItemId = seriesItemId;
	}
	public void setLastPlayTime(int lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
	public void setLastPlayEndTime(long lastPlayEndTime) {
		this.lastPlayEndTime = lastPlayEndTime;
	}
	public void setPursuit(int pursuit) {
		this.pursuit = pursuit;
	}
	public void saveBySid() {
		// updateAll writes this object onto every row with the same sid, and save inserts a new
		// row only when none matched. The concatenation turns a null sid into the text "null", so
		// such a record matches only rows stored with that text.
		int count = updateAll("sid = ?", "" + this.sid);
		if (count <= 0) {
			save();
		}
	}
	
	
}
