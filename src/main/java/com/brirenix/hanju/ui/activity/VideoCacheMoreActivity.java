/*
 * Lets the user choose episodes of one series to cache, shown in a four-column grid, with a popup
 * for picking video quality. Loading runs on CacheListLoaderThread with this activity, and the
 * package-visible fields and methods are there for such helpers to fill the adapter, update the
 * count and place number views. Cache-all marks every episode, posts VideoCacheItemAddEvent so an
 * open item list of this series reloads, and starts the cache service. The count badge opens that
 * item list with cacheMore set to false.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirenix.hanju.R;
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.event.VideoCacheItemAddEvent;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.ui.adapter.CacheSeriesAdapter;
import com.baoyun.common.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class VideoCacheMoreActivity extends BaseActivity implements View.OnClickListener {
    private View backView;
    private TextView cacheAllButton;
    RecyclerView episodeRecycler;
    CacheSeriesAdapter episodeAdapter;
    private RelativeLayout selectLevelLayout;
    TextView levelText;
    private TextView countText;
    RelativeLayout showLayout;
    private ImageView arrowIcon;
    RelativeLayout contentLayout;
    private RelativeLayout titleLayout;
    String seriesId;
    int offsetX;
    int offsetY;
    /**
     * Holds this activity. createNumberView uses it to build views.
     */
    private Context context = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cache_more);
        setImmerseLayout(findViewById(R.id.top_fl));
        initViews();
        bindListeners();
        loadData();
    }
    
    private void initViews() {
        backView = findViewById(R.id.finish_iv);
        cacheAllButton = (TextView) findViewById(R.id.cache_all);
        episodeRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        selectLevelLayout = (RelativeLayout) findViewById(R.id.select_level_rl);
        levelText = (TextView) findViewById(R.id.level_tv);
        countText = (TextView) findViewById(R.id.cache_count_tv);
        showLayout = (RelativeLayout) findViewById(R.id.cache_show_rl);
        arrowIcon = (ImageView) findViewById(R.id.level_arrow_iv);
        contentLayout = (RelativeLayout) findViewById(R.id.cache_content_rl);
        titleLayout = (RelativeLayout) findViewById(R.id.cache_title_rl);

        // Four episode cells per row.
        GridLayoutManager gm = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        episodeRecycler.setLayoutManager(gm);
    }
    
    private void bindListeners() {
        backView.setOnClickListener(this);
        cacheAllButton.setOnClickListener(this);
        selectLevelLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_level_rl:
            showLevelPopup();
            break;
        case R.id.finish_iv:
            finish();
            break;
        case R.id.cache_all:
            // Taps before the loader sets the adapter do nothing.
            if (episodeAdapter != null) {
                Toast.makeText(this, "已全部加入缓存列表", Toast.LENGTH_SHORT).show();
                episodeAdapter.cacheAll();
                // VideoCacheItemActivity reloads its list when the series id in this event matches
                // its own.
                EventBus.getDefault().post(
                        new VideoCacheItemAddEvent(seriesId));
                CacheManager.startCacheService(this);
            }
            break;
        case R.id.cache_show_rl: {
            if (episodeAdapter == null) {
                break;
            }
            Intent intent = new Intent(this, VideoCacheItemActivity.class);
            // The item list takes its title from the adapter's first serial name.
            intent.putExtra("seriesName", episodeAdapter.getFirstSerialName());
            intent.putExtra("seriesId", seriesId);
            intent.putExtra("cacheMore", false);
            startActivity(intent);
            break;
        }
        }
    }
    
    private void loadData() {
        seriesId = getIntent().getStringExtra("seriesId");
        new CacheListLoaderThread(this).start();
    }

    private void showLevelPopup() {
        if (episodeAdapter == null) {
            return;
        }
        // Turns the arrow from 0 to 180 degrees while the popup is open.
        rotateArrow(false);
        View view = View.inflate(this, R.layout.popup_cache_level_select, null);
        TextView highTv = (TextView) view.findViewById(R.id.high_tv);
        TextView superTv = (TextView) view.findViewById(R.id.super_tv);
        TextView normalTv = (TextView) view.findViewById(R.id.normal_tv);
        // Levels 1, 2 and 3 highlight normal, high and super. Any other level leaves all three in
        // their layout colours.
        switch (episodeAdapter.getLevel()) {
        case PlayItemView.LEVEL_NORMAL:
            normalTv.setTextColor(getResources().getColor(R.color.selected_theme_color));
            highTv.setTextColor(getResources().getColor(R.color.light_black));
            superTv.setTextColor(getResources().getColor(R.color.light_black));
            break;
        case PlayItemView.LEVEL_HIGH:
            highTv.setTextColor(getResources().getColor(R.color.selected_theme_color));
            superTv.setTextColor(getResources().getColor(R.color.light_black));
            normalTv.setTextColor(getResources().getColor(R.color.light_black));
            break;
        case PlayItemView.LEVEL_SUPER:
            superTv.setTextColor(getResources().getColor(R.color.selected_theme_color));
            highTv.setTextColor(getResources().getColor(R.color.light_black));
            normalTv.setTextColor(getResources().getColor(R.color.light_black));
            break;
        }
        // MATCH_PARENT for both sides. The true makes the popup focusable, so it takes
        // touches and the back key.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(0x4C000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        // A tap on the popup's outer layout closes it through the cancel listener.
        view.findViewById(R.id.pop_parent_ll).setOnClickListener(new PopupCancelClickListener(this, popupWindow));
        // Each quality listener gets this activity and the popup, so it can apply the choice and
        // close the popup.
        highTv.setOnClickListener(new QualityHighClickListener(this, popupWindow));
        superTv.setOnClickListener(new QualityUltraClickListener(this, popupWindow));
        normalTv.setOnClickListener(new QualityStandardClickListener(this, popupWindow));
        // Anchored below the title bar.
        popupWindow.showAsDropDown(titleLayout);
    }

    final void updateCount() {
        // Shows the badge only for a positive number of uncached episodes.
        int count = episodeAdapter.getUncachedCount();
        if (count > 0) {
            countText.setText(String.valueOf(count));
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }
    
    void rotateArrow(boolean expand) {
        // Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360, both
        // around its centre over 300 ms. setFillAfter keeps the final angle, so each turn starts
        // where the last one ended.
        float fromDegrees = expand ? 180 : 0;
        float toDegrees = expand ? 360 : 180;
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);
    }

    TextView createNumberView(int index) {
        // Adds a hidden number label to contentLayout and returns it. Its RelativeLayout params
        // are what placeView later changes.
        TextView numberTv = new TextView(context);
        numberTv.setText(String.valueOf(index));
        numberTv.setTextColor(Color.DKGRAY);
        numberTv.setGravity(Gravity.CENTER);
        numberTv.setBackgroundResource(R.drawable.shape_video_cache_more_item);
        numberTv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(numberTv, params);
        numberTv.setVisibility(View.GONE);
        return numberTv;
    }

    final void placeView(TextView view, int centerX, int centerY, int width, int height) {
        view.setWidth(width);
        view.setHeight(height);
        // Centres the view on the given point after subtracting the offsets. Example: centre (500,
        // 300), offsets (20, 100) and size 60 by 40 give left 500 - 20 - 30 = 450 and top 300 -
        // 100 - 20 = 180.
        int left = centerX - offsetX - width / 2;
        int top = centerY - offsetY - height / 2;
        // The cast holds for labels from createNumberView, which adds them with RelativeLayout
        // params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }
}
