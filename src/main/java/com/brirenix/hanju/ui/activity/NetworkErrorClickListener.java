/*
 * Confirm action of the no-network alert: it dismisses the dialog, then finishes the video
 * activity instead of resuming playback.
 */
package com.brirenix.hanju.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

class NetworkErrorClickListener implements SweetAlertDialog.OnSweetClickListener {
    final VideoTestActivity activity;

    NetworkErrorClickListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        activity.finish();
    }
}
