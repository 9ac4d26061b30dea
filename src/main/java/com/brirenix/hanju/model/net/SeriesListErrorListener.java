/*
 * On a failed list request posts an empty SeriesViewResult, the same event a failed parse posts.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.net.bean.SeriesViewResult;

import de.greenrobot.event.EventBus;

final class SeriesListErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        EventBus.getDefault().post(new SeriesViewResult());
    }

}
