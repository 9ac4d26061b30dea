/*
 * Resolves a playable record for one episode of a series, chosen by episode position, source index
 * and quality level, and reports the result through ParseCallback. load first tries a cached file.
 * Otherwise it either asks the store to request sources or starts a VideoSourceLoader that parses
 * the source page in a web view. The store answers through ParserCallbackAdapter, which calls back
 * into retryLoad, notifyCallback, notifyParseFailed or onParseError. onParseError holds the retry
 * policy: each source gets a few tries, then the next source index is used, and when none remain
 * the failure goes to the callback. selectEpisode, selectLevel and reloadEpisode reset the retry
 * state before loading again.
 */
package com.brirenix.hanju.tv_library.media;

import android.os.Bundle;
import android.util.Log;

import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.media.record.PlayRecordStore;
import com.brirenix.hanju.tv_library.request.StatReporter;
import com.brirenix.hanju.tv_library.webview.BaoyunWebView;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;
import com.baoyun.common.config.AppConfig;
import com.baoyun.common.stat.EventTracker;
import com.baoyun.common.logger.MyLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoParser implements VideoSourceLoader.LoaderCallback {
	
	private String sid;
	
    private VideoSourceLoader sourceLoader;
	
	/**
	 * The constructor installs a ParserCallbackAdapter as this store's listener before loadSeries,
	 * so the store's results reach this parser.
	 */
	PlayRecordStore dataSource;
    private int level;
    private int position;
    private static final int STATE_LOADING = 0;
    private static final int STATE_FETCHING = 1; 
    
    /**
     * Chooses the branch taken in retryLoad and onParseError.
     */
    private int parseState = STATE_LOADING; 
    
    private int sourceIndex = 0; // 播放源index
    
    /**
     * Set once a failure or success is reported, so the final PlayFailedCount event goes out at
     * most once until selectEpisode or reloadEpisode clears it.
     */
    private  boolean failedReported = false;
	private boolean loaderDone = false;
    /**
     * retryCount, firstTry and loaderDone are the retry state for the current source, cleared
     * together by resetFlags.
     */
    private int retryCount = 0;
    private boolean firstTry = false;

	WeakReference<BaoyunWebView> webViewRef;
    
    private String lastFailedUrl = null;
    
    private ParseCallback callback;
    
    public VideoParser(String sid, int position,
			WeakReference<BaoyunWebView> ref, 
			PlayRecordStore dataSource, ParseCallback callback) {
		this.sid = sid;
		this.position = position;
		this.webViewRef = ref;
		this.callback = callback;
		this.dataSource = dataSource;
		level = dataSource.getDefaultLevel(sid);
		dataSource.setListener(new ParserCallbackAdapter(this));
		
		dataSource.loadSeries(sid);
	}

    public boolean hasSourceAt() {
    	return dataSource.hasItem(position);
    }
	
	public String getSid() {
		return sid;
	}

	public int getPosition() {
		return position;
	}

	public int getLevel() {
		return level;
	}

	public int getSourceCount(){
		return dataSource.count();
	}

	public PlayRecord getCurrentSource(){
		return dataSource.getRecord(position, sourceIndex, level);
	}
	
	public String getPid(){
		return dataSource.getPid(position);
	}
	
	/***
	 * 切换剧集或画质时force为false
	 * 
	 * @param force
	 */
    public void load(boolean force) {
    	//先检查本地缓存,可能含有对应清晰度的缓存记录
    	if(hasCachedSource()) {
    		notifyCallback(true);
    	} else {
    		// With no cached copy, new sources are requested when the series is not in the play
    		// cache and either the load is not forced or the episode has a Baidu source; otherwise
    		// the current source is parsed.
    		if(!PlayCacheChecker.isCached(sid) && (!force || dataSource.hasBaiduyunSource(position))){
    			reloadSource();
    		} else {
    			retryLoad();
    		}
    	}
    }

    final void retryLoad() {
    	// In STATE_LOADING a new loader parses the current source. In STATE_FETCHING the callback
    	// is told parsing ended with cached false.
    	if(parseState == STATE_LOADING){
    		//start to parse, wait for the result
    		startLoader();
    	} else if(parseState == STATE_FETCHING) {
    		//no video just now
    		notifyCallback(false);
    	}
    }
    
    /**
     * Reloads the series and plays the current episode again.
     */
    public void reloadEpisode(){
    	// The serial number is read before loadSeries so the same episode can be found again by
    	// number.
    	int realPosition = dataSource.getSerialNo(position);
    	MyLog.log("VideoParser", "seriesNo = " + realPosition + ", position = " + position);
    	dataSource.loadSeries(sid);//移除当前source
    	// The next position is whatever getPositionBySerialNo returns for the current series number.
    	this.position = dataSource.getPositionBySerialNo(realPosition);
    	
    	this.sourceIndex = 0;
    	this.lastFailedUrl = null;
    	
    	resetFlags();
    	this.failedReported = false;
    	
    	// Forced, so new sources are requested only when the series is not in the play cache and
    	// the episode has a Baidu source; otherwise the loader runs.
    	load(true);
    }
    
    public void onParseError(String url, int errorCode, Bundle data){
    	// The first error only sets firstTry and recurses, and each later pass increments
    	// retryCount until it reaches 2. One error on a non-Baidu source therefore goes straight
    	// through to the limit: firstTry, retryCount 1, then 2, then the failure is counted. A
    	// Baidu source instead requests new sources and returns, so it fails only on its third
    	// error.
    	if(parseState == STATE_LOADING) {
    		if(firstTry){
    			if(retryCount >= 2){
    				//第三次失败，计入失败
    				reportPlay(false,url);
    				if(isBaiduSource()){
    					lastFailedUrl = url;
    				}
    				// Moves on to the next source. A failing Baidu URL is kept for the final stat.
    				sourceIndex++;
    				if(dataSource.hasSource(position, sourceIndex)){
    					Log.d("VideoParser", "切换到下一个源");
    					// The next source gets its own retries.
    					resetFlags();
    					retryLoad();
    				}else{
    					if(!failedReported){
    						failedReported = true;
	    					EventTracker.onEvent(AppConfig.getInstance().getContext(), "PlayFailedCount");
	    					if(!StringUtils.isBlank(lastFailedUrl)){
	    						Map<String, String> stats = new HashMap<String, String>();
	    						stats.put("BaiduPlayFailedCount", lastFailedUrl);
	    						EventTracker.onEvent(AppConfig.getInstance().getContext(), "BaiduPlayFailedCount", stats);
	    					}
    					}//直接返回播放错误 
    					// Resetting to the first source lets a later load start over.
    					sourceIndex = 0;
    					lastFailedUrl = null;
    					notifyParseFailed(errorCode, data);
    				}
    			}else{
    				retryCount++;
    				if(hasSourceAt()){
    					if(isBaiduSource()){
    						reportPlay(false,url);
	    					reloadSource();
	    					return;
    					}
    				}
    				onParseError(url, errorCode, data);
    			}
    		}else{
    			firstTry = true;
    			onParseError(url, errorCode, data);
    		} 
    	} else if( parseState == STATE_FETCHING) {
       		// The first error here sets loaderDone and runs the loader. After that, two source
       		// requests are made before failing with 10003. onLoadError sets loaderDone first, so a
       		// loader error skips the extra loader run.
       		if(loaderDone){
        		if(retryCount >= 2){
        			//没有源可以播放
        			notifyParseFailed(10003, data);
        		}else{
        			retryCount ++;
        			reloadSource();
        		}
    		}else{
    			loaderDone = true;
    			startLoader();
    		}
    	}
    }

    /**
     * 
     * @param position - 指当前集数
     */
    public void selectEpisode(int position){
    	// Also clears failedReported, so a new episode can send its own failure event. selectLevel
    	// keeps it.
    	resetFlags();
    	failedReported = false;
    	this.position = position;
    	sourceIndex = 0;
    	lastFailedUrl = null;  
    	load(false);
    }

    /**
     * 选择画质
     * @param level
     */
    public void selectLevel(int level) {
    	resetFlags();
    	this.level = level;
    	sourceIndex = 0;
    	lastFailedUrl = null;	
    	load(false);
    }

    public void cancelLoading() {
    	if(sourceLoader != null){
    		sourceLoader.cancelLoading();
    	}
    }

    private void resetFlags() {
    	loaderDone = false;
        retryCount = 0;
        firstTry = false;
    }

    private void startLoader() {
    	Log.d("VideoParser", "new VideoSourceLoader level = " + level);

    	// The old loader is cancelled before the field is overwritten, since afterwards it could
    	// no longer be reached.
    	if(sourceLoader != null){
    		sourceLoader.cancelLoading();
    	}
    	sourceLoader = new VideoSourceLoader();
    	sourceLoader.loadVideoSource(webViewRef, dataSource.getPage(position, sourceIndex),
    			dataSource.getPid(position), dataSource.getVid(position, sourceIndex), level,
    			dataSource.getSrc(position, sourceIndex), dataSource.getRecord(position,sourceIndex, level) != null ? 
    					dataSource.getRecord(position,sourceIndex, level).getExtra() : "", this);
    }
    
    @Override
    public void onVideoSourceLoaded(List<PlayRecord> sources){
    	loaderDone = true;
    	MyLog.log("VideoParser", "onVideoSourceLoaded");
    	// The parsed records become this source's levels before the callback is told parsing
    	// succeeded.
    	dataSource.setSourceLevels(position, sourceIndex, sources);
    	notifyCallback(false);
    }
    
    // Something wrong in parsing web pages
    @Override
    public void onLoadError(String error) {
    	MyLog.log("VideoParser", "onLoadError");
    	loaderDone = true;
    	// A loader failure goes through the same retry policy, with code 10003 and an empty
    	// bundle.
    	onParseError(error, 10003, new Bundle());
    }
    
    public int[] getNewFlags(){
    	return dataSource.getNewFlags();
    }
    
    public int[] getSerialNos() {
    	return dataSource.getSerialNos();
    }
    
    public boolean[] getLevelAvailability(){
    	boolean[] ret = dataSource.getLevelFlags(position, sourceIndex, level);
    	// Side effect: level is replaced by the store's current level after the flags are read.
    	level = dataSource.getCurrentLevel();//new level
    	return ret;
    }
    
    public boolean hasCachedSource() {
    	return dataSource.loadCachedFile(position, level);
    }
    
    public boolean isBaiduSource(){
    	return dataSource.isBaiduyunSource(position,sourceIndex);
    }
    
    public boolean isYoukuSource() {
    	return dataSource.isYoukuSource(position, sourceIndex);
    }

    private void reloadSource() {
    	dataSource.requestSource(sid, position, true);
    }  

    public void reportPlay(boolean success, String source){
    	PlayRecord record = getCurrentSource();
    	// With no current record the stat is sent with a null account and fid 0.
    	String accountId = record != null? record.getAccountId() : null;
    	int fid = record != null? record.getFid() : 0;
    	StatReporter.reportStat(getSid(), 
    			getDataSource().getPid(position),
    			getDataSource().getSrc(position,sourceIndex), 
    			getLevel(), success ?1:0, 
    			source,
    			accountId, fid);
    	// A success marks the outcome reported, so a later final failure sends no PlayFailedCount
    	// event.
    	if(success){
    		failedReported = true;
    	}
    }
    
    public void saveProgress(int progress, int time){
    	dataSource.updateProgress(position, progress, time);
    }

    /**
     * Saves the play position (ms) of the current episode; the store keeps its third argument as
     * the resume point.
     */
    public void savePlayPosition(int playPosition, int sessionTime){
    	// Unlike saveProgress, sessionTime goes second and playPosition third.
    	dataSource.updateProgress(position, sessionTime, playPosition);
    }

	/**
	 * Package-private so ParserCallbackAdapter can report results. With a null callback they are
	 * dropped.
	 */
	void notifyCallback(boolean cached) {
		if(callback !=null) {
			callback.onParsed(cached);
		}
	}
	
    public int getCachedLevel(){
    	return dataSource.getCachedLevel(position);
    }
    
	void notifyParseFailed(int errorCode, Bundle data) {
		Log.d("VideoParser", "callParseFailed isBaiduYun:" + isBaiduSource());
		if(callback != null) {
			callback.onParseFailed(errorCode, data);
		}
	}
    
	public PlayRecordStore getDataSource() {
		return dataSource;
	}
	
	/**
	 * cached is true only when load found a local cached file, and false after a parse.
	 */
	public interface ParseCallback{
		void onParseFailed(int errorCode, Bundle data);
		void onParsed(boolean cached);
	}
}
