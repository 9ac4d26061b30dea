/*
 * Top bar of the player that sends taps on its title and five buttons through a single onClick
 * switch. Back and title close the host activity, the cast button calls the inherited openDlna,
 * and download, share and settings go to the inherited listener when one is set. The download
 * button is hidden when ConfigManager reports play-on-page mode.
 */
package com.brirenix.hanju.media.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.tv_library.media.controller.TopBar;

public class TopController extends TopBar implements View.OnClickListener {

    private TextView titleView;

    public TopController(Context context) {
        super(context);
    }

    public TopController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_top_controller;
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.small_video_layout_title_tv);
        titleView.setOnClickListener(this);
        // These ids must match the cases in onClick; a view wired here but missing there falls to
        // the default branch and does nothing.
        findViewById(R.id.small_video_layout_back_rl).setOnClickListener(this);
        findViewById(R.id.small_video_layout_dlna_rl).setOnClickListener(this);
        findViewById(R.id.small_video_layout_download_rl).setOnClickListener(this);
        findViewById(R.id.small_video_layout_share_rl).setOnClickListener(this);
        findViewById(R.id.small_video_layout_settings_rl).setOnClickListener(this);

        if (ConfigManager.isPlayOnPage()) {
            // Only hidden, so its click handler stays registered.
            findViewById(R.id.small_video_layout_download_rl).setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // getContext() is cast to Activity, so this bar must be inflated with an activity
            // context or the cast throws.
            case R.id.small_video_layout_back_rl:
                ((Activity)getContext()).finish();
                break;
            case R.id.small_video_layout_title_tv:
                ((Activity)getContext()).finish();
                break;
            case R.id.small_video_layout_dlna_rl:
                openDlna();
                break;
            case R.id.small_video_layout_download_rl:
                // listener may be unset, and then these taps are ignored.
                if (listener != null) {
                    listener.onSeriesClick();
                }
                break;
            case R.id.small_video_layout_share_rl:
                if (listener != null) {
                    listener.onShareClick();
                }
                break;
            case R.id.small_video_layout_settings_rl:
                if (listener != null) {
                    listener.onBrightnessClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        // Valid only after initViews, which assigns titleView.
        titleView.setText(title);
    }
}
