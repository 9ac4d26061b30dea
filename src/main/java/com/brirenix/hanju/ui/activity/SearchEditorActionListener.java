package com.brirenix.hanju.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Sends the keyboard search action and the Enter key through the search button, so both run the
 * same click logic.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchTextWatcher.SearchBox box;

    public SearchEditorActionListener(SearchTextWatcher.SearchBox box) {
        this.box = box;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // event is null for plain IME actions, so it is checked before reading its key code. The
        // Enter key comes as a key down and a key up; only the down clicks, both are handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                box.getSearchButton().performClick();
            }
            handled = true;
        }
        return handled;
    }
}
