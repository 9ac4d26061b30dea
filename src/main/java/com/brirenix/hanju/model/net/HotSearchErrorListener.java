/*
 * On failure posts an empty HotSearchResult, the same type a successful parse posts, so
 * subscribers get a reply on this path too.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.model.net.bean.HotSearchResult;

import de.greenrobot.event.EventBus;

final class HotSearchErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        EventBus.getDefault().post(new HotSearchResult());
    }

}
