/*
 * Does nothing while the fragment has no adapter. Deleting comes first, so the edit-mode and
 * empty-view updates already see the list without the removed series.
 */
package com.brirenix.hanju.ui.fragments;

/**
 * The confirmed delete: removes the selected series with their files, then leaves edit mode.
 */
class DeleteCacheConfirmListener implements Runnable {
    final VideoCacheFragment fragment;

    DeleteCacheConfirmListener(VideoCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.deleteSelected();
            fragment.updateEditMode();
            fragment.updateEmptyView();
        }
    }
}
