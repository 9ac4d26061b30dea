package com.brirenix.hanju.app;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the screens that hold fragments: a support FragmentActivity that knows whether it is in
 * the foreground and can draw its top bar under a translucent status bar.
 */
public class BaseHJFragmentActivity extends FragmentActivity {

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

    /**
     * Makes the status bar translucent and pads the top view by its height, so the view's
     * background shows behind the status bar.
     */
    public void setImmerseLayout(View topView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + height,
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }
}
