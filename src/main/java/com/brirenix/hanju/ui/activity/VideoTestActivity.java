/*
 * Full-screen player for one episode. onCreate loads the series row for the intent's sid, sizes
 * the video view to the display and starts a DlnaPlayer through startPlayer. Main-thread EventBus
 * events then drive it. A network change can stop playback behind a retry-or-exit dialog, a new
 * series detail restarts the player, and a start-video event hands playback to an external app or
 * to an install prompt. Lifecycle callbacks pause, resume, report usage and release the player.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.BusEventStartBaiduVideo;
import com.brirenix.hanju.event.ConnectTypeChangedEvent;
import com.brirenix.hanju.media.PlaylistDataProvider;
import com.brirenix.hanju.media.SmallVideoView;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.media.DlnaPlayer;
import com.brirenix.hanju.tv_library.media.record.PlaybackController;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.view.ConfirmDialog;
import com.baoyun.common.player.PlayerEventHandler;
import com.baoyun.common.stat.EventTracker;
import com.baoyun.common.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

public class VideoTestActivity extends BaseActivity
{
	/**
	 * Series being played; it may be a bare row holding only the sid until an SvrSeriesDetail
	 * event supplies a full one.
	 */
	SeriesView series;
	/**
	 * Serial number from the intent, 1 when absent; startPlayer maps it to a playlist position.
	 */
	private int seriesNo;
	SmallVideoView smallVideoView;
	/**
	 * Current player; startPlayer and RetryPlayClickListener release it before replacing it.
	 */
	DlnaPlayer player;
    /**
     * Playlist index set by startPlayer and overwritten with the stopped player's index before the
     * mobile-data prompt; the retry listener resumes from it.
     */
    int playPosition;
	/**
	 * Shared with RetryPlayClickListener so a rebuilt player reports to the same handler.
	 */
	PlayerEventHandler eventHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		// Without an intent nothing is set up and player stays null.
		if (intent != null)
		{
			String sid = intent.getStringExtra("sid");
			seriesNo= intent.getIntExtra("seriesNo", 1);
			List<SeriesView> dbSeries = DataSupport.where("sid = ?", sid).find(SeriesView.class);
			// An unknown sid still gets a SeriesView holding just that sid, so startPlayer can
			// load its playlist.
			if (dbSeries.size() > 0) {
				series = dbSeries.get(0);
			} else {
				series = new SeriesView();
				series.setSid(sid);
			}

			//初始化视图
			smallVideoView = (SmallVideoView) findViewById(R.id.my_small_video_view);
			// The video view is stretched to the display's pixel size, overriding the layout's own
			// size.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallVideoView.getLayoutParams();
			params.width = dm.widthPixels;
			params.height = dm.heightPixels;
			smallVideoView.setLayoutParams(params);

			// EventBus rejects a second registration of the same subscriber, so it registers only
			// when absent.
			if(!EventBus.getDefault().isRegistered(this))
			{
                EventBus.getDefault().register(this);
			}
            startPlayer();
		}
	}

    /**
     * Each call builds a new playlist, controller and player; the player before is released.
     */
    private void startPlayer()
    {
		PlaylistDataProvider playlist = new PlaylistDataProvider();
		playlist.loadSeries(series.getSid());
        // The episode's serial number becomes an index into the loaded playlist.
        playPosition = playlist.getPositionBySerialNo(seriesNo);

		PlaybackController controller = new PlaybackController();
		controller.setCount(series.getCount());
		controller.setName(series.getName());
		controller.setPosition(playPosition);
		controller.setSid(series.getSid());
		//设置播放监听
		eventHandler = new PlayerEventHandler(this, false);

		// 创建播放器
        if(player != null)
        {
            // The old player is released before a new one is created on the same view, as when an
            // SvrSeriesDetail event restarts playback.
            player.releasePlayer();
        }
		player = DlnaPlayer.create(smallVideoView, playlist, controller);
        player.setEventHandler(eventHandler);
    }

    @Override
	public void onStop()
	{
		super.onStop();
        // Only a playing player is paused; a null player from a missing intent is skipped.
        if(player != null && player.isPlaying())
        {
            player.pause();
        }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
        if(player != null)
        {
            player.releasePlayer();
        }
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Resuming is left to the player's own shouldResume check.
        if(player != null && player.shouldResume())
        {
            player.onRendererResumed();
        }
		// The play counter is sent only once the series has a name, so a bare series from an
		// unknown sid is not counted.
		if (series != null && !StringUtils.isEmpty(series.getName())) {
			EventTracker.onEvent(this, "play_hanju_count");
		}
		// Marks the start of the visible period that onPause measures.
		startTime = System.currentTimeMillis();
	}


	/**
	 * Set in onResume; onPause measures elapsed time from it.
	 */
	private long startTime;
	@Override
	public void onPause() {
		super.onPause();
		// Whole minutes since onResume, rounded down: 150000 ms gives 150 s and then 2, and
		// anything under 60 s reports 0.
		long playTime = (System.currentTimeMillis() - startTime) / 1000 / 60;
		EventTracker.onEventValue(this, "single_play_time", playTime);
	}

	/**
	 * Only netType 3 and 1 are handled; any other value leaves playback alone.
	 */
	public void onEventMainThread(ConnectTypeChangedEvent event)
    {
        // Both prompts are skipped while a local file plays. The player stops and saves its position
        // before the dialog, so continuing starts a new one from it.
        if(event.netType == 3 && !player.isPlayingLocalFile())
        {
			playPosition = player.stopAndGetIndex();
			// The confirm button exits and the cancel button resumes, matching their labels rather
			// than the usual confirm and cancel roles.
			new SweetAlertDialog(this)
            .setTitleText("连接异常")
            .setContentText("检测现在是3G/4G网络，继续播放会消耗手机流量，是否继续播放？")
            .setConfirmText("取消播放")
            .setCancelText("继续播放")
            .setCancelClickListener(new RetryPlayClickListener(this))
            .setConfirmClickListener(new ExitDialogClickListener(this))
            .show();
        }
        else if(event.netType == 1 && !player.isPlayingLocalFile())
        {
            // Playback is not stopped before this dialog; its confirm button finishes the screen.
            new SweetAlertDialog(this)
                    .setTitleText("连接异常")
                    .setContentText("无网络连接，请检查网络")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new NetworkErrorClickListener(this))
                    .show();
        }
    }

	/**
	 * Hands the event's path to an external viewer. If some app can open it, the first use asks
	 * before launching and later uses launch directly; otherwise an install prompt is shown.
	 */
	public void onEventMainThread(BusEventStartBaiduVideo event)
    {
		Uri uri = Uri.parse(event.path);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		if(isIntentResolvable(intent))
		{
			// The flag defaults to true and is cleared only by StartIntentRunnable, so a cancelled
			// prompt appears again next time.
			if (Prefs.getBoolean("is_first_use_baiduyun", true)) {
				ConfirmDialog dialog = ConfirmDialog.create(this, "提示","为了理想的观看效果，该剧将通过百度云播放", "取消", "确定", new FinishActivityRunnable(this), new StartIntentRunnable(this, intent), false);
				dialog.show();
			} else {
				startActivity(intent);
				finish();
			}
		}
		else
		{
			ConfirmDialog dialog = ConfirmDialog.create(this, "提示","为了有更好的观看效果，请先安装百度云", "残忍拒绝", "立即下载", new ExitRunnable(this), new OpenMarketRunnable(this), false);
			dialog.show();
		}
    }

	/**
	 * True when at least one activity matches with the default category, the same match
	 * startActivity needs for an implicit intent.
	 */
	public boolean isIntentResolvable(Intent intent)
	{
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Only type 3 restarts playback. A detail with no series (a failed request) leaves the player
	 * as it is.
	 */
	public void onEventMainThread(SvrSeriesDetail detail) {
		if (detail.getType() == 3) {
			if (detail.getSeries() == null) {
				return;
			}
			series = detail.getSeries();
            // The new series replaces the old one before startPlayer reloads the playlist by its
            // sid, keeping seriesNo from the intent.
            startPlayer();
		}
	}
}
