/*
 * Builds a titled question dialog from tip_dialog_layout through the static create, which fills
 * both texts and wires the two buttons. Each button dismisses the dialog before calling its
 * optional Runnable.
 */
package com.brirenix.hanju.tv_library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brirenix.hanju.tv_library.R;

/**
 * Two-button question dialog. Either button closes it, then runs its action if it has one.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Package-private, so code in other packages gets an instance only through create.
     */
    ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * @param leftText   text of the left (cancel) button, which runs onLeft
     * @param rightText  text of the right (confirm) button, which runs onRight
     * @param cancelable whether Back and a tap outside close it without an action
     */
    public static ConfirmDialog create(Context context, String title, String message, String leftText,
                                       String rightText, Runnable onLeft, Runnable onRight, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // The no-title feature must be requested before setContentView, and setContentView must
        // come before the findViewById lookups below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tip_dialog_layout);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.dialog_title_tv)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_text_tv)).setText(message);
        dialog.button(R.id.dialog_cancel_tv, leftText, onLeft);
        dialog.button(R.id.dialog_sure_tv, rightText, onRight);
        return dialog;
    }

    private void button(int id, String text, final Runnable action) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means an action that opens another dialog or screen is not
                // covered by this one; a null action only closes the dialog.
                dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
    }
}
