/*
 * Finishes the detail activity on a click, closing the screen.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

class DetailCloseClickListener implements View.OnClickListener {
    final HanjuDetailActivity activity;

    DetailCloseClickListener(HanjuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
