/*
 * LitePal-backed episode record keyed by pid, carrying the series sid, name, thumb and episode
 * count, plus a JSON sources string. That string is parsed lazily into sourceList, which
 * getSource, getPage and getFullUrl read. The static helpers batch-save episodes by pid and find
 * cached video files under CacheConfig.cacheDir/pid. needRefresh tells whether the episode is due
 * for a reload.
 */
package com.brirenix.hanju.model.db;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.model.cache.CacheConfig;
import com.brirenix.hanju.model.db.bean.PlayItemSource;
import com.brirenix.hanju.model.db.bean.PlayItemSourceLevel;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class PlayItemView extends DataSupport {

	private String pid;
	private String sid;
	private String thumb;
	
	/**
	 * 剧名
	 */
	private String serialName;
	
	/**
	 * 序号
	 */
	private int serialNo;
	
	/**
	 * 总集数
	 */
	private int count;
	
	/**
	 * 发布时间
	 */
	private long publishTime;

	/**
	 * Values compared with PlayItemSourceLevel.getLevel in getFullUrl; LEVEL_UNKNOWN has no case
	 * there, so such levels are skipped.
	 */
	public static final int LEVEL_UNKNOWN = 0;
	public static final int LEVEL_NORMAL = 1;
	public static final int LEVEL_HIGH = 2;
	public static final int LEVEL_SUPER = 3;
	
	private String sources;
	private String srcUrl;
	
	/** 更新时间 */
	private long refreshTime;
	public long getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
	
	public List<PlayItemSource> getSourceList() {
		return sourceList;
	}

	public void setSourceList(List<PlayItemSource> sourceList) {
		this.sourceList = sourceList;
	}
	
	/**
	 * Valid when the source picked by getSource(0) has a page, or has src "baiduyun" even without
	 * one.
	 */
	public boolean isValid() {
		return getSource(0) != null && (!StringUtils.isEmpty(getSource(0).getPage()) || StringUtils.isEqual(getSource(0).getSrc(), "baiduyun"));
	}
	
	/**
	 * Parsed from sources on first use; a parse error is swallowed and leaves it null.
	 */
	private List<PlayItemSource> sourceList;
	public PlayItemSource getSource(int index) {
		if (sourceList == null || sourceList.size() == 0) {
			try {
				sourceList = JSON.parseArray(sources, PlayItemSource.class);
			} catch (Exception e) {}
		}
		// An index past the end, or an empty or unparsable list, gives null. If the entry at index
		// has type 1, the first type-0 source is returned instead; for example, types [1, 0] give
		// the second source for index 0.
		if (sourceList != null && sourceList.size() != 0 && index < sourceList.size()) {
			// 类型为1时优先返回第一个类型为0的源
			if (sourceList.get(index) != null && sourceList.get(index).getType() == 1) {
				for (PlayItemSource source : sourceList) {
					if (source.getType() == 0) {
						return source;
					}
				}
			}
		} else {
			return null;
		}
		return sourceList.get(index);
	}
	
	public String getPage() {
		if (sourceList == null || sourceList.size() == 0) {
			try {
				sourceList = JSON.parseArray(sources, PlayItemSource.class);
			} catch (Exception e) {}
		}
		// A youku page wins over an iqiyi page, and pages from other sources are never returned. A
		// later entry with the same src overwrites an earlier one.
		String youku = null;
		String iqiyi = null;
		if (sourceList != null) {
			for (int i = 0; i < sourceList.size(); i++) {
				if (StringUtils.isEmpty(sourceList.get(i).getPage())) {
					continue;
				}
				if (StringUtils.isEqual(sourceList.get(i).getSrc(), "youku")) {
					youku = sourceList.get(i).getPage();
				} else if (StringUtils.isEqual(sourceList.get(i).getSrc(), "iqiyi")) {
					iqiyi = sourceList.get(i).getPage();
				} else {
					sourceList.get(i).getPage();
				}
			}
		}
		if (StringUtils.isEmpty(youku)) {
			if (!StringUtils.isEmpty(iqiyi)) {
				youku = iqiyi;
			} else {
				youku = null;
			}
		}
		return youku;
	}
	
	/**
	 * Replaces the parsed list with this single source and leaves the sources string untouched.
	 */
	public void setSource(PlayItemSource source) {
		if (sourceList == null) {
			sourceList = new ArrayList<PlayItemSource>();
		}
		sourceList.clear();
		sourceList.add(source);
	}
	
	/**
	 * 获取全url
	 */
	public String getFullUrl() {
		// Same lazy parse as getSource; an empty or unparsable sources string ends in null.
		if (sourceList == null || sourceList.size() == 0) {
			try {
				sourceList = JSON.parseArray(sources, PlayItemSource.class);
			} catch (Exception e) {}
		}
		if (sourceList != null && sourceList.size() > 0) {
			for (int i = 0; i < sourceList.size(); i++) {
				List<PlayItemSourceLevel> levels = sourceList.get(i).getLevels();
				String normalUrl = null;
				String highUrl = null;
				String superUrl = null;
				if (levels != null && levels.size() > 0) {
					// The checks run after all level entries, so high is preferred, then normal,
					// then super. For example, levels [NORMAL a, HIGH b] return b. A source with
					// no usable level falls through to the next source.
					for (int j = 0; j < levels.size(); j++) {
						switch(levels.get(j).getLevel()) {
							case LEVEL_NORMAL:
								normalUrl = levels.get(j).getFullUrl();
								break;
							case LEVEL_HIGH:
								highUrl = levels.get(j).getFullUrl();
								break;
							case LEVEL_SUPER:
								superUrl = levels.get(j).getFullUrl();
								break;
						}
					}
					if (!StringUtils.isEmpty(highUrl)) {
						return highUrl;
					} 
					if (!StringUtils.isEmpty(normalUrl)) {
						return normalUrl;
					}
					if (!StringUtils.isEmpty(superUrl)) {
						return superUrl;
					}
					
				}
			}
		}
		return null;
	}
	
	public String getSid() {
		return sid;
	}
	public String getThumb() {
		return thumb;
	}
	public String getSerialName() {
		return serialName;
	}

	public int getSerialNo() {
		return serialNo;
	}

	public long getPublishTime() {
		return publishTime;
	}
	
	public String getSources() {
		return sources;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public void setSerialName(String name) {
		this.serialName = name;
	}
	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}
	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setSources(String sources) {
		this.sources = sources;
	}
	
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void saveByPid() {
		// Same update-or-insert as PlayHistoryView.saveBySid, keyed by pid.
		int count = updateAll("pid = ?", "" + this.pid);
		if (count <= 0) {
			save();
		}
	}
	
	/**
	 * One transaction is committed and a new one begun after saving indices 200, 400 and so on.
	 * For 450 items, the commits hold items 0-200, 201-400 and 401-449. A null or empty list does
	 * nothing.
	 */
	public static void saveAllByPid(List<PlayItemView> playItems) {
		if (playItems != null && playItems.size() > 0) {
			Connector.getDatabase().beginTransaction();
			for (int i = 0; i < playItems.size(); i++) {
				playItems.get(i).saveByPid();
				if ((i % 200 == 0) && i > 0) {
					Connector.getDatabase().setTransactionSuccessful();
					Connector.getDatabase().endTransaction();
					Connector.getDatabase().beginTransaction();
				}
			}
			Connector.getDatabase().setTransactionSuccessful();
			Connector.getDatabase().endTransaction();
		}
	}
	
	public String getCacheFilePath() {
		return getCacheFilePath(pid);
	}
	
	public static String getCacheM3u8FilePath(String pid) {
		return CacheConfig.cacheDir + File.separator + pid + File.separator + "m3u8.m3u8";
	}
	public static String getCacheVideoFilePath(String pid) {
		return CacheConfig.cacheDir + File.separator + pid + File.separator + "video.mp4";
	}
	/**
	 * The m3u8 file is checked before the mp4 file, and null comes back when neither exists on
	 * disk.
	 */
	public static String getCacheFilePath(String pid) {
		String file = getCacheM3u8FilePath(pid);
		if (new File(file).exists()) {
			return file;
		}
		file = getCacheVideoFilePath(pid);
		if (new File(file).exists()) {
			return file;
		}
		return null;
	}
	
	/**
	 * Due only with a non-empty, uncached sid and a refreshTime more than 60 000 ms old. A
	 * refreshTime of 0 always qualifies, while one set 30 s ago does not.
	 */
	public boolean needRefresh() {
		return !StringUtils.isEmpty(sid) && !PlayCacheChecker.isCached(sid) && (System.currentTimeMillis() - refreshTime) > 60 * 1000L;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}
}
