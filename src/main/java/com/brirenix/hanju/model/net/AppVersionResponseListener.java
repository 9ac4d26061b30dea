/*
 * Volley success callback for the version check: the body is parsed with fastjson into an
 * ApkUpdateResult and posted on the default EventBus to that type's subscribers.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.tv_library.Update.bean.ApkUpdateResult;

import de.greenrobot.event.EventBus;

final class AppVersionResponseListener implements Response.Listener<String> {

    /**
     * Posts the offered version; an unparsable answer posts nothing.
     */
    @Override
    public void onResponse(String s) {
        // A null body makes fastjson return null and malformed JSON makes it throw; both end
        // without a post.
        try {
            ApkUpdateResult result = JSON.parseObject(s, ApkUpdateResult.class);
            if (result != null) {
                EventBus.getDefault().post(result);
            }
        } catch (Exception e) {
        }
    }
}
