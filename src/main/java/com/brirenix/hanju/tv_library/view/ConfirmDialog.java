package com.brirenix.hanju.tv_library.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a cancel and a confirm button; each runs its Runnable (when given) after the
 * dialog closes.
 */
public class ConfirmDialog extends AlertDialog {

    ConfirmDialog(Context context) {
        super(context);
    }

    public static ConfirmDialog create(Context context, String title, String message, String cancelText,
            String okText, final Runnable onCancel, final Runnable onOk, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setButton(BUTTON_NEGATIVE, cancelText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        dialog.setButton(BUTTON_POSITIVE, okText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (onOk != null) {
                    onOk.run();
                }
            }
        });
        return dialog;
    }

    public static ConfirmDialog show(Context context, String title, String message, String cancelText,
            String okText, Runnable onCancel, Runnable onOk, boolean cancelable) {
        return create(context, title, message, cancelText, okText, onCancel, onOk, cancelable);
    }
}
