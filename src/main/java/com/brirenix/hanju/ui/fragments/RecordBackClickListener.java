/*
 * Finishes the activity held in the fragment's activity field; it does not pop the fragment or
 * navigate anywhere else.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

/**
 * The back button of the history page (hidden on the home screen): closes the screen.
 */
class RecordBackClickListener implements View.OnClickListener {
    final HanjuPlayRecordFragment fragment;

    RecordBackClickListener(HanjuPlayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.finish();
    }
}
