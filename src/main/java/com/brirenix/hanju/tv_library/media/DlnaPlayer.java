/*
 * Lets playback be cast to a DLNA renderer on top of the local video bridge. While dlnaActive is
 * set, most local player callbacks are ignored, and pause, seek, volume, stop and progress polling
 * go to a DlnaController instead. toggleDlna switches modes: it either stops local playback and
 * starts the renderer, or stops the renderer and restarts the local player. The controller answers
 * through the DlnaListener methods: onStarted arms progress polling and a one-time resume seek,
 * and onProgressUpdate keeps position and duration in seconds and, after a stop, saves the
 * position to the playlist. Volume is kept as raw device values and turned into a fraction only
 * once the maximum is known.
 */
package com.brirenix.hanju.tv_library.media;

import android.graphics.SurfaceTexture;

import com.brirenix.hanju.tv_library.utils.StorageDirs;
import com.brirenix.hanju.tv_library.download.FileDownloader;
import com.brirenix.hanju.tv_library.dlna.controller.DlnaController;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.media.record.PlayRecordStore;
import com.brirenix.hanju.tv_library.media.record.PlaybackController;
import com.baoyun.common.config.AppConfig;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DlnaPlayer extends VideoBridge implements DlnaController.DlnaListener {
	
	/**
	 * Created on the first switch to casting and kept for later switches.
	 */
	DlnaController dlnaController;
	private boolean dlnaActive = false;
	
	/**
	 * Renderer volume in device units. -1 means the renderer has not reported it yet, and both are
	 * reset on each switch to casting.
	 */
	private int volumeMax = -1;
	private int volumeCurrent = -1;
	
	/**
	 * Last renderer position and duration in seconds, as passed to onProgressUpdate; seekTo and
	 * pause read them.
	 */
	private int position;
	private int duration;
	
	private boolean savePositionPending = false; //下次进度回调时保存播放位置
	
	private boolean resumePending = false; //ready 到重新 start之间  要设置seek加载用户之前播放的时间点
	
	private boolean paused = false; //当前是否是暂停状态
	
	public DlnaPlayer(PlayerView playerView, PlayRecordStore store, PlaybackController playback){
		super(playerView, store, playback);
	}
	
	public static DlnaPlayer create(PlayerView playerView, 
			PlayRecordStore store, PlaybackController playback){
		return new DlnaPlayer(playerView, store, playback);
	}

	@Override
	public void clearSurfaceReady() {
		if(!dlnaActive){
			super.clearSurfaceReady();
		}
	}

	@Override
	public void onPlayComplete() {
		if(!dlnaActive){
			super.onPlayComplete();
		}
	}

	/**
	 * While casting there is no local index to return, so -1 comes back and the local player is
	 * left untouched.
	 */
	@Override
	public int stopAndGetIndex() {
		return dlnaActive ? -1 : super.stopAndGetIndex();
	}

	@Override
	public void onBufferingEnd() {
		if(!dlnaActive){
			super.onBufferingEnd();
		}
	}

	@Override
	public void onBufferUpdate(int percentsComplete) {
		if(!dlnaActive){
			super.onBufferUpdate(percentsComplete);
		}
	}

	@Override
	public void onPlayerReady() {
		if(!dlnaActive){
			super.onPlayerReady();
		}
	}

	@Override
	public void onPlayerPaused() {
		if(!dlnaActive){
			super.onPlayerPaused();
		}
	}

	@Override
	public void toggleDlna() {
		super.toggleDlna();
		// Each toggleDlna() call flips between casting and local playback, so calls must alternate.
		// super.toggleDlna() runs in both directions.
		dlnaActive = !dlnaActive;
		if(dlnaActive){
			view.setDLNAHint("准备中");
			// Calls the super method because this class's stopPlayback now routes to the renderer,
			// whose controller may not exist yet.
			if(playerManager != null) {
				super.stopPlayback();
			}
			if(dlnaController == null){
				dlnaController = new DlnaController();
				dlnaController.setListener(this);
			}
			// Runs with dlnaActive already set, so it takes the casting branch and hands the
			// current source to the controller.
			restartPlayer();
			// Volume readings from an earlier renderer session are dropped until the new renderer
			// reports them.
			volumeMax = -1;
			volumeCurrent = -1;
			
			dlnaController.connect();
			dlnaController.startPlayback();
		}else{
			view.setDLNAHint("正在停止");
			if(dlnaController != null){
				// The next onProgressUpdate then saves the position the renderer reports.
				savePositionPending = true;
				dlnaController.stop();
			}
			view.setDLNAHint("");
			super.restartPlayer();
		}
	}

	@Override
	public void onPlayerResumed() {
		if(!dlnaActive){
			super.onPlayerResumed();
		}
	}

	@Override
	public void onPlayerPreparing() {
		if(!dlnaActive){
			super.onPlayerPreparing();
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		if(!dlnaActive){
			super.onSurfaceDestroyed();
		}
	}

	@Override
	public void refresh() {
		if(!dlnaActive){
			super.refresh();
		}
	}

	@Override
	public void reloadVideo() {
		if(!dlnaActive){
			super.reloadVideo();
		}
	}

	@Override
	public void seekTo(int percent) {
		if(dlnaActive){
			overlayShown = false;
			// percent is a percentage of duration, which is in seconds. For example, 25 of 3600
			// gives 900. Multiplying first keeps 25% from truncating to 0.
			int time = duration * percent / 100;
			dlnaController.seekTo(time);
			// Removing before posting leaves one pending poll, which fetches the new position at
			// once instead of after the interval.
			handler.removeCallbacks(progressUpdater);
			handler.post(progressUpdater);
		}else{
			super.seekTo(percent);
		}
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture st) {
		if(!dlnaActive){
			super.setSurfaceTexture(st);
		}
	}

	@Override
	public void onPreroll() {
		if(!dlnaActive){
			super.onPreroll();
		}
	}
	
	@Override
	public void adjustVideoSize(int width, int height) {		
		if(!dlnaActive){
			super.adjustVideoSize(width, height);
		}
	}

	@Override
	public void setVolume(float volume) {
		if(dlnaActive){
			// The change is dropped until the renderer reports its maximum. With volumeMax 30 and
			// volume 0.5 the device gets 15.
			if(volumeMax != -1){
				int deviceVolume = (int)(volumeMax * volume);
				dlnaController.setVolume(deviceVolume);
			}
		}else{
			super.setVolume(volume);
		}
	}

	@Override
	public void pause() {
		if(dlnaActive){
			// Each call toggles. Resuming passes the last reported position in seconds.
			paused  = !paused;
			if(paused){
				dlnaController.pause();
			}else{
				dlnaController.resume(position);
			}
		}else{
			super.pause();
		}
	}

	@Override
	protected void stopPlayback() {
		if(dlnaActive){
			// The position is saved by the next progress callback, not here.
			savePositionPending = true;
			dlnaController.stop();
		}else{
			super.stopPlayback();
		}
	}
	@Override
	protected void updateProgress() {
		if(dlnaActive){
			// The answer arrives later through onProgressUpdate.
			dlnaController.getPositionInfo();
		}else{
			super.updateProgress();
		}
	}

	@Override
	protected int getUpdateInterval() {
		return dlnaActive? 1000 : 100;
	}
	
	@Override
	public void restartPlayer() {
		if(dlnaActive){
			PlayRecord info = playlist.getCurrentSource();
			// An m3u8 source is fetched as a playlist into a timestamped .m3u8 in the download
			// dir. Nothing is played when that dir is null.
			if(info.isM3U8()){ //当前播放的是上传文件
				//[获得地址]
				FileDownloader downloader = new FileDownloader(AppConfig.getInstance().getContext(),info.isBaiduYun());
				File dir = StorageDirs.getDownloadDir();
				if(dir != null){
					downloader.setSavePath(dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".m3u8");
					if(info.isBaiduYun()){
						// Bad extra JSON or an encoding failure ends with error 10003, and nothing
						// is downloaded.
						try{
							JSONObject json = new JSONObject(info.getExtra());
							String path = json.optString("filePath"); //百度云地址
							String cookie = json.optString("cookie");
							// A random value is sent as t, so each request URL differs.
							String r = String.valueOf(Math.random());
							String url = "http://pcs.baidu.com/rest/2.0/pcs/file?method=streaming&path=" +
									URLEncoder.encode(path, "utf-8") + "&type=M3U8_AUTO_480&app_id=YOUR_APP_ID&t=" + r;
							downloader.setUrl(url);
							downloader.setCookie(cookie);
						}catch(Exception e){
							showError("", 10003);
							return;
						}
					}else{
						downloader.setUrl(info.getPlayUrl());
					}
					downloader.setListener(new DlnaDownloadListener(this, info));
					downloader.start();
				}
			}else{
				// A play URL that names an existing file plays as local. Anything else is sent as a
				// remote URL.
				if(new File(info.getPlayUrl()).exists()){
					dlnaController.playLocal(info.getPlayUrl());
				}else{
					dlnaController.playRemote(info.getPlayUrl());
				}
			}
		}else{
			super.restartPlayer();
		}
	}
	
	@Override
	public void onUrlError() {
		view.setDLNAHint("播放地址错误");
		dlnaController.reportError();
	}

	@Override
	public void onUrlParseError() {
		view.setDLNAHint("播放地址错误");
		dlnaController.reportError();
	}

	@Override
	public void onStarted() {
		// Starting means playing, so the local flag is cleared to keep pause() toggling in step
		// with the renderer.
		paused = false;
		view.setDLNAHint("播放中");
		handler.post(progressUpdater);
		// Arms the one-time resume seek done in the first onProgressUpdate.
		resumePending = true;
		view.hideLoadingAndUnlock();
	}

	@Override
	public void onPlayError() {
		view.setDLNAHint("播放错误");
		dlnaController.reportError();
	}

	//dlna start回调后开始发进度信息  记录progress position/duration
	@Override
	public void onProgressUpdate(int position, int duration) {
		if(resumePending){
			resumePending = false;
			// The stored time is in milliseconds and the renderer takes seconds, so 95000 seeks to
			// 95. -1 means there is no stored time.
			int time = playlist.getDataSource().getLastPlayTime(playlist
					.getSid(), playlist.getPosition());
			if(time != -1){
				dlnaController.seekTo(time/1000);
			}
		}
		this.position = position;
		this.duration = duration;
		view.setVideoLength(duration);
		// Renderer values are seconds; the view takes milliseconds.
		view.updateProgress(position * 1000, duration * 1000);
		if(savePositionPending){
			// Saved in milliseconds. Clearing the flag stores one report per stop.
			playlist.savePlayPosition(position*1000, progressTracker.getSessionTime());
			savePositionPending = false;
		}
	}

	@Override
	public void onVolumeMaxChanged(int vol) {
		this.volumeMax = vol;
		// Either volume callback may come first. The fraction is shown only once both are known;
		// for example, 12 of 30 gives 0.4.
		if(this.volumeCurrent != -1){
			view.setVolumeValue(volumeCurrent*1.0f/volumeMax);
		}
	}

	@Override
	public void onVolumeChanged(int vol) {
		this.volumeCurrent = vol;
		if(volumeMax != -1){
			view.setVolumeValue(volumeCurrent*1.0f/volumeMax);
		}
	}

	@Override
	public void onPlaying() {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onCompleted() {
		
	}

	@Override
	public void onRendererPaused() {
		view.hideCenterPlay();
		view.setDLNAHint("暂停");
		// Polling stops while the renderer is paused and restarts in onRendererResumed.
		handler.removeCallbacks(progressUpdater);
	}

	/** After the screen comes back: a cast that the TV paused is shown as going on again. */
	public boolean shouldResume() {
		return dlnaActive && paused;
	}

	@Override
	public void onRendererResumed() {
		view.showCenterPlay();
		view.setDLNAHint("播放中");
		handler.post(progressUpdater);
	}
}
