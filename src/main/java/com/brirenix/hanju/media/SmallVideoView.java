/*
 * Small-screen player view: it supplies its own layout, binds each controller and overlay from
 * that layout into the fields PlayerView uses, and maps the three level flags from
 * PlaylistDataProvider.getLevelFlags onto the level panel. bindViews registers this view as the
 * callback of most panels, starts the pop-up panels hidden and installs LockClickListener on the
 * lock icon before calling initViews.
 */
package com.brirenix.hanju.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.media.controller.BottomController;
import com.brirenix.hanju.media.controller.DownloadController;
import com.brirenix.hanju.media.controller.LevelController;
import com.brirenix.hanju.media.controller.SelectVideoController;
import com.brirenix.hanju.media.controller.SettingsController;
import com.brirenix.hanju.media.controller.TopController;
import com.brirenix.hanju.tv_library.media.ExTextureView;
import com.brirenix.hanju.tv_library.media.PlayerView;
import com.brirenix.hanju.tv_library.media.controller.DLNAController;
import com.brirenix.hanju.tv_library.media.controller.StateController;
import com.brirenix.hanju.tv_library.webview.BaoyunWebView;

public class SmallVideoView extends PlayerView {

  public SmallVideoView(Context context) {
    super(context);
  }

  public SmallVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SmallVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.small_video_view_layout;
  }

  @Override
  protected void bindViews() {
    textureView = (ExTextureView) findViewById(R.id.small_video_layout_texture_view);
    topBar = (TopController) findViewById(R.id.small_video_top_controller);
    topBar.setCallback(this);
    bottomBar = (BottomController) findViewById(R.id.small_video_bottom_controller);
    bottomBar.setCallback(this);
    volumeBrightnessPanel = (SettingsController) findViewById(R.id.small_video_settings_controller);
    volumeBrightnessPanel.setCallback(this);
    // The settings, level, download, select and DLNA panels all start hidden here.
    volumeBrightnessPanel.hide();
    statePanel = (StateController) findViewById(R.id.small_video_state_controller);
    // The state panel is the one panel put into a state rather than hidden.
    statePanel.setState(0);
    statePanel.setCallback(this);
    typePanel = (LevelController) findViewById(R.id.small_video_type_controller);
    typePanel.setCallback(this);
    typePanel.hide();
    seriesPanel = (DownloadController) findViewById(R.id.small_video_download_controller);
    seriesPanel.hide();
    episodePanel = (SelectVideoController) findViewById(R.id.small_video_select_controller);
    episodePanel.setCallback(this);
    episodePanel.hide();
    dlnaController = (DLNAController) findViewById(R.id.small_video_dlna_controller);
    dlnaController.hide();
    webView = (BaoyunWebView) findViewById(R.id.small_video_layout_web_view);
    overlayView = (ImageView) findViewById(R.id.small_video_skip_ad_hint_iv);
    lockView = (ImageView) findViewById(R.id.small_video_lock_iv);
    // LockClickListener reads lockView, panelShowing and controlHandler from this view, so
    // lockView must be bound before a click can arrive.
    lockView.setOnClickListener(new LockClickListener(this));
    // Called last, once every field above is assigned.
    initViews();
  }

  @Override
  public void setChoices(boolean[] choices, int selectedLevel) {
    // A null array leaves the level panel and both bars untouched.
    if (choices == null) {
      return;
    }
    for (int i = 0; i < choices.length; i++) {
      // Same order in which PlaylistDataProvider.getLevelFlags fills its array: flags[0] for level 3
      // and flags[2] for level 1.
      int type = 3;
      switch (i) {
        case 0:
          type = 3;
          break;
        case 1:
          type = 2;
          break;
        case 2:
          type = 1;
          break;
        // Arrays longer than three map each extra entry to level 3 as well, so a later flag
        // overwrites level 3's enabled state.
        default:
          type = 3;
          break;
      }
      typePanel.setTypeEnabled(type, choices[i]);
    }

    // selectedLevel is passed to both bars unchanged; unlike the loop index, it is not remapped.
    bottomBar.setType(selectedLevel);
    typePanel.setCurrentType(selectedLevel);
  }
}
