/*
 * Only forwards to the adapter's selectAll; it keeps no selection itself and neither deletes nor
 * leaves edit mode.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

/**
 * Selects every row in edit mode.
 */
class RecordSelectAllClickListener implements View.OnClickListener {
    final HanjuPlayRecordFragment fragment;

    RecordSelectAllClickListener(HanjuPlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.playRecordAdapter.selectAll();
    }
}
