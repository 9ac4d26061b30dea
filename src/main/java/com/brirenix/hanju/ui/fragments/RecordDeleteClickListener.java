/*
 * Deletes first and toggles afterwards, so the mode change runs with the selected rows already
 * gone from the adapter and the database.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

/**
 * Deletes the selected series from the list and the database, then leaves edit mode.
 */
class RecordDeleteClickListener implements View.OnClickListener {
    final HanjuPlayRecordFragment fragment;

    RecordDeleteClickListener(HanjuPlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.playRecordAdapter.deleteSelected();
        fragment.toggleEditMode();
    }
}
