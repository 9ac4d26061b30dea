/*
 * Dialog with no title and a transparent window background whose whole content is a bare
 * ProgressBar. Code outside this package builds it through LoadingDialogBuilder, because the
 * constructor is package-private.
 */
package com.brirenix.hanju.tv_library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner shown while something loads. Back closes it; a tap outside does not.
 */
public class LoadingDialog extends Dialog {

    LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the spinner shows, not the dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }

    public static class LoadingDialogBuilder {
        private final Context context;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialog build() {
            return new LoadingDialog(context);
        }
    }
}
