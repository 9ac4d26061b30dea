/*
 * Dismisses the alert before finishing the video activity, so the dialog does not outlive its
 * window.
 */
package com.brirenix.hanju.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

class ExitDialogClickListener implements SweetAlertDialog.OnSweetClickListener {
    final VideoTestActivity activity;

    ExitDialogClickListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        activity.finish();
    }
}
