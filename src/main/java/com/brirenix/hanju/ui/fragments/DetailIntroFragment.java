/*
 * Shows a series' intro as HTML-rendered text inside a ScrollView built in code. The fragment
 * stays registered on the default EventBus from onCreate to onDestroy, not only while its view
 * exists. An event that arrives before onCreateView is therefore kept in intro and shown when the
 * view is built, and a later one updates the existing TextView directly.
 */
package com.brirenix.hanju.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.HanjuDetailSourceEvent;

import de.greenrobot.event.EventBus;

/**
 * The detail page's intro tab: the series' intro (HTML) from the latest HanjuDetailSourceEvent.
 */
public class DetailIntroFragment extends Fragment {
    private TextView introView;
    /**
     * Starts empty, so the first view shows no text until an event carries a non-null intro.
     * Events without an intro leave the last one in place.
     */
    private String intro = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        introView = new TextView(getActivity());
        // Converts 12 dp to pixels. On a screen of density 2.0, 12 * 2.0 gives 24 px of padding on
        // every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        introView.setPadding(pad, pad, pad, pad);
        introView.setTextColor(getResources().getColor(R.color.light_black));
        introView.setText(Html.fromHtml(intro));
        scroll.addView(introView);
        return scroll;
    }

    public void onEventMainThread(HanjuDetailSourceEvent event) {
        if (event.series != null && event.series.getIntro() != null) {
            intro = event.series.getIntro();
            if (introView != null) {
                introView.setText(Html.fromHtml(intro));
            }
        }
    }
}
