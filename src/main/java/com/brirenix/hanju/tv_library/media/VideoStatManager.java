/*
 * Collects playback statistics and sends them as tracked events. Play and share counts are sent
 * only when a series name is set. markPlayStart and markPlayEnd measure whole seconds played.
 * countTap counts pauses more than a second apart, comparing with the time markTap stored, so it
 * must run before markTap. commitPauseStat then decides from these counters whether to send a
 * pause event, and clears them.
 */
package com.brirenix.hanju.tv_library.media;

import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.config.AppConfig;
import com.baoyun.common.stat.EventTracker;
import com.baoyun.common.logger.MyLog;

public class VideoStatManager {
	
	private long lastPauseTime = 0; // 上次点击时间
	private long startTime = 0; // 开始播放时间
	private long elapsedSeconds = 0; // 播放时长
	private int pauseCount = 0; // 暂停次数
	private String seriesName; // 剧集名
	
	public void setSeriesName(String videoName){
		this.seriesName = videoName;
	}

	/**
	 * 提交剧集点击播放总量
	 */
	public void commitPlayCount() {
		if(!StringUtils.isBlank(seriesName)){
			EventTracker.onEvent(AppConfig.getInstance().getContext(), "play_hanju_count");
		}else{
			MyLog.log("VideoStatManager", "commitSeriesPlayCount : series name is null");
		}
	}

	/**
	 * 提交剧集点击分享总量
	 */
	public void commitShareCount() {
		if(!StringUtils.isBlank(seriesName)){
			EventTracker.onEvent(AppConfig.getInstance().getContext(), "share_series_count");
		}else{
			MyLog.log("VideoStatManager", "commitSeriesShareCount : series name is null");
		}
	}
	
	public void markPlayStart(){
		startTime = System.currentTimeMillis();// 设置开始时间
	}
	
	public void markPlayEnd(){
		if(startTime != 0){
			//cal elapsed play seconds
			elapsedSeconds = (int)((System.currentTimeMillis() - startTime) / 1000);
			startTime = 0;
		}
	}
	
	public void countTap(){
		//判断上次点击时间
		if((System.currentTimeMillis()-lastPauseTime)>1000){
			pauseCount++;
		}
	}
	
	public void markTap(){
		lastPauseTime = System.currentTimeMillis();// 记录点击时间
	}
	
	private void resetCounters(){
		elapsedSeconds = 0;
		pauseCount = 0;
	}
	
	/**
	 * 播放页 暂停事件参数
	 * @param pauseSecond
	 */
	public void commitPauseStat(int pauseSecond){
		if(pauseSecond <= 0){
			resetCounters();
		} else{
			boolean report = false;
			int elapsedMinute = pauseSecond / 60;
			// Reports when the pause count meets the band for the pause length, or when more than
			// 5 seconds were played. For example, 150 seconds gives minute 2, which needs two
			// pauses.
			if(isCountThresholdMet(elapsedMinute) || elapsedSeconds > 5) {
				report = true;
			} else {
				report = false;
			}
			if(report){
				EventTracker.onEvent(AppConfig.getInstance().getContext(), "play_pausal_count");
			}
			resetCounters();
		}
	}
	
	private boolean isCountThresholdMet(int elapsedMinute){
		// Minutes up to 1 need one pause, up to 5 two, up to 20 three, up to 60 four, up to 120
		// five, and beyond that more than five.
		if(0 <= elapsedMinute && elapsedMinute <= 1){
			return pauseCount >= 1;
		} else if(1 < elapsedMinute && elapsedMinute <= 5){
			return pauseCount >= 2;
		} else if(5 < elapsedMinute && elapsedMinute <= 20){
			return pauseCount >= 3;
		} else if(20 < elapsedMinute && elapsedMinute <= 60){
			return pauseCount >= 4;
		} else if(60 < elapsedMinute && elapsedMinute <= 120){
			return pauseCount >= 5;
		} else if(120 < elapsedMinute){
			return pauseCount > 5;
		}
		return false;
	}
}
