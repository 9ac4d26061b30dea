/*
 * Each tap only calls toggleEditMode on the fragment, and the listener keeps no state of its own,
 * so one instance serves both directions.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

/**
 * "编辑"/"取消": enters or leaves edit mode.
 */
class RecordEditClickListener implements View.OnClickListener {
    final HanjuPlayRecordFragment fragment;

    RecordEditClickListener(HanjuPlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleEditMode();
    }
}
