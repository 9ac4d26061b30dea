/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the player's options
 * popup, written from its caller. Five option rows (layout options_popup), each with the listener
 * given for it; tapping outside dismisses it.
 */
package com.baoyun.common.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brirenix.hanju.R;

public class OptionsPopup extends PopupWindow {

    private static final int[] OPTIONS = {R.id.option_first, R.id.option_second, R.id.option_third,
            R.id.option_fourth, R.id.option_fifth};

    public OptionsPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.options_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOptionListeners(View.OnClickListener... listeners) {
        for (int i = 0; i < OPTIONS.length && i < listeners.length; i++) {
            getContentView().findViewById(OPTIONS[i]).setOnClickListener(listeners[i]);
        }
    }
}
