package com.brirenix.hanju.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Sends the keyboard search action and the Enter key through the search button, so both run the
 * same click logic.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchResultActivity activity;

    SearchEditorActionListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // event is null for plain IME actions, so it is checked before reading its key code.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.searchButton.performClick();
            handled = true;
        }
        return handled;
    }
}
