/*
 * Builds its whole view in code as one centred TextView with a fixed message, with no layout,
 * arguments or loading.
 */
package com.brirenix.hanju.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The detail page's short-review tab. Nothing serves reviews, so the page only says there are none.
 */
public class DetailCommentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is made on every onCreateView call, so nothing carries over when the view is
        // recreated.
        TextView empty = new TextView(getActivity());
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无短评");
        return empty;
    }
}
