/*
 * Shows one view per quality level, 1 to 3, each tagged with its level, so a tap reports that
 * number to the callback through onTypeChanged. The player marks the current level with
 * setCurrentType and hides the levels a source lacks with setTypeEnabled.
 */
package com.brirenix.hanju.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.tv_library.media.controller.TypePanel;

/**
 * The quality panel: one row per level, shown when the source has it; the current one is marked.
 */
public class LevelController extends TypePanel implements View.OnClickListener {

    /**
     * Size 4 with slot 0 left unused, so a level number is its own index.
     */
    private final TextView[] levelViews = new TextView[4];

    public LevelController(Context context) {
        super(context);
    }

    public LevelController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_level_controller;
    }

    @Override
    protected void initViews() {
        levelViews[1] = (TextView) findViewById(R.id.video_level_normal_tv);
        levelViews[2] = (TextView) findViewById(R.id.video_level_high_tv);
        levelViews[3] = (TextView) findViewById(R.id.video_level_super_tv);
        for (int level = 1; level < levelViews.length; level++) {
            levelViews[level].setTag(level);
            levelViews[level].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The tag set in initViews is the view's level, for example 3 for the super view.
            callback.onTypeChanged((Integer) v.getTag());
        }
    }

    @Override
    public void setCurrentType(int level) {
        for (int i = 1; i < levelViews.length; i++) {
            // Exactly one view is selected when level is 1..3; any other value clears them all.
            levelViews[i].setSelected(i == level);
        }
    }

    @Override
    public void setTypeEnabled(int level, boolean enabled) {
        // Levels outside 1..3 are ignored.
        if (level > 0 && level < levelViews.length) {
            levelViews[level].setVisibility(enabled ? VISIBLE : GONE);
        }
    }
}
