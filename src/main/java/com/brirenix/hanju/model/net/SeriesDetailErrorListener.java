/*
 * On a failed detail request posts an SvrSeriesDetail carrying only the request's type, with no
 * series or play items, so subscribers get the same event type as on success, marked with that
 * type.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;

import de.greenrobot.event.EventBus;

final class SeriesDetailErrorListener implements Response.ErrorListener {
    final int type;

    SeriesDetailErrorListener(int type) {
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        SvrSeriesDetail detail = new SvrSeriesDetail();
        detail.setType(type);
        EventBus.getDefault().post(detail);
    }

}
