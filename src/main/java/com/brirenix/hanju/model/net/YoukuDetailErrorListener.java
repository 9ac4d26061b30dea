/*
 * On a failed Youku detail request posts an SvrSeriesDetail with only the type set, the same empty
 * event the series detail error listener sends.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;

import de.greenrobot.event.EventBus;

final class YoukuDetailErrorListener implements Response.ErrorListener {
    final int type;

    YoukuDetailErrorListener(int type) {
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SvrSeriesDetail detail = new SvrSeriesDetail();
        detail.setType(type);
        EventBus.getDefault().post(detail);
    }
}
