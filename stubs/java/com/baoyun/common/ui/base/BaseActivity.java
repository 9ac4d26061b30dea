/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the base of the app's
 * screens, written from its callers. onCreate adds nothing, so a screen may still request window
 * features before setContentView.
 */
package com.baoyun.common.ui.base;

import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends AppCompatActivity {

    /** True between onResume and onPause. */
    protected boolean isForeground;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /** Lays the screen under a translucent status bar; the title view moves down by the bar's height. */
    protected void setImmerseLayout(View titleView) {
        if (Build.VERSION.SDK_INT >= 19 && titleView != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + height,
                    titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }

    /** Opens the screen and closes this one. */
    public void launchActivity(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    public void goToActivity(Class<?> screen) {
        launchActivity(screen);
    }
}
