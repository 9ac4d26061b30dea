/*
 * Mutable wrapper around one play history entry plus a selection flag that starts false; nothing
 * here ties the flag to the entry.
 */
package com.brirenix.hanju.model.bean;

import com.brirenix.hanju.model.db.PlayHistoryView;

/**
 * A row of the play history list: the history entry and whether it is selected in edit mode.
 */
public class PlayHistoryItem {

    private PlayHistoryView historyView;

    private boolean isSelected;

    public PlayHistoryView getHistoryView() {
        return historyView;
    }

    public void setHistoryView(PlayHistoryView historyView) {
        this.historyView = historyView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Flips the flag in place, so two calls in a row restore the starting state, whatever
     * setIsSelected set before.
     */
    public void reverseSelect() {
        isSelected = !isSelected;
    }
}
